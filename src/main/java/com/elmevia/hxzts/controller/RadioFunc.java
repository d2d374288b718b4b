/*
 * Abstract activity base that drives live-radio playback and shows the current programme's DJ
 * brief, with subclasses rendering state through three abstract hooks. Brief requests go out
 * through the connection singletons with this object as the callback. The reply is stored in the
 * shared TData programme slot picked by getT(), passed to updateRadioData, and used to arm a timer
 * for the next programme. Play clicks toggle the media player's radio channel, with radioType
 * deciding whether a new stream may start and resultPlayType updating it from the player. Flowers,
 * sharing and cover lookups read the same slot, and most navigation clears TData.mflag before
 * leaving.
 */
package com.elmevia.hxzts.controller;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
import java.util.Timer;
import java.util.TimerTask;

public abstract class RadioFunc extends MainFunc implements
		TProgramDJBriefCallback, TGiveProgramDJFlowersCallback,RadioResultPlay{	
	static String TAG = "RadioFunc2";
	
	/**
	 * Set true again by myHandler one second after a share; nothing in this class sets it false.
	 */
	public boolean bShare = true;
	protected int radioState; //电台播放状态	
	/**
	 * -1 after getInit, 2 once a stream is started or reported playing, 3 after the player reports
	 * a stop; radioPlayClick starts a stream only from -1 or 3.
	 */
	private int radioType;
	public static final int RADIO_WATIING = 1;
	public static final int RADIO_PLAYING = 2;
	public static final int RADIO_STOP = 3;
	
	protected String programID = "0";
	
	/**
	 * When true, getProgramDJBrief shows the waiting indicator before requesting.
	 */
	protected boolean isRadioShow = true;
	
	/**
	 * Holds the pending next-programme timer; it is replaced by TimingGetProgramInfo and dropped
	 * by cancelTimingGetProgramInfo.
	 */
	private Timer timer = null;
	
	/**
	 * Handler() binds to the looper of the thread constructing this activity, so message 4 from
	 * the share timer thread resets bShare on that thread.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {				
		case 4:
			bShare = true;
			break;
		default:
			break;
		}
	}
};	

	public void gotoExit(){
		TData.mflag = false;
		this.finish();
	}
	/**
	 * Each navigation method clears TData.mflag before starting its screen.
	 */
	public void gotoProgram() {
		TData.mflag = false;
		Intent i = new Intent(RadioFunc.this, ProgramList.class);
		startActivity(i);
	}

	public void gotoFlower() {
		// When isWifi(this) is false, nothing happens.
		if(isWifi(this)){
			if(TextUtils.isEmpty(TData.getInstance().LoginName)){
				TData.mflag =  false;
				Toast.makeText(this, "请先登录", 1000).show();
				Intent i = new Intent(RadioFunc.this, Login.class);
				startActivity(i);
			}else{				
				// Sent only once the brief is loaded, since programId and DJID come from it; the
				// reply arrives in giveProgramDJFlowersResponse.
				if(TData.getInstance().tProgramDatas.get(
						TData.getInstance().getT()).tProgramDJBriefData != null){
					//给主播献花
					GiveProgramDJFlowersConn.getInstanct().getProgramInfo(
							TData.getInstance().tProgramDatas.get(
									TData.getInstance().getT()).tProgramDJBriefData.programId, 
							TData.getInstance().tProgramDatas.get(
									TData.getInstance().getT()).tProgramDJBriefData.djInfo.DJID, 
							TData.getInstance().UID,
							this,true);
				}
			}
		}	
	}

	public void gotoTalk() {
		TData.mflag = false;
		Intent i = new Intent(RadioFunc.this, ProgramChatRoom.class);
		startActivity(i);
	}

	public void gotoProgramInfo() {
		TData.mflag = false;
		Intent i = new Intent(RadioFunc.this, ProgramDJBrief.class);
		startActivity(i);
	}

	/**
	 * Sharing needs the brief for the DJ and programme names. The text goes into EXTRA_TEXT.
	 */
	public void gotoShare() {
		// Without a loaded brief there are no names to share, so the call does nothing.
		if (TData.getInstance().tProgramDatas.get(TData.getInstance().getT()).tProgramDJBriefData!=null) {	
			TData.mflag =  false;
			final Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");	
			intent.putExtra(Intent.EXTRA_TEXT, "我正在收听 " + "" 
					+ TData.getInstance().tProgramDatas.get(TData.getInstance().getT()).tProgramDJBriefData.DJName
					+ " 主持的 " + "" 
					+ TData.getInstance().tProgramDatas.get(TData.getInstance().getT()).tProgramDJBriefData.programName
					+ "节目，边听边聊、互动点歌，你也快来体验吧，发送“话匣子听书”到12114即可下载，下载地址" + "http://wap.app-download.example/download/AndroidClient.apk");
			intent.putExtra(Intent.EXTRA_SUBJECT, "话匣子电台");
			intent.putExtra(Intent.EXTRA_TEXT, "我正在收听 " + "" 
					+ TData.getInstance().tProgramDatas.get(TData.getInstance().getT()).tProgramDJBriefData.DJName
					+ " 主持的 " + "" 
					+ TData.getInstance().tProgramDatas.get(TData.getInstance().getT()).tProgramDJBriefData.programName
					+ "节目，边听边聊、互动点歌，你也快来体验吧，发送“话匣子听书”到12114即可下载，下载地址" + "http://wap.app-download.example/download/AndroidClient.apk");		
			startActivity(intent);
			// One-shot timer: after 1000 ms it posts message 4 and cancels its own Timer so the
			// timer thread ends.
			final Timer timer = new Timer();
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = 4;
					myHandler.sendMessage(message);	
					timer.cancel();
				}
			};
			timer.schedule(task, 1000);	
		}
	}
	/**
	 * 电台信息以及下次节目的时间
	 */	
	protected boolean getProgramDJBrief(String id_programID) {
		// An empty id sends no request and shows no indicator.
		if (!TextUtils.isEmpty(id_programID)) {
			if(isRadioShow)
				onWaitting();
			if (isWifi(this)) {			
				// The slot index getT() is sent as a string; the reply comes back in
				// programDJBriefResponse.
				ProgramDJBriefConn.getInstanct().getProgramInfo(id_programID,
						"" + TData.getInstance().getT(), this, true);
			}
		}
		// Returns false in every case.
		return false;
	}
	
	@Override
	public void programDJBriefResponse(TProgramDJBriefData data,
			boolean isTimeOut) {	
		// Runs even when data is null, so the indicator is cleared on timeout too.
		unWaitting();
		if (data != null) {
			if(TData.getInstance().tProgramDatas.get(TData.getInstance().getT()).tProgramDJBriefData != null){
				TData.getInstance().tProgramDatas.get(TData.getInstance().getT()).tProgramDJBriefData = null;
			}
			// Replaces the brief in the current slot, which later calls read for names, cover and
			// flowers.
			TData.getInstance().tProgramDatas.get(TData.getInstance().getT()).tProgramDJBriefData = data;
			updateRadioData(TData.getInstance().tProgramDatas.get(TData.getInstance().getT()).tProgramDJBriefData);
			// Re-arms the next-programme timer from the new brief; nextProgram must be non-null
			// here.
			TimingGetProgramInfo(TData.getInstance().tProgramDatas.get(TData.getInstance().getT()).tProgramDJBriefData.nextProgram.nextProgramPlayTime);
		}
		
	}
	
	/**
	 * 播放按钮单击事件
	 */
	public void radioPlayClick(){			
		// A click while the radio plays stops it; otherwise a start is tried.
		if (HxzMediaPlayer.getInstance().isPlaying(HxzMediaPlayer.MEDIA_RADIO)) {
			HxzMediaPlayer.getInstance().stop(HxzMediaPlayer.MEDIA_RADIO);
			onRadioPlayerState(RADIO_STOP);
		}else{
			// While radioType is 2 (started, not yet reported stopped), clicks that find the radio
			// not playing are ignored.
			if(radioType == 3 || radioType == -1){
				// Book audio is stopped through playHandler message 1 and its play data reset
				// before the radio starts.
				if(HxzMediaPlayer.getInstance().isPlaying(HxzMediaPlayer.MEDIA_AUDIO)){
					TData.getInstance().playHandler.sendEmptyMessage(1);
					PlayDataManager.getInstance().resetDate();
				}
				// The third argument comes from isWifi_Radio; this object receives the player's
				// outcome in resultPlayType.
				HxzMediaPlayer.getInstance().play(this,"http://radio.stream-host.example:8000",isWifi_Radio(this),RadioFunc.this);
				radioType = 2;
				onRadioPlayerState(RADIO_PLAYING);
				sendRadioClickNum();
				startRadioLongTime();
			}
		}
	}
	
	/**
	 * True only when an active network exists, is available and the Wi-Fi state is CONNECTED; the
	 * mobile state is only printed. On mobile data alone it returns false.
	 */
	public boolean isWifi_Radio(Context ct) {
		boolean wifi = true;
	    ConnectivityManager conManager = (ConnectivityManager) ct.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo mobileInfo = conManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	    NetworkInfo.State mobile = mobileInfo != null ? mobileInfo.getState() : NetworkInfo.State.UNKNOWN;
	    NetworkInfo.State wifis = conManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
	    NetworkInfo networkinfo = conManager.getActiveNetworkInfo();
	    System.out.println("mobile ="+mobile.toString());
	    System.out.println("wifi ="+wifis.toString());
        if (networkinfo == null || !networkinfo.isAvailable() || !wifis.equals(NetworkInfo.State.CONNECTED)) {
            System.out.println("当前网络不可用");
            wifi=false;
        }
		return wifi;
	}
	
	/**
	 * 开启电台时长上传
	 */
	private void startRadioLongTime() {
		// Same action that sendRadioReport uses, but without the KEY extra.
		Intent i = new Intent(this, ContainerService.class);
		i.setAction("STARTRADIOLONGTIME");
		startService(i);
	}
	
	/**
	 * 发送电台单击数
	 */
	private void sendRadioClickNum(){
		// The click count is reported only when isWifi(this) is true.
		if(isWifi(this)){
			Intent i = new Intent(this, ContainerService.class);
			i.setAction("SENDRADIOCLICKNUM");
			startService(i);
		}
	}
	
	/**
	 * 获取节目封面 .jpg
	 */
	public Bitmap getProgramCover() {
		// Returns the cached cover when set; otherwise loads a 45 by 45 image through IconManager,
		// falling back to radiosmallcover. The brief must be loaded.
		if(TData.getInstance().tProgramDatas.get(TData.getInstance().getT()).programCover != null){
			return TData.getInstance().tProgramDatas.get(TData.getInstance().getT()).programCover;
		}else{
			String urlPath = TData.getInstance().tProgramDatas.get(TData.getInstance().getT()).tProgramDJBriefData.programCover;
			Bitmap result = IconManager.getInstance().getCoverBitmap(this,urlPath,45, 45,R.drawable.radiosmallcover);
			return result;
		}
	}
	
	/**
	 * 获取电台封面 .jpg
	 */
	public Bitmap getDJIcon() {
		// Uses the cached icon when set; an empty DJPic decodes radiobigcover directly, otherwise
		// IconManager loads the URL with size 0, 0.
		if(TData.getInstance().tProgramDatas.get(TData.getInstance().getT()).DJIcon != null){
			return TData.getInstance().tProgramDatas.get(TData.getInstance().getT()).DJIcon;
		}else{
			String urlpath = TData.getInstance().tProgramDatas.get(TData.getInstance().getT()).tProgramDJBriefData.djInfo.DJPic;
			if(TextUtils.isEmpty(urlpath)){
				Bitmap coverBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.radiobigcover);
				return coverBitmap;
			}
			 else{//jpg进行网络获取				 
				Bitmap result = IconManager.getInstance().getCoverBitmap(this,urlpath,0, 0,R.drawable.radiobigcover);
				return result;
			}
		}
	}

	@Override
	public void giveProgramDJFlowersResponse(TGiveProgramDJFlowersData data,
			boolean isTimeOut) {
		// A null reply (timeout) is ignored; commit values other than true, false and have show no
		// toast.
		if (data != null) {
			Log.e(TAG, "data.commit = " + data.commit);
			if (TextUtils.equals("true", data.commit)) {
				updateFlowers(data.NowFlowersNum);
				// Keeps the stored brief's flower count equal to what updateFlowers just showed.
				TData.getInstance().tProgramDatas.get(TData.getInstance().getT()).tProgramDJBriefData.djInfo.DJFlower = data.NowFlowersNum;
				gotoToast(this, "献花成功");
			} else if (TextUtils.equals("false", data.commit)) {
				gotoToast(this, "献花失败");
			} else if (TextUtils.equals("have", data.commit)) {
				gotoToast(this, "您已献过花");
			}
		}
	}
	
	public abstract void onRadioPlayerState(int state);
	public abstract void updateRadioData(TProgramDJBriefData data);
	public abstract void updateFlowers(String flowers);
	
	/**
	 * Resetting radioType to -1 lets the next click start a stream; the UI is then matched to the
	 * player's actual state.
	 */
	public void getInit(){
		radioType = -1;
		if(HxzMediaPlayer.getInstance().isPlaying(HxzMediaPlayer.MEDIA_RADIO)){
			onRadioPlayerState(RADIO_PLAYING);
		}else{
			onRadioPlayerState(RADIO_STOP);
		}
	}
	
	/**
	 * 播放类型 0,不播放 1,播放 2,停止
	 */
	
	@Override
	public void resultPlayType(int nPlayType) {
		System.out.println("nPlayType ="+nPlayType);
		if(nPlayType == 1){
			radioType = 2;
			onRadioPlayerState(RADIO_PLAYING);
		}else if(nPlayType == 2){
			radioType = 3;
			onRadioPlayerState(RADIO_STOP);
		}
	}
	
	/**
	 * 防止电台时长上传时意外退出统计错误
	 */
	public void sendRadioReport(){		
		// Same service action as startRadioLongTime, with KEY END_RADIOLONGTIME added.
		Intent i = new Intent(this, ContainerService.class);
		i.setAction("STARTRADIOLONGTIME");
		i.putExtra("KEY", "END_RADIOLONGTIME");
		startService(i);
	}
	
	/**
	 * ProgramDJBriefData 	我们在此方法里获取下一次节目的播放时间， 然后在这个地方，到次节目播放时间，发生次地方的所有变换节目、电台、下次节目信息改变
	 * @param nextProgramTime
	 */
	public void TimingGetProgramInfo(String nextProgramTime){
		Log.e(TAG, "TimingGetProgramInfo : nextProgramTime = " + nextProgramTime);
		long nextTime = getLongTime(nextProgramTime);
		Log.e(TAG, "TimingGetProgramInfo : nextTime = " + nextTime);
		// When it fires, the cached cover and icon are cleared so the getters reload them, and
		// RadioHandler gets message 5.
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				//下次节目到时间之后，清空节目封面，电台封面和Brief本地缓存
				TData.getInstance().tProgramDatas.get(TData.getInstance().getT()).programCover = null;
				TData.getInstance().tProgramDatas.get(TData.getInstance().getT()).DJIcon = null;
				TData.getInstance().RadioHandler.sendEmptyMessage(5);
			}
		};	
		// The old timer is cancelled first so only one next-programme task is pending.
		cancelTimingGetProgramInfo();
		timer = new Timer();
		if(nextTime > 0)
			timer.schedule(task, nextTime);	
	}
	
	public void cancelTimingGetProgramInfo(){
		if(timer != null){
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Returns ms until the given HH:mm today or tomorrow plus 30 s; empty means 23:59:59. Example:
	 * "14:30" becomes 14:30:00; at 14:00:00 that is 1,800,000 + 30,000 = 1,830,000 ms; at 15:00:00
	 * it gives -1,770,000, so the day rolls over to 81,030,000 ms.
	 */
	private long getLongTime(String nextProgramTime) {
		if(TextUtils.isEmpty(nextProgramTime)){
			nextProgramTime = "23:59:59";
		}else{
			// The server time has no seconds, so ":00" is appended to give three fields to split.
			nextProgramTime = new StringBuilder(nextProgramTime).append(":00").toString();
		}
		int hour = 0;
		int minute = 0;
		int second = 0;
		String[] nextProgramTimes =  nextProgramTime.split(":");
		if(nextProgramTimes.length != 0){
			hour = Integer.parseInt(nextProgramTimes[0]);
			minute = Integer.parseInt(nextProgramTimes[1]);
			second = Integer.parseInt(nextProgramTimes[2]);
		}
		Log.e(TAG, "getLongTime : hour:minute = " + hour 
					+ ":" + minute + ":" + second);
		long nowTime = System.currentTimeMillis();
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, second);
		// A time already past today is taken as the same time tomorrow (unless within the 30 s slack).
		if(c.getTimeInMillis() - nowTime + 30000L <= 0){
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		return c.getTimeInMillis() - nowTime + 30000L;
	}
	
	/**
	 * Null or empty becomes "00:00"; any other value is returned unchanged.
	 */
	public String getNextProgramPlayTime(String nextProgramTime){
		if(TextUtils.isEmpty(nextProgramTime)){
			nextProgramTime = "00:00";
		}
		return nextProgramTime;
	}
}
