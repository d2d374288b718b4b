/*
 * Reports playback of an audio item by HTTP GET, sending a product ID, an audio ID and a Second
 * value, and parses the R text of the XML reply into a TPlayReportData. getReportData builds the
 * query. getPlayReport stores the callback, clears the previous result and starts asyncConnect on
 * the shared instance. taskexecute then parses the reply and calls the callback. A newer request
 * replaces the stored callback before an older reply arrives.
 */
package com.elmevia.hxzts.net.protocol;

import android.util.Log;

import com.elmevia.hxzts.data.TPlayReportData;
import com.elmevia.hxzts.net.http.HttpConnectionUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 播放上报
 * 
 */
public class PlayReportConn extends HttpConnectionUtil {

	private static PlayReportConn playReportConn = null;
	private PlayReportCallback mainCallback = null;
	private TPlayReportData tPlayReportData = null;

	public static PlayReportConn getInstance() {
		if (playReportConn == null) {
			playReportConn = new PlayReportConn();
		}
		return playReportConn;
	}

	
	public void getReportData(String PID, String PAID, String Second,
			PlayReportCallback mainCallback,boolean isWifi) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("PID", PID);
		map.put("PAID", PAID);
		map.put("Second", Second);

		getPlayReport("http://api.audiobooks.example/PlayReport.aspx", map, mainCallback,isWifi);
	}

	
	/**
	 * Public, so a caller may pass its own endpoint and parameters. The result is reset, so a
	 * reply without a root tag yields null.
	 */
	public void getPlayReport(String cmd, Map<String, String> params,PlayReportCallback mainCallback,boolean isWifi) {
		this.mainCallback = mainCallback;
		tPlayReportData = null;
		asyncConnect(cmd, params, HttpMethod.GET,isWifi);
	}

	/**
	 * A null, empty or timed-out reply reports null without parsing. Parse exceptions are printed,
	 * and the possibly partial or null result is still delivered.
	 */
	public void taskexecute(String response, boolean isTimeOut) {
		if (response == null || "".equals(response) || isTimeOut == true) {
			mainCallback.playReportResponse(null, isTimeOut);
		} else {
			try {
				xmlParser(response);
			} catch (Exception e) {
				e.printStackTrace();
			}
			mainCallback.playReportResponse(tPlayReportData, isTimeOut);
		}
	}

	private void xmlParser(String response) throws XmlPullParserException,
	IOException {
		ByteArrayInputStream is = new ByteArrayInputStream(response.getBytes());
		XmlPullParserFactory factory = null;
		XmlPullParser parser = null;
		factory = XmlPullParserFactory.newInstance();
		parser = factory.newPullParser();
		parser.setInput(is, "utf-8");

		int type = 0;
		type = parser.getEventType();
		while (type != XmlPullParser.END_DOCUMENT) {
			switch (type) {
			case XmlPullParser.START_TAG:
				if (parser.getName().equals("root")) {
					// Created once per parse, since getPlayReport nulled it. A repeated root tag
					// keeps the same holder.
					if (tPlayReportData == null) {
						tPlayReportData = new TPlayReportData();
					}
				} else if (parser.getName().equals("R")) {
					tPlayReportData.result = parser.nextText();
					Log.e("myError", "tReportData"+tPlayReportData.result);
				}
				break;
			case XmlPullParser.TEXT:
				break;
			case XmlPullParser.END_TAG:
				break;
			case XmlPullParser.END_DOCUMENT:
				break;
			}
			type = parser.next();
		}
		if (is != null) {
			is.close();
		}
	}
}
