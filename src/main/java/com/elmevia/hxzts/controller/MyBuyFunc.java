/*
 * Pages through the logged-in user's purchased books. getMyBuyData shows the loading dialog and,
 * after 1 s, posts what=1 to handler, which requests page nowPage (20 per page) with this object
 * as callback. gotoNext advances nowPage and repeats the delayed request. myBuyResponse appends
 * each page to one shared adapter, bookIds and DownLoader, then a MyBuyTask fetches covers in the
 * background. Subclasses supply the hooks for list updates, missing login and footer removal.
 */
package com.elmevia.hxzts.controller;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.elmevia.hxzts.data.Photo;
import com.elmevia.hxzts.data.TData;
import com.elmevia.hxzts.data.TMyBuyData;
import com.elmevia.hxzts.download.DownLoader;
import com.elmevia.hxzts.list.ProductListAdapter;
import com.elmevia.hxzts.net.protocol.MyBuyCallback;
import com.elmevia.hxzts.net.protocol.MyBuyConn;
import com.elmevia.hxzts.view.Product;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public abstract class MyBuyFunc extends MainFunc implements MyBuyCallback {
	private DownLoader downLoader = null;
	
	/**
	 * Set from the first non-empty page; its sumPage bounds gotoNext.
	 */
	private TMyBuyData myBuyData = null;
	
	// 已加载的各页书号，按列表位置
	private Vector<String> bookIds = new Vector<String>();
	
	public ProductListAdapter adapter = null;
	
	/**
	 * 1-based page to request next.
	 */
	private int nowPage = 1;
	
	public void getMyBuyData() {
		onWaitting();
		// The timer thread only posts to handler, so the request starts on the main thread after 1
		// s. cancel ends the timer after its single run.
		final Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
				timer.cancel();
			}
		};
		timer.schedule(task, 1000);
	}
	
	private void getMyBuyList(int nowPage) {
		// An empty login name calls noLogin instead. Otherwise the isWifi result, after any
		// network dialog it shows, is passed along with the request.
		if (TData.getInstance().LoginName.equals("")) {
			noLogin();
		} else {
			MyBuyConn.getInstanct().getMyBuyData(
					TData.getInstance().LoginName,
					nowPage + "", "20", this, isWifi(this));
		}
	}
	
	public void gotoBack() {
		finish();
	}
	
	public void gotoProduct(int index) {
		Intent intent = new Intent(this, Product.class);
		// Index matches the list row because bookIds and the adapter are appended in the same
		// loop.
		intent.putExtra("bookid", bookIds.get(index));
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}
	
	/**
	 * 加载下一页，还有下一页时返回true
	 */
	public boolean gotoNext() {
		// Pre-increment with sumPage 3: nowPage 2 becomes 3 and page 3 is requested. The next call
		// makes it 4 and returns false, and later calls keep raising it.
		if (++nowPage <= myBuyData.sumPage) {
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				}
			};
			Timer timer = new Timer();
			timer.schedule(task, 1000);
			return true;
		}
		return false;
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				getMyBuyList(nowPage);
				break;
			}
		}
	};
	
	@Override
	public void myBuyResponse(TMyBuyData data,boolean isTimeOut) {
		unWaitting();
		if(null!=data){
			if(!isTimeOut){
				if (data.count > 0) {
					// The first non-empty page creates the adapter and downloader; later pages
					// append to them.
					if (adapter == null) {
						myBuyData = data;
						adapter = new ProductListAdapter(this, false);
						downLoader = new DownLoader(20, 0);
					}
					for(int i =0;i<data.count;i++){
						adapter.addItem(data.myBuy[i].bookName, "", data.myBuy[i].state);
						bookIds.add(data.myBuy[i].bookId);
						// Positions are global across pages: page 2, item 5 maps to (2-1)*20+5 =
						// 25, its row in the list.
						downLoader.addItem(data.myBuy[i].coverUrl, ((data.nowPage - 1) * 20 + i));
					}
					// Only page 1 hands the adapter to the subclass; later pages appear through
					// notifyDataSetChanged.
					if (data.nowPage == 1) {
						updateMyBuyListData(adapter);
					}
					if (data.sumPage == 1) {
						cancelFooterView();
					}
					new MyBuyTask(adapter, downLoader).execute();
					adapter.notifyDataSetChanged();
				}else{
					// A count of 0 tells the subclass there is nothing to show. Null data or a
					// timeout ends with just the dialog dismissed.
					if(data.count==0){
						updateMyBuyListData(null);
					}
				}
			}
		}
	}
	
	/**
	 * Downloads covers off the main thread. Each callback queues its position, and
	 * onProgressUpdate on the main thread pairs photos with positions in the same order.
	 */
	class MyBuyTask extends AsyncTask<Void, Photo, Void> implements Photo.PhotoDownloadListener {
		private DownLoader downLoader;

		private ProductListAdapter adapter;

		private Vector<Integer> nPos;
		
		public MyBuyTask(ProductListAdapter adapter, DownLoader downLoader) {
			this.adapter = adapter;
			this.downLoader = downLoader;
			nPos = new Vector<Integer>();
		}

		@Override
		protected Void doInBackground(Void... params) {
			downLoader.downLoadImage(this);
			return null;
		}

		@Override
		public void onPhotoDownloadListener(int pos, Photo photo) {
			if ((null != photo) && !isCancelled()) {
				nPos.add(pos);
				publishProgress(photo);
			}
		}

		@Override
		public void onProgressUpdate(Photo... photos) {
			for (Photo photo : photos) {
				adapter.addPhoto(nPos.elementAt(0), photo);
				nPos.remove(0);
			}
			adapter.notifyDataSetChanged();
		}

	}
	
	
	public abstract void updateMyBuyListData(ProductListAdapter adapter);
	
	public abstract void noLogin();
	
	public abstract void cancelFooterView();
}
