/*
 * Sends an opinion text and a contact detail to the server with no local checks, then calls
 * updateFeedBackOK or updateFeedBackError according to the reply's result flag.
 */
package com.elmevia.hxzts.controller;

import com.elmevia.hxzts.data.TFeedBackData;
import com.elmevia.hxzts.net.protocol.FeedBackCallback;
import com.elmevia.hxzts.net.protocol.FeedBackConn;

public abstract class FeedBackFunc extends MainFunc implements FeedBackCallback {

	/** true 反馈成功，false 反馈失败 **/
	public boolean bSuccess = false;

	/**
	 * 意见反馈
	 * 
	 * @param opinion
	 *            意见正文
	 * @param contact
	 *            联系方式
	 */
	public void gotoFeedBack(String opinion, String contact) {

		gotoFeedBackData(opinion, contact);

	}

	/**
	 * 连接服务器
	 * 
	 */
	public void gotoFeedBackData(String opinion, String contact) {

		FeedBackConn.getInstanct().getFeedBackData(opinion, contact, this, this.isWifi(this));

	}

	/**
	 * 获取请求数据
	 * 
	 * @param data
	 */

	@Override
	public void FeedBackResponse(TFeedBackData data, boolean isTimeOut) {
		// On a timeout or missing data neither update method runs, so the subclass gets no
		// callback at all.
		if (isTimeOut || data == null)
			return;
		if (data.result == true) {
			updateFeedBackOK();
		} else {
			updateFeedBackError();
		}
	}

	/**
	 * 更新界面
	 */
	public abstract void updateFeedBackOK();

	/**
	 * 更新界面
	 */
	public abstract void updateFeedBackError();

}
