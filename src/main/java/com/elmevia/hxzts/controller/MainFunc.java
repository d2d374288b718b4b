/*
 * Base activity for the app's screens. It provides network checks, device info lookups, a single
 * loading dialog, screen navigation, a foreground-tracking notification and a shared exit
 * broadcast. TData.mflag is the shared state that ties these together. onResume sets it true, and
 * each navigation helper clears it before starting another screen. onPause therefore posts the
 * ongoing notification (id 7) only while mflag is still true. onResume and onDestroy cancel that
 * notification. The receiver is registered on the first onResume and removed in onDestroy; either
 * exit action shuts down playback, data managers and the database, resets TData and finishes the
 * screen.
 */
package com.elmevia.hxzts.controller;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.Toast;

import com.elmevia.hxzts.R;
import com.elmevia.hxzts.data.TData;
import com.elmevia.hxzts.database.DBAdapter;
import com.elmevia.hxzts.logic.DataManager;
import com.elmevia.hxzts.logic.ExitManager;
import com.elmevia.hxzts.logic.PlayDataManager;
import com.elmevia.hxzts.media.StreamMediaPlayer;
import com.elmevia.hxzts.media.radio.RadioPlayer;
import com.elmevia.hxzts.service.AudioDownLoadService;
import com.elmevia.hxzts.view.DownLoadView;
import com.elmevia.hxzts.view.Guide;
import com.elmevia.hxzts.view.MyListen;
import com.elmevia.hxzts.view.Play;
import com.elmevia.hxzts.window.TimeExitDialog;

public class MainFunc extends Activity {

	private static final String TAG = MainFunc.class.getSimpleName();
	
	/**
	 * Single loading dialog. Null means none is showing, so onWaitting creates at most one and
	 * unWaitting can be called repeatedly.
	 */
	private ProgressDialog progressDlog = null;
	
	/**
	 * Set after the first registration so that later onResume calls do not register the receiver
	 * again.
	 */
	private boolean receiverRegistered = false;
	
	
	/**
	 * 联网的时候监听网络状态
	 */
	public boolean isNet(Context ct) {

		// Starts true and is cleared only when there is no available active network or neither
		// mobile nor Wi-Fi is CONNECTED. No dialog is shown, unlike isWifi.
		boolean result = true;
		ConnectivityManager conManager = (ConnectivityManager) ct
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobileInfo = conManager.getNetworkInfo(
				ConnectivityManager.TYPE_MOBILE);
		// A device without a mobile network reports null here; treating it as DISCONNECTED lets
		// the Wi-Fi state decide.
		State mobile = mobileInfo == null ? State.DISCONNECTED : mobileInfo.getState();
		State wifi = conManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
				.getState();
		NetworkInfo networkinfo = conManager.getActiveNetworkInfo();
		
		System.out.println("mobile = "+mobile.toString());
		System.out.println("wifi = "+wifi.toString());
		// The empty branch is the success case. For example, Wi-Fi CONNECTED with an available
		// active network keeps result true.
		if (networkinfo != null && networkinfo.isAvailable()
				&& (mobile.equals(State.CONNECTED)
				|| wifi.equals(State.CONNECTED))) {
		} else {
			result = false;
			System.out.println("当前网络不可用");
		}
		return result;
	}
	
	/**
     * 检查网络是否可用，不可用时弹出网络提示框
     */
    public boolean isWifi(Context ct) {

            boolean result = true;
            ConnectivityManager conManager = (ConnectivityManager) ct
                            .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobileInfo = conManager.getNetworkInfo(
                            ConnectivityManager.TYPE_MOBILE);
            State mobile = mobileInfo == null ? State.DISCONNECTED : mobileInfo.getState();
            State wifi = conManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                            .getState();
            NetworkInfo networkinfo = conManager.getActiveNetworkInfo();
            System.out.println("mobile =" +mobile.toString());
            System.out.println("wifi =" +wifi.toString());
            // Same test as isNet in negated form, so a mobile-only connection also returns true.
            // On failure the app's network dialog is shown before false is returned, so callers
            // only need the boolean.
            if (networkinfo == null || !networkinfo.isAvailable()
                            || (!mobile.equals(State.CONNECTED) && !wifi.equals(State.CONNECTED))) {
                    result = false;
                    System.out.println("当前网络不可用");
                    TData.getInstance().gotoNetDialog(ct);
                    return result;
            } else {
                    return result;
            }
    }

	/**
     * 获得手机型号
     */
    public String getMobileModel(Context context) {

            return android.os.Build.MODEL;
    }
    
    /**
     * 获得手机的InternationalMobileSubscriberIdentity
     */
    public String getMobileIMSI(Context context) {
            TelephonyManager telephonyManager = (TelephonyManager) context
                            .getSystemService(Context.TELEPHONY_SERVICE);
            // Null when the subscriber ID is unavailable, for example with no SIM.
            String subscriberId = telephonyManager.getSubscriberId();
            return subscriberId;
    }
    /**
     * 获得手机的IMEI码  deviceId
     */
    public String getMobileIMEI(Context context) {

            TelephonyManager tm = (TelephonyManager) this
                            .getSystemService(Context.TELEPHONY_SERVICE);
            String IMEI = tm.getDeviceId();
            return IMEI;
    }
    
    /**
	 * 正在加载时的提示框
	 */
	public void onWaitting() {
		// Skipped once the activity is finishing, or while a dialog already exists, so nested
		// calls share one dialog.
		if(!this.isFinishing()&&progressDlog == null){
			progressDlog = new ProgressDialog(this);
			progressDlog.setMessage("正在加载数据，请稍候...");
			progressDlog.show();
			progressDlog.setCancelable(true);
			// Cancelling posts what=1 to mHandler, whose unWaitting clears the field so a later
			// onWaitting can create a new dialog. The loading work itself is not stopped here.
			progressDlog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					Message message = new Message();
					message.what = 1;
					mHandler.sendMessage(message);
				}
			});
		}
	}
	
	/**
	 * 任务加载完成后取消正在加载的提示
	 */
	public void unWaitting() {
		if(progressDlog!=null){
			progressDlog.dismiss();
			progressDlog = null;
		}
	}

	/**
	 * Created with the activity on the main thread, so its messages and the dialog cleanup run
	 * there.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg){
			switch (msg.what) {
			case 1:
				unWaitting();
				break;
			}
		}
	};
	
	/**
	 *获取分辨率的宽度和高度 
	 */
	public void getDisplayMetrics() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		TData.getInstance().DisplayWidth = width;
		int height = dm.heightPixels;
		TData.getInstance().DisplayHeight = height;

		// The choice uses pixel height alone: 800 gives Large, exactly 480 gives Medium, and 320
		// gives Small. Width is stored but plays no part.
		if (height > 480) {
			TData.getInstance().DisplayMetricsType = TData.getInstance().DisplayMetricsLarge;
		} else if (height == 480) {
			TData.getInstance().DisplayMetricsType = TData.getInstance().DisplayMetricsMedium;
		} else {
			TData.getInstance().DisplayMetricsType = TData.getInstance().DisplayMetricsSmall;
		}
		System.out.println("手机屏幕分辨率为:" + dm.widthPixels + "* "
				+ dm.heightPixels);
	}
	/**
	 * 首页图标点击 跳转
	 */
	public void gotoHomePage() {
		// New users go to the guide screen, others to the HomePage tab of ViewNavigarion. mflag is
		// cleared first so this screen's onPause posts no notification during the switch.
		if (TData.getInstance().bNewUser) {
			TData.mflag = false;
			Intent intent = new Intent(this, Guide.class);
			startActivity(intent);
		} else {
			TData.mflag = false;
			Intent intent = new Intent(this, ViewNavigarion.class);
			intent.putExtra("tag", "HomePage");
			startActivity(intent);
		}
		// Finishes this screen so the target replaces it on the back stack.
		finish();
	}

	/**
	 * Time of the previous gotoToast call in ms. Starting at 0 lets the first call show.
	 */
	private long m_oldTime = 0;

	public void gotoToast(Activity activity, String text) {
		long m_nowTime = System.currentTimeMillis();
		// Whole seconds since the previous call must exceed 3, so a call 3.9 s later gives 3 and
		// is suppressed. m_oldTime is updated even when suppressed, so calls every 2 s after the
		// first never show.
		if (((m_nowTime - m_oldTime) / 1000) > 3) {
			Toast toast = Toast
					.makeText(
							getApplicationContext(),
							text,
							500);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
		m_oldTime = m_nowTime;
	}
	
	/**
	 * 跳转到我的收听
	 */
	public void gotoMyListen(Activity activity) {

		// Clearing mflag marks an in-app transition, so onPause posts no notification.
		TData.mflag = false;

		Intent intent = new Intent(activity, MyListen.class);
		startActivity(intent);
		finish();
	}

	/**
	 * 跳转到下载页面
	 */
	public void gotoMyDownload(Activity activity) {

		TData.mflag = false;

		Intent intent = new Intent(activity, DownLoadView.class);
		intent.putExtra("index", 0);
		startActivity(intent);
		finish();
	}
	
	/**
	 * 跳转到定时退出页面
	 */
	public void gotoTimeExit(Activity activity, Boolean issoftset) {
		// Shown over the given activity. Unlike the other goto methods, this neither clears mflag
		// nor finishes.
		new TimeExitDialog(activity, R.style.MyDialog, true, issoftset)
				.show();
	}
	
	/**
	 * 跳转到播放页面
	 */
	public void gotoPlay(Activity activity) {

		TData.mflag = false;

		Intent intent = new Intent(activity, Play.class);
		// REORDER_TO_FRONT brings an existing Play instance forward instead of stacking a new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		finish();
	}
	
	public void finishActivity(Activity activity) {
		TData.mflag = false;
		activity.finish();
	}
	
	protected void onPause() {
		System.out.println("执行了MAIN");
		System.out.println("TData.mflag"+TData.mflag);
		// mflag stays true unless a navigation helper or the exit receiver cleared it. In that
		// case the user is taken to be leaving the app, and notification 7 is posted.
		if (TData.mflag) {
			showNotification();
		}
		super.onPause();
	}
	
	protected void onDestroy() { 
		super.onDestroy(); 
		// Removes notification 7 and any loading dialog as the screen goes away.
		stopNotification(this, 7); 
		unWaitting();
		unregisterReceiver(broadcastReceiver); 
		
	} 
	protected void onResume() { 
		super.onResume(); 
		// Re-arms mflag on every return to the foreground and removes the notification posted by
		// onPause.
		TData.mflag = true; 
		stopNotification(this, 7); 
		IntentFilter filter = new IntentFilter(); 
		filter.addAction(ExitManager.ACTION_INTENT_TEST); 
		filter.addAction(ExitManager.ACTION_INTENT_TESTOFF); 
		// The filter is rebuilt on every resume, but only the first registration happens. The
		// receiver then stays registered across pause and resume.
		if (!receiverRegistered) { 
			registerReceiver(broadcastReceiver, filter); 
			receiverRegistered = true; 
		} 
	} 
	
	protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() { 
		@Override 
		public void onReceive(Context context, Intent intent) { 
			// ACTION_INTENT_TEST also stops the download service. The other branch clears mflag,
			// so the onPause caused by finish posts no notification.
			if (intent.getAction().equals(ExitManager.ACTION_INTENT_TEST)) { 
				System.out.println("====在线退出===="+intent.getAction()); 
				Intent mIntent = new Intent(context, AudioDownLoadService.class); 
				stopService(mIntent); 
				StreamMediaPlayer.getInstance().close(); 
				RadioPlayer.getInstance().stop(); 
				DataManager.getInstance().clearData(); 
				PlayDataManager.getInstance().resetDate(); 
				DBAdapter.getInstance().onClose();
				TData.reSetTData(); 
				
			} else { 
				TData.mflag = false; 
				StreamMediaPlayer.getInstance().close(); 
				RadioPlayer.getInstance().stop(); 
				DBAdapter.getInstance().onClose();
				DataManager.getInstance().clearData(); 
				PlayDataManager.getInstance().resetDate(); 
				TData.reSetTData();
			} 
			// Each open screen registers its own receiver, so each of them finishes on the
			// broadcast.
			finish();
		} 
	};
	
	/**
	 * 发送通知
	 */
	public void showNotification() {
		showTieleMessage("话匣子听书", "话匣子听书正在运行中", "点击进入话匣子听书",7,R.drawable.icon,this);
	}

	public void showTieleMessage(String tickerText, String contentTitle,
			String contentText, int notiId,int resId,
			Context cont) {
		// 创建一个NotificationManager的引用
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		Notification notifation = new Notification(resId, tickerText,
				System.currentTimeMillis());

		// AUTO_CANCEL removes the entry when tapped. NO_CLEAR and ONGOING_EVENT keep it through
		// "clear all", so otherwise only stopNotification removes it.
		notifation.flags = Notification.FLAG_AUTO_CANCEL;
		notifation.flags |= Notification.FLAG_NO_CLEAR; // 表明在点击了通知栏中的"清除通知"后，此通知不清除
		notifation.flags |= Notification.FLAG_ONGOING_EVENT; // 将此通知放到通知栏的"Ongoing"即"正在运行"组中

		// 创建一个启动其他Activity的Intent
		Intent notificationIntent = new Intent(this, cont.getClass());
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, 0);

		notifation.setLatestEventInfo(this, contentTitle, contentText,
				contentIntent);
		// Posting with an id replaces any earlier notification with the same id; showNotification
		// always uses 7.
		notificationManager.notify(notiId, notifation);
	}

	/**
	 * 停止发送通知
	 */
	public void stopNotification(Context context, int NId) {

		NotificationManager mn = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// Cancelling an id that is not shown does nothing, so onResume and onDestroy call this
		// unconditionally.
		mn.cancel(NId);
	}
	
	/**
	 * Unlike the goto methods, this leaves mflag and the current screen untouched.
	 */
	public void gotoIntent(Activity context,Class classContext){
		Intent intent=new Intent(context,classContext);
		startActivity(intent);
	}

}
