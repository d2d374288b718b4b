/*
 * STAND-IN for com.elmevia.hxzpaytest.AliPay from the outside payment library. Billing is not
 * rebuilt: every payment answers unpaid at once, through the activity's PayOverCallBack. Only a
 * test may make it answer paid, with setPaidForTest, which nothing in the app calls.
 */
package com.elmevia.hxzpaytest;

import android.app.Activity;

import java.util.Hashtable;

public class AliPay {

	/** Not null: payments answer paid, and a recharge reports this trade number. */
	private static String paidTradeNo = null;

	/** For tests only: a trade number makes later payments answer paid; null makes them unpaid again. */
	public static void setPaidForTest(String outTradeNo) {
		paidTradeNo = outTradeNo;
	}

	/**
	 * Buys a product: answers payOverResponce(1, Boolean).
	 */
	public AliPay(Activity activity, String account, String price, String productID, String productName) {
		((PayOverCallBack) activity).payOverResponce(1, paidTradeNo != null);
	}

	/**
	 * Recharges the account: answers payOverResponce(2, Hashtable), empty when unpaid.
	 */
	public AliPay(Activity activity, String account, String price, String productID, String productName,
			Object header) {
		Hashtable<String, Object> result = new Hashtable<String, Object>();
		if (paidTradeNo != null) {
			result.put("out_trade_no", paidTradeNo);
		}
		((PayOverCallBack) activity).payOverResponce(2, result);
	}
}
