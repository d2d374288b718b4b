/*
 * Fetches the user's share and follow reward values from the server, splits them into shareResult
 * and attentionResult, then calls updateXMState. It also opens the Weibo share page and the
 * payment page. gotoXMData shows the wait indicator, and the response clears it on every path.
 * Opening the payment page needs a login name; without one the Login page opens instead.
 */
package com.elmevia.hxzts.controller;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.elmevia.hxzts.data.TData;
import com.elmevia.hxzts.data.TShareIntegralData;
import com.elmevia.hxzts.net.protocol.ShareIntegralCallback;
import com.elmevia.hxzts.net.protocol.ShareIntergralConn;
import com.elmevia.hxzts.view.Login;
import com.elmevia.hxzts.view.Payment;
import com.elmevia.hxzts.view.SinaWeiBo;

public abstract class GetXiaMIFunc extends MainFunc implements ShareIntegralCallback {

	private TShareIntegralData data = null;
	public String shareResult = "";// 分享得科迈数
	public String attentionResult = "";// 关注科迈得数
	private int keyIndex = 0;

	/**
	 * 请求数据
	 */
	public void gotoXMData() {
		this.onWaitting();
		ShareIntergralConn.getInstance().getShareIntergralData(TData.getInstance().LoginName, "",
				this, this.isWifi(this));
	}

	/**
	 * 跳转到微博分享页
	 */
	public void gotoShareWeiBo() {
		Intent intent = new Intent(this, SinaWeiBo.class);
		startActivity(intent);
	}

	/**
	 * 跳转到购买科迈页
	 */
	public void gotoPayment(String RMB) {
		// With no login name, a toast asks the user to log in and Login opens. Otherwise RMB is
		// stored in the shared paymentInfo before Payment opens.
		if (TextUtils.isEmpty(TData.getInstance().LoginName)) {
			Toast.makeText(this, "请先登录", 2000).show();
			Intent intent = new Intent(this, Login.class);
			startActivity(intent);
		} else {
			TData.getInstance().paymentInfo.RMB = RMB;
			Intent intent = new Intent(this, Payment.class);
			startActivity(intent);
		}

	}

	/**
	 * 获得科迈数
	 * 
	 * @return
	 */
	protected String getPaymentXM() {
		// A null or empty XM yields "0", so callers always receive a string they can display.
		if (TextUtils.isEmpty(TData.getInstance().paymentInfo.XM)) {
			return "0";
		} else
			return TData.getInstance().paymentInfo.XM;
	}

	@Override
	public void shareIntegralResponse(TShareIntegralData data, boolean isTimeOut) {
		if (data == null || isTimeOut) {
			this.unWaitting();
			return;
		}

		this.unWaitting();

		this.data = data;
		// result must contain "|": the share flag is before it, the follow flag after it.
		keyIndex = data.result.indexOf("|");
		// The result is split at the first "|", so "5|10" gives shareResult "5" and
		// attentionResult "10".
		shareResult = data.result.substring(0, keyIndex);
		attentionResult = data.result.substring(keyIndex + 1);
		System.out.println("shareResult:" + shareResult + "|" + attentionResult);
		updateXMState();
	}

	public abstract void updateXMState();
}
