/*
 * Schedules a one-shot exit of the app at a chosen hour and minute of the day. The constructor
 * stores the target and at once arms a java.util.Timer kept in the shared TData singleton. When
 * the timer fires, Exit tells the play page to close through TData's playHandler and then asks
 * ExitManager to end the program.
 */
package com.elmevia.hxzts.window;

import android.content.Context;
import android.util.Log;

import com.elmevia.hxzts.data.TData;
import com.elmevia.hxzts.logic.ExitManager;
import com.elmevia.hxzts.logic.TagUtil;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

//时间到了后杀死程序和播放页面
public class TimeExit {
	private static final String Tag = TagUtil.getTag(TimeExit.class);
	private static TimeExit instance = null;
	private Context context;
	private int endHour = 0;
	private int endMinute = 0;
	private boolean onLine=false;
	public TimeExit(Context context, int hour, int minute,boolean onLine) {
		this.context = context;
		endHour = hour;
		endMinute = minute;
		this.onLine=onLine;
		Log.e(Tag, "endHour:endMinute = " + endHour + ":" + endMinute);
		init();
		
	}
	
	public static TimeExit getInstance(){
		return instance;
	}

	/**
	 * 定时，到指定时间时推出程序
	 * */
	private void init() {
		// A new target replaces the earlier one, so the earlier timer cannot also fire.
		if (TData.getInstance().timer != null) {
			cancelTimer();
		}
		long endTimeMillis = 0;
		long nowTimeMillis = 0;
		long time = 0;

		Calendar mCalendar = Calendar.getInstance();
		mCalendar.set(Calendar.HOUR_OF_DAY, endHour);
		mCalendar.set(Calendar.MINUTE, endMinute);
		mCalendar.set(Calendar.SECOND, 0);
		endTimeMillis = mCalendar.getTimeInMillis();
		Log.e(Tag, "endMinute = " + endTimeMillis);
		nowTimeMillis = System.currentTimeMillis();
		Log.e(Tag, "nowTime = " + nowTimeMillis);
		// A time of day that has already passed today moves to tomorrow. At 23:45, a target of
		// 23:30 becomes 23:30 of the next day, about 23 h 45 min ahead.
		if (endTimeMillis < nowTimeMillis) {
			mCalendar.add(Calendar.DATE, 1);
			endTimeMillis = mCalendar.getTimeInMillis();
		}
		time = endTimeMillis - nowTimeMillis;
		System.out.println("endTime" + endTimeMillis);
		System.out.println("time" + time);
		Log.e(Tag, "time = " + time);
		TData.getInstance().timer = new Timer();
		// time is zero only when the target and now match to the millisecond; then the new Timer
		// stays empty and nothing fires.
		if(time>0){
			TData.getInstance().timer.schedule(new TimerTask() {
				@Override
				public void run() {
					// 时间到，退出播放页
					System.out.println("timetuichu");
					// Runs on the Timer's own background thread, not on the UI thread.
					Exit();
				}
			}, time);
		}
		System.out.println("time====" + time);
	}
	
	
	public void Exit(){
		
		if(TData.getInstance()!=null){
			TData.getInstance();
		}
		if(TData.getInstance().playHandler != null)
		{
			TData.getInstance().playHandler.sendEmptyMessage(1);
		}
		ExitManager.exit(context,ExitManager.CODE_EXIT_PROGRAM,onLine,true);
	}
		

	
	/***
	 * 停止定时
	 * */
	public void cancelTimer() {
		TData.getInstance().timer.cancel();
	}
}
