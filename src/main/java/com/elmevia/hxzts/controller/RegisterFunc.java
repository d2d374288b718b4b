/*
 * Registration screen logic: gotoRegister validates the fields, keeps the password and sends the
 * request. userRegisterResponse then saves the returned user to the "user" preferences and TData
 * and calls the subclass's updateRegister.
 */
package com.elmevia.hxzts.controller;

import android.content.Context;
import android.content.SharedPreferences;

import com.elmevia.hxzts.data.TData;
import com.elmevia.hxzts.data.TRegisterData;
import com.elmevia.hxzts.net.protocol.RegisterCallback;
import com.elmevia.hxzts.net.protocol.RegisterConn;

public abstract class RegisterFunc  extends MainFunc implements RegisterCallback{
	private SharedPreferences preferences = null;
	/**
	 * Holds the password between the request and the response so it can be saved with the user
	 * info.
	 */
	private String pw = "";
	
	public void gotoRegister(String sName, String sPwd, String sHint, String sAnswer, String sNickName){
		// All arguments except sHint must be non-null. Checks run in order: empty name, then an
		// empty password, answer or nickname, then a password shorter than 6 characters, so a
		// 5-character password is refused.
		if(sName.equals("")){
			gotoToast(this,"您尚未输入用户名");
			return;
		}else if(sPwd.equals("") || sAnswer.equals("") || sNickName.equals("")){
			gotoToast(this, "请正确输入注册信息。");
			return;
		}
		else if(!sPwd.equals("") && (sPwd.length() < 6))
		{
			gotoToast(this, "您输入的密码不符合格式要求，请输入至少６位的字母、数字或字符。");
			return;
		}
		
		pw= sPwd;
		RegisterConn.getInstanct().getRegisterData(sName, sPwd, sHint, sAnswer, sNickName, this ,isWifi(this));
	}
	
	
	@Override
	public void userRegisterResponse(TRegisterData data, boolean isTimeOut) {
		// Timeouts and null data are ignored with no message, and a non-empty loginError is shown
		// instead of saving anything.
		if((!isTimeOut) && (data != null) ){
			if(data.loginError != null && !data.loginError.equals("")){
				gotoToast(this, data.loginError);
			}
			else{
				//保存用户信息到本地
				preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("uid", data.userInfo.uid);
				editor.putString("loginName", data.userInfo.loginName);
				editor.putString("nickName", data.userInfo.nickName);
				editor.putString("registTime", data.userInfo.registTime);
				editor.putString("lastLoginTime", data.userInfo.lastLoginTime);
				editor.putString("password", pw);
				// commit writes synchronously, before TData is updated and the payment info is
				// cleared.
				editor.commit();
				
				TData.getInstance().LoginName = data.userInfo.loginName;
				TData.getInstance().NickName = data.userInfo.nickName;
				//清除支付信息
				TData.getInstance().paymentInfo.clearData();
				updateRegister();
			}
		}
	}
	
	public abstract void updateRegister();
}
