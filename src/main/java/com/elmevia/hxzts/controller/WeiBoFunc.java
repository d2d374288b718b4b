/*
 * Shares text through a subclass screen: gotoShare waits one second on a timer, then posts to the
 * handler, which asks ShareMsgConn for type "6" share data. The response stores the text in
 * content and calls the subclass's updateWeiBoShare.
 */
package com.elmevia.hxzts.controller;

import android.os.Handler;
import android.os.Message;

import com.elmevia.hxzts.data.TShareMsgData;
import com.elmevia.hxzts.net.protocol.ShareMsgCallback;
import com.elmevia.hxzts.net.protocol.ShareMsgConn;

import java.util.Timer;
import java.util.TimerTask;

public abstract class WeiBoFunc extends MainFunc implements ShareMsgCallback {
	public String content = "";

	public void gotoShare() {
		final Timer timer = new Timer();
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
				// The timer fires once and then cancels its own thread.
				timer.cancel();
			}
		};
		timer.schedule(timerTask, 1000);
	}

	/**
	 * Bound to the looper of the thread that builds the instance, so the request runs there and
	 * not on the timer thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				getShareMsgData();
				break;
			}
		}
	};

	private void getShareMsgData() {
		ShareMsgConn.getInstanct().getShareMsgData("6", "", this, isWifi(this));
	}

	public void gotoBack() {
		this.finish();
	}

	public void gotoSend() {
	}
	
	public abstract void updateWeiBoShare();
	public String getShareMsg() {
		return content;
	}
	@Override
	public void shareMsgResponse(TShareMsgData data, boolean isTimeOut) {
		// Timeouts and null data are ignored, so content keeps its earlier value, which starts as
		// "".
		if (!isTimeOut&&data!=null) {
			content = data.content;
			getShareMsg();
			updateWeiBoShare();
		}
	}

}
