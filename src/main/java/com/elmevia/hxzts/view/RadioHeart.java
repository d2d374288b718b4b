/*
 * Shows the heart station screen, the counterpart of the city screen with station value 1 and its
 * own layout and images. It binds the cover, DJ, time, flower and program views, routes taps to
 * the inherited goto actions, and repaints the play button from player state. Each onResume
 * publishes RadioHeartHandler as TData's RadioHandler, so radio messages reach whichever station
 * screen resumed last. isRadioShow gates updateRadioData and the state messages from resume until
 * destroy.
 */
package com.elmevia.hxzts.view;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmevia.hxzts.R;
import com.elmevia.hxzts.controller.RadioHeartFunc;
import com.elmevia.hxzts.data.TData;
import com.elmevia.hxzts.data.TProgramDJBriefData;

public class RadioHeart extends RadioHeartFunc implements View.OnClickListener {
	static String TAG = "RadioHeart";
	private ImageView exit = null;
	private ImageView program = null;
	private ImageView flower = null;
	private ImageView talk = null;
	private ImageView share = null;
	private ImageView smallCover = null;
	private ImageView bigCover = null;
	private TextView dj = null;
	private TextView time = null;
	private TextView allFolwer = null;
	private ImageButton RadioPlay = null;
	private TextView RadioNowProgram = null;
	private TextView RadioNextProgram = null;
	private ImageButton RadioChange = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Requesting the no-title feature has to precede setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(null);
		setContentView(R.layout.radioheart);
		init();
	}

	/**
	 * Every lookup reads the radioheart layout, so this runs after setContentView; the text views
	 * get a black shadow one pixel right and down.
	 */
	private void init() {
		exit = (ImageView) findViewById(R.id.RadioExit);
		exit.setOnClickListener(this);

		program = (ImageView) findViewById(R.id.RadioProgram);
		program.setOnClickListener(this);

		flower = (ImageView) findViewById(R.id.RadioFlower);
		flower.setOnClickListener(this);

		talk = (ImageView) findViewById(R.id.RadioTalk);
		talk.setOnClickListener(this);

		share = (ImageView) findViewById(R.id.RadioShare);
		share.setOnClickListener(this);

		smallCover = (ImageView) findViewById(R.id.RadioSmallCover);

		bigCover = (ImageView) findViewById(R.id.RadioBigCover);
		bigCover.setOnClickListener(this);

		dj = (TextView) findViewById(R.id.RadioDJText);
		dj.setShadowLayer(1.0f, 1.0f, 1.0f, getResources().getColor(R.color.Black));

		time = (TextView) findViewById(R.id.RadioTimeText);
		time.setShadowLayer(1.0f, 1.0f, 1.0f, getResources().getColor(R.color.Black));

		allFolwer = (TextView) findViewById(R.id.RadioFlowerText);
		allFolwer.setShadowLayer(1.0f, 1.0f, 1.0f, getResources().getColor(R.color.Black));

		RadioPlay = (ImageButton) findViewById(R.id.RadioPlay);
		RadioPlay.setFocusable(true);
		RadioPlay.setFocusableInTouchMode(true);
		// Fires radioPlayClick only on ACTION_UP and returns true for every event, so each press
		// gives one call.
		RadioPlay.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_UP) {
					radioPlayClick();
				}
				return true;
			}
		});

		RadioNowProgram = (TextView) findViewById(R.id.RadioNowProgram);
		RadioNowProgram.setShadowLayer(1.0f, 1.0f, 1.0f, getResources().getColor(R.color.Black));

		RadioNextProgram = (TextView) findViewById(R.id.RadioNextProgram);
		RadioNextProgram.setShadowLayer(1.0f, 1.0f, 1.0f, getResources().getColor(R.color.Black));

		RadioChange = (ImageButton) findViewById(R.id.RadioChange);
		RadioChange.setOnClickListener(this);
	}

	/**
	 * Publishing the handler first means later radio messages come here. A false ismRefresh()
	 * skips just this refresh and sets the flag back, so the next resume refreshes.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		TData.getInstance().RadioHandler = RadioHeartHandler;
		if (ismRefresh()) {
			getProgramDJBrief(programID);
		} else {
			setmRefresh(true);
		}

		getInit();
		isRadioShow = true;
	}

	/**
	 * Created on the main thread during construction, so its cases run on the UI looper and can
	 * update views directly.
	 */
	protected Handler RadioHeartHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 发送统计的数据
			case 1:
				sendRadioReport();
				break;

			case 2: // 网络恢复或通话结束后重新播放
				radioPlayClick();
				break;

			case 3:
				if (isRadioShow)
					onRadioPlayerState(RADIO_STOP);
				break;
			case 4:
				if (isRadioShow)
					onRadioPlayerState(RADIO_PLAYING);
				break;

			case 5:
				// 刷新节目和DJ数据
				getProgramDJBrief(programID);
				break;

			// 1 is the heart value. The sliding menu queues this message before it sets T for the
			// new station, and the message runs after that. Switching to city makes T 2 and stops
			// playback here; if the switch is refused off Wi-Fi, T stays 1 and nothing stops.
			case 6:
				if (TData.getInstance().getT() != 1) {
					// 已切换到其他电台时停止本电台播放
					stopRadioPlay();
				}
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Once isRadioShow is false, queued state messages and updateRadioData calls leave this
	 * screen's views alone.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		isRadioShow = false;
		// 取消定时获取节目信息
		cancelTimingGetProgramInfo();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.RadioFlower:
			// 送花按钮
			gotoFlower();
			break;
		case R.id.RadioBigCover:
			// 跳转到节目信息界面
			gotoProgramInfo();
			break;
		case R.id.RadioExit:
			// 退出按钮
			gotoExit();
			break;
		case R.id.RadioChange:
			// Needs Wi-Fi and a published sliding-menu handler; otherwise the tap is ignored.
			if (isWifi(this)) {
				// 发送消息到RadioSlidingMenu类，切换到当前城市电台
				if (TData.getInstance().RadioSlidingHandler != null)
					TData.getInstance().RadioSlidingHandler.sendEmptyMessage(RadioSlidingMenu.CHANGEVIEW);
			}
			break;
		case R.id.RadioProgram:
			// 节目单按钮
			gotoProgram();
			break;
		case R.id.RadioTalk:
			// 电台评论按钮
			gotoTalk();
			break;
		case R.id.RadioShare:
			// 分享按钮
			if (bShare) {
				bShare = false;
				gotoShare();
			}
			break;

		}
	}

	/**
	 * Assumes data.nextProgram and data.djInfo are non-null. A DJFlower of 5 shows as "5朵", and
	 * the covers come from inherited getters rather than from data.
	 */
	@Override
	public void updateRadioData(TProgramDJBriefData data) {
		if (isRadioShow) {
			RadioNowProgram.setText(data.programName);
			RadioNextProgram.setText("下个节目：" + data.nextProgram.nextProgramName);
			dj.setText(data.DJName);
			time.setText(data.programPlayTime + " - "
					+ getNextProgramPlayTime(data.nextProgram.nextProgramPlayTime));
			allFolwer.setText(data.djInfo.DJFlower + "朵");
			smallCover.setImageBitmap(getProgramCover());
			bigCover.setBackgroundDrawable(new BitmapDrawable(getDJIcon()));
		}
	}

	/**
	 * Writes even when the screen is not shown.
	 */
	@Override
	public void updateFlowers(String flowers) {
		allFolwer.setText(flowers + "朵");
	}

	/**
	 * Any state is saved in radioState; only playing shows the pause image, and unlike the city
	 * screen the focus flags are not touched here.
	 */
	@Override
	public void onRadioPlayerState(int state) {
		radioState = state;
		switch (state) {
		case RADIO_WATIING:
			RadioPlay.setImageResource(R.drawable.radioplay);
			break;
		case RADIO_PLAYING:
			RadioPlay.setImageResource(R.drawable.radiopause);
			break;
		case RADIO_STOP:
			RadioPlay.setImageResource(R.drawable.radioplay);
			break;
		default:
			break;
		}
	}

}
