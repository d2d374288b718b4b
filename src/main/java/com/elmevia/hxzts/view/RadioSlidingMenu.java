/*
 * Hosts the heart and city station screens as embedded activities in one sliding view and switches
 * between them. TData's T picks the station, 1 for heart and 2 for city. Each switch first queues
 * message 6 to the current screen's RadioHandler, then, only on Wi-Fi, sets T, swaps the tab
 * images and puts the new screen's window in the body. Switches come from the tab buttons or from
 * CHANGEVIEW messages that station screens send to the handler this group publishes as TData's
 * RadioSlidingHandler.
 */
package com.elmevia.hxzts.view;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;

import com.elmevia.hxzts.R;
import com.elmevia.hxzts.data.TData;
import com.elmevia.hxzts.list.RadioSlidingMenuView;
import com.elmevia.hxzts.media.HxzMediaPlayer;

import java.util.Hashtable;

public class RadioSlidingMenu extends ActivityGroup {

	public static final int CHANGEVIEW = 1;

	private RadioSlidingMenuView mRadioSlidingMenu = null;

	private ViewGroup mViewGroup = null;

	// TAB按钮
	private ImageButton mRadioCity = null;
	private ImageButton mRadioHeart = null;

	static final String Tag = "RadioSlidingMenu";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(null);
		setContentView(R.layout.radiosildingmenu);
		init();
		// Published after init, so a CHANGEVIEW can only be handled once the tabs and body exist.
		TData.getInstance().RadioSlidingHandler = mHandler;
	}

	private void init() {
		// 获取滚屏
		mRadioSlidingMenu = (RadioSlidingMenuView) findViewById(R.id.sliding_menu_view);
		mOnClickListener mClickListener = new mOnClickListener();
		// 电台切换代码
		mRadioHeart = (ImageButton) mRadioSlidingMenu.findViewById(R.id.RadioHeart);
		mRadioHeart.setOnClickListener(mClickListener);
		mRadioCity = (ImageButton) mRadioSlidingMenu.findViewById(R.id.RadioCity);
		mRadioCity.setOnClickListener(mClickListener);
		// 切换屏幕Body
		mViewGroup = (ViewGroup) mRadioSlidingMenu.findViewById(R.id.sliding_body);
		// 显示当前Body界面
		gotoShowSlidingMenu();
	}

	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 处理Radio显示控制Handler消息
			case CHANGEVIEW:
				Log.e(Tag, "TData.getInstance().getT() = " + TData.getInstance().getT());
				// A T of 1 switches to city and any other value switches to heart, so each message
				// toggles stations.
				if (TData.getInstance().getT() == 1) {
					stopRadioPlay();
					gotoRadioCity();
				} else {
					stopRadioPlay();
					gotoRadioHeart();
				}
				break;
			}
			super.handleMessage(msg);
		}

	};

	private void gotoShowSlidingMenu() {
		// A T other than 1 or 2 leaves the body empty.
		switch (TData.getInstance().getT()) {
		// 显示爱心电台
		case 1:
			gotoRadioHeart();
			break;
		// 显示城市界面
		case 2:
			gotoRadioCity();
			break;
		}
	}

	/**
	 * The snap happens even off Wi-Fi, and nothing else changes there. Emptying the body before
	 * adding the decor view keeps one station screen in it, and the class name serves as the
	 * embedded activity's id.
	 */
	public void gotoRadioCity() {
		Log.e(Tag, "gotoRadioCity");
		mRadioSlidingMenu.snapToScreen(1);
		if (TData.getInstance().isWifi(this)) {

			TData.getInstance().setT(2);

			mRadioHeart.setBackgroundResource(R.drawable.radioheart);
			mRadioCity.setBackgroundResource(R.drawable.radiocity1);

			TData.mflag = false;

			Intent i = new Intent(this, RadioCity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			View v = getLocalActivityManager().startActivity(RadioCity.class.getName(), i).getDecorView();
			mViewGroup.removeAllViews();
			mViewGroup.addView(v);

		}
	}

	/**
	 * Priority 1 is set even with no published handler. The message is queued, so the screen
	 * checks T only after the caller's switch has run.
	 */
	public void stopRadioPlay() {
		Log.e(Tag, "stopRadioPlay");
		TData.getInstance().setPriority(1);
		if (TData.getInstance().RadioHandler != null) {
			// 通知当前电台界面停止播放
			TData.getInstance().RadioHandler.sendEmptyMessage(6);
		}
	}

	public void gotoRadioHeart() {
		Log.e(Tag, "stopRadioPlay");
		mRadioSlidingMenu.snapToScreen(1);
		if (TData.getInstance().isWifi(this)) {

			TData.getInstance().setT(1);

			mRadioHeart.setBackgroundResource(R.drawable.radioheart1);
			mRadioCity.setBackgroundResource(R.drawable.radiocity);

			TData.mflag = false;

			Intent i = new Intent(this, RadioHeart.class);
			i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			View v = getLocalActivityManager().startActivity(RadioHeart.class.getName(), i).getDecorView();
			mViewGroup.removeAllViews();
			mViewGroup.addView(v);

		}
	}

	/**
	 * Each tap sends the stop message before switching. Re-tapping the selected tab leaves T
	 * unchanged, so that screen ignores the message and keeps playing.
	 */
	class mOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.RadioHeart:
				stopRadioPlay();
				gotoRadioHeart();
				break;
			case R.id.RadioCity:
				stopRadioPlay();
				gotoRadioCity();
				break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Both tables are replaced with empty ones, T falls back to 1 only when the radio is not
		// playing, and super.onKeyDown still runs after finish().
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 释放所有在Radio中的数据
			TData.getInstance().tProgramDatas = null;
			TData.getInstance().tprogramListDatas = null;

			TData.getInstance().tProgramDatas = new Hashtable<>();
			TData.getInstance().tprogramListDatas = new Hashtable<>();

			TData.getInstance().RadioSlidingHandler = null;
			if (!HxzMediaPlayer.getInstance().isPlaying(HxzMediaPlayer.MEDIA_RADIO)) {
				TData.getInstance().setT(1);
				Log.e(Tag, " 电台没有播放，则更改为默认的 1台");
			} else {
				Log.e(Tag, " 电台没有播放，则更改为默认的 1台");
			}
			TData.getInstance().setPriority(0);

			TData.mflag = false;
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Cleared only if still ours, so a newer screen's handler stays published.
		if (TData.getInstance().RadioSlidingHandler == mHandler) {
			TData.getInstance().RadioSlidingHandler = null;
		}
		// Drops pending CHANGEVIEW messages so none run after the group is destroyed.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

}
