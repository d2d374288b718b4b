/*
 * Loads a list of software entries and shows them with cover images. getSoftList shows the waiting
 * indicator, and one second later the handler requests the list. softListResponse adds one adapter
 * row and one queued cover download per entry, then passes the adapter to updateSoftListData. It
 * also starts a background task that attaches each downloaded photo to its row. gotoDowanlodSoft
 * opens an entry's link, so it needs a loaded response because data stays null until then.
 */
package com.elmevia.hxzts.controller;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.elmevia.hxzts.R;
import com.elmevia.hxzts.data.Photo;
import com.elmevia.hxzts.data.TSoftListData;
import com.elmevia.hxzts.download.DownLoader;
import com.elmevia.hxzts.list.ProductListAdapter;
import com.elmevia.hxzts.net.protocol.SoftListCallback;
import com.elmevia.hxzts.net.protocol.SoftListConn;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public abstract class SoftFunc extends MainFunc implements SoftListCallback{
	private ProductListAdapter adapter;		// 列表适配器
	private DownLoader downLoader;			// 下载控制器
	private TSoftListData data = null;
	/**
	 * Bound to the constructing thread's looper, so the list request runs off the timer thread.
	 */
	private Handler myHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 1:
				getSoftListData();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 获取软件列表
	 */
	public void getSoftList()
	{
		onWaitting();
		final Timer timer = new Timer();
		TimerTask task = new TimerTask()
		{
			public void run()
			{
				Message msg = new Message();
				msg.what = 1;
				myHandler.sendMessage(msg);
				timer.cancel();
			} // run()
		}; // TimerTask()
		timer.schedule(task, 1000);
	}

	/**
	 * 从服务器获取软件列表
	 */
	public void getSoftListData()
	{
		System.out.println("getSoftListData === ");
		SoftListConn.getInstanct().getSoftListData(this,isWifi(this));
		
	}

	/**
	 * 跳转到下载页面
	 */
	public void gotoDowanlodSoft(int position){
		Intent intent = new Intent(Intent.ACTION_VIEW);   
		// position indexes softInfo of the last response directly; before any response, data is
		// null.
		Uri uri = Uri.parse(data.softInfo[position].linkUrl);   
		intent.setData(uri);
		 
		startActivity(intent);
	}
	/**
	 * 更新界面(纯虚函数)
	 * 
	 * @param adapter
	 */
	public abstract void updateSoftListData(ProductListAdapter adapter);

	
	@Override
	public void softListResponse(TSoftListData data, boolean bTimeOut) {
		// On timeout or null data, the subclass still gets a call, with a null adapter instead of
		// a list.
		if (bTimeOut || data == null){
			unWaitting();
			updateSoftListData(null);
			return;}
		unWaitting();
		this.data = data;
		adapter = new ProductListAdapter(this, false);
		downLoader = new DownLoader(20, 0);
		// Reads data.count entries, so count must not exceed the length of softInfo.
		for(int i = 0;i < data.count ;i++ ){
			adapter.addItem(data.softInfo[i].name, getResources().getString(R.string.explain)+data.softInfo[i].msg, getResources().getString(R.string.version)+data.softInfo[i].version);
			downLoader.addItem(data.softInfo[i].coverUrl, 1);
		}
		adapter.notifyDataSetChanged();
		// Downloads start only after all rows exist, so every photo has a row to attach to.
		new SoftListDownloadTask(adapter, downLoader).execute();
		updateSoftListData(adapter);
	}
	
	/**
	 * 异步背景下载的任务
	 */
	class SoftListDownloadTask extends AsyncTask<Void, Photo, Void>
			implements Photo.PhotoDownloadListener
	{
		private ProductListAdapter adapter;
		private DownLoader downLoader;
		/**
		 * The download thread queues positions here in the same order it publishes their photos.
		 * onProgressUpdate takes them from the front, so the nth photo pairs with the nth
		 * position.
		 */
		private Vector<Integer> nPos;

		public SoftListDownloadTask(ProductListAdapter adapter,
				DownLoader downLoader)
		{
			this.adapter = adapter;
			this.downLoader = downLoader;
			this.nPos = new Vector<Integer>();
		}

		@Override
		protected Void doInBackground(Void... arg0)
		{
			downLoader.downLoadImage(this);
			return null;
		}

		@Override
		public void onPhotoDownloadListener(int nPos, Photo photo)
		{
			if (photo != null && !isCancelled())
			{
				this.nPos.add(nPos);
				publishProgress(photo);
			}
		}

		@Override
		public void onProgressUpdate(Photo... values)
		{
			int count = values.length;
			for (int i = 0; i < count; i++)
			{
				adapter.addPhoto(nPos.elementAt(0), values[i]);
				nPos.remove(0);
			}
			adapter.notifyDataSetChanged();
		}

	}
	
	
}
