/*
 * Counts one-second ticks from a Timer on a Handler and, once more than 600 have passed, reports
 * the whole minutes since TData.onlineStartTime through ReportConn. It then restarts the start
 * time and the tick count. The Timer starts in the constructor and is kept in TData.onlineTimer,
 * where other code can reach it.
 */
package com.elmevia.hxzts.logic;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.elmevia.hxzts.data.TData;
import com.elmevia.hxzts.data.TReportData;
import com.elmevia.hxzts.net.protocol.ReportCallback;
import com.elmevia.hxzts.net.protocol.ReportConn;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 类描述：报表，用户在线时间
 */
public class OnLineTimeSend implements ReportCallback {
	private Context context = null;
	// 用来记录存储在线时间
	private int count = 0;
	// 在线时间用Handler处理
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// The Timer task only posts message 1, so count is changed on the Handler's thread
				// and not on the Timer's thread.
				count++;
				if (count > 600) {// 大于10 分钟了
					TData.getInstance().onlineEndTime = System.currentTimeMillis();
					// Integer division floors the result to whole minutes, e.g. 601000 ms elapsed
					// gives 601 / 60 = 10.
					TData.getInstance().onlineTime = ((TData.getInstance().onlineEndTime - TData.getInstance().onlineStartTime) / 1000) / 60;
					ReportConn.getInstance().getReportData("2", "", "0", "0", "0", String.valueOf(TData.getInstance().onlineTime), "", OnLineTimeSend.this, TData.getInstance().isWifi(context));
					TData.getInstance().onlineStartTime = System.currentTimeMillis();
					count = 0;
				}
				break;
			default:
				break;

			}
		}
	};

	public OnLineTimeSend(Context context) {
		this.context = context;
		// 每秒增长
		startTime();
	}

	/**
	 * 方法介绍：启动时间调度 使用Timer作定时器
	 */
	public void startTime() {
		// 使用Timer作为定时器
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				mHandler.sendMessage(message);
			}
		};
		TData.getInstance().onlineTimer = new Timer();
		TData.getInstance().onlineTimer.schedule(task, 1000, 1000); // 1秒后开始，每隔一秒发送出一个消息
	}

	@Override
	public void reportResponse(TReportData objReport, boolean isTimeOut) {

	}
}
