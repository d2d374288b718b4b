/*
 * Drives the splash screen: check() waits one second on a Timer and then, through myHandler, runs
 * versionCheck. Without a network it shows the dialog; otherwise it sends the device identifiers
 * and the login name and password currently in TData.userInfo, which getLoginInfo loads from the
 * "user" preferences. versionCheckResponse stores the result in TData, takes the UID from the
 * local database or, on first launch, from the server and saves it, and then either shows the
 * update dialog or goes to the home page, depending on updateState.
 */
package com.elmevia.hxzts.controller;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.elmevia.hxzts.R;
import com.elmevia.hxzts.data.TData;
import com.elmevia.hxzts.data.TLoginData;
import com.elmevia.hxzts.data.TVersionCheckData;
import com.elmevia.hxzts.database.DBAdapter;
import com.elmevia.hxzts.net.protocol.VersionCheckCallback;
import com.elmevia.hxzts.net.protocol.VersionCheckConn;
import com.elmevia.hxzts.view.DownLoadView;
import com.elmevia.hxzts.window.UpdateDialog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 欢迎页面 获取服务器返回数据
 * 
 */
public class LoadingFunc extends MainFunc implements VersionCheckCallback {
	
	static String TAG = LoadingFunc.class.getSimpleName();
	
	/**
	 * Gates netDialog: while it is false, no network dialog is shown.
	 */
	protected boolean isLoadingShow;
	

	/**
	 * 欢迎页延时返回
	 */
	public void check() {
		// One-shot timer: the task cancels its own Timer after firing, and it sends a message
		// because the task runs on the Timer's thread, not the handler's.
		final Timer timer = new Timer();
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				myHandler.sendMessage(message);
				timer.cancel();
			}
		};
		timer.schedule(timerTask, 1000);
	}

	/**
	 * 获取手机唯一标识
	 */
	public void getUID() {
		// Opens the database first; a non-empty stored user becomes the UID, and otherwise the UID
		// is "0".
		DBAdapter.getInstance().onCreate(this);
		if (!DBAdapter.getInstance().selectUser().equals("")
				|| DBAdapter.getInstance().selectUser() == null) {
			TData.getInstance().UID = DBAdapter.getInstance().selectUser();
		}else{
			TData.getInstance().UID ="0";
		}
	}

	/**
	 * 没网提示语
	 */
	private void netDialog() {
		if (isLoadingShow) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage(getResources().getString(R.string.no_network))
					.setNegativeButton("退出", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Exit ends the app by killing its own process.
									int pid = android.os.Process.myPid();
									android.os.Process.killProcess(pid);
								}
							})
					.setPositiveButton(
							getResources().getString(R.string.set_network),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent = new Intent(
											android.provider.Settings.ACTION_WIRELESS_SETTINGS);
									startActivity(intent);
								}
							})
					.setNeutralButton(
							getResources().getString(R.string.select_offline),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// The offline choice opens DownLoadView and finishes this
									// screen, skipping the version check.
									TData.mflag = false;
									TData.isgohead = true;
									Intent intent = new Intent();
									intent.setClass(LoadingFunc.this, DownLoadView.class);
									LoadingFunc.this.startActivity(intent);
									finish();
								}
							}).setCancelable(false).create().show();
		}
	}

	private Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1: /* 欢迎页延时后检查版本 */
				versionCheck();
				break;
			}
		}

	};

	private void versionCheck() {
		// With no network, no request is sent; only the dialog can move the user on.
		if (!isNet(this)) {
			netDialog();
		} else {
			VersionCheckConn.getInstanct().getVersionCheck(
					getMobileModel(this), getMobileIMEI(this),
					getMobileIMSI(this),
					TData.getInstance().userInfo.loginName,
					TData.getInstance().userInfo.pw, this, isWifi(this));
		}
	}

	@Override
	public void versionCheckResponse(TVersionCheckData data, boolean isTimeOut) {
		if (!isTimeOut && data != null) {
			if(null != TData.getInstance().tVersionCheckData){
				TData.getInstance().tVersionCheckData = null;
			}
			
			TData.getInstance().tVersionCheckData = data;

			// An empty stored user means first launch, so the server's userID is saved; otherwise
			// the stored UID wins and the server's is ignored.
			if (DBAdapter.getInstance().selectUser().equals("")) { // 第一次进入需要初始化数据库并且保存
				TData.getInstance().UID = data.userInfo.userID;
				DBAdapter.getInstance().insertUser(TData.getInstance().UID);
			} else {
				TData.getInstance().bNewUser = false;
				TData.getInstance().UID = DBAdapter.getInstance().selectUser();
			}
			
			Log.e(TAG, "TData.getInstance().UID = " + TData.getInstance().UID);
			
			// An empty updateState ends the flow here, with no dialog and no navigation.
			if (TextUtils.isEmpty(data.versionInfo.updateState))
				return;
			// States "1" and "2" both open UpdateDialog and pass it the state, "3" goes to the
			// home page, and any other value does nothing.
			if (TextUtils.equals(data.versionInfo.updateState, "1")) {
				new UpdateDialog(LoadingFunc.this, R.style.MyDialog,
						data.versionInfo.updateState,
						data.versionInfo.updateWord,
						data.versionInfo.downloadUrl).show();
			} else if (TextUtils.equals(data.versionInfo.updateState, "2")) {
				new UpdateDialog(LoadingFunc.this, R.style.MyDialog,
						data.versionInfo.updateState,
						data.versionInfo.updateWord,
						data.versionInfo.downloadUrl).show();
			} else if (TextUtils.equals(data.versionInfo.updateState, "3")) {
				gotoHomePage();
			}
		} else {
			// On a timeout or null data, a toast is shown, and the dialog too if isLoadingShow is
			// true.
			gotoToast(this, "网络不给力，请换个网络试试!");
			netDialog();
		}

	}
	
	
	/**
	 * 获取本地保存的用户信息
	 * @param act
	 * @return
	 */
	protected TLoginData.UserInfo getLoginInfo(Context act) {
		// Missing keys default to "", so a fresh install fills userInfo with empty strings.
		SharedPreferences prefs = act.getSharedPreferences("user",
				Context.MODE_PRIVATE);
		TData.getInstance().userInfo.uid = prefs.getString("uid", "");
		TData.getInstance().userInfo.loginName = prefs
				.getString("loginName", "");
		TData.getInstance().userInfo.nickName = prefs.getString("nickName", "");
		TData.getInstance().userInfo.registTime = prefs.getString("registTime",
				"");
		TData.getInstance().userInfo.lastLoginTime = prefs.getString(
				"lastLoginTime", "");
		TData.getInstance().userInfo.pw = prefs.getString("password", "");
		TData.getInstance().userInfo.xm = prefs.getString("xm", "");

		// 截取星命
		TData.getInstance().changeXMNum(prefs.getString("xm", ""));
		TData.getInstance().LoginName = prefs.getString("loginName", "");
		TData.getInstance().NickName = prefs.getString("nickName", "");
		
		
		Log.e(TAG, "TData.getInstance().userInfo.uid = " + TData.getInstance().userInfo.uid );
		Log.e(TAG, "TData.getInstance().userInfo.loginName = " + TData.getInstance().userInfo.loginName );
		Log.e(TAG, "TData.getInstance().userInfo.nickName = " + TData.getInstance().userInfo.nickName );
		Log.e(TAG, "TData.getInstance().userInfo.registTime = " + TData.getInstance().userInfo.registTime );
		Log.e(TAG, "TData.getInstance().userInfo.lastLoginTime = " + TData.getInstance().userInfo.lastLoginTime );
		Log.e(TAG, "TData.getInstance().userInfo.xm = " + TData.getInstance().userInfo.xm );
		
		return TData.getInstance().userInfo;
	}

}
