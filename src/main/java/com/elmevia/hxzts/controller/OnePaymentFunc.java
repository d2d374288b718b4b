/*
 * Backs a recharge screen by reading the current payment info from TData, with defaults for empty
 * fields, and by starting an AliPay payment for that account and amount. Once the SDK reports a
 * payment, the order number is looked up through SelectAlipayConn, and its response decides what
 * happens. A result of 2 updates the stored XM count and asks the subclass to refresh it through
 * upDateXMNum; every result shows the server's explain text.
 */
package com.elmevia.hxzts.controller;

import android.text.TextUtils;
import android.util.Log;

import com.elmevia.hxzpaytest.AliPay;
import com.elmevia.hxzpaytest.PayOverCallBack;
import com.elmevia.hxzts.data.TData;
import com.elmevia.hxzts.data.TSelectAlipayData;
import com.elmevia.hxzts.net.protocol.SelectAlipayCallback;
import com.elmevia.hxzts.net.protocol.SelectAlipayConn;

import java.util.Hashtable;

public abstract class OnePaymentFunc extends MainFunc implements PayOverCallBack,SelectAlipayCallback {

    static String TAG = OnePaymentFunc.class.getSimpleName();


    protected String getPaymentTitle() {
        // Falls back to a fixed label when no payment name is set.
        return TextUtils.isEmpty(TData.getInstance().paymentInfo.payment)?"支付方式":TData.getInstance().paymentInfo.payment;
    }

    protected String getPaymentAccount() {
        return TextUtils.isEmpty(TData.getInstance().paymentInfo.loginName)?"":TData.getInstance().paymentInfo.loginName;
    }

    /**
     * 获取当前信盟
     */
    protected String getPaymentXM() {
        return TextUtils.isEmpty(TData.getInstance().paymentInfo.XM)?"0":TData.getInstance().paymentInfo.XM;
    }

    /**
     * 获取充值数目
     */
    protected String getPaymentRecharge() {
        // An empty amount reads as "0.00", and that string is passed to the payment call.
        return TextUtils.isEmpty(TData.getInstance().paymentInfo.RMB)?"0.00":TData.getInstance().paymentInfo.RMB;
    }

    /**
     * 充值
     */
    protected void Pay() {
        Log.e(TAG,"充值开始");
        // The two empty strings and the TData header are passed to AliPay as they stand; results
        // arrive in payOverResponce.
        new AliPay(OnePaymentFunc.this,getPaymentAccount(),getPaymentRecharge(),"","",TData.getInstance().getHeader());
    }

    /**
     * 更新信盟
     */
    public abstract void upDateXMNum();

    @Override
    public void payOverResponce(int payType, Object sdkOverData) {
        // Only payType 2 carrying a non-empty Hashtable starts the order lookup; other outcomes
        // are ignored silently.
        if (payType == 2) {
            if (sdkOverData != null) {
                Hashtable<String, Object> hashtable = (Hashtable<String, Object>) sdkOverData;
                if (!hashtable.isEmpty()) {
                    Log.e(TAG,"充值成功");
                    String out_trade_no = (String) hashtable.get("out_trade_no");
                    // Queries the order's status by login name and out_trade_no; the answer comes
                    // back through selectAlipayResponse.
                    SelectAlipayConn.getInstance().getSelectAlipayData(TData.getInstance().LoginName,out_trade_no,OnePaymentFunc.this,TData.getInstance().isWifi(this));
                }
            }
        }
    }

    @Override
    public void selectAlipayResponse(TSelectAlipayData data,boolean isTm) {
        if (data != null) {
            Log.e(TAG,data.loginName);
            Log.e(TAG,data.oid);
            Log.e(TAG,data.result);
            Log.e(TAG,data.explain);
            Log.e(TAG,data.xm);

            // result must be an integer string, otherwise parseInt throws. Only 2 changes the
            // stored XM count before the toast.
            switch (Integer.parseInt(data.result)) {
                case -1:
                    gotoToast(OnePaymentFunc.this, data.explain);
                    break;
                case 0:
                    gotoToast(OnePaymentFunc.this, data.explain);
                    break;
                case 1:
                    gotoToast(OnePaymentFunc.this, data.explain);
                    break;
                case 2:
                    TData.getInstance().changeXMNum(data.xm);
                    upDateXMNum();
                    gotoToast(OnePaymentFunc.this, data.explain);
                    break;
                default:
                    gotoToast(OnePaymentFunc.this, data.explain);
                    break;
            }
        }
    }

}
