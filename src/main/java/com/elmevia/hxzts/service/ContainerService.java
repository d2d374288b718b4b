/*
 * Runs as a started service that times online use, radio listening and programme playback and
 * reports them to the server. An onStartCommand action without extras starts its measurement or
 * report, and the same action with a KEY extra naming the matching close or end command finishes
 * it. Start and end times, flow counters and the timer live in the TData singleton, so they
 * persist between commands. mKey records the last action or key, and when a report reply arrives
 * while it is CLOSE_ONLINETIMESEND, the online timer is cancelled and the service stops itself.
 */
package com.elmevia.hxzts.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.elmevia.hxzts.data.TData;
import com.elmevia.hxzts.data.TPlayReportData;
import com.elmevia.hxzts.data.TReportData;
import com.elmevia.hxzts.logic.OnLineTimeSend;
import com.elmevia.hxzts.net.protocol.PlayReportCallback;
import com.elmevia.hxzts.net.protocol.PlayReportConn;
import com.elmevia.hxzts.net.protocol.ReportCallback;
import com.elmevia.hxzts.net.protocol.ReportConn;

public class ContainerService extends Service implements ReportCallback,
		PlayReportCallback {
	static String TAG = "ContainerService";

	// 命令消息
	public class CMD {
		public static final String START = "START";
		public static final String CLOSE_ALL = "CLOSE_ALL";
		public static final String ONLINETIMESEND = "OnLineTimeSend";
		public static final String CLOSE_ONLINETIMESEND = "CLOSE_ONLINETIMESEND";
		public static final String SENDRADIOCLICKNUM = "SENDRADIOCLICKNUM";
		public static final String CLOSE_SENDRADIOCLICKNUM = "CLOSE_SENDRADIOCLICKNUM";
		public static final String STARTRADIOLONGTIME = "STARTRADIOLONGTIME";
		public static final String END_RADIOLONGTIME = "END_RADIOLONGTIME";
		public static final String STARTPLAYLONGTIME = "STARTPLAYLONGTIME";
		public static final String END_PLAYLONGTIME = "END_PLAYLONGTIME";
		public static final String KEY = "KEY";
	}

	/**
	 * Last action or KEY value handled; reportResponse reads it when any report reply comes back,
	 * so the most recent command decides whether the service stops.
	 */
	private String mKey = null;

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; clients reach this service only through startService intents.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	// CMD命令
	/*
	 * Action 可为: START OnLineTimeSend SENDRADIOCLICKNUM STARTRADIOLONGTIME STARTPLAYLONGTIME
	 * KEY 可为:
	 * CLOSE_ALL CLOSE_ONLINETIMESEND CLOSE_SENDRADIOCLICKNUM END_RADIOLONGTIME END_PLAYLONGTIME
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.e(TAG, "onStartCommand");

		// A START_STICKY restart can deliver a null intent, which this check skips.
		if (intent != null) {
			String Action = intent.getAction();
			if (!TextUtils.isEmpty(Action)) {
				if (Action.equals(CMD.START)) {
					Log.e(TAG, "START");

				} else if (Action.equals(CMD.ONLINETIMESEND)) {
					Log.e(TAG, "OnLineTimeSend");
					mKey = Action;
					// No extras means start; extras whose KEY equals the matching close command
					// mean stop, and any other KEY only updates mKey.
					Bundle bundle = intent.getExtras();
					if (bundle == null) {
						TData.getInstance().onlineStartTime = System.currentTimeMillis();
						new OnLineTimeSend(this);
					} else {
						String key = bundle.getString(CMD.KEY);
						if (!TextUtils.isEmpty(key)) {
							mKey = key;
							if (key.equals(CMD.CLOSE_ONLINETIMESEND)) {
								closeSendLineTime();
							}
						}
					}
				} else if (Action.equals(CMD.SENDRADIOCLICKNUM)) {
					Log.e(TAG, "SENDRADIOCLICKNUM");
					mKey = Action;
					Bundle bundle = intent.getExtras();
					if (bundle == null) {
						sendRadioClickNum();
					} else {
						String key = bundle.getString(CMD.KEY);
						if (!TextUtils.isEmpty(key)) {
							mKey = key;
							if (key.equals(CMD.CLOSE_SENDRADIOCLICKNUM)) {
								closeSendRadioClickNum();
							}
						}
					}
				} else if (Action.equals(CMD.STARTRADIOLONGTIME)) {
					Log.e(TAG, "STARTRADIOLONGTIME");
					mKey = Action;
					Bundle bundle = intent.getExtras();
					if (bundle == null) {
						startRadioReport();
					} else {
						String key = bundle.getString(CMD.KEY);
						if (!TextUtils.isEmpty(key)) {
							mKey = key;
							if (key.equals(CMD.END_RADIOLONGTIME)) {
								endRadioReport();
							}
						}
					}
				} else if (Action.equals(CMD.STARTPLAYLONGTIME)) {
					Log.e(TAG, "STARTPLAYLONGTIME");
					mKey = Action;
					Bundle bundle = intent.getExtras();
					if (bundle == null) {
						startPlayStartTime();
					} else {
						String key = bundle.getString(CMD.KEY);
						if (!TextUtils.isEmpty(key)) {
							mKey = key;
							if (key.equals(CMD.END_PLAYLONGTIME)) {
								endPlayLongTime();
							}
						}
					}
				}

			}
		}
		return START_STICKY;// 粘性服务
	}

	/**
	 * 开始播放节目
	 * 开始统计播放节目时长
	 */
	private void startPlayStartTime() {
		Log.e("BD", "setPlayStartTime : 1 TData.getInstance().playStartTime = "
				+ TData.getInstance().playStartTime);
		// While playback is timed only the first start is kept; later starts leave it until
		// endPlayLongTime resets it to 0.
		if (TData.getInstance().playStartTime == 0)
			TData.getInstance().playStartTime = System.currentTimeMillis();
	}

	/**
	 * 停止播放节目
	 * 停止播放时长统计
	 */
	private void endPlayLongTime() {
		// The duration is sent in whole seconds: start 1,000,000 ms and end 1,095,500 ms give
		// "95". Nothing is sent without network or without both current ids, but both times are
		// reset to 0 in every case.
		if (TData.getInstance().playStartTime != 0) {
			// 计算时长
			TData.getInstance().playEndTime = System.currentTimeMillis();
			// 播放节目总时长上报，仅当有网络时上报
			if (TData.getInstance().isNet(this)) {
				// 发送流媒体播放时长
				// 上报正在播放的那一集（播放器换集时更新 currentPlayBookID/currentPlayAudioID）
				if (!TextUtils.isEmpty(TData.getInstance().currentPlayBookID)
						&& !TextUtils.isEmpty(TData.getInstance().currentPlayAudioID)) {
					PlayReportConn.getInstance()
							.getReportData(
									TData.getInstance().currentPlayBookID,
									TData.getInstance().currentPlayAudioID,
									(TData.getInstance().playEndTime - TData
											.getInstance().playStartTime)
											/ 1000 + "", this, true);
				}
			} else {
				if (TData.getInstance().isActive_Play) {
					TData.getInstance().isWifi(this);
				}
			}

		}
		TData.getInstance().playStartTime = 0;
		TData.getInstance().playEndTime = 0;

	}

	/**
	 * Overwrites radioStartTime on every call, unlike play timing, which keeps the first start.
	 */
	public void startRadioReport() {
		TData.getInstance().radioStartTime = System.currentTimeMillis();
	}

	/**
	 * radioEndTime must be set before this runs; the millisecond difference is divided down to
	 * whole seconds.
	 */
	public void endRadioReport() {
		System.out.println("电台时长=============");
		// 发送电台播放时长，结束时间在停止播放时已记录
		long radioTime = (TData.getInstance().radioEndTime - TData
				.getInstance().radioStartTime) / 1000;
		System.out.println("radioTime:" + radioTime);
		// 恢复播放的点击上报紧随其后，各用一个连接
		new ReportConn().getReportData("1", String.valueOf(radioTime),
				"", "", "", "", "", this,
				TData.getInstance().isWifi(this));
	}

	/**
	 * 电台收听数量上报
	 */
	public void sendRadioClickNum() {
		// 发送点击信息
		ReportConn.getInstance().getReportData("4", "", "", "", "", "", "",
				this, TData.getInstance().isWifi(this));
	}

	public void closeSendRadioClickNum() {
	}

	private void closeSendLineTime() {
		// 初始定时任务相关变量
		TData.getInstance().currentHour = -1;
		TData.getInstance().currentMinute = -1;

		// 在线时长统计，报告给服务器
		TData.getInstance().onlineEndTime = System.currentTimeMillis();
		// 在线统计时长,单位为分钟
		long onlineMinute = (TData.getInstance().onlineEndTime - TData
				.getInstance().onlineStartTime) / 1000 / 60;
		// Minutes are floored from milliseconds and raised to at least 1, so 150,000 ms reports 2
		// and 30,000 ms reports 1.
		if (onlineMinute < 1)
			onlineMinute = 1;
		// 网络上报在线时长和流量信息。
		ReportConn.getInstance().getReportData("2", "",
				"1", String.valueOf(TData.getInstance().iUpFlow),
				String.valueOf(TData.getInstance().iDownFlow),
				String.valueOf(onlineMinute), "", this,
				TData.getInstance().isNet(this));
		// The flow counters are copied into the request before being zeroed, so the next online
		// session counts from 0.
		TData.getInstance().iUpFlow = 0;// 累计上行流量使用
		TData.getInstance().iDownFlow = 0;// 累计下行流量使用
	}

	/**
	 * Called only from reportResponse, so the timer keeps running until the closing report's reply
	 * comes back.
	 */
	private void closeOnLineTimeSend() {
		System.out.println("退出及流量统计。");
		if (TData.getInstance().onlineTimer != null)
			TData.getInstance().onlineTimer.cancel();
		TData.getInstance().onlineTimer = null;
	}

	@Override
	public void onDestroy() {
		Log.e(TAG, "onDestroy");
		super.onDestroy();
	}

	@Override
	public void reportResponse(TReportData tReportData, boolean isTimeOut) {
		// Only a reply received while mKey is CLOSE_ONLINETIMESEND stops the service; replies
		// under any other key leave it running.
		if (TextUtils.equals(mKey, CMD.CLOSE_ONLINETIMESEND)) {
			closeOnLineTimeSend();

			stopSelf();
		}
	}

	@Override
	public void playReportResponse(TPlayReportData tPlayReportData,
			boolean isTimeOut) {
	}

}
