/*
 * Keeps the live radio screen's state: program data is stored per t value in TData's shared
 * tables, and DJ details fetched over the network are saved for the current t. After each fetch it
 * schedules a refresh for when the next program starts. Navigation actions run only when isWifi
 * passes, and they clear mRefresh and TData.mflag before leaving. Playback toggles the radio
 * stream through HxzMediaPlayer and reports its state through onRadioPlayerState, which subclasses
 * implement along with updateRadioData and updateFlowers. Two timers exist: a one-second share
 * timer that re-enables bShare through myHandler, and the refresh timer in the timer field, which
 * posts message 5 to TData's RadioHandler.
 */
package com.elmevia.hxzts.controller;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.elmevia.hxzts.R;
import com.elmevia.hxzts.data.TData;
import com.elmevia.hxzts.data.TGiveProgramDJFlowersCallback;
import com.elmevia.hxzts.data.TGiveProgramDJFlowersData;
import com.elmevia.hxzts.data.TProgramDJBriefCallback;
import com.elmevia.hxzts.data.TProgramDJBriefData;
import com.elmevia.hxzts.data.TProgramData;
import com.elmevia.hxzts.logic.IconManager;
import com.elmevia.hxzts.logic.PlayDataManager;
import com.elmevia.hxzts.media.HxzMediaPlayer;
import com.elmevia.hxzts.media.radio.RadioResultPlay;
import com.elmevia.hxzts.net.protocol.GiveProgramDJFlowersConn;
import com.elmevia.hxzts.net.protocol.ProgramDJBriefConn;
import com.elmevia.hxzts.service.ContainerService;
import com.elmevia.hxzts.view.Login;
import com.elmevia.hxzts.view.ProgramChatRoom;
import com.elmevia.hxzts.view.ProgramDJBrief;
import com.elmevia.hxzts.view.ProgramList;

import java.util.Calendar;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

public abstract class RadioCityFunc extends MainFunc implements
		TProgramDJBriefCallback,
		/* 节目信息回调接口 */
		TGiveProgramDJFlowersCallback, RadioResultPlay {

	/**
	 * In this class bShare is only ever set back to true: by gotoShare when the wifi check fails,
	 * and by myHandler one second after a share intent starts.
	 */
	public boolean bShare = true;// 每次只能发起一个请求,且1秒后毫无响应则可进行下一次请求
	protected String programID = "0";

	/**
	 * Starts at -1 and is reset to -1 by getInit at priority 0; it becomes 2 when the stream
	 * starts or resultPlayType reports 1, and 3 when resultPlayType reports 2.
	 */
	private int radioType = -1;
	protected boolean isRadioShow = true;
	static String TAG = "RadioCityFunc";

	/**
	 * Holds the pending program-refresh timer, so that TimingGetProgramInfo can cancel it before
	 * making a new one.
	 */
	private Timer timer = null;

	/**
	 * Cleared before each jump to another screen; it is only read and written through the
	 * accessors below.
	 */
	private boolean mRefresh = true;

	public boolean ismRefresh() {
		return mRefresh;
	}

	public void setmRefresh(boolean mRefresh) {
		this.mRefresh = mRefresh;
	}

	/**
	 * Both program tables are swapped for empty ones, so cached data for every t is dropped; t
	 * goes back to 1 only if the radio is not playing.
	 */
	public void gotoExit() {
		TData.getInstance().tProgramDatas = null;
		TData.getInstance().tprogramListDatas = null;
		TData.getInstance().tProgramDatas = new Hashtable<Integer, TProgramData>();
		TData.getInstance().tprogramListDatas = new Hashtable<>();

		
		if(!HxzMediaPlayer.getInstance().isPlaying(HxzMediaPlayer.MEDIA_RADIO)){//如果广播在播放中，点击退出不变换当前t值
			TData.getInstance().setT(1);
		}
		 
		TData.getInstance().setPriority(0);
	  TData.mflag = false;
		finish();
	}
	public void gotoProgram() {
		if (isWifi(this)) {
			setmRefresh(false);
		  TData.mflag = false;
			Intent intent = new Intent(this, ProgramList.class);
			startActivity(intent);			
		}		
	}

	public void gotoFlower() {
		if (isWifi((this))) {			
			// With no login name the user is sent to Login instead, and no flower request is made.
			if (TextUtils.isEmpty(TData.getInstance().LoginName)) {
				setmRefresh(false);
			  TData.mflag = false;
				Toast.makeText(RadioCityFunc.this, "请先登录", 1000).show();
				Intent intent = new Intent(this, Login.class);
				startActivity(intent);
			}else {
				// programId and DJID both come from the DJ brief for the current t, so nothing is
				// sent until that brief exists; the reply arrives in giveProgramDJFlowersResponse.
				if (TData.getInstance().tProgramDatas.get(TData.getInstance()
						.getT()) != null
						&& TData.getInstance().tProgramDatas.get(TData
								.getInstance().getT()).tProgramDJBriefData != null) {
					GiveProgramDJFlowersConn.getInstanct().getProgramInfo(
							TData.getInstance().tProgramDatas.get(
									TData.getInstance().getT()).tProgramDJBriefData.programId,
									TData.getInstance().tProgramDatas.get(
											TData.getInstance().getT()).tProgramDJBriefData.djInfo.DJID, 
											TData.getInstance().UID,this, true);
				}
			}		
		}

		
	}

	public void gotoTalk() {
		if (isWifi(this)) {
			setmRefresh(false);
		  TData.mflag = false;
			Intent intent = new Intent(this, ProgramChatRoom.class);
			startActivity(intent);
		}
		
	}

	public void gotoProgramInfo() {
		if (isWifi(this)) {
			setmRefresh(false);
		  TData.mflag = false;
			Intent intent = new Intent(this, ProgramDJBrief.class);
			startActivity(intent);
		}
		
	}

	public void gotoShare() {
		// Resetting bShare when offline lets a later tap try again at once.
		if(!isWifi(this)){
			bShare  = true;
			return;
		}
		// The share text uses DJName and programName from the current t's brief, so nothing is
		// shared without it.
		if (TData.getInstance().tProgramDatas.get(TData.getInstance().getT()) != null
				&& TData.getInstance().tProgramDatas.get(TData.getInstance().getT()).tProgramDJBriefData != null) {
			setmRefresh(false);
		  TData.mflag = false;
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(
					Intent.EXTRA_TEXT,
					"我正在收听 "
							+ TData.getInstance().tProgramDatas.get(TData
									.getInstance().getT()).tProgramDJBriefData.DJName
							+ " 主持的 "
							+ TData.getInstance().tProgramDatas.get(TData
									.getInstance().getT()).tProgramDJBriefData.programName
							+ "节目，边听边聊、互动点歌，你也快来体验吧，发送“话匣子听书”到12114即可下载，下载地址http://wap.radio-app.example/download/AndroidClient.apk");
			intent.putExtra(
					Intent.EXTRA_SUBJECT,
					"话匣子电台");
			intent.putExtra(
					Intent.EXTRA_TEXT,
					"我正在收听 "
							+ TData.getInstance().tProgramDatas.get(TData
									.getInstance().getT()).tProgramDJBriefData.DJName
							+ " 主持的 "
							+ TData.getInstance().tProgramDatas.get(TData
									.getInstance().getT()).tProgramDJBriefData.programName
							+ "节目，边听边聊、互动点歌，你也快来体验吧，发送“话匣子听书”到12114即可下载，下载地址http://wap.radio-app.example/download/AndroidClient.apk");
			startActivity(intent);
			
			// The timer cancels itself after its single run, and message 4 goes through myHandler,
			// so bShare is changed on the handler's thread rather than the timer thread.
			final Timer timer = new Timer();
			TimerTask timertask = new TimerTask() {  
		           @Override  
		           public void run() {  
		               Message mesage = new Message(); 
		   				mesage.what = 4;
		   				myHandler.sendMessage(mesage);
		   				timer.cancel();
		           }   
		       };  
		       timer.schedule(timertask, 1000); 
		
		}
	}

	/* 刷新节目信息 */
	protected boolean getProgramDJBrief(String programID) {
		// An empty id sends no request; fetched data arrives later through programDJBriefResponse,
		// not through the return value.
		if (TextUtils.isEmpty(programID))
			return false;

		if (isWifi(this)) {
			if (isRadioShow)
				onWaitting();

			// The current t is sent as text, and the response is stored under the same t.
			ProgramDJBriefConn.getInstanct().getProgramInfo(programID,
					TData.getInstance().getT() + "", this, true);
		}
		return false;
	}

	/* 回调接口 */
	@Override
	public void programDJBriefResponse(TProgramDJBriefData data,
			boolean isTimeOut) {
		// The waiting indicator is removed even when data is null, for example on a time-out.
		unWaitting();

		if (data != null) {
			// The first response for a t creates its TProgramData, so that the brief has somewhere
			// to be stored.
			if (TData.getInstance().tProgramDatas.get(TData.getInstance()
					.getT()) == null) {
				TProgramData tProgramData = new TProgramData();
				TData.getInstance().tProgramDatas.put(
						TData.getInstance().getT(), tProgramData);
			}

			TData.getInstance().tProgramDatas.get(TData.getInstance().getT()).tProgramDJBriefData = data;
			updateRadioData(TData.getInstance().tProgramDatas.get(TData
					.getInstance().getT()).tProgramDJBriefData);
			
			// Each successful fetch schedules the next one for the next program's start, so
			// refreshes go on as a chain.
			TimingGetProgramInfo(TData.getInstance().tProgramDatas.get(TData.getInstance().getT()).tProgramDJBriefData.nextProgram.nextProgramPlayTime);
		}
	}

	public void radioPlayClick() {
		Log.e(TAG, "radioPlayClick");
		Log.e(TAG, "radioPlayClick radioType = " + radioType);

		if (HxzMediaPlayer.getInstance().isPlaying(HxzMediaPlayer.MEDIA_RADIO)) {
			HxzMediaPlayer.getInstance().stop(HxzMediaPlayer.MEDIA_RADIO);
			onRadioPlayerState(RADIO_STOP);
		} else {
			// The stream starts only from state 3 or -1; in state 2 without playback, a tap does
			// nothing.
			if (radioType == 3 || radioType == -1) {
				// Replay audio is stopped through playHandler message 1, and its play data is
				// reset, before the radio stream starts.
				if (HxzMediaPlayer.getInstance().isPlaying(HxzMediaPlayer.MEDIA_AUDIO)) {// 播放回听
					TData.getInstance().playHandler.sendEmptyMessage(1);
					PlayDataManager.getInstance().resetDate();
				}
				
				if(isWifi(this)){
					// Passing this as the RadioResultPlay means the outcome comes back through
					// resultPlayType.
					HxzMediaPlayer.getInstance().play(this, "http://radio2.radio-app.example:8000", true, this);
					radioType = 2;
					onRadioPlayerState(RADIO_PLAYING);
					sendRadioClickNum();
					startRadioLongTime();
				}		
				
			} 
		}
	}

	public void stopRadioPlay(){
		if(HxzMediaPlayer.getInstance().isPlaying(HxzMediaPlayer.MEDIA_RADIO)){
			HxzMediaPlayer.getInstance().stop(HxzMediaPlayer.MEDIA_RADIO);
			onRadioPlayerState(RADIO_STOP);
		}
	}
	
	private void startRadioLongTime() {
		Intent intent = new Intent(this,ContainerService.class);
		intent.setAction("SENDRADIOCLICKNUM");
		startService(intent);
	}

	private void sendRadioClickNum() {
		if(isWifi(this)){
			Intent intent = new Intent(this, ContainerService.class);
			intent.setAction("STARTRADIOLONGTIME");
			startService(intent);
		}
		
	}

	/**
	 * Returns the cached cover if one is present; otherwise IconManager loads the brief's cover at
	 * 45 by 45, with radio2smallcover as the fallback. A TProgramData for the current t must
	 * exist.
	 */
	public Bitmap getProgramCover() {
		return TData.getInstance().tProgramDatas.get(TData.getInstance().getT()).programCover != null ? TData.getInstance().tProgramDatas
				.get(TData.getInstance().getT()).programCover
				: IconManager.getInstance().getCoverBitmap(
						this,
						TData.getInstance().tProgramDatas
								.get(TData.getInstance().getT()).tProgramDJBriefData.programCover,
						45, 45, R.drawable.radio2smallcover);
	}

	/**
	 * Three cases: the cached DJIcon; the bundled radiobigcover when DJPic is empty; otherwise an
	 * IconManager load with sizes 0 and 0 and radio2bigcover as the fallback.
	 */
	public Bitmap getDJIcon() {
		return TData.getInstance().tProgramDatas.get(TData.getInstance().getT()).DJIcon != null ? TData.getInstance().tProgramDatas
				.get(TData.getInstance().getT()).DJIcon
				: TextUtils.isEmpty(TData.getInstance().tProgramDatas
						.get(TData.getInstance().getT()).tProgramDJBriefData.djInfo.DJPic) ? BitmapFactory
						.decodeResource(getResources(), R.drawable.radiobigcover)
						: IconManager.getInstance().getCoverBitmap(
								this,
								TData.getInstance().tProgramDatas.get(
										TData.getInstance().getT()).tProgramDJBriefData.djInfo.DJPic, 0, 0,
								R.drawable.radio2bigcover);
	}

	/* 分享后延时重置 bShare */
	private Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4:
				bShare = true;
				break;
			}
		}
	};

	@Override
	public void giveProgramDJFlowersResponse(TGiveProgramDJFlowersData data,
			boolean isTimeOut) {
		// Null data is ignored. A commit of "true" updates both the view and the stored flower
		// count, "false" and "have" show toasts, and any other value does nothing.
		if (data != null) {
			Log.e(TAG, "data.commit = " + data.commit);
			if (TextUtils.equals("true", data.commit)) {

				updateFlowers(data.NowFlowersNum);
				TData.getInstance().tProgramDatas
						.get(TData.getInstance().getT()).tProgramDJBriefData.djInfo.DJFlower = data.NowFlowersNum;

				gotoToast(this, "献花成功");
			} else if (TextUtils.equals("false", data.commit)) {
				gotoToast(this, "献花失败");
			} else if (TextUtils.equals("have", data.commit)) {
				gotoToast(this, "您已献过花");
			}
		}
	}

	public void getInit() {
		Log.e(TAG, "getInit");
		// Priority 0 mirrors the player's real state and resets radioType; any other priority
		// shows the stopped state and sets priority back to 0.
		if (TData.getInstance().getPriority() == 0) {
			radioType = -1;
			if (HxzMediaPlayer.getInstance().isPlaying(HxzMediaPlayer.MEDIA_RADIO)) {
				onRadioPlayerState(RADIO_PLAYING);
				Log.e(TAG, "getInit RADIO_PLAYING");
			} else {
				onRadioPlayerState(RADIO_STOP);
				Log.e(TAG, "getInit RADIO_PLAYING");
			}
		} else if (TData.getInstance().getPriority() == 1) {
			onRadioPlayerState(RADIO_STOP);
			TData.getInstance().setPriority(0);
		} else {
			onRadioPlayerState(RADIO_STOP);
			TData.getInstance().setPriority(0);
		}
	}

	/**
	 * A value of 1 marks playback as running (type 2); a value of 2 marks it stopped (type 3), so
	 * radioPlayClick can start the stream again. Other values are ignored.
	 */
	@Override
	public void resultPlayType(int nPlayType) {
		System.out.println("nPlayType =" + nPlayType);
		if (nPlayType == 1) {
			radioType = 2;
			onRadioPlayerState(RADIO_PLAYING);
		
		} else if (nPlayType == 2) {
			radioType = 3;
			onRadioPlayerState(RADIO_STOP);
		}
	}

	public abstract void onRadioPlayerState(int i);
	public abstract void updateRadioData(TProgramDJBriefData t);
	public abstract void updateFlowers(String flowers);
	
	
	  /**
	   * RADIO_PLAYING and RADIO_STOP are the values this class passes to onRadioPlayerState.
	   */
	  public static final int RADIO_PLAYING = 2;
	  public static final int RADIO_WATIING = 1;
	  public static final int RADIO_STOP = 3;
	  protected int radioState;
	  
	  /**
	   * Sends STARTRADIOLONGTIME with KEY set to END_RADIOLONGTIME to ContainerService.
	   */
	  public void sendRadioReport()
	  {
		  Intent intent = new Intent(this, ContainerService.class);
		  intent.setAction("STARTRADIOLONGTIME");
	      intent.putExtra("KEY", "END_RADIOLONGTIME");
	      startService(intent);
	  }
	  
	  
	  /**
	   * The timer task only posts message 5 when RadioHandler is set, so no refresh is asked for
	   * while it is null.
	   */
	  public void TimingGetProgramInfo(String nextProgramTime){
		  Log.e(TAG,"TimingGetProgramInfo : nextProgramTime = " + nextProgramTime);
		  long nextTime = getLongTime(nextProgramTime);
		  Log.e(TAG,"TimingGetProgramInfo : nextTime = " + nextTime);
		  
		  TimerTask timertask = new TimerTask() {  
	           @Override  
	           public void run() {  
	               
	               if(TData.getInstance().RadioHandler != null)
	            	   TData.getInstance().RadioHandler.sendEmptyMessage(5);      				
	           }   
	       };  
	      
	       // Cancelling first keeps at most one refresh pending from this field, even if responses
	       // come back to back.
	       cancelTimingGetProgramInfo();
	       timer = new Timer();  
	       // A delay of zero or less schedules nothing.
	       if(nextTime >0)
	         timer.schedule(timertask, nextTime);  
	  
	  }
	  
	  public void cancelTimingGetProgramInfo(){
		  if(timer != null){
			  timer.cancel();
			  timer = null;
		  }
	  }
	  
	  private long getLongTime(String nextProgramTime){
		  // An empty time becomes 23:59:59; otherwise ":00" is appended, so "10:30" splits into
		  // 10, 30 and 0.
		  String timeText = TextUtils.isEmpty(nextProgramTime) ? "23:59:59" : nextProgramTime + ":00";		  
		  int hour = 0 ,minute = 0 ,second = 0;		  
		  String[] nextProgramTimes = timeText.split(":");
		  if(nextProgramTimes.length != 0){
			  hour = Integer.parseInt(nextProgramTimes[0]);
			  minute = Integer.parseInt(nextProgramTimes[1]);
			  second = Integer.parseInt(nextProgramTimes[2]);
		  }
		  
		  Log.e(TAG,"getLongTime : hour:minute = " + hour + ":" + minute + ":" + second);
			   
		  long nowTime = System.currentTimeMillis();
		  // The Calendar starts at the current instant, so only hour, minute and second are
		  // replaced; the milliseconds stay as they are now.
		  Calendar calendar = Calendar.getInstance();
		  calendar.set(Calendar.HOUR_OF_DAY, hour);
		  calendar.set(Calendar.MINUTE, minute);
		  calendar.set(Calendar.SECOND, second);	  
		  
		  // Worked example: at 10:00:00 a next time of "10:30" gives 1,800,000 ms plus the 30,000
		  // ms margin, so 1,830,000 ms. A time more than 30 s in the past is taken as tomorrow's.
		  if (calendar.getTimeInMillis() - nowTime + 30000 <= 0)
			  calendar.add(Calendar.DAY_OF_MONTH, 1);
		  return calendar.getTimeInMillis() - nowTime + 30000;
	  }
	  
	  /**
	   * An empty next-program time is shown as "00:00".
	   */
	  public String getNextProgramPlayTime(String nextProgramTime){
		  return TextUtils.isEmpty(nextProgramTime) ? "00:00" : nextProgramTime;
	  }
	  
}
