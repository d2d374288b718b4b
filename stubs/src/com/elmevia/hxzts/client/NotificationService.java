/*
 * STAND-IN for the push-notification service. The push server it talks to cannot be had, so this
 * Service only accepts the start from client/ServiceManager and does nothing else.
 */
package com.elmevia.hxzts.client;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class NotificationService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_NOT_STICKY;
	}
}
