/*
 * Clears the cached cover images when it is started with the action "START" and ignores every
 * other start. The clearing runs on a new thread, so onStartCommand returns at once.
 */
package com.elmevia.hxzts.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.elmevia.hxzts.data.TData;
import com.elmevia.hxzts.logic.IconManager;

/**
 * 清空封面缓存的服务。Action为"START"时在后台线程清空，进度和结束消息发给设置页面的
 * TData.SoftWareSetHandler；设置页面收到结束消息后停止本服务。
 */
public class IconClearService extends Service {
	static String TAG = "IconClearService";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, or any other action, starts no work.
		if (intent != null && "START".equals(intent.getAction())) {
			Log.e(TAG, "START");
			// IconManager reports to the settings screen through the handler it is given.
			new Thread() {
				public void run() {
					IconManager.getInstance().clearIconFiles(
							TData.getInstance().SoftWareSetHandler);
				}
			}.start();
		}
		// START_NOT_STICKY: if the process is killed, the service is not restarted with a null
		// intent.
		return START_NOT_STICKY;
	}
}
