/*
 * Loads a book's comment list page by page and posts new comments, leaving the display to
 * subclasses through abstract hooks. A one-shot Timer posts message 1 with the page number to
 * myHandler, which calls getDiscussList to ask DiscussListConn for twenty comments. The reply
 * arrives in discussListResponse. A successful post clears the adapter and goes back to page one
 * before calling updateDiscusstResultData.
 */
package com.elmevia.hxzts.controller;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.elmevia.hxzts.R;
import com.elmevia.hxzts.data.TData;
import com.elmevia.hxzts.data.TDiscussListData;
import com.elmevia.hxzts.data.TProductDiscussResultData;
import com.elmevia.hxzts.list.CommentListAdapter;
import com.elmevia.hxzts.net.protocol.DiscussListCallback;
import com.elmevia.hxzts.net.protocol.DiscussListConn;
import com.elmevia.hxzts.net.protocol.ProductDiscussResultCallback;
import com.elmevia.hxzts.net.protocol.ProductDiscussResultConn;
import com.elmevia.hxzts.window.DiscussDialog;

import java.util.Timer;
import java.util.TimerTask;

// 讨论界面
public abstract class DiscussFunc extends MainFunc implements
		DiscussListCallback, ProductDiscussResultCallback {

	/**
	 * Set only when a reply creates the adapter, so the sP that next compares against comes from
	 * the first page of the current list.
	 */
	private TDiscussListData discussListData = null;
	private String bookId = "";
	private int pageNum = 1;

	public CommentListAdapter adapter = null;

	public boolean bResult = false;

	/**
	 * Created without a looper argument, so it handles messages on the thread that builds the
	 * activity. The Timer thread only posts to it.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 获取评论列表
				getDiscussList(msg.arg1);

				break;
			default:
				break;
			}
		}
	};

	public void getDiscussData() {
		bookId = getIntent().getStringExtra("bookid");
		// Without a bookid extra, no wait indicator is shown and nothing is requested.
		if (!(TextUtils.isEmpty(bookId))) {
			onWaitting();
			final Timer timer = new Timer();
			TimerTask timerTask = new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = 1;
					message.arg1 = pageNum;
					myHandler.sendMessage(message);
					timer.cancel();
				}
			};
			timer.schedule(timerTask, 1000);
		}
	}

	private void getDiscussList(int pageNum) {
		DiscussListConn.getInstanct().getDiscussListData(bookId,
				pageNum + "", "20", this, isWifi(this));
	};

	public void gotoDiscuss() {
		DiscussDialog discussDialog = new DiscussDialog(this, R.style.MyDialog);
		discussDialog.show();
	}

	// 下一页
	public boolean next() {
		// Nothing to page before the first reply has set discussListData.
		if (discussListData == null)
			return false;
		System.out.println("pageNum == " + pageNum + "/" + discussListData.sP);
		// pageNum is advanced before the check. With sP 3 and pageNum 3 it becomes 4, the check
		// fails and the method returns false.
		pageNum = pageNum + 1;
		if (pageNum <= discussListData.sP) {
			final Timer timer = new Timer();
			TimerTask timerTask = new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = 1;
					message.arg1 = pageNum;
					myHandler.sendMessage(message);
					timer.cancel();
				}
			};
			timer.schedule(timerTask, 10);
			return true;
		}
		return false;
	}

	public void sendChat(String content) {
		String LN = "";
		String NN = "游客";
		// A nonempty TData login name or nickname replaces the defaults, which are an empty login
		// name and the guest name 游客.
		if (!TData.getInstance().LoginName.equals("")) {
			LN = TData.getInstance().LoginName;
		}
		if (!TData.getInstance().NickName.equals("")) {
			NN = TData.getInstance().NickName;
		}
		ProductDiscussResultConn.getInstanct().getProductCommandResultData(
				bookId, content, NN, LN, this, isWifi(this));
	}

	// TDiscussListData返回结果
	@Override
	public void discussListResponse(TDiscussListData data, boolean isTimeOut) {
		unWaitting();
		// On a timeout, the page advanced by next is given back so the next call asks for it
		// again. Page one is never decremented.
		if (isTimeOut == true) {
			// 网络超时
			if (pageNum > 1)
				pageNum--;
		} else if (data != null && data.count > 0) {
			removeBackgoundImage();
			// Only the first reply after a reset builds the adapter, and later pages are appended
			// to it.
			if (adapter == null) {
				discussListData = data;
				adapter = new CommentListAdapter(this);
			}
			for (int i = 0; i < data.count; i++) {
				adapter.addItem(data.commends[i].content,
						data.commends[i].nickName,
						getYMD(data.commends[i].time), data.commends[i].source);
			}

			// The adapter is handed to the subclass only for page one, and later pages just
			// refresh it.
			if (data.nP == 1) { // 对第一页加载进行处理
				updateDiscusstListData(adapter);
			}

			if (data.sP == 1) {
				// 只有一页数据的情况
				cancelFooterView();
			}
			adapter.notifyDataSetChanged();
		}

		// A timeout with null data also lands here and shows the background image.
		if (data == null || data.count == 0) {
			// 添加背景图片
			addBackgroundImage();
		}
	}

	public abstract void updateDiscusstListData(CommentListAdapter adapter);

	public abstract void updateDiscusstResultData();

	public abstract void cancelFooterView();

	public abstract void removeBackgoundImage();

	public abstract void addBackgroundImage();

	public String getYMD(String str) { // 得到年月日
		if (!(TextUtils.isEmpty(str))) {
			// Cuts the string at its last space, so "day time" becomes "day".
			int index = str.lastIndexOf(" ");
			str = str.substring(0, index);
		}
		return str;
	}

	@Override
	public void productDiscussResultResponse(TProductDiscussResultData data,
			boolean isTimeOut) {
		if (isTimeOut == true) {
			// 网络超时
		} else if (data != null) {
			if (data.result == true) {
				// 发送成功：从第一页重新加载
				adapter = null;
				pageNum = 1;
				updateDiscusstResultData();
			} else {
				// 发送失败
				gotoToast(this, "评论失败。请稍后再试。");
			}
		}

	}
}
