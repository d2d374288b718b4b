/*
 * Hosts a bottom tab bar whose buttons load child activities through the local activity manager
 * and swap each child's decor view into one container. onCreate builds the buttons, shows
 * HomePage, and registers SD card and network/screen receivers. onResume adds a receiver that
 * finishes the group on two exit broadcasts, and onDestroy undoes all three registrations.
 * Incoming intents, through onNewIntent or guozi, are checked for an exit code, a "type" extra or
 * a "tag" extra, which stop playback and clear data or switch tabs. A static context, set in
 * onCreate and cleared in onDestroy, is shared with other code, and TData.mflag decides whether
 * onPause posts an ongoing notification with id 7.
 */
package com.elmevia.hxzts.controller;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.elmevia.hxzts.R;
import com.elmevia.hxzts.broadcast.NetWorkStateBroadcast;
import com.elmevia.hxzts.broadcast.SDCardReceiver;
import com.elmevia.hxzts.data.TData;
import com.elmevia.hxzts.data.TPlayRecordData;
import com.elmevia.hxzts.database.DBAdapter;
import com.elmevia.hxzts.logic.BackCallback;
import com.elmevia.hxzts.logic.DataManager;
import com.elmevia.hxzts.logic.ExitManager;
import com.elmevia.hxzts.logic.PlayDataManager;
import com.elmevia.hxzts.logic.TagUtil;
import com.elmevia.hxzts.media.StreamMediaPlayer;
import com.elmevia.hxzts.media.radio.RadioPlayer;
import com.elmevia.hxzts.service.AudioDownLoadService;
import com.elmevia.hxzts.view.DownLoadView;
import com.elmevia.hxzts.view.HomePage;
import com.elmevia.hxzts.view.MainClass;
import com.elmevia.hxzts.view.MyListen;
import com.elmevia.hxzts.view.MySoftSet;
import com.elmevia.hxzts.view.PersonalCenter;
import com.elmevia.hxzts.view.Play;
import com.elmevia.hxzts.view.Search;
import com.elmevia.hxzts.window.BackDialog;
import com.elmevia.hxzts.window.ExitDialog;
import com.elmevia.hxzts.window.TimeExitDialog;

import java.lang.reflect.Method;

/**
 * @comment 底部导航
 */
public class ViewNavigarion extends ActivityGroup implements BackCallback {
	private static final String Tag = TagUtil
			.getTag(ViewNavigarion.class);
	/* 存放activity的容器 */
	private LinearLayout viewContainer;
	/* 各个activity的启动 */
	private ImageButton navi_shouye, navi_fenlei, navi_personal, naviPlay;
	/* 网络状态改变广播接收者 */
	private NetWorkStateBroadcast netWorkStateBroadcast = new NetWorkStateBroadcast();
	/* sdcard变化广播接收者 */
	private SDCardReceiver sdCardReceiver = new SDCardReceiver();
	/**
	 * Set true only by registerSDcardListener; unregisterReceiver checks it so the SD card
	 * receiver is unregistered once per registration, since unregistering a receiver that is not
	 * registered throws IllegalArgumentException.
	 */
	public boolean mIsSDcardListener = false; // 监听SDcard是否变化
	/* 静态context */
	private static Context context;
	/* 首页 */
	public static final String HOMEPAGE = "HomePage";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Must be set before defaultHomepage, because switchActivity builds its Intent from this
		// static context.
		context = this;
		
		// 去除默认 Title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature above has to run before setContentView, or Android throws.
		setContentView(R.layout.view_navi);
		// 消除背景图
		getWindow().setBackgroundDrawable(null);
		
		//初始化组件
		initComponent();
		//默认启动
		defaultHomepage();
		
		//注册SD卡监听
		registerSDcardListener();
		//注册网络状态监听
		registerNetWorkState();
		
		// With isflag false, the next onResume sets mflag true, which lets onPause post the
		// running notification.
		TData.isflag = false;
		//标识这是导航
		TData.getInstance().isViewNavigarion=true;
		
	}
	/*获得静态的context*/
	public static Context getActivity(){
		// Returns null before onCreate and after onDestroy.
		return context;
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// Runs when this instance is reused, for example when the notification's SINGLE_TOP intent
		// reaches it while it is on top; the exit check runs first, and the two tab checks still
		// run afterwards.
		super.onNewIntent(intent);
		//检查是否退出
		checkExit(intent);
		//检查是否跳转到个人中心
		checkGotoPercenalCenter(intent);
		//检查是否跳转到首页
		 checkGotoHomePage(intent);
	}
	/*按intent检查退出和跳转*/
	public void guozi(Intent intent){
		// Runs the same three checks as onNewIntent, for callers that already hold an intent.
		checkExit(intent);
		checkGotoPercenalCenter(intent);
		checkGotoHomePage(intent);
	}
	/*检测是否跳转到个人中心*/
	public void checkGotoPercenalCenter(Intent intent) {
		String type = intent.getStringExtra("type");
		// Any non-empty value switches to the personal tab; the value itself is not inspected.
		if (!TextUtils.isEmpty(type)) {
			// 跳转到个人中心;
			switchActivity(PersonalCenter.class, R.id.navi_personal);
		}
	}
	/*检测是否跳转入首页*/
	public void checkGotoHomePage(Intent intent) {
		String tag = intent.getStringExtra("tag");
		// TextUtils.equals accepts null, so a missing "tag" extra simply causes no switch.
		if (TextUtils.equals(tag, HOMEPAGE)) {
			// 跳转到首页;
			switchActivity(HomePage.class, R.id.navi_shouye);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Screens launched from here clear mflag first, so moving to the app's own screens posts
		// no notification; only leaving while mflag is true posts it.
		if (TData.mflag) {
			showNotification();
		}
	}
	
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}
	@Override
	protected void onDestroy() {
		Log.i(Tag, "Navigation onDestroy...");
		// 清除通知
		stopNotification(this, 7);
		// 注销SDCard的广播接收者
		unregisterReceiver();
		// 注销NetWork的广播接收者
		unRegisterNetWorkReceiver();
		
		// Undoes the registration made in onResume.
		ViewNavigarion.this.unregisterReceiver(ViewNavigarion.this.broadcastReceiver);
		
		// Cleared so getActivity no longer hands out the destroyed activity.
		context = null;
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-arms mflag on every return while isflag is false, undoing the false value set before
		// opening Play, MyListen, DownLoadView or Search.
		if (!TData.isflag) {
			TData.mflag = true;
		}
		// Removes the id 7 notification posted in onPause once this group is in the foreground
		// again.
		stopNotification(this, 7);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(ExitManager.ACTION_INTENT_TEST);
		filter.addAction(ExitManager.ACTION_INTENT_TESTOFF);
		// Repeated onResume calls must not register the same receiver twice; it stays registered
		// across pauses.
		if (!receiverRegistered) {
			ViewNavigarion.this.registerReceiver(ViewNavigarion.this.broadcastReceiver, filter); 
			receiverRegistered = true;
		}
	}

	private boolean receiverRegistered = false;

	//收到"test"/"testoff"广播时关闭本页面
	protected BroadcastReceiver broadcastReceiver  = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			System.out.println("chenggongle");
			// Either action finishes this whole group, not just the current tab.
			ViewNavigarion.this.finish();
		}
		
	};
	
	// 发出通知
	public void showNotification() {
		// Id 7 is the one cancelled in onResume and onDestroy.
		showTieleMessage("话匣子听书", "话匣子听书正在运行中", "点击进入话匣子听书", 7,
				R.drawable.icon, this);// 第一个是刚被创建时提示的文字，第四个参数是identify
	}

	 // 第二个参数是下拉列表标题
	 // 第三个参数是下拉列表文字    

	public void showTieleMessage(String tickerText, String contentTitle,
			String contentText, int notiId, int resId, Context cont) {
		// 获取NotificationManager实例
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// 实例化Notification
		Notification notifation = new Notification(resId, tickerText,
				System.currentTimeMillis());
		notifation.flags |= Notification.FLAG_NO_CLEAR; // 清除通知不会被删除,直到点击或被打开
		notifation.flags |= Notification.FLAG_ONGOING_EVENT; // 表示触发消息的事件尚在进行中。使用此属性之后，通知面板中会出现一条的常驻通知项目(类似于
																// 静音模式下通知栏工具的黄色圈图标)
		notifation.flags |= Notification.FLAG_AUTO_CANCEL; // 打开或清除该通知后自动将其删除

		// 点击通知后打开的界面
		Intent notificationIntent = new Intent(this, cont.getClass());
		// With this activity passed as cont, tapping the notification targets ViewNavigarion
		// itself, and SINGLE_TOP delivers to onNewIntent when it is already on top instead of
		// stacking a new instance.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Request code 0 and flags 0 on every call, so repeated notifications share one
		// PendingIntent.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, 0);
		// 设置Notification的具体内容
		notifation.setLatestEventInfo(this, contentTitle, contentText,
				contentIntent);
		// 通过NotificationManager的notify()方法来实现发送通知，第一个参数是唯一的ID
		notificationManager.notify(notiId, notifation);// 第一个是通知的id
	}

	// 清除通知哪条定制的通知
	public void stopNotification(Context context, int NId) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(NOTIFICATION_SERVICE);
		// Cancelling an id that is not showing does nothing.
		notificationManager.cancel(NId);
	}

	// /////////////////////////////////////////////////////////////////////////////
	// 注册SDcard的广播接收者
	private void registerSDcardListener() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_MEDIA_EJECT);
		filter.addAction(Intent.ACTION_MEDIA_REMOVED);
		// Media eject/remove broadcasts carry a file: URI; a filter with actions only would not
		// match intents that have data.
		filter.addDataScheme("file");
		ViewNavigarion.this.registerReceiver(sdCardReceiver, filter);
		mIsSDcardListener = true;
	}

	// 注销SDCard的广播接收者
	private void unregisterReceiver() {
		if (mIsSDcardListener) {
			ViewNavigarion.this.unregisterReceiver(sdCardReceiver);
			mIsSDcardListener = false;
		}
	}

	// /////////////////////////////////////////////////////////////////////////////
	/* 刷新包月页面的倒计时 */
	private void refereshTimeOut() {
		// Compares simple class names and, for PersonalCenter, calls its public no-argument
		// timeTextListener by reflection; a missing method or failed call is only printed.
		Activity cls = this.getLocalActivityManager().getCurrentActivity();
		if (cls.getClass().getSimpleName()
				.equals(PersonalCenter.class.getSimpleName())) {
			try {
				Method timeTextListener = cls.getClass().getMethod(
						"timeTextListener");
				timeTextListener.invoke(cls);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// /////////////////////////////////////////////////////////////////////////////
	/* 检测是否需要退出 */
	public void checkExit(Intent intent) {
		// A missing extra reads as 0.
		int codeExit = intent.getIntExtra(ExitManager.EXIT_CODE, 0);
		switch (codeExit) {
		// Full exit: stops downloads and both players, clears cached and play data, closes the
		// database, resets TData and finishes the group.
		case ExitManager.CODE_EXIT_PROGRAM: {
			// 退出程序
			Log.i(Tag, "CODE_EXIT_PROGRAM...");
			System.out.println("在线退出...CODE_EXIT_PROGRAM");
			// 关闭服务
			ViewNavigarion.this.stopService(new Intent(context,
					AudioDownLoadService.class));
			// 关闭流媒体
			StreamMediaPlayer.getInstance().close();
			// 关闭电台
			RadioPlayer.getInstance().stop();
			// 执行清除操作
			DataManager.getInstance().clearData();
			PlayDataManager.getInstance().resetDate();
			DBAdapter.getInstance().onClose();
			TData.reSetTData();
			//退出ViewNavigation
			ViewNavigarion.this.finish();
			break;
		}
		// Offline mode: the same shutdown except that the database stays open, then DownLoadView
		// is started; this group is not finished.
		case ExitManager.CODE_EXIT_VIEW: {
			// 进入离线
			Log.e(Tag, "CODE_EXIT_VIEW...");
			// 关闭服务
			ViewNavigarion.this.stopService(new Intent(context,
					AudioDownLoadService.class));
			// 关闭流媒体
			StreamMediaPlayer.getInstance().close();
			// 关闭电台
			RadioPlayer.getInstance().stop();
			// 执行清除操作
			DataManager.getInstance().clearData();
			PlayDataManager.getInstance().resetDate();
			// 进入离线界面
			Intent intentOffLine = new Intent(context, DownLoadView.class);
			startActivity(intentOffLine);
			TData.reSetTData();
			break;
		}
		default: {
			break;
		}
		}
	}

	// /////////////////////////////////////////////////////////////////////////////
	/* 初始化底部导航 */
	private void initComponent() {
		// 各个Activity的按钮
		navi_shouye = (ImageButton) findViewById(R.id.navi_shouye);
		navi_shouye.setOnClickListener(new mOnClickListener());
		// Marks home as selected before defaultHomepage runs.
		navi_shouye.setSelected(true);

		navi_fenlei = (ImageButton) findViewById(R.id.navi_fenlei);
		navi_fenlei.setOnClickListener(new mOnClickListener());
		
		navi_personal = (ImageButton) findViewById(R.id.navi_personal);
		navi_personal.setOnClickListener(new mOnClickListener());
		
		naviPlay = (ImageButton) findViewById(R.id.navi_play);
		naviPlay.setOnClickListener(new mOnClickListener());
		
		// 容器
		viewContainer = (LinearLayout) findViewById(R.id.navi_container);
	}

	// /////////////////////////////////////////////////////////////////////////////
	//默认跳转到首页
	private void defaultHomepage() {
		switchActivity(HomePage.class, R.id.navi_shouye);
	}

	// /////////////////////////////////////////////////////////////////////////////
	/* 跳转方法 */
	private void switchActivity(Class<? extends Activity> act, int radioId) {
		Intent intent = new Intent(context, act);
		// Exactly one tab button ends up selected, the one matching radioId; an unknown id leaves
		// none selected.
		navi_shouye.setSelected(radioId == R.id.navi_shouye);
		navi_fenlei.setSelected(radioId == R.id.navi_fenlei);
		navi_personal.setSelected(radioId == R.id.navi_personal);
		// The play button is never shown as selected, because it opens a separate Play activity
		// instead of a tab.
		naviPlay.setSelected(false);
		// 解析出activity的View
		View ActivityView = getLocalActivityManager().startActivity(
				act.getSimpleName(), intent).getDecorView();
		// 把view添加到容器
		viewContainer.removeAllViews();
		viewContainer.addView(ActivityView);
	}

	// /////////////////////////////////////////////////////////////////////////////
	/* 底部导航各个按钮的OnClickListener */
	class mOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// 只能让当前所选有焦点
			switch (v.getId()) {
			// Home, category and personal load inside the container; play launches a full
			// activity.
			case R.id.navi_shouye: {
				navi_shouye.setSelected(true);
				navi_fenlei.setSelected(false);
				navi_personal.setSelected(false);
				naviPlay.setSelected(false);
				// 跳转
				switchActivity(HomePage.class, v.getId());
				break;
			}
			
			case R.id.navi_fenlei: {
				navi_shouye.setSelected(false);
				navi_fenlei.setSelected(true);
				navi_personal.setSelected(false);
				naviPlay.setSelected(false);
				// 跳转（分类）
				switchActivity(MainClass.class, v.getId());
				break;
			}
			case R.id.navi_personal: {
				navi_shouye.setSelected(false);
				navi_fenlei.setSelected(false);
				navi_personal.setSelected(true);
				naviPlay.setSelected(false);
				// 跳转
				switchActivity(PersonalCenter.class, v.getId());
				break;
			}
			case R.id.navi_play: {
				// Does nothing at all when TData.isWifi reports false.
				if (TData.getInstance().isWifi(context)==false) {
					return;
				}
				// At least one saved play record is needed; otherwise a toast is shown.
				TPlayRecordData[] data=DBAdapter.getInstance().selectPlayRecordRow();
				if (data==null||data.length==0) {
					Toast.makeText(context, getResources().getString(R.string.no_play), Toast.LENGTH_SHORT).show();
					return;
				}
				// Keeps onPause from posting the notification while Play is in front.
				TData.mflag = false;
				Intent intent = new Intent(context, Play.class);
				// Brings an existing Play instance forward instead of creating another.
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
				break;
			default: {
				break;
			}
			}
		}

	}

	// /////////////////////////////////////////////////////////////////////////////
	/* 设置后退键的逻辑 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			System.out.println("===VIEW====");
			// The back key always opens the exit dialog and consumes the event, so back never
			// closes the group directly.
			new ExitDialog(this, R.style.MyDialog, true, false).show();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	// /////////////////////////////////////////////////////////////////////////////
	
	// 菜单项定制，在这里
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflate = getMenuInflater();
		inflate.inflate(R.menu.firstmenu, menu);
		return true;
	}

	/* 定义菜单响应事件 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// 根据item的ID来判断单击了那一项
		switch (item.getItemId()) {
		case R.id.MENU_LISTEN:
			// Same mflag rule as the play button; the two dialog items leave mflag alone.
			TData.mflag = false;
			Intent intent = new Intent(this, MyListen.class);
			startActivity(intent);
			break;
		case R.id.MENU_DOWNLOAD:
			TData.mflag = false;
			Intent intent2 = new Intent(this, DownLoadView.class);
			// Asks DownLoadView to open at index 0.
			intent2.putExtra("index", 0);
			startActivity(intent2);
			break;
		case R.id.MENU_TIMEEXIT:
			new TimeExitDialog(this, R.style.MyDialog, true, false).show();
			break;
		case R.id.MENU_SEARCH:
			TData.mflag = false;
			Intent intent3 = new Intent(this, Search.class);
			startActivity(intent3);
			break;
		case R.id.MENU_EXIT:
			new ExitDialog(this, R.style.MyDialog, true, false).show();
			break;
		}
		// Returns true for every item, including ids not handled above.
		return true;
	}

	// /////////////////////////////////////////////////////////////////////////////
	/* 设置包天对话框的关闭和倒计时的回调函数 */
	@Override
	public void BackCallbackResponse(int type) {
		if (type == BackDialog.CLOSED_TIME) {
			// 停止定时退出
			MySoftSet soft = new MySoftSet();
			soft.stoptime();
		}
		// 刷新包天UI的倒计时
		refereshTimeOut();

	}
	
	
	// /////////////////////////////////////////////////////////////////////////////
	//网络状态和屏幕开关的监听
	public void registerNetWorkState() {
		IntentFilter filter = new IntentFilter();
		// 注册广播接收者
		// 网络状态(连接/断开)
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction("noConnectivity");
		// 开屏
		filter.addAction(Intent.ACTION_SCREEN_ON);
		// 黑屏
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		// Registered once in onCreate and unregistered only in onDestroy.
		ViewNavigarion.this.registerReceiver(netWorkStateBroadcast, filter);
	}
	// 注销NetWork广播接收者
	private void unRegisterNetWorkReceiver() {
		ViewNavigarion.this.unregisterReceiver(netWorkStateBroadcast);
	}
	

	public void Exit(){
		// Only finishes; onDestroy then clears the notification and the receivers.
		Log.e(Tag, "ViewNavigarion 即将退出！");
		// 退出程序
		finish();
	}
}
