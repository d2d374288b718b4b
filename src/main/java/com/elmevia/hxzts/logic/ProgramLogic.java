/*
 * Works out which entry of today's programme list has most recently started and reports its index
 * to a ProgramCallback. A Timer created with the shared instance fires after 10 ms and then every
 * five minutes. Each firing posts to a Handler that rescans the list TData holds under the key
 * from getT. Each entry's time is read as a clock time on the current day.
 */
package com.elmevia.hxzts.logic;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.elmevia.hxzts.data.TData;
import com.elmevia.hxzts.data.TProgramListData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 类描述：获取数据，当前节目获取
 */
public class ProgramLogic {
	static String TAG = "ProgramLogic";
	// 当前节目单的回调
	private ProgramCallback callback;

	private static ProgramLogic instance = null;

	// 定时器
	private Timer mTimer = null;

	/**
	 * Stays -1 until a scan finds an entry; a later scan with no match keeps the previous value.
	 */
	private int nowIndex = -1;

	public static ProgramLogic getInstance() {
		if (instance == null) {
			instance = new ProgramLogic();
		}
		return instance;
	}

	private ProgramLogic() {
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			public void run() {
				handler.sendEmptyMessage(1);
			}
		}, 10, 5 * 60 * 1000);
	}

	// 重置当前节目数据
	public void reSetProgramData() {
		callback = null;
		nowIndex = -1;
		// The timer is left running; the next getInstance creates a new object with its own timer.
		instance = null;
	}

	// 关闭获取当前节目的定时器
	public void cancelGetProgramListDataTimer() {
		if (mTimer != null) {
			mTimer.cancel();
		}
	}

	/**
	 * 当前节目的回调
	 * 
	 * @param callback
	 */
	public void setCallback(ProgramCallback callback) {
		this.callback = callback;
		// A callback registered after a scan gets the known index at once instead of waiting up to
		// five minutes.
		if (nowIndex != -1) {
			callback.programNow(nowIndex);
		}
	}

	// 计算并设置当前播放节目
	private void getProgramName() {
		Date newDate = new Date();
		TProgramListData obj = TData.getInstance().tprogramListDatas.get(TData.getInstance().getT());
		if (obj != null) {
			for (int i = 0; i < obj.count; i++) {
				Date objDate = getDate(obj.programs[i].time);
				// Every entry at or before now overwrites nowIndex, so the last such entry in
				// array order wins; e.g. times 08:00, 09:00 and 10:00 at 09:30 give index 1.
				if (objDate != null && !newDate.before(objDate)) {
					Log.e(TAG, "当前节目的位置 = " + i);
					nowIndex = i;
				}
			}
			// Fires after every scan of a present list, even when the index has not changed.
			if (callback != null) {
				callback.programNow(nowIndex);
			}
		}
	}

	private Date getDate(String audioTime) {
		Date listDate = null;
		Date newDate = new Date();
		SimpleDateFormat sDf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String newStr = sDf.format(newDate);
		String data = newStr.substring(0, newStr.indexOf(" "));
		// Joins today's date, audioTime and ":00", so audioTime is expected as HH:mm; a parse
		// failure is logged and null is returned.
		String str = data + " " + audioTime + ":00";
		try {
			listDate = sDf.parse(str);
			String listDateStr = sDf.format(listDate);
			Log.e(TAG, "listDateStr = " + listDateStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return listDate;
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1: // 5分钟计算一次
				getProgramName();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
}
