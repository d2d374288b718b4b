/*
 * Ends a screen or the program by first resetting shared time state in TData, then passing an exit
 * code on. When istime is set the code goes out as a broadcast; otherwise a navigation or download
 * activity is brought back. The onLine flag picks which broadcast action or which activity is
 * used, and receivers read the code from the EXIT_CODE extra.
 */
package com.elmevia.hxzts.logic;

import android.content.Context;
import android.content.Intent;

import com.elmevia.hxzts.controller.ViewNavigarion;
import com.elmevia.hxzts.data.TData;
import com.elmevia.hxzts.view.DownLoadView;

public class ExitManager {
	
	public static final String ACTION_INTENT_TEST = "test";
	public static final String ACTION_INTENT_TESTOFF = "testoff";
	public static final String EXIT_CODE = "code";
	private static final String Tag = TagUtil.getTag(ExitManager.class);
	
	/**
	 * 退出程序
	 */
	public static final int CODE_EXIT_PROGRAM = 1;
	/**
	 * 退出目前的窗口
	 */
	public static final int CODE_EXIT_VIEW = 2;
	
	public static void exit(final Context context,int exitCode,boolean onLine,boolean istime){
		// Minus one marks hour and minute as unset before any exit path runs.
		TData.getInstance().currentHour = -1;
		TData.getInstance().currentMinute = -1;
		TData.isflag = true;
		Intent intent;
		if (istime) {
			if (onLine) {
				System.out.println("在线退出...");
				intent = new Intent(ACTION_INTENT_TEST);
			}else {
				intent = new Intent(ACTION_INTENT_TESTOFF);
			}
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra(EXIT_CODE, exitCode);
			context.sendBroadcast(intent);
			System.out.println("在线退出...startActivity");
		}else {
			if (onLine) {
				System.out.println("在线退出...");
				// Both activity paths clear mflag; the broadcast path leaves it unchanged.
				TData.mflag = false;
				intent = new Intent(context, ViewNavigarion.class);
			}else {
				TData.mflag = false;
				intent = new Intent(context, DownLoadView.class);
			}
			// CLEAR_TOP with SINGLE_TOP finishes the activities above the target and hands it the
			// intent through onNewIntent, so the exit code reaches it.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra(EXIT_CODE, exitCode);
			context.startActivity(intent);
		}
	}
}
