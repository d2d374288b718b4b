/*
 * Lets a client drive AudioDownLoadService either directly through getAudioDownLoadingService or
 * by transaction codes that onTransact maps to the service's bind methods.
 */
package com.elmevia.hxzts.service;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import com.elmevia.hxzts.service.Constant.BinderCode;

/*
 * Ibiner是Android中的进程间通信(Inter-Process Communication,IPC)机制
 */
public class AudioDownLoadDataBinder extends Binder
{
	private static final String Tag = "AudioDownLoaderDataBinder" ;
	AudioDownLoadService service ;
	
	public AudioDownLoadDataBinder(AudioDownLoadService service)
	{
		this.service = service ;
		
	}
	public AudioDownLoadService getAudioDownLoadingService()
	{
		return service ;
	}

	/**
	 * Handled codes read their arguments from data, write nothing to reply and return true; other
	 * codes go to Binder's default handling. The remove and toggle-load codes expect one int
	 * position at the start of data.
	 */
	protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException
	{
		int position ;
		switch (code) {
		case BinderCode.BINDER_REMOVE_LOAD:
			position = data.readInt() ;
			Log.e("BD", getClass().getSimpleName()+" : onTransact : position = "+position);
			service.bindRemoveLoad(position) ;
			return true;
		case BinderCode.BINDER_REMOVE_ALL:
			Log.e("BD", getClass().getSimpleName()+" : onTransact : all");
			service.bindRemoveLoadAll() ;
			return true ;
		case BinderCode.BINDER_TOOGLE_LOAD_STATE :
			position = data.readInt() ;
			service.bindToogleLoadState(position) ;
			return true ;
		case BinderCode.BINDER_TOOGLE_EDIT_STATE :
			service.bindToogleEditState() ;
			return true ;
		case BinderCode.BINDER_SET_ACTIVITY_ALIVE :
			boolean []flag = new boolean[1] ;
			// readBooleanArray needs the written array to have exactly one element, or Parcel
			// throws.
			data.readBooleanArray(flag) ;
			service.bindSetActivityAlive(flag[0]) ;
			return true ;

		}
		return super.onTransact(code, data, reply, flags);
	}

	
	
}
