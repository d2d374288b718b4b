/*
 * Remembers a context and a notification icon resource id, then starts NotificationService with
 * that id in the "notificationIcon" extra; call setNotificationIcon before startService, or the
 * extra goes out as 0.
 */
package com.elmevia.hxzts.client;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * 推送通知客户端：记下通知图标并启动推送服务
 */
public class ServiceManager {

	private static final String LOGTAG = LogUtil.makeLogTag(ServiceManager.class);

	private Context context;

	private int notificationIcon;

	public ServiceManager(Context context) {
		this.context = context;
	}

	public void setNotificationIcon(int iconId) {
		this.notificationIcon = iconId;
	}

	/**
	 * 启动推送服务，通知图标随Intent传过去
	 */
	public void startService() {
		Log.d(LOGTAG, "startService()...");
		Intent intent = new Intent(context, NotificationService.class);
		intent.putExtra("notificationIcon", notificationIcon);
		context.startService(intent);
	}
}
