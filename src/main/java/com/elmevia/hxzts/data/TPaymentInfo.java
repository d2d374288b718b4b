/*
 * Holds four payment strings: RMB, payment, login name and XM. setAssignment copies loginName and
 * XM from the shared TData singleton, and clearData sets all four instance strings back to empty,
 * so one object can be reused between payments.
 */
package com.elmevia.hxzts.data;

import android.text.TextUtils;
import android.util.Log;

public class TPaymentInfo {
	static String TAG = TPaymentInfo.class.getSimpleName();
    public String RMB = "";
    public String payment = "";
    public String loginName = "";
    public String XM = "";
    
    public TPaymentInfo(){
    	
    }
    
    public void clearData(){
    	RMB = "";
        payment = "";
        loginName = "";
        XM = "";
    }
    
    public void setAssignment(){
    	loginName = getLoginName();
        XM = getXM();
    }
    
    /**
     * Falls back to an empty string when the singleton's LoginName is null or empty, so the caller
     * gets "" rather than null.
     */
    private String getLoginName(){
    	Log.e(TAG, "getLoginName 被执行了");
    	String ln = "";
    	if(!TextUtils.isEmpty(TData.getInstance().LoginName)){
    		ln = TData.getInstance().LoginName;
    	}
    	return ln;
    }
    
    private String getXM(){
    	Log.e(TAG, "getXM 被执行了");
    	String name = "";
    	// Both null checks guard the chained read of XM; if either object is missing, the name
    	// stays empty.
    	if(TData.getInstance().tVersionCheckData != null && TData.getInstance().tVersionCheckData.userInfo != null){
    		name = TData.getInstance().tVersionCheckData.userInfo.XM;
    	}
    	return name;
    }
}
