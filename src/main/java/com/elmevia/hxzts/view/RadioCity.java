/*
 * Shows the city station screen: it binds the cover, DJ, time, flower and program views, sends
 * taps to the inherited goto actions, and repaints the play button from player state. Each
 * onResume publishes RadioCityHandler as TData's RadioHandler, so radio messages reach the station
 * screen that resumed last. isRadioShow is true from resume until destroy, and updateRadioData and
 * the state messages do nothing outside that span.
 */
package com.elmevia.hxzts.view;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmevia.hxzts.R;
import com.elmevia.hxzts.controller.RadioCityFunc;
import com.elmevia.hxzts.data.TData;
import com.elmevia.hxzts.data.TProgramDJBriefData;

public class RadioCity extends RadioCityFunc implements View.OnClickListener {
	static String TAG = "RadioCity";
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

		// The title request must come before setContentView, which throws otherwise.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(null);
		setContentView(R.layout.radiocity);
		init();
	}

	/**
	 * Must run after setContentView, since each lookup reads the radiocity layout; each shadow is
	 * black, radius one, offset one pixel right and down.
	 */
	private void init() {
		exit = (ImageView) findViewById(R.id.Radio2Exit);
		exit.setOnClickListener(this);

		program = (ImageView) findViewById(R.id.Radio2Program);
		program.setOnClickListener(this);

		flower = (ImageView) findViewById(R.id.Radio2Flower);
		flower.setOnClickListener(this);

		talk = (ImageView) findViewById(R.id.Radio2Talk);
		talk.setOnClickListener(this);

		share = (ImageView) findViewById(R.id.Radio2Share);
		share.setOnClickListener(this);

		smallCover = (ImageView) findViewById(R.id.Radio2SmallCover);

		bigCover = (ImageView) findViewById(R.id.Radio2BigCover);
		bigCover.setOnClickListener(this);

		dj = (TextView) findViewById(R.id.Radio2DJText);
		dj.setShadowLayer(1.0f, 1.0f, 1.0f, getResources().getColor(R.color.Black));

		time = (TextView) findViewById(R.id.Radio2TimeText);
		time.setShadowLayer(1.0f, 1.0f, 1.0f, getResources().getColor(R.color.Black));

		allFolwer = (TextView) findViewById(R.id.Radio2FlowerText);
		allFolwer.setShadowLayer(1.0f, 1.0f, 1.0f, getResources().getColor(R.color.Black));

		RadioPlay = (ImageButton) findViewById(R.id.Radio2Play);
		RadioPlay.setFocusable(true);
		RadioPlay.setFocusableInTouchMode(true);
		// radioPlayClick runs once per gesture, on ACTION_UP, and returning true consumes every
		// event of the gesture.
		RadioPlay.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_UP) {
					radioPlayClick();
				}
				return true;
			}
		});

		RadioNowProgram = (TextView) findViewById(R.id.Radio2NowProgram);
		RadioNowProgram.setShadowLayer(1.0f, 1.0f, 1.0f, getResources().getColor(R.color.Black));

		RadioNextProgram = (TextView) findViewById(R.id.Radio2NextProgram);
		RadioNextProgram.setShadowLayer(1.0f, 1.0f, 1.0f, getResources().getColor(R.color.Black));

		RadioChange = (ImageButton) findViewById(R.id.Radio2Change);
		RadioChange.setOnClickListener(this);
	}

	/**
	 * The handler is published before the refresh so later messages land here, not at the other
	 * station. When ismRefresh() is false, this one refresh is skipped and the flag is re-armed
	 * for the next resume.
	 */
	@Override
	protected void onResume() {
		Log.e(TAG, "onResume");
		super.onResume();
		TData.getInstance().RadioHandler = RadioCityHandler;
		if (ismRefresh()) {
			getProgramDJBrief(programID);
		} else {
			setmRefresh(true);
		}

		getInit();
		// 当前界面
		isRadioShow = true;
	}

	/**
	 * Built on the main thread while the activity is constructed, so messages run on the UI looper
	 * and may touch views directly.
	 */
	protected Handler RadioCityHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 发送后台统计的数据
			case 1:
				sendRadioReport();
				break;

			case 2: // 网络恢复或通话结束后重新播放
				radioPlayClick();
				break;

			case 3:
				// 当前界面
				if (isRadioShow)
					onRadioPlayerState(RADIO_STOP);
				break;
			case 4:
				// 当前界面
				if (isRadioShow)
					onRadioPlayerState(RADIO_PLAYING);
				break;

			case 5:
				// 刷新节目和DJ数据
				getProgramDJBrief(programID);
				break;
			// RadioSlidingMenu queues this message and switches station in the same step, so T
			// already holds the new station when it runs. 2 is the city value: a switch to heart
			// sets T to 1 and stops playback here, while a switch refused off Wi-Fi leaves T at 2
			// and playback running.
			case 6:
				// 已切换到其他电台时停止本电台播放
				if (TData.getInstance().getT() != 2) {
					stopRadioPlay();
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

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
		case R.id.Radio2BigCover:
			// 跳转到节目信息界面
			gotoProgramInfo();
			break;
		case R.id.Radio2Exit:
			// 退出按钮
			gotoExit();
			break;
		case R.id.Radio2Program:
			// 节目单按钮
			gotoProgram();
			break;
		case R.id.Radio2Flower:
			gotoFlower();
			// 送花按钮
			break;
		case R.id.Radio2Talk:
			// 电台评论按钮
			gotoTalk();
			break;
		case R.id.Radio2Share:
			// 分享按钮
			if (bShare) {
				bShare = false;
				gotoShare();
			}
			break;
		case R.id.Radio2Change:
			// Off Wi-Fi the tap does nothing, and the send is skipped when no sliding menu has
			// published its handler.
			if (isWifi(this)) {
				// 发送消息到RadioSlidingMenu类，切换到爱心电台
				if (TData.getInstance().RadioSlidingHandler != null)
					TData.getInstance().RadioSlidingHandler.sendEmptyMessage(RadioSlidingMenu.CHANGEVIEW);
			}
			break;

		}
	}

	/**
	 * data.nextProgram and data.djInfo must be non-null. A DJFlower of 12 shows "12朵", and the
	 * time line joins programPlayTime, " - " and what getNextProgramPlayTime returns; the covers
	 * come from inherited getters, not from data.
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
	 * Unlike updateRadioData, this writes even while isRadioShow is false.
	 */
	@Override
	public void updateFlowers(String flowers) {
		allFolwer.setText(flowers + "朵");
	}

	/**
	 * radioState takes any value; waiting and stopped both show the play image, only playing shows
	 * pause, and focus is re-enabled after every call.
	 */
	@Override
	public void onRadioPlayerState(int state) {
		radioState = state;
		switch (state) {
		case RADIO_WATIING:
			RadioPlay.setImageResource(R.drawable.radio2play);
			break;
		case RADIO_PLAYING:
			RadioPlay.setImageResource(R.drawable.radio2pause);
			break;
		case RADIO_STOP:
			RadioPlay.setImageResource(R.drawable.radio2play);
			break;
		default:
			break;
		}
		RadioPlay.setFocusable(true);
		RadioPlay.setFocusableInTouchMode(true);
	}

}
