/*
 * Dialog for choosing when the app should exit on its own. OK reads the picker and saves the
 * choice in TData. It then computes the seconds left until that time, rolling past times to
 * tomorrow, starts TData's countdown and hands the time to a new TimeExit, which arms the real
 * timer. Picking the current minute instead means exit now, confirmed by a second tap. Cancel and
 * the back key both report BackDialog.OPEN_TOGGLEBUTTON through the host's BackCallback before
 * closing.
 */
package com.elmevia.hxzts.window;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.elmevia.hxzts.R;
import com.elmevia.hxzts.data.TData;
import com.elmevia.hxzts.logic.BackCallback;
import com.elmevia.hxzts.logic.ExitManager;
import com.elmevia.hxzts.view.MySoftSet;

import java.util.Calendar;

	//定时退出
	public class TimeExitDialog extends Dialog implements View.OnClickListener
	{
		static String TAG = TimeExitDialog.class.getSimpleName();
		private Context context = null;
		private BackCallback timeback = null;
		
		public ImageView mOK = null;
		public ImageView mCancel = null;
		public TimePicker mTimePicker = null;
		private boolean onLine=false;
		private boolean fromSoftSet=false;
		private int mCurrentHour = 0;
		private int mCurrentMinute = 0;
		/**
		 * Becomes false after the first OK on the current minute, so the next such OK exits; it is
		 * never set back for this dialog.
		 */
		private boolean mFirst = true;
		
		public TimeExitDialog(Context context, int theme,boolean onLine,boolean fromSoftSet) 
		{
			super(context, theme);
			this.context = context;
			// The host context must implement BackCallback, or construction throws
			// ClassCastException.
			this.timeback = (BackCallback) context;
			this.onLine=onLine;
			this.fromSoftSet=fromSoftSet;
		}
		
		@Override
		protected void onCreate(Bundle savedInstanceState) 
		{
			super.onCreate(savedInstanceState);
			this.setContentView(R.layout.timeexitinfo);
			
			mOK = (ImageView)findViewById(R.id.TimeExitOK);
			mOK.setOnClickListener(this);
			
			mCancel = (ImageView)findViewById(R.id.TimeExitCancel);
			mCancel.setOnClickListener(this);
			
			mTimePicker = (TimePicker)findViewById(R.id.TimeExitTP);
			mTimePicker.setIs24HourView(false);
			mTimePicker.setOnClickListener(this);
			mTimePicker.requestFocus();
			
			// -1 in either field means no time has been chosen yet, so the picker keeps its
			// default; otherwise the last chosen time is shown again.
			if(TData.getInstance().currentHour != -1 && TData.getInstance().currentMinute != -1)
			{
				mTimePicker.setCurrentHour(TData.getInstance().currentHour);
				mTimePicker.setCurrentMinute(TData.getInstance().currentMinute);
			}
			
		    Log.e(TAG, "android 版本号：" + android.os.Build.VERSION.RELEASE);
		}

		@Override
		public void onClick(View v) //listener for all button
		{
			switch (v.getId()) 
			{
				case R.id.TimeExitOK:
					TData.m_TimeMin=-1;
					mCurrentHour = 0;
					mCurrentMinute = 0;
					mTimePicker.clearFocus();
					// getCurrentHour returns 0–23 even in the 12-hour view, so it compares
					// directly with HOUR_OF_DAY below.
					TData.getInstance().currentHour = mCurrentHour = mTimePicker.getCurrentHour();
					TData.getInstance().currentMinute = mCurrentMinute = mTimePicker.getCurrentMinute();
					Calendar calendar = Calendar.getInstance();
					// Choosing the current hour and minute means exit now rather than schedule.
					// The first tap only warns and leaves the dialog open.
					if(mCurrentHour == calendar.get(Calendar.HOUR_OF_DAY) && mCurrentMinute == calendar.get(Calendar.MINUTE))
					{
						if(mFirst)
						{
							mFirst = false;
							Toast toast = Toast.makeText(context, "再点一次,直接退出应用", 1000);
							toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
							toast.show();
						}
						else
						{
							// The play page is told to close before the program exits, as in
							// TimeExit.Exit.
							if(TData.getInstance().playHandler != null)
							{
								TData.getInstance().playHandler.sendEmptyMessage(1);
							}
							ExitManager.exit(context,ExitManager.CODE_EXIT_PROGRAM,onLine,false);
							break;
						}
					}
					else
					{
						calendar.set(Calendar.HOUR_OF_DAY, mCurrentHour);
						calendar.set(Calendar.MINUTE, mCurrentMinute);
						calendar.set(Calendar.SECOND, 0);
						long endTimeMillis = calendar.getTimeInMillis();
						long nowTimeMillis = System.currentTimeMillis();
						if(endTimeMillis < nowTimeMillis)
						{
							calendar.add(Calendar.DATE, 1);
							endTimeMillis = calendar.getTimeInMillis();
						}
						// Holds seconds left, not milliseconds. At 22:10:30, a pick of 22:00 rolls
						// to tomorrow, giving 86400 − 630 = 85770.
						TData.m_TimeMin = (int) ( (endTimeMillis-nowTimeMillis) / 1000);

						if(TData.m_TimeMin!=-1)
						{
							System.out.println(TData.m_TimeMin + "");
							System.out.println("fromSoftSet"+fromSoftSet);
							// Called only after m_TimeMin holds the new count.
							TData.getInstance().countDownTime();
							// fromSoftSet true requires the context to be a MySoftSet, or this cast
							// throws.
							if(fromSoftSet==true){
								((MySoftSet)context).timestart();
							}
						}
					System.out.println("mCurrentHour" + mCurrentHour);
					System.out.println("mCurrentMinute" + mCurrentMinute);
					// The instance is not kept; its constructor arms TData's timer and cancels any
					// earlier one.
					TimeExit timeExit = new TimeExit(context, mCurrentHour, mCurrentMinute,onLine);
					Toast.makeText(context, "定时退出设置成功，话匣子听书应用将在"+mCurrentHour+"点"+mCurrentMinute+"分退出程序。",
							Toast.LENGTH_LONG).show();
					TimeExitDialog.this.dismiss();
					}
					
					break;
	
				case R.id.TimeExitCancel:
					// Cancel does not touch an already armed timer; it only notifies the host and
					// closes.
					timeback.BackCallbackResponse(BackDialog.OPEN_TOGGLEBUTTON);
					this.dismiss();
					break;
					
				default:
					break;
			}
		}
		
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) // listener for device buttons
		{
			boolean onKey = false;
			
			switch (keyCode)
			{
				case KeyEvent.KEYCODE_BACK:
					// Back behaves like Cancel and is consumed, so the dialog's default back
					// handling does not run.
					timeback.BackCallbackResponse(BackDialog.OPEN_TOGGLEBUTTON);
		            this.dismiss();
		            onKey = true;
					break;
				default:
					onKey = super.onKeyDown(keyCode, event);
					break;
			}
			
			return onKey;
		}
}
