/*
 * Warns with a centered toast that the SD card information cannot be read, then broadcasts
 * ExitManager's test action carrying the program-exit code. It does this for every broadcast it
 * receives, without checking the action.
 */
package com.elmevia.hxzts.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.widget.Toast;

import com.elmevia.hxzts.logic.ExitManager;

/**
 * 无法获取SD卡信息时提示用户并通知软件退出
 */
public class SDCardReceiver extends BroadcastReceiver {

	public void onReceive(Context context, Intent intent) {

			Toast toast = Toast.makeText(context, "话匣子无法获得您的SD卡的信息，软件即将退出", 2000);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			// 发送结束软件的广播
			Intent exitIntent = new Intent(ExitManager.ACTION_INTENT_TEST);
			exitIntent.putExtra(ExitManager.EXIT_CODE, ExitManager.CODE_EXIT_PROGRAM);
			context.sendBroadcast(exitIntent);
	}
}
