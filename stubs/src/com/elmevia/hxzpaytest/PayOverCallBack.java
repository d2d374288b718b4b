/*
 * STAND-IN for com.elmevia.hxzpaytest.PayOverCallBack from the outside payment library, which is not
 * rebuilt. The activity that starts an AliPay implements it and gets the result here.
 */
package com.elmevia.hxzpaytest;

public interface PayOverCallBack {
	/**
	 * payType 1 answers a purchase with a Boolean (paid or not); payType 2 answers a recharge with a
	 * Hashtable that holds "out_trade_no" when paid and is empty when not.
	 */
	public void payOverResponce(int payType, Object sdkOverData);
}
