/*
 * An activity base class that shows two download pages and keeps their list state in step with the
 * database and a download service. Page 0 lists finished downloads: each load queries DBAdapter
 * and builds a MyListAdapter, and deleting a book removes its files, rows and cover icon. Page 1
 * lists active downloads: startDownLoading starts and binds AudioDownLoadService and registers
 * AudioDownLoadBroadcast, which calls the cast* methods to update the DownloadingAdapter. User
 * actions on that page go to the service through binder transactions, and the binder is only set
 * once onServiceConnected has run. Subclasses supply the view hooks that show the list or the
 * empty state.
 */
package com.elmevia.hxzts.controller;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.elmevia.hxzts.R;
import com.elmevia.hxzts.broadcast.NetWorkStateBroadcast;
import com.elmevia.hxzts.data.TData;
import com.elmevia.hxzts.data.TDownloadRecordData;
import com.elmevia.hxzts.database.DBAdapter;
import com.elmevia.hxzts.list.DownloadingAdapter;
import com.elmevia.hxzts.list.MyListAdapter;
import com.elmevia.hxzts.logic.IconManager;
import com.elmevia.hxzts.service.AudioDownLoadBroadcast;
import com.elmevia.hxzts.service.AudioDownLoadDataBinder;
import com.elmevia.hxzts.service.AudioDownLoadService;
import com.elmevia.hxzts.service.AudioDownLoadUtil;
import com.elmevia.hxzts.service.BroadCastService;
import com.elmevia.hxzts.service.Constant.BinderCode;
import com.elmevia.hxzts.service.Constant.BroadCastActions;
import com.elmevia.hxzts.service.Constant.IntTag;
import com.elmevia.hxzts.view.MyDownloadFile;
import com.elmevia.hxzts.window.DelAllDialog;
import com.elmevia.hxzts.window.DelAllDialogCallback;
import com.elmevia.hxzts.window.DelDialog;
import com.elmevia.hxzts.window.DelDialogCallback;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class DownLoadFunc extends MainFunc implements DelDialogCallback, BroadCastService,
		DelAllDialogCallback {
	
	/**
	 * Chooses which pageDatas entry record loading, delete and clear act on; it holds DOWNLOADED
	 * (0) or DOWNLOADING (1).
	 */
	private int currentPageIndex = 0;
	
	static String TAG = DownLoadFunc.class.getSimpleName();
	
	/**
	 * These two values are both the pageDatas keys and the type argument passed to noListData and
	 * hasListData.
	 */
	public static final int DOWNLOADED = 0;
	public static final int DOWNLOADING = 1;
	
	/**
	 * Adapter for the downloading list, rebuilt by castInitAdapter and set to null when the
	 * service reports no records.
	 */
	public DownloadingAdapter adapter;
	/**
	 * Static, so one receiver object serves every instance; it is registered in
	 * registerNetWorkState.
	 */
	static NetWorkStateBroadcast netWorkStateBroadcast = new NetWorkStateBroadcast();
	
	private TDownloadRecordData[] recordData ;
	/**
	 * Edit mode of the downloaded list: when true, a row click asks to delete the book instead of
	 * opening it.
	 */
	private boolean isDel;
	
	private AudioDownLoadService service;
	
	private AudioDownLoadBroadcast broadCast;
	
	/**
	 * Static guard so the service is started and the receiver registered only once until
	 * unBindService clears it.
	 */
	public static boolean serviceIsStart;
	
	/**
	 * Stays null until onServiceConnected runs, so the transact calls need the service to be bound
	 * first.
	 */
	private AudioDownLoadDataBinder binder;
	
	public int getCurrentPageIndex() {
		return currentPageIndex;
	}

	public void setCurrentPageIndex(int currentPageIndex) {
		this.currentPageIndex = currentPageIndex;
	}
	
	protected Map<Integer,PageData> pageDatas = new HashMap<Integer,PageData>();
	
	/**
	 * Holds the record array and the list adapter of one page.
	 */
	public class PageData {
		
		private TDownloadRecordData[] recordData ;
		private MyListAdapter adapter;
		
		public TDownloadRecordData[] getRecordData() {
			return recordData;
		}
		
		public void setRecordData(TDownloadRecordData[] recordData) {
			this.recordData = recordData;
		}
		
		public MyListAdapter getAdapter() {
			return adapter;
		}
		
		public void setAdapter(MyListAdapter adapter) {
			this.adapter = adapter;
		}
		
		
	}
	
	public DownLoadFunc() {
		// both pages share the same page data instance
		PageData pd = new PageData();
		pageDatas.put(0, pd);
		pageDatas.put(1, pd);
	}
	
	/**
	 * Returns Object, so callers must cast to PageData; keys other than 0 and 1 give null.
	 */
	public Object getPageData (int index) {
		return pageDatas.get(index);
	}
	
   public void putPageData (int index,PageData pd) {
	   pageDatas.put(index, pd);
	}
	
    /**
     * The adapter is dereferenced directly, so addBookListAdapter must have run for this index
     * first.
     */
    public void notifyBookListAdapter(int index){
		pageDatas.get(index).getAdapter().notifyDataSetChanged();
	}
	
	public void addBookListAdapter(int index,MyListAdapter adapter){
		pageDatas.get(index).setAdapter(adapter);
	}
	
	public MyListAdapter getBookListAdapter(int index){
		return pageDatas.get(index).adapter;
	}
	
	public void addDownloadRecordData(int index,TDownloadRecordData[] data){
		pageDatas.get(index).setRecordData(data);
	}
	
	public TDownloadRecordData[] getDownloadRecordData(int index){
		return pageDatas.get(index).getRecordData();
	}
	
	/**
	 * Loads the downloaded books from the database and fills the list adapter.
	 */
	public void getDownloadBookRecord() {
		
		// A fresh adapter is built on every load, so rows from an earlier load are never added
		// twice.
		pageDatas.get(currentPageIndex).setRecordData(DBAdapter.getInstance().selectDownloadBookRow());
		
		this.addBookListAdapter(currentPageIndex, new MyListAdapter(DownLoadFunc.this));
				
		if (this.getDownloadRecordData(currentPageIndex) != null && this.getDownloadRecordData(currentPageIndex).length > 0) {
			
			Log.e(TAG, "已下载有数据");
			
			for (int i = 0; i < this.getDownloadRecordData(currentPageIndex).length; i++) {
				// Each row shows the book name and the count of downloaded volumes, and its photo
				// is stored under the same index i.
				this.getBookListAdapter(currentPageIndex).addItem(this.getDownloadRecordData(currentPageIndex)[i].bookname,
						"已下载" + this.getDownloadRecordData(currentPageIndex)[i].volumenum + "集");

				this.getBookListAdapter(currentPageIndex).addPhoto(i, getBitmap(i));
			}
			
			// A reload made in edit mode calls toogleEdit, which turns isDel off and pushes that
			// to the new adapter, so the fresh list starts out of edit mode.
			if(isDel){
				toogleEdit();
			}
			
			hasListData(DOWNLOADED);
		} else {
			Log.e(TAG, "已下载无数据");
			noListData(DOWNLOADED);
		}
		
		// Called in both branches, so the view gets the adapter even when it has no rows.
		updateRecordList(getBookListAdapter(currentPageIndex));
		
	}
	
	/**
	 * Tries the download icon path first and then the general icon cache; with both empty the
	 * result is null, and decodeFile can also return null for an unreadable file.
	 */
	private Bitmap getBitmap(int i){
		Bitmap bm;
		String imagePath = IconManager.getInstance().getListenCollectDownloadIconPath(this.getDownloadRecordData(currentPageIndex)[i].coverurl);
		if (TextUtils.isEmpty(imagePath)) {
			imagePath = IconManager.getInstance().getIcon(this.getDownloadRecordData(currentPageIndex)[i].coverurl);
			if (TextUtils.isEmpty(imagePath)) {
				bm = null;
			} else {
				bm = BitmapFactory.decodeFile(imagePath);
			}
		} else {
			bm = BitmapFactory.decodeFile(imagePath);
		}
		return bm;
	}
	
	/**
	 * v selects the action: 0 is a row click (open, or confirm delete in edit mode) and 1 toggles
	 * that download between paused and waiting.
	 */
	public void onClick(int v, int pos) {
		switch (v) {
		case 0:
			if (!isDel) {
				gotoDownloadFile(pos);
			} else {
				new DelDialog(this, R.style.MyDialog, "是否删除该作品下所有已下载的音频文件？", pos, false, this).show();
			}
			break;
		case 1:
			transactToogleLoadState(pos);
			break;
		default:
			break;
		}
	}
	
	public void gotoDownloadFile(int pos) {
		
		// Clears TData.mflag and sets the offline play cover before MyDownloadFile opens with the
		// book id and name as extras.
		TData.mflag = false;
		Intent intent = new Intent(this,
				MyDownloadFile.class);
		intent.putExtra("productid",
				(pageDatas.get(currentPageIndex)).getRecordData()[pos].bookId);
		intent.putExtra("productname",
				(pageDatas.get(currentPageIndex)).getRecordData()[pos].bookname);
		TData.getInstance().OffPlayCover = IconManager.getInstance()
				.getIcon(
						pageDatas.get(currentPageIndex).getRecordData()[pos].coverurl);
		startActivity(intent);

	}
	
	@Override
	public void delect(int pos, boolean isAll) {
		// On the downloaded page a book is removed only when none of its files is playing; on the
		// downloading page the position is handed to the service.
		switch (getCurrentPageIndex()) {
		case DOWNLOADED:
			if(!isAll){
				Log.e(TAG, "pos = "+pos+" pageDatas.get(currentPageIndex).getRecordData()[pos].bookname = "+pageDatas.get(currentPageIndex).getRecordData()[pos].bookname);
	            TDownloadRecordData data = getBookPlayingAudioInfo(pageDatas.get(currentPageIndex).getRecordData()[pos].bookId);
	            if (data != null) {
	            	gotoToast(this, data.filename + "文件正在播放，无法删除");
	            } else {
	            	// Read before the records are reloaded, because the reload can shift pos onto
	            	// another book.
	            	String coverurl = pageDatas.get(currentPageIndex).getRecordData()[pos].coverurl;
	            	pageDatas.get(currentPageIndex).getAdapter().removeItem(pos);
	            	pageDatas.get(currentPageIndex).getAdapter().notifyDataSetChanged();
	            	
	            	// Still uses the old array, so pos points at the same book that was just
	            	// removed from the adapter.
	            	deleteAllFile(pageDatas.get(currentPageIndex).getRecordData()[pos].bookId);
	            	
					if(pageDatas.get(currentPageIndex).getAdapter().getCount()==0){
						noListData(0);
			        }
					
					pageDatas.get(currentPageIndex).setRecordData(DBAdapter.getInstance().selectDownloadBookRow());
					IconManager.getInstance().deleteListenCollectDownloadIcon(IconManager.DOWNLOAD, coverurl);
	            }
				
			}else{
				// Each delect(i, false) reloads the records, so the array shrinks and i-- keeps i
				// on the next book, while a playing book is skipped. Example: with [A, B, C] and B
				// playing, A is deleted ([B, C], i stays 0), B is skipped (i becomes 1), C is
				// deleted ([B]), and the loop ends with B kept.
				TDownloadRecordData[] allRecords = pageDatas.get(currentPageIndex).getRecordData();
				if (allRecords != null) {
					// the record data is reloaded after every single delete
					for (int i = 0; pageDatas.get(currentPageIndex).getRecordData() != null
							&& i < pageDatas.get(currentPageIndex).getRecordData().length; i++) {
						TDownloadRecordData playingData = getBookPlayingAudioInfo(pageDatas.get(currentPageIndex).getRecordData()[i].bookId);
						if (playingData != null) {
							gotoToast(this, playingData.filename + "文件正在播放，无法删除");
						} else {
							delect(i, false);
							i--;
						}
					}
				}
			}
			
			pageDatas.get(currentPageIndex).setRecordData(DBAdapter.getInstance().selectDownloadBookRow());
			break;
		case DOWNLOADING:
			Parcel data = Parcel.obtain();
			data.writeInt(pos);
			// Rewinding lets the log line read the written position back.
			data.setDataPosition(0);
			Log.e("BD", "DownloadingFunc : delect : data = "+data.readInt());
			try {
				// No reply parcel is read, and the adapter is not changed here; the list changes
				// only through the broadcast callbacks.
				binder.transact(BinderCode.BINDER_REMOVE_LOAD, data, null, 0);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			data.recycle();
			break;
		default:
			break;
		}
	}
		
	/**
	 * Returns the record of the audio now playing when this book is the one playing; an empty id,
	 * another book, or no matching fileId gives null.
	 */
	private TDownloadRecordData getBookPlayingAudioInfo(String bookID) {
		if (TextUtils.isEmpty(bookID)) {
			return null;
		} else {
			if (TextUtils.equals(TData.getInstance().currentPlayBookID, bookID)) {
				TDownloadRecordData[] records = DBAdapter.getInstance().selectDownloadFileRow(bookID);
				for (TDownloadRecordData record : records) {
					if (TextUtils.equals(record.fileId, TData.getInstance().currentPlayAudioID)) {
						return record;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Deletes each file found under the download directory by fileId, then drops all database rows
	 * for the product.
	 */
	private void deleteAllFile(String productId) {
		List<TDownloadRecordData> products = DBAdapter.getInstance()
				.selectDownloadRecordByPid(productId);
		Log.i(TAG, productId + ":" + products);
		for (int i = 0; i < products.size(); i++) {
			TDownloadRecordData product = products.get(i);
			File file = new File(AudioDownLoadUtil.getDownLoaderPath() + "/"
					+ product.fileId);
			boolean t = file.exists();
			if (t) {
				file.delete();
			}
		}
		DBAdapter.getInstance().deleteDownLoderByPid(productId);
	}

	/**
	 * The new mode goes only to the adapter of the current page.
	 */
	public void toogleEdit() {
		if (isDel) {
			isDel = false;
		} else {
			isDel = true;
		}
		pageDatas.get(currentPageIndex).getAdapter().setDel(isDel);
		pageDatas.get(currentPageIndex).getAdapter().notifyDataSetChanged();
	}
	
	
	protected void setViewPage(int page) {
		switch (page) {
		case DOWNLOADING:
			startDownLoading();
			break;
		case DOWNLOADED:
			getDownloadBookRecord();
			break;
		default:
			break;
		}
	}	

	/**
	 * The empty or filled state comes from the count of unfinished rows in the database, not from
	 * the adapter, which the service fills later.
	 */
	public void startDownLoading() {
		if (!serviceIsStart) {
			serviceIsStart = true;
			startService();
			registerAudioDownLoadBroadCastReceiver();
		}
		if (getDownloadingDataSize() > 0) {
			hasListData(DOWNLOADING);
		} else {
			noListData(DOWNLOADING);
		}
	}
	
	
	/**
	 * This activity is passed as the dialog's callback, so confirming leads to delect(pos, isAll).
	 */
	public void transactRemoveLoad(int pos, boolean isAll) {
		String msg = "";
		if (isAll) {
			msg = "是否删除该作品当前下载一集？";
		} else {
			msg = "是否删除该作品？";
		}
		new DelDialog(this, R.style.MyDialog, msg, pos, isAll, this).show();
	}

	
	/**
	 * The row is toggled locally right after the transaction, without waiting for a broadcast.
	 */
	public void transactToogleLoadState(int position) {
		Parcel data = Parcel.obtain();
		try {
			data.writeInt(position);
			binder.transact(BinderCode.BINDER_TOOGLE_LOAD_STATE, data, null, 0);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		data.recycle();
		adapter.tooglePauseAndWaiting(position);
	}

	/**
	 * The only binder call here that checks for null; it sends no data.
	 */
	public void transactToogleEditState() {
		try {
			if (binder != null) {
				binder.transact(BinderCode.BINDER_TOOGLE_EDIT_STATE, null, null, 0);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The cast works only when the service returns an AudioDownLoadDataBinder object in this
	 * process.
	 */
	private ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
		    Log.i(TAG, "onServiceConnected ...");
			binder = (AudioDownLoadDataBinder) service;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			DownLoadFunc.this.service = null;
		}
	};
	
    /**
     * Starting before binding keeps the service running after unbind; BIND_AUTO_CREATE creates it
     * if it is not running.
     */
    public void startService() {
        Intent intent = new Intent(this, AudioDownLoadService.class);
        startService(intent);
        bindService(intent, conn, Context.BIND_AUTO_CREATE);
    }
	
	/**
	 * Only unbinds; the service keeps running and the receiver stays registered.
	 */
	public void unBindService() {
		if (serviceIsStart) {
			serviceIsStart = false;
			unbindService(conn);
		}
	}


	/**
	 * The receiver gets this activity as its BroadCastService, so each of the nine actions can
	 * reach a cast* method.
	 */
	public void registerAudioDownLoadBroadCastReceiver() {
		broadCast = new AudioDownLoadBroadcast(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(BroadCastActions.ACTION_UPDATE);
		filter.addAction(BroadCastActions.ACTION_FINISH);
		filter.addAction(BroadCastActions.ACTION_PAUSE);
		filter.addAction(BroadCastActions.ACTION_REPLACE_POSITION);
		filter.addAction(BroadCastActions.ACTION_INIT_ADAPTER);
		filter.addAction(BroadCastActions.ACTION_EDIT_STATE);
		filter.addAction(BroadCastActions.ACTION_REMOVE_OK);
		filter.addAction(BroadCastActions.ACTION_REMOVE_ALL_OK);
		filter.addAction(BroadCastActions.ACTION_CHANGE_ICON_STATE);
		registerReceiver(broadCast, filter);
	}

	/**
	 * Clearing the field makes a second call do nothing.
	 */
	public void unRegisterAudioDownLoadBroadCastReceiver() {
		if (broadCast != null) {
			unregisterReceiver(broadCast);
			broadCast = null;
		}
	}

	@Override
	public void castUpdate(int position, int downLoadProsess) {
		if (adapter != null) {
			// A position of -1 means no row, so it is ignored.
			if (position != -1) {
				adapter.updateData(position, downLoadProsess);
			}
		}
	}
	
	@Override
	public void castFinish(int position, int status) {
		if (adapter != null) {
		switch (status) {
		// Only FINISH_POSITION removes the row, but every status rechecks for an empty list.
		case IntTag.FINISH_POSITION:
			Log.e(TAG, "移除 position = " + position);
			adapter.remove(position);
			break;
		default:
			break;
		}
		volidateNoData();
		}
	}

	/**
	 * These callbacks expect castInitAdapter to have created the adapter already.
	 */
	@Override
	public void castPause(int position) {
		adapter.setPause(position);
	}

	@Override
	public void castReplaceFirstRecord(TDownloadRecordData data, int youPosition) {
		adapter.replaceData(data, youPosition);
	}

	@Override
	public void castInitAdapter(List<TDownloadRecordData> datas) {
		// With no records, the subclass gets a null adapter and the empty state is shown.
		if (datas == null || datas.size() == 0) {
			adapter = null;
			initDownloadAdapter(adapter);
			volidateNoData();
		} else {
			adapter = new DownloadingAdapter(DownLoadFunc.this, datas);
			initDownloadAdapter(adapter);
		}
	}
	

	@Override
	public void castInitState(int status) {
		if (adapter != null) {
			switch (status) {
			// STATE_NORMAL sets every row to normal and STATE_EDIT to delete. hideDowningDeleted
			// reads STATE_EDIT in the same sense.
			case IntTag.STATE_NORMAL:
				adapter.setAllNormal();
				break;
			case IntTag.STATE_EDIT:
				adapter.setAllDelete();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * After removing the row, an empty list switches the page to its empty state.
	 */
	@Override
	public void castDelete(int position) {
		adapter.remove(position);
		volidateNoData();
	}

	@Override
	public void castDeleteAll() {
     adapter.removeAll();
     volidateNoData();
	}
	
	@Override
	public void castChangeIconState(int position, int state) {
		Log.i(TAG, "castChangeIconState...");
        adapter.changeIconState(position, state);
	}

	/**
	 * Only switches to the empty state; it never calls hasListData.
	 */
	public void volidateNoData() {
		if (adapter == null || adapter.getCount() == 0) {
			noListData(DOWNLOADING);
		}
	}

	/**
	 * Static, and reads the database instead of the adapter, so it works before the service has
	 * replied.
	 */
	public static int getDownloadingDataSize() {
		 DBAdapter db = DBAdapter.getInstance();
         List<TDownloadRecordData> datas = db.selectDownloadRecordUnfinished();
         return datas.size();
	}

	/**
	 * The downloading edit state is read from the shared TData object.
	 */
	private int getEditState() {
		return TData.getInstance().getDowningEditSTate();
	}

	public void clearDownloadData() {
		switch (getCurrentPageIndex()) {
		case DOWNLOADED:
			clearAllFile(); 
			break;
		case DOWNLOADING:
			clearLoadList();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Confirming the DelAllDialog calls deleteAll through DelAllDialogCallback.
	 */
	public void clearLoadList() {
		if (adapter != null && adapter.getCount() != 0) {
			new DelAllDialog(DownLoadFunc.this, R.style.MyDialog, "是否清空下载列表?", DownLoadFunc.this).show();
		} else {
			gotoToast(DownLoadFunc.this, "下载列表无数据");
		}
	}
	
	/**
	 * Sends BINDER_REMOVE_ALL with no data; rows go away through castDeleteAll.
	 */
	@Override
	public void deleteAll() {
		Log.e("BD", "DownloadingFunc : deleteAll");
		try {
			binder.transact(BinderCode.BINDER_REMOVE_ALL, null, null, 0);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	public void clearAllFile(){
		if (pageDatas.get(getCurrentPageIndex()).getAdapter() != null && pageDatas.get(getCurrentPageIndex()).getAdapter().getCount() != 0) {
			// Position -1 goes with isAll true, and delect's isAll path ignores the position.
			new DelDialog(this, R.style.MyDialog, "是否清空下载列表?", -1, true, this).show();
		} else {
			gotoToast(this, "下载列表无数据");
		}
    }

	/**
	 * type is DOWNLOADED or DOWNLOADING and picks which page's view to change.
	 */
	public abstract void noListData(int type);

	public abstract void hasListData(int type);

	public abstract void updateRecordList(MyListAdapter adapter);

	public abstract void gotoDownloadingView();

	public abstract void initDownloadAdapter(DownloadingAdapter adapter);

	/**
	 * Leaves the delete state of the downloading list if it is active.
	 */
	public void hideDowningDeleted(int viewNo) {
		if (viewNo == DOWNLOADING) {
			switch (getEditState()) {
			case IntTag.STATE_EDIT:
				transactToogleEditState();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Registers only while TData.isViewNavigarion is false, listening for connectivity, a custom
	 * "noConnectivity" action and screen on and off.
	 */
	public void registerNetWorkState() {
		Log.e(TAG, "registerNetWorkState");
		if (!TData.getInstance().isViewNavigarion) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			filter.addAction("noConnectivity");
			filter.addAction(Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			registerReceiver(netWorkStateBroadcast, filter);
			Log.e(TAG, "registerNetWorkState 网络监听已注册");
		}
	}

	/**
	 * Counterpart of registerNetWorkState, using the same static receiver.
	 */
	protected void unRegisterNetWorkReceiver() {
		unregisterReceiver(netWorkStateBroadcast);
	}

}
