/*
 * Static helpers for URL path encoding, today's date string, the device line number with a
 * fallback, and formatting a duration given in milliseconds.
 */
package com.elmevia.hxzts.database;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TUtility {
	
	public static String encodeUrl(String httpUrl){
		String re = "http://";
		String s = httpUrl.substring(7);
		while(s.indexOf("/")!=-1){
			int index = s.indexOf("/");
			String temp = s.substring(0, index);
			temp = encodePart(temp);
			re += temp + "/";
			s = s.substring(index+1);
		}
		return re +encodePart(s);
	}
	
	private static String encodePart(String part){
		// URLEncoder writes spaces as '+', so those become %20, and :, ?, = and & are restored so
		// ports and query strings keep their meaning.
		return URLEncoder.encode(part).replace("+", "%20").replace("%3A", ":")
				.replace("%3F", "?").replace("%3D", "=").replace("%26", "&");
	}
	
	//获取日期函数
	public static String getDate(){    
	    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");    
	    final String date = format.format(new Date());    
	    return date;    
	}
	
	/***
	 * 获取手机号
	 * */
	public static String getPhoneNumber(Activity activity){
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);   
        String tel =  tm.getLine1Number();  
        if(tel ==null){
        	tel = "13800000000";
        }
        
        return tel;
	}
	
	/***
	 * 时间格式化
	 * */
	public static String formatTime(int miliseconds){
		// Example: 3725000 ms is 3725 s, so 1 h, 2 min, 5 s, giving 1h2'5"; fields are not
		// zero-padded and leftover milliseconds are dropped.
		int allSeconds = miliseconds/1000;
    	int hours = allSeconds/3600;
    	int minutes = (allSeconds - hours*3600)/60; 
    	int seconds = allSeconds - (hours*3600+minutes*60);
    	String durationValue;
    	if(hours==0){
    		durationValue = ""+minutes+"'"+seconds+"\"";
    	}else{
    		durationValue = ""+hours+"h"+minutes+"'"+seconds+"\"";  
    	}
    	
    	return durationValue;
	}
}
