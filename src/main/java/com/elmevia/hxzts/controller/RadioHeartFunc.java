/*
 * Base screen logic for live radio: it toggles the radio stream through the shared media player,
 * fetches the current program and DJ details, and opens the program list, chat, details, share and
 * flower actions. Program data lives in TData.tProgramDatas under the key returned by getT(). The
 * response callbacks fill that entry, and the cover, icon, share and flower methods read it, so
 * those readers expect programDJBriefResponse to have stored an entry first. After each program
 * response a Timer is armed for the next program's start, and its task posts message 5 to TData's
 * RadioHandler. Subclasses render the results through onRadioPlayerState, updateRadioData and
 * updateFlowers.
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

public abstract class RadioHeartFunc extends MainFunc implements TProgramDJBriefCallback,TGiveProgramDJFlowersCallback,RadioResultPlay {
	/**
	 * These are the values given to onRadioPlayerState; the methods here pass only RADIO_PLAYING
	 * and RADIO_STOP.
	 */
	public static final int RADIO_WATIING  = 1; 
	public static final int RADIO_PLAYING  = 2;
	public static final int RADIO_STOP     = 3;
	static String TAG = "RadioHeartFunc";
	
	protected int radioState;
	/**
	 * Set back to true one second after a share intent is started, through message 4 on myHandler.
	 */
	public boolean bShare= true;
	protected String programID = "0";
	/**
	 * Play mode: -1 when unset (initially, or reset by getInit), 2 when playing, 3 when the player
	 * callback reports a stop; radioPlayClick starts the stream only when it is -1 or 3.
	 */
	private int radioType = -1;
	protected boolean isRadioShow = true;
	/**
	 * Holds the single pending next-program timer; TimingGetProgramInfo cancels it before
	 * replacing it.
	 */
	private Timer timer = null;
	/**
	 * Cleared by the methods below just before they start another screen.
	 */
	private boolean mRefresh = true;
	/**
	 * Created without a Looper argument, so it runs messages on the thread that built this object,
	 * which lets the share timer's background thread change bShare through it.
	 */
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
	
	public boolean ismRefresh() {
		return mRefresh;
	}

	public void setmRefresh(boolean mRefresh) {
		this.mRefresh = mRefresh;
	}
	
	// 退出
	public void gotoExit() {
		// Drops all cached program data by swapping in empty tables, and sets T to 1 only when the
		// radio stream is idle, so a stream left playing keeps its current key.
		TData.getInstance().tProgramDatas = null;
		TData.getInstance().tprogramListDatas = null;
		TData.getInstance().tProgramDatas = new Hashtable<Integer, TProgramData>();
		TData.getInstance().tprogramListDatas = new Hashtable<>();
		if (!HxzMediaPlayer.getInstance().isPlaying(HxzMediaPlayer.MEDIA_RADIO)) {
			TData.getInstance().setT(1);
		}
		TData.getInstance().setPriority(0);
		TData.mflag = false;
		finish();
	}
	
	//节目单
	public void gotoProgram() {
		if (isWifi(this)) {
			setmRefresh(false);
			TData.mflag = false;
			Intent intent = new Intent(this, ProgramList.class);
			startActivity(intent);
		}
	}
	
	//献花
	public void gotoFlower(){
		if (isWifi(this)) {
			// Without a login name the user is sent to Login; otherwise flowers are sent only if
			// the current entry has DJ brief data, because the request needs its programId and
			// DJID.
			if(TextUtils.isEmpty(TData.getInstance().LoginName)){
				setmRefresh(false);
				TData.mflag = false;
				Toast.makeText(this, "请先登录", 1000).show();
				Intent intent = new Intent(this, Login.class);
				startActivity(intent);
			}else{
				if((TData.getInstance().tProgramDatas.get(TData.getInstance().getT()) != null) && (TData.getInstance().tProgramDatas.get(TData.getInstance().getT()).tProgramDJBriefData != null))
				{
					GiveProgramDJFlowersConn.getInstanct().getProgramInfo(
							TData.getInstance().tProgramDatas.get(TData.getInstance().getT()).tProgramDJBriefData.programId,
							TData.getInstance().tProgramDatas.get(TData.getInstance().getT()).tProgramDJBriefData.djInfo.DJID,
							TData.getInstance().UID, this, true);
				}
			}
		}
	}
	
	
	
	//全民互动
	public void gotoTalk() {
		if (isWifi(this)) {
			setmRefresh(false);
			TData.mflag = false;
			Intent intent = new Intent(this, ProgramChatRoom.class);
			startActivity(intent);
		}
	}

	//节目详情
	public void gotoProgramInfo() {
		if (isWifi(this)) {
			setmRefresh(false);
			TData.mflag = false;
			Intent intent = new Intent(this, ProgramDJBrief.class);
			startActivity(intent);
		}
	}
	
	
	
	
	// 分享
	public void gotoShare() {
		if (isWifi(this)) {
			// Sharing needs the current DJ and program names, so nothing happens until a brief
			// response has been stored for the current key.
			if((TData.getInstance().tProgramDatas.get(TData.getInstance().getT()) != null) && (TData.getInstance().tProgramDatas.get(TData.getInstance().getT()).tProgramDJBriefData != null))
			{
				setmRefresh(false);
				TData.mflag = false;
				Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, "我正在收听 "
						+ TData.getInstance().tProgramDatas.get(TData.getInstance().getT()).tProgramDJBriefData.DJName
						+ " 主持的 "
						+ TData.getInstance().tProgramDatas.get(TData.getInstance().getT()).tProgramDJBriefData.programName
						+ "节目，边听边聊、互动点歌，你也快来体验吧，发送“话匣子听书”到12114即可下载，下载地址http://wap.radioapp.example/download/AndroidClient.apk");
				intent.putExtra(Intent.EXTRA_SUBJECT, "话匣子电台");
				intent.putExtra(Intent.EXTRA_TEXT, "我正在收听 "
						+ TData.getInstance().tProgramDatas.get(TData.getInstance().getT()).tProgramDJBriefData.DJName
						+ " 主持的 "
						+ TData.getInstance().tProgramDatas.get(TData.getInstance().getT()).tProgramDJBriefData.programName
						+ "节目，边听边聊、互动点歌，你也快来体验吧，发送“话匣子听书”到12114即可下载，下载地址http://wap.radioapp.example/download/AndroidClient.apk");
				startActivity(intent);
				
				// This one-shot Timer posts message 4 after 1000 ms and then cancels itself, which
				// sets bShare back to true on myHandler's thread.
				final Timer mTimer = new Timer();
				TimerTask mTimerTask = new TimerTask() {
					@Override
					public void run() {
						Message message = new Message();
						message.what = 4;
						myHandler.sendMessage(message);
						mTimer.cancel();
					}
				};
				mTimer.schedule(mTimerTask, 1000);
			}	
		}
	}
	
	/**
	 * 获取电台节目详情请求
	 * @param programID 节目ID
	 * @return 始终返回false
	 */
	protected boolean getProgramDJBrief(String programID){
		
		// Empty IDs and non-Wi-Fi sessions send nothing. The waiting indicator is shown only when
		// isRadioShow is set, and the current getT() value is sent along as a string.
		if(!TextUtils.isEmpty(programID)){
			if (isWifi(this)) {
				if(isRadioShow)
				{
					onWaitting();
				}
				ProgramDJBriefConn.getInstanct().getProgramInfo(
						programID, TData.getInstance().getT()+"", this, true);
			}
		}
		
		return false;
	}
	
	
	
	

	
	@Override
	public void programDJBriefResponse(TProgramDJBriefData data, boolean isTimeOut) {
		// The waiting indicator is dismissed even for a null or timed-out response. Only non-null
		// data is stored, and the entry for getT() is created when missing so the assignment below
		// cannot hit null.
		unWaitting();
		if(data != null)
		{
			if(TData.getInstance().tProgramDatas.get(TData.getInstance().getT()) == null)
			{
				Log.e(TAG, "TData.getInstance().tProgramDatas.get(TData.getInstance().getT()) == null");
				TProgramData tProgramData = new TProgramData();
				TData.getInstance().tProgramDatas.put(TData.getInstance().getT(),tProgramData);
			}
			TData.getInstance().tProgramDatas.get(TData.getInstance().getT()).tProgramDJBriefData = data;
			Log.e(TAG, "DJName = " + TData.getInstance().tProgramDatas.get(TData.getInstance().getT()).tProgramDJBriefData.DJName +
					"DJ = " + TData.getInstance().tProgramDatas.get(TData.getInstance().getT()).tProgramDJBriefData.djInfo.DJ +
					"programBrief = " + TData.getInstance().tProgramDatas.get(TData.getInstance().getT()).tProgramDJBriefData.programBrief +
					"programCover = " + TData.getInstance().tProgramDatas.get(TData.getInstance().getT()).tProgramDJBriefData.programCover +
					"programId = " + TData.getInstance().tProgramDatas.get(TData.getInstance().getT()).tProgramDJBriefData.programId +
					"programName = " + TData.getInstance().tProgramDatas.get(TData.getInstance().getT()).tProgramDJBriefData.programName +
					"programPlayTime = " + TData.getInstance().tProgramDatas.get(TData.getInstance().getT()).tProgramDJBriefData.programPlayTime +
					"nextProgramID = " + TData.getInstance().tProgramDatas.get(TData.getInstance().getT()).tProgramDJBriefData.nextProgram.nextProgramID);
			updateRadioData(TData.getInstance().tProgramDatas.get(TData.getInstance().getT()).tProgramDJBriefData);
			// Re-arms the refresh timer from the next program's start time, so each stored
			// response schedules the following refresh.
			TimingGetProgramInfo(TData.getInstance().tProgramDatas.get(TData.getInstance().getT()).tProgramDJBriefData.nextProgram.nextProgramPlayTime);
		}
	}
	
	
	
	
	
	//电台播放，停止
	public void radioPlayClick(){
		// Works as a toggle: a playing stream is stopped. Otherwise, when radioType is -1 or 3,
		// any playing audio is halted through playHandler message 1 and its play data is reset,
		// and the stream then starts only on Wi-Fi.
		if(HxzMediaPlayer.getInstance().isPlaying(HxzMediaPlayer.MEDIA_RADIO)){
			HxzMediaPlayer.getInstance().stop(HxzMediaPlayer.MEDIA_RADIO);
			onRadioPlayerState(RADIO_STOP); 
		}else{
			if((radioType == 3) || (radioType == -1)){
				if(HxzMediaPlayer.getInstance().isPlaying(HxzMediaPlayer.MEDIA_AUDIO)){
					TData.getInstance().playHandler.sendEmptyMessage(1);
					PlayDataManager.getInstance().resetDate();
				}
				if (isWifi(this)) {
					HxzMediaPlayer.getInstance().play(
							this,
							"http://radio.radioapp.example:8000",
							true, this);
					// The playing state is shown at once; resultPlayType later sets it from the
					// player's own report.
					radioType = 2;
					onRadioPlayerState(RADIO_PLAYING);
					sendRadioClickNum();  //发送电台打开次数
					startRadioLongTime();  // 启动电台时长统计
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
	
	//首页显示电台时长
	private void startRadioLongTime() {
		// Sent on every stream start with no Wi-Fi check, as action SENDRADIOCLICKNUM.
		Intent intent = new Intent(this, ContainerService.class);
		intent.setAction("SENDRADIOCLICKNUM");
		startService(intent);
	}
	
	//发送接收电台的点击数
	private void sendRadioClickNum() {
		// Only Wi-Fi sessions send the STARTRADIOLONGTIME action here; sendRadioReport sends the
		// same action with KEY set to END_RADIOLONGTIME.
		if (isWifi(this)) {
			Intent intent2 = new Intent(this, ContainerService.class);
			intent2.setAction("STARTRADIOLONGTIME");
			startService(intent2);
		}
	}
	
	//获取节目的Bitmap
	public Bitmap getProgramCover() {
		//优先使用已缓存的封面
		if(TData.getInstance().tProgramDatas.get(TData.getInstance().getT()).programCover != null)
		{
			return TData.getInstance().tProgramDatas.get(TData.getInstance().getT()).programCover;
		}
		else
		{
			// With no cached cover, IconManager loads the brief's cover URL at 45 by 45 with
			// radiosmallcover as fallback, so this path needs brief data to be present.
			return IconManager
			.getInstance()
			.getCoverBitmap(
					this,
					TData.getInstance().tProgramDatas.get(TData.getInstance().getT()).tProgramDJBriefData.programCover,
					45,
					45,
					R.drawable.radiosmallcover);
		}
	}
	
	//获取电台DJ的Bitmap
	public Bitmap getDJIcon() {
		// Lookup order is the cached DJIcon, then the bundled radiobigcover when DJPic is empty,
		// else IconManager loads DJPic with 0 by 0 sizes and the same fallback.
		if(TData.getInstance().tProgramDatas.get(TData.getInstance().getT()).DJIcon != null)
		{
			return TData.getInstance().tProgramDatas.get(TData.getInstance().getT()).DJIcon;
		}
		else if(TextUtils.isEmpty(TData.getInstance().tProgramDatas.get(TData.getInstance().getT()).tProgramDJBriefData.djInfo.DJPic))
		{
			return BitmapFactory.decodeResource(this.getResources(), R.drawable.radiobigcover);
		}
		else
		{
			return IconManager
			.getInstance()
			.getCoverBitmap(
					this,
					TData.getInstance().tProgramDatas.get(TData.getInstance().getT()).tProgramDJBriefData.djInfo.DJPic,
					0,
					0,
					R.drawable.radiobigcover);
		}
	}
	
	
	@Override  
	public void giveProgramDJFlowersResponse(TGiveProgramDJFlowersData data, boolean isTimeOut) {
		if(data != null)
		{
			Log.e(TAG, "data.commit = " + data.commit);
			// commit is compared as text. "true" updates the view and the stored DJFlower count,
			// while "false" and "have" each show their own toast. Any other value, or null data,
			// is ignored, and isTimeOut is not read.
			if(TextUtils.equals("true", data.commit))
			{
				updateFlowers(data.NowFlowersNum);
				TData.getInstance().tProgramDatas.get(TData.getInstance().getT()).tProgramDJBriefData.djInfo.DJFlower = data.NowFlowersNum;
				gotoToast(this,"献花成功");
			}
			else if(TextUtils.equals("false", data.commit))
			{
				gotoToast(this,"献花失败");
			}
			else if(TextUtils.equals("have", data.commit))	
			{
				gotoToast(this,"您已献过花");
			}
		}
	}
	
	@Override
	public void resultPlayType(int nPlayType) {
		System.out.println("nPlayType ="+nPlayType);
		// Player report 1 means playing (radioType 2), and 2 means stopped (radioType 3, which
		// lets radioPlayClick start again); other codes change nothing.
		if (nPlayType == 1) {
			radioType = 2;
			onRadioPlayerState(RADIO_PLAYING);
		} else if (nPlayType == 2) {
			radioType = 3;
			onRadioPlayerState(RADIO_STOP);
		}
	}
	

	public abstract void onRadioPlayerState(int PlayType);
	public abstract void updateRadioData(TProgramDJBriefData data);
	public abstract void updateFlowers(String flower);
	
	
	public void getInit() {
		// Priority 0 resets radioType to -1 and shows the player's real radio state; any other
		// priority shows stopped and sets the priority back to 0.
		if(TData.getInstance().getPriority() == 0){
			radioType = -1;
			if(HxzMediaPlayer.getInstance().isPlaying(HxzMediaPlayer.MEDIA_RADIO)){
				onRadioPlayerState(RADIO_PLAYING);
			}
			else{
				onRadioPlayerState(RADIO_STOP);
			}
		}
		else if(TData.getInstance().getPriority() == 1){
			onRadioPlayerState(RADIO_STOP);
			TData.getInstance().setPriority(0);
		}
		else
		{
			onRadioPlayerState(RADIO_STOP);
			TData.getInstance().setPriority(0);
		}
	}
	
	//结束电台时长统计
	public void sendRadioReport(){
		Intent intent = new Intent(this, ContainerService.class);
		intent.setAction("STARTRADIOLONGTIME");
		intent.putExtra("KEY", "END_RADIOLONGTIME");
		startService(intent);
	}
	
	/**
	 * Both of these only show a toast with a fixed English word.
	 */
	public void gotoRadioHeart()
	{
		gotoToast(this,"Heart");
	}

	public void gotoRadioCity()
	{
		gotoToast(this,"City");
	}
	
	/**
	 * 1.接受   请求节目单数据的回调
	 * 
	 * 2.获取 当前节目下一个节目信息
	 * 
	 * 3.启动定时器，在下一个节目播放的时候，发送刷新当前节目的RadioHandler消息
	 * */
	public void TimingGetProgramInfo(String nextProgramTime) {
		
		Log.e(TAG, "TimingGetProgramInfo : nextProgramTime = " + nextProgramTime);
		
		//得到下一个节目的播放时间距离现在的时间
		long nextTime = getLongTime(nextProgramTime);
		
		Log.e(TAG, "TimingGetProgramInfo : nextTime = " + nextTime);
		
		TimerTask mTimerTask = new TimerTask() {
			@Override
			public void run() {
				// RadioHandler is read when the task fires, not when it is scheduled, so the send
				// is skipped if the handler is null at that moment.
				if(TData.getInstance().RadioHandler != null)
				{
					TData.getInstance().RadioHandler.sendEmptyMessage(5); //发送刷新当前节目的消息
				}
			}
		};
		// Cancelling first keeps at most one refresh pending; the task is scheduled only when the
		// delay is positive.
		cancelTimingGetProgramInfo();
		timer = new Timer();
		if (nextTime > 0) {
			timer.schedule(mTimerTask, nextTime); 
		}
	}
	
	public void cancelTimingGetProgramInfo()
	{
		if (timer != null) {
			this.timer.cancel();
			this.timer = null;
		}
	}

	// 得到下一个节目的播放时间距离现在的时间（毫秒）
	private long getLongTime(String nextProgramTime) {
		
		// Empty input falls back to 23:59:59; otherwise an HH:mm value gets ":00" appended.
		String timStr = "23:59:59";
		int hour = 0;
		int minute = 0;
		int second = 0;
		
		if(!TextUtils.isEmpty(nextProgramTime))
		{
			nextProgramTime += ":00" ;
			timStr = nextProgramTime;
		}

		// The string must yield three numeric parts, or the indexing or parseInt throws.
		String[] timStr1 = timStr.split(":");
		if (timStr1.length != 0) {
			hour = Integer.parseInt(timStr1[0]);
			minute = Integer.parseInt(timStr1[1]);
			second = Integer.parseInt(timStr1[2]);
		}
		
		Log.e(TAG, "getLongTime : hour:minute = " + hour + ":" + minute + ":" + second);
		long nowTime = System.currentTimeMillis();
		// Calendar keeps today's date and the current milliseconds; only the hour, minute and
		// second are replaced.
		Calendar time = Calendar.getInstance();
		time.set(Calendar.HOUR_OF_DAY, hour);
		time.set(Calendar.MINUTE, minute);
		time.set(Calendar.SECOND, second);
		// A 30 s margin is added, and a target already past moves to tomorrow. For example, input
		// 14:30 at 14:00 gives 30 min + 30 s = 1,830,000 ms, while at 15:00 it gives about 23 h 30
		// min + 30 s.
		if (time.getTimeInMillis() - nowTime + 30 * 1000 <= 0) {
			time.add(Calendar.DAY_OF_YEAR, 1);
		}
		return (time.getTimeInMillis() - nowTime + 30 * 1000);
	}
	
	
	public String getNextProgramPlayTime(String nextProgramTime) {
		// An empty or null time shows as 00:00; any other string is returned unchanged.
		return TextUtils.isEmpty(nextProgramTime) ? "00:00" : nextProgramTime;
	}
	
	
	
}
