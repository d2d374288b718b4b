/*
 * Checks the password recovery form locally, sends the username, question and answer to the
 * server, and calls updateFindPwd only when the answer is accepted.
 */
package com.elmevia.hxzts.controller;

import com.elmevia.hxzts.data.TFindPwdData;
import com.elmevia.hxzts.net.protocol.FindPwdCallback;
import com.elmevia.hxzts.net.protocol.FindPwdConn;

public abstract class FindPwdFunc extends MainFunc implements FindPwdCallback {

	/**
	 * 找回密码
	 * 
	 * @param username
	 *            用户名
	 * @param question
	 *            问题
	 * @param answer
	 *            答案
	 */
	public void gotoFindPwd(String username, String question, String answer) {

		// Any empty field stops the request and shows a toast; a null field throws.
		if (username.equals("") || question.equals("") || answer.equals("")) {
			gotoToast(this, "请正确填写信息。");
		} else {
			FindPwdConn.getInstanct().getFindPwdData(username, question, answer, this, this
					.isWifi(this));
		}
	}

	/**
	 * 获取请求数据
	 * 
	 * @param data
	 */
	public void FindPwdResponse(TFindPwdData data, boolean isTimeOut) {
		if (isTimeOut || data == null)
			return;
		// Success needs both the result flag and the exact word 回答正确. Any other reply gives the
		// same generic error toast.
		if (data.result == true && data.word.equals("回答正确")) {
			updateFindPwd();
		} else {
			gotoToast(this, "信息有误。请核对后重新输入。");
		}
	}

	public abstract void updateFindPwd();
}
