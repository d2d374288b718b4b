/*
 * Sends a nickname change for the logged-in user to the server and routes the reply: success goes
 * to the subclass's updateEditNickName, and failure shows the server's text in a toast.
 */
package com.elmevia.hxzts.controller;

import android.util.Log;

import com.elmevia.hxzts.data.TData;
import com.elmevia.hxzts.data.TEditNickNameData;
import com.elmevia.hxzts.net.protocol.EditNickNameCallback;
import com.elmevia.hxzts.net.protocol.EditNickNameConn;

public abstract class EditNickNameFunc extends MainFunc implements EditNickNameCallback {

	/**
	 * 修改昵称
	 * 
	 * @param nickname
	 *            修改昵称
	 */
	public void gotoEditNickName(String nickname) {
		// nickname must not be null. An empty nickname is rejected locally with a toast, and no
		// request is sent.
		if (nickname.equals("") == true) {
			gotoToast(this, "您尚未输入昵称，请重新输入。");
		} else {
			Log.e("BD","EditNickNameFunc : gotoEditNickName : " + TData.getInstance().LoginName + "  " + nickname);
			EditNickNameConn.getInstanct().getEditNickNameData(TData.getInstance().LoginName, nickname, this, this.isWifi(this));
		}

	}

	/**
	 * 获取请求数据
	 * 
	 * @param data
	 */
	public void EditNickNameResponse(TEditNickNameData data, boolean isTimeOut) {
		// A timeout or missing data ends here silently, with no toast.
		if (isTimeOut || data == null)
			return;
		Log.e("BD","EditNickNameFunc : EditNickNameResponse : " + data.word +" " + data.result);
		if (data.result == true) {
			updateEditNickName();
		} else {
			gotoToast(this, data.word);
		}
	}

	public abstract void updateEditNickName();
}
