/*
 * Base activity for the login screen. It checks the typed name and password and sends them through
 * LoginConn. The reply arrives in loginResponse, which saves the user to the "user" preferences,
 * fills the TData singleton and then calls the subclass's updateLogin. Weibo authorization takes a
 * separate path: it only records uid and nickName before calling updateSinaLogin. A successful
 * registration comes back through onActivityResult and is passed on to whichever page opened this
 * one.
 */
package com.elmevia.hxzts.controller;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.elmevia.hxzts.data.TData;
import com.elmevia.hxzts.data.TLoginData;
import com.elmevia.hxzts.net.protocol.LoginCallback;
import com.elmevia.hxzts.net.protocol.LoginConn;
import com.elmevia.hxzts.view.FindPwd;
import com.elmevia.hxzts.view.Register;
import com.weibo.android.Weibo;

/**
 * 登录页面控制类
 */
public abstract class LoginFunc extends MainFunc implements LoginCallback {
	public SharedPreferences preferences = null;
	// 登录返回的数据
	public TLoginData loginData = null;
	// 新浪微博登录后的用户ID和昵称
	public String uid = "";
	public String nickName = "";
	private String pw = "";

	/**
	 * 登录
	 */
	public void gotoLogin(String sName, String sPwd) {
		// An empty name is checked before an empty password, so only one toast shows. Neither
		// argument may be null, since equals is called on them.
		if (sName.equals("")) {
			gotoToast(this, "您尚未输入用户名");
			return;
		} else if (sPwd.equals("")) {
			gotoToast(this, "您尚未输入密码");
			return;
		}
		// Kept for loginResponse, which writes this value to preferences and to userInfo.pw, so it
		// must be set before the request goes out.
		pw = sPwd;
		LoginConn.getInstanct().getLoginData(sName, sPwd, this, isWifi(this));
	}

	/**
	 * 新浪微博登录：登录成功后填好uid和nickName再调用updateSinaLogin
	 */
	public void gotoLoginSina() {
		Weibo.authorize(this, new Weibo.AuthListener() {
			public void onComplete(String sUid, String sNickName) {
				uid = sUid;
				nickName = sNickName;
				updateSinaLogin();
			}
		});
	}

	/**
	 * 跳转到找回密码
	 */
	public void gotoFindPassWord() {
		TData.mflag = false;
		Intent intent = new Intent(this, FindPwd.class);
		startActivity(intent);
	}

	/**
	 * 跳转到注册，注册成功的结果转交给打开登录页的页面
	 */
	public void gotoRegister() {
		TData.mflag = false;
		Intent intent = new Intent(this, Register.class);
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any RESULT_OK from a child, such as a finished registration, closes the login page and
		// hands on the same data; other results leave it open.
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override
	public void loginResponse(TLoginData data, boolean bReadFailed) {
		// A failed read or a null reply is ignored. A non-empty loginError only shows a toast, and
		// only a null or empty one counts as success.
		if ((!bReadFailed) && (data != null)) {
			if (data.loginError != null && !data.loginError.equals("")) {
				gotoToast(this, data.loginError);
			} else {
				loginData = data;
				// 保存用户信息到本地
				preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("uid", data.userInfo.uid);
				editor.putString("loginName", data.userInfo.loginName);
				editor.putString("nickName", data.userInfo.nickName);
				editor.putString("registTime", data.userInfo.registTime);
				editor.putString("lastLoginTime", data.userInfo.lastLoginTime);
				editor.putString("password", pw);
				editor.putString("xm", data.userInfo.xm);
				editor.commit();

				// The password is stored on the shared userInfo so that later requests, such as
				// the version check in PersonalCenterFunc, can read it from TData.
				data.userInfo.pw = pw;
				TData.getInstance().userInfo = data.userInfo;
				TData.getInstance().LoginName = data.userInfo.loginName;
				TData.getInstance().NickName = data.userInfo.nickName;
				// 清除支付信息，再记下虾米数
				TData.getInstance().paymentInfo.clearData();
				TData.getInstance().changeXMNum(data.userInfo.xm);
				updateLogin();
			}
		}
	}

	public abstract void updateLogin();

	public abstract void updateSinaLogin();
}
