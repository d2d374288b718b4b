/*
 * Fetches share text from the server, posts it to Sina Weibo and then claims the share reward.
 * gotoShare shows the waiting indicator. One second later a timer thread messages the handler,
 * which requests the share message. The response stores the text in content and TData, then calls
 * updateWeiBoShare. gotoLoginSina posts whatever content holds, so it should follow that response.
 * A sent post requests the integral, whose response sets result and calls updateXM.
 */
package com.elmevia.hxzts.controller;

import android.os.Handler;
import android.os.Message;

import com.elmevia.hxzts.data.TData;
import com.elmevia.hxzts.data.TShareIntegralData;
import com.elmevia.hxzts.data.TShareMsgData;
import com.elmevia.hxzts.net.protocol.ShareIntegralCallback;
import com.elmevia.hxzts.net.protocol.ShareIntergralConn;
import com.elmevia.hxzts.net.protocol.ShareMsgCallback;
import com.elmevia.hxzts.net.protocol.ShareMsgConn;
import com.weibo.android.Weibo;

import java.util.Timer;
import java.util.TimerTask;

public abstract class SinaWeiBoFunc extends MainFunc implements
		ShareMsgCallback,ShareIntegralCallback
{
	public String content = "";
	public String result = "";

	public TShareMsgData shareMsgData = null;
	

	public void gotoShare()
	{
		onWaitting();
		// The task runs on the timer's own thread, so it only relays a message to the handler.
		// Cancelling inside run ends this one-shot timer's thread.
		final Timer timer = new Timer();
		TimerTask task = new TimerTask()
		{
			public void run()
			{
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);
				timer.cancel();
			}
		};
		timer.schedule(task, 1000);
	}

	/**
	 * Created without a looper, so it dispatches on the thread that constructs this object.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 1:
				getShareMsgData();
				break;
			default:
				break;
			}
		}
	};

	private void getShareMsgData()
	{
		ShareMsgConn.getInstanct().getShareMsgData("6","", this,
				isWifi(this));
	}
	
	/**
	 * Sends the given share flag with the logged-in name from TData; gotoLoginSina passes 1 after
	 * a sent post.
	 */
	private void gotoShareIntegral(String share) {
		ShareIntergralConn.getInstance().getShareIntergralData(TData.getInstance().LoginName,share, this, isWifi(this));
	}
	
	public void gotoBack()
	{
		this.finish();
	}
	
	/**
	 * 登录新浪微博后发出分享内容，发出后领取分享的虾米
	 */
	public void gotoLoginSina(){
		Weibo.authorize(this, new Weibo.AuthListener() {
			public void onComplete(String uid, String screenName) {
				Weibo.update(content, new Weibo.PostListener() {
					public void onComplete(boolean sent) {
						if (sent) {
							gotoToast(SinaWeiBoFunc.this, "分享成功");
							gotoShareIntegral("1");
						} else {
							gotoToast(SinaWeiBoFunc.this, "分享失败");
						}
					}
				});
			}
		});
	}
	
	public abstract void updateWeiBoShare();
	
	public abstract void updateXM();

	@Override
	public void shareMsgResponse(TShareMsgData data, boolean bTimeOut)
	{
		// On timeout or null data the waiting indicator is hidden and nothing is updated.
		unWaitting();
		if (bTimeOut || data == null)
			return;
		content = data.content;
		TData.getInstance().WeiBoContent = data.content;
		updateWeiBoShare();
	}

	@Override
	public void shareIntegralResponse(TShareIntegralData data, boolean bTimeOut) {
		// Unlike shareMsgResponse, this does not hide the waiting indicator; a timeout or null
		// data leaves result unchanged.
		if (bTimeOut || data==null)
			return;
		result=data.result;
		updateXM();
	}
	
}
