/*
 * Loads keyword search results page by page into a product list and fetches cover images for each
 * page. getSearchResultData() resets the list and requests page 1 through a posted task and a
 * handler message. next() requests the following page while no request is pending, and both send
 * the shared keyword with 20 books per page. searchResultListResponse() either starts a new
 * adapter and result set or appends to the existing ones, then starts a background task that fills
 * covers into the adapter. isSearching, pageNum, adapter and searchResultData are shared between
 * the request methods and this callback.
 */
package com.elmevia.hxzts.controller;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.elmevia.hxzts.R;
import com.elmevia.hxzts.data.Photo;
import com.elmevia.hxzts.data.TData;
import com.elmevia.hxzts.data.TSearchResultData;
import com.elmevia.hxzts.download.ImageDownLoader;
import com.elmevia.hxzts.list.ProductListAdapter;
import com.elmevia.hxzts.net.protocol.SearchResultCallback;
import com.elmevia.hxzts.net.protocol.SearchResultConn;
import com.elmevia.hxzts.view.Product;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public abstract class SearchResultFunc extends MainFunc implements
		SearchResultCallback {
	public TSearchResultData searchResultData = null;
	public ProductListAdapter adapter = null;
	private int pageNum = 1;// 从第几页
	protected boolean isSearching = false;// 是否正在搜索

	private static ImageDownLoader downLoader;

	/*
	 * constructor
	 */
	public SearchResultFunc() {
	}

	/**
	 * Runs on the looper of the thread that builds this object; message 1 carries the page number
	 * in arg1 and sends the request with the stored search keyword.
	 */
	private Handler myHandler = new Handler() {
		// 覆盖handleMessage方法
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
			case 1:
				getSearchResultData(TData.getInstance().SearchKeyWord, msg.arg1);
				break;
			default:
				break;
			}
		}

	};

	/*
	 * 查询与搜索关键字匹配的商品列表
	 */
	public void getSearchResultData() {
		onWaitting();
		if (adapter != null) {
			// Clearing the adapter makes the next response build a new list and result set instead
			// of appending to the old one.
			adapter = null;
		}
		// 写成Timer任务
		TimerTask tt = new TimerTask() {

			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				// pageNum is reset inside the task, so a fresh search always asks for page 1.
				pageNum = 1;
				message.arg1 = pageNum;
				myHandler.sendMessage(message);
			}
		};
		// 设定计时器在给定的先延迟后执行一次任务
		myHandler.postDelayed(tt, 1);
	}

	public void getSearchResultData(String key, int pagenum) {
		SearchResultConn.getInstanct().getSearchResultList(key, pagenum + "",
				"20", this, isWifi(this));
	}

	/*
	 * 在搜索界面中用于装载更多的搜索结果，正在加载时返回false，否则返回true
	 * 
	 * @return boolean
	 */
	public boolean next() {
		boolean result = true;

		// isSearching allows one page load at a time and is cleared in the response callback;
		// while it is set, or before the first response, next() returns false.
		if (isSearching == false && searchResultData != null) {
			isSearching = true;
			// Increment first and roll back if past the end, e.g. sumPage 3 and pageNum 3 gives 4
			// > 3, so it goes back to 3.
			pageNum++;
			if (pageNum <= searchResultData.sumPage) {
				// 加入进度条
				addFooter();

				// 写成Timer任务
				TimerTask tt = new TimerTask() {

					@Override
					public void run() {
						Message message = new Message();
						message.what = 1;
						message.arg1 = pageNum;
						myHandler.sendMessage(message);
					}
				};

				// 设定计时器在给定的先延迟后执行一次任务
				myHandler.postDelayed(tt, 1);
			} else {
				pageNum--;
				isSearching = false;
				gotoToast(SearchResultFunc.this, "\u5df2\u52a0\u8f7d\u81f3\u5e95\u90e8");
				// 取消进度条
				cancelFooterView();
			}
		} else {
			gotoToast(SearchResultFunc.this, "\u6b63\u5728\u52a0\u8f7d,\u8bf7\u7a0d\u5019...");
			result = false;
		}

		return result;
	}

	/**
	 * 跳转至书籍简介界面，在List点击会触发该事件
	 */
	public void getProductInfo(int arg2) {
		System.out.println("arg2 === " + arg2 + "/" + searchResultData.count);
		// The position equal to count is one past the last loaded book and opens nothing; other
		// positions index bookInfos directly.
		if (searchResultData.count != arg2) {
			TData.mflag = false;
			Intent intent = new Intent(SearchResultFunc.this, Product.class);
			intent.putExtra("bookid", searchResultData.bookInfos[arg2].id);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			SearchResultFunc.this.startActivity(intent);
		}
	}

	/*
	 * 搜索结果回调，未超时且有数据时更新列表并下载封面
	 * 
	 * @param TSearchResultData,boolean
	 */
	@Override
	public synchronized void searchResultListResponse(TSearchResultData data,
			boolean isTimeOut) {
		unWaitting();
		// Only a paged load sets isSearching; a timeout rolls pageNum back, so the next call to
		// next() asks for the same page again.
		if (isSearching) {
			isSearching = false;
			if (isTimeOut) {
				pageNum--;
			}
		}

		if (isTimeOut == false) {
			if (data != null) {
				// A null adapter marks a new search: the response replaces the stored results and
				// a new downloader starts at index 0. Otherwise the downloader start is set to the
				// count before appending, e.g. 20 after one full page.
				if (adapter == null) {
					searchResultData = data;
					adapter = new ProductListAdapter(SearchResultFunc.this,
							false);

					downLoader = new ImageDownLoader(20, 0);
					downLoader.setmStartIndex(0);
				} else {
					downLoader.setmStartIndex(searchResultData.count);
					searchResultData.addList(data);
				}

				for (int i = 0; i < data.count; i++) {
					adapter.addItem(
							data.bookInfos[i].title,
							new StringBuilder(getResources().getString(
									R.string.author)).append(
									data.bookInfos[i].author).toString(),
							new StringBuilder(getResources().getString(
									R.string.audio)).append(
									data.bookInfos[i].announcer).toString());
					// Cover position is counted across pages, e.g. nowPage 2 and i 3 gives 23.
					downLoader.addItem(data.bookInfos[i].cover,
							(data.nowPage - 1) * 20 + i);
				}
				adapter.notifyDataSetChanged();
				// The list is handed over only for page 1, or when nowPage or sumPage is 0; later
				// pages reuse the same adapter, so notifying it is enough.
				if (data.nowPage == 1) {
					updateSearchResultList(adapter);
				} else {
					if (data.nowPage == 0 || data.sumPage == 0) {
						updateSearchResultList(adapter);
					}
				}
				if (data.sumPage == 1) {
					// 若只有一页数据则取消进度条
					cancelFooterView();
				}

				if (data.nowPage < data.sumPage) {
					// 加入进度条
					addFooter();
				} else {
					// 取消进度条
					cancelFooterView();
				}
				new SearchResultDownloadTask(adapter, downLoader).execute();
			}
		}

	}

	/**
	 * @name 更新列表 主要更新搜索结果列表
	 * @param adapter
	 */
	public abstract void updateSearchResultList(ProductListAdapter adapter);

	/**
	 * @name 添加FooterView
	 */
	public abstract void addFooter();

	/**
	 * @name 取消进度条View
	 */
	public abstract void cancelFooterView();

	/**
	 * 异步下载搜索结果的封面图片
	 */
	class SearchResultDownloadTask extends
			AsyncTask<Void, Photo, Void> implements
			Photo.PhotoDownloadListener {

		private ProductListAdapter adapter;
		/**
		 * Queue of positions matching the photos published so far; each progress update takes the
		 * head, so positions and photos stay paired in order.
		 */
		private Vector<Integer> nPos;
		private ImageDownLoader downLoader;

		public SearchResultDownloadTask(ProductListAdapter adapter,
				ImageDownLoader downLoader) {
			this.adapter = adapter;
			this.downLoader = downLoader;
			nPos = new Vector<Integer>();
		}

		@Override
		protected Void doInBackground(Void... params) {
			downLoader.downLoadImage(this);
			return null;
		}

		/**
		 * 处理每次下载之后的返回图片，任务已取消时不再更新
		 */
		@Override
		public void onPhotoDownloadListener(int pos, Photo photo) {
			// Cancelled tasks and failed downloads publish nothing and queue no position.
			if (photo != null && !isCancelled()) {
				nPos.add(pos);
				publishProgress(photo);
			}
		}

		@Override
		public void onProgressUpdate(Photo... values) {
			for (Photo recipe : values) {
				adapter.addPhoto(nPos.elementAt(0), recipe);
				nPos.remove(0);
			}
			adapter.notifyDataSetChanged();
		}
	}
}
