/*
 * Fetches the Weibo share text one second after gotoShare, stores it in content and TData, and
 * then calls updateWeiBoShare; there is no posting or reward step.
 */
package com.elmevia.hxzts.controller;

import android.os.Handler;
import android.os.Message;

import com.elmevia.hxzts.data.TData;
import com.elmevia.hxzts.data.TShareMsgData;
import com.elmevia.hxzts.net.protocol.ShareMsgCallback;
import com.elmevia.hxzts.net.protocol.ShareMsgConn;

import java.util.Timer;
import java.util.TimerTask;

public abstract class SinaWeiBoShareFunc extends MainFunc implements
		ShareMsgCallback
{
	public String content = "";
	

	public void gotoShare()
	{
		onWaitting();
		// The timer thread only relays a message; the handler issues the request on its own
		// thread, and cancel ends the timer after its single run.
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
		ShareMsgConn.getInstanct().getShareMsgData("6", "", this,
				isWifi(this));
	}
	
	
	
	
	public abstract void updateWeiBoShare();

	@Override
	public void shareMsgResponse(TShareMsgData data, boolean bTimeOut)
	{
		unWaitting();
		// Only null data stops here; bTimeOut is not checked, so any non-null data is applied.
		if (data == null)
			return;
		content = data.content;
		TData.getInstance().WeiBoContent = data.content;
		updateWeiBoShare();
	}

	
	
	
}
