/*
 * Settings screen with two jobs: clearing the icon folder with a progress readout, and a timed
 * exit shown as a countdown. Releasing SoftClean calls gotoClean unless bCleanStart is set.
 * Progress then reaches myHandler, published in TData.SoftWareSetHandler, as IconManager PREPAER,
 * SETPROGRESS and END messages. For the timed exit, onResume starts a one-second Timer that posts
 * to handler, which formats TData.m_TimeMin into HH:MM:SS and stops once the value is no longer
 * positive. istouch gates the switch listener, and bstopTime decides whether a toggle stops the
 * countdown or asks for a new time.
 */
package com.elmevia.hxzts.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.elmevia.hxzts.R;
import com.elmevia.hxzts.controller.MySoftSetFunc;
import com.elmevia.hxzts.data.TData;
import com.elmevia.hxzts.logic.IconManager;

import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

public class MySoftSet extends MySoftSetFunc implements OnTouchListener,
		OnClickListener {

	/**
	 * fileSizeL and fileSize hold the latest size reported. totalSizeL and totalSize keep the size
	 * from PREPAER as the base for the percentage.
	 */
	private long fileSizeL = 0;
	private long totalSizeL = 0;
	private String fileSize = "";
	private String totalSize = "";
	/**
	 * True from onResume until onDestroy; PREPAER and SETPROGRESS are ignored while it is false.
	 */
	private boolean mShow;
	private ToggleButton mTimeExit = null;
	private TextView percent = null;
	private TextView size = null;
	private TextView mTime = null;
	private TextView mTimeOut = null;
	private TextView mTitle = null;
	private TextView mClean = null;
	private ImageButton mBack = null;
	private Hashtable<String, Object> hashtable = null;
	/**
	 * True while a countdown is treated as running; it decides what a switch change means.
	 */
	private boolean bstopTime = false;
	private Timer mTimer = null;
	private TimerTask task = null;
	int hoursInt = 0;
	int minutesInt = 0;
	int secondsInt = 0;
	int time = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow();
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		setContentView(R.layout.mysoftset);
		getWindow().setBackgroundDrawable(null);
		init();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		System.out.println("TData.m_TimeMin" + TData.m_TimeMin);

		// A positive value means a timed exit is already set. istouch is cleared first so that the
		// programmatic check does not run the listener's logic.
		if (TData.m_TimeMin > 0) {

			timestart();
			istouch = false;
			mTimeExit.setChecked(true);
			bstopTime = true;

		} else {
			mTimeExit.setChecked(false);
		}

		super.onResume();

		istouch = true;
		mShow = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mShow = false;
		// Stops the local countdown and drops any tick already queued, so handler stops touching
		// the views.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		handler.removeMessages(1);
	}

	private void init() {
		TData.getInstance().SoftWareSetHandler = myHandler;

		mClean = (TextView) findViewById(R.id.SoftClean);
		mClean.setOnTouchListener(this);

		mBack = (ImageButton) findViewById(R.id.topbar2_ib1);
		mBack.setOnClickListener(this);

		mTitle = (TextView) findViewById(R.id.topbar2_tv1);
		mTitle.setText("软件设置");

		percent = (TextView) findViewById(R.id.percent);
		percent.setVisibility(View.GONE);

		size = (TextView) findViewById(R.id.size);
		size.setText(getIconFolderSize());

		mTimeOut = (TextView) findViewById(R.id.softTimeText);
		mTimeExit = (ToggleButton) findViewById(R.id.slip);

		mTimeExit.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (istouch) {
					// While a countdown runs, the toggle only stops it. Otherwise bstopTime is set
					// and gotoTimeExit asks for the exit time.
					if (bstopTime) {
						mTimeExit.setChecked(false);
						stoptime();
					} else {
						bstopTime = true;
						gotoTimeExit(MySoftSet.this, true);
					}
				}

			}
		});

	}

	/**
	 * Resets the timed-exit state shared through TData and cancels TData's timer. It leaves mTimer
	 * alone; that timer stops on its next tick once it sees m_TimeMin at -1, which is why other
	 * screens can call this on a new instance.
	 */
	public void stoptime() {
		TData.bTimerTaskStart = false;
		TData.m_TimeMin = -1;
		bstopTime = false;
		istouch = true;
		if (TData.getInstance().timer != null) {
			TData.getInstance().timer.cancel();
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar2_ib1:
			TData.mflag = false;
			finish();
			break;
		}
	}

	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Records the starting size as the total and shows 0 percent.
			case IconManager.PREPAER: {
				if (mShow) {
					hashtable = (Hashtable<String, Object>) msg.obj;
					fileSizeL = (Long) hashtable.get(IconManager.Prepare.FILESIZE_L);
					fileSize = (String) hashtable.get(IconManager.Prepare.FILESIZE_S);

					totalSizeL = fileSizeL;
					totalSize = fileSize;

					percent.setText(getPercent(0.0, totalSizeL));
					percent.setVisibility(View.VISIBLE);
					size.setText(totalSize);

				}
			}
				break;

			// Shows the current size against the PREPAER total through getPercent.
			case IconManager.SETPROGRESS: {
				if (!mShow)
					return;

				Hashtable<String, Object> t_hashtable = (Hashtable<String, Object>) msg.obj;
				fileSizeL = (Long) t_hashtable.get(IconManager.Prepare.FILESIZE_L);
				fileSize = (String) t_hashtable.get(IconManager.Prepare.FILESIZE_S);

				int progress = getProgress(fileSizeL, totalSizeL);
				Log.e(TAG, "filesize_l = " + fileSizeL + " filesize_s = "
						+ fileSize);
				Log.e(TAG, "getProgress = " + progress);

				String str = getPercent(fileSizeL, totalSizeL);

				percent.setText(str);
				percent.setVisibility(View.VISIBLE);
				Log.e(TAG, "percent = " + str);
				size.setText(fileSize);

				t_hashtable = null;
			}
				break;

			// Handled even when mShow is false, so the percent label is hidden and closeClearIcon
			// runs either way.
			case IconManager.END: {
				percent.setVisibility(View.GONE);
				closeClearIcon();
			}
				break;

			default:
				break;

			}
		}

	};

	public Handler handler = new Handler() {
		public void handleMessage(final Message msg) {

			switch (msg.what) {
			case 1:

				// m_TimeMin counts seconds here. For example, 3725 gives hours 1, minutes (3725 -
				// 3600) / 60 = 2 and seconds 3725 - 3600 - 120 = 5, shown as 01:02:05.
				if (TData.m_TimeMin > 0) {
					hoursInt = TData.m_TimeMin / 3600;
					minutesInt = (TData.m_TimeMin - hoursInt * 3600) / 60;
					secondsInt = TData.m_TimeMin - hoursInt * 3600 - minutesInt
							* 60;

					mTimeOut.setText(add0(hoursInt) + ":" + add0(minutesInt)
							+ ":" + add0(secondsInt));
					bstopTime = true;

				} else {
					// Zero, or -1 after stoptime, ends the display. Setting mTimer to null lets
					// timestart build a new Timer on a later resume.
					bstopTime = false;
					mTimeOut.setText("00:00:00");
					if (mTimer != null) {
						mTimer.cancel();
						mTimer = null;
					}
				}

				break;
			}
		}
	};

	// 创建定时器
	public void timestart() {
		// The null check keeps repeated resumes from starting a second Timer. Ticks begin after
		// 100 ms and then repeat every 1000 ms.
		if (mTimer == null) {
			mTimer = new Timer();
			task = new TimerTask() {
				@Override
				public void run() {
					// run executes on the Timer's own thread, so it only posts a message; the view
					// update happens in handler.
					handler.sendEmptyMessage(1);
				}
			};
			mTimer.schedule(task, 100, 1000);
		}

	}

	/**
	 * Pads to two digits: 5 becomes "05" and 12 stays "12". Inputs here are never negative.
	 */
	private String add0(int i) {
		String str;
		if (i < 10) {
			str = "0" + i;
		} else {
			str = i + "";
		}
		return str;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Unlike the back button, this path leaves TData.mflag untouched and closes through
			// finishActivity.
			finishActivity(MySoftSet.this);
			return true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}

		return flag;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		// A press turns the text orange and a release restores black. Returning true consumes
		// every touch event.
		case MotionEvent.ACTION_DOWN:
			((TextView) v).setTextColor(getResources().getColor(
					R.color.Orange));
			break;
		case MotionEvent.ACTION_UP:
			((TextView) v).setTextColor(getResources()
					.getColor(R.color.Black));
			switch (v.getId()) {
			case R.id.SoftClean: {
				// bCleanStart blocks a second clean while one is marked as running.
				if (!bCleanStart) {
					gotoClean();
				} else {
					gotoToast(MySoftSet.this, "正在清空缓存。请勿重复操作。");
				}
			}
				break;

			default:
				break;
			}
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public void open() {
		mTimeExit.setChecked(false);
	}

	@Override
	public void closetime() {
		System.out.println("stoptime");

		stoptime();
	}

}
