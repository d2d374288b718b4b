/*
 * Asks the purchase endpoint for a user's record summary and parses the XML reply into a
 * TMyBuyRecordData for a MyBuyRecordCallback. getMyBuyData sends the login name under LN and its
 * PC argument under TJ. getMyBuy stores the callback, clears the last result and starts
 * asyncConnect with GET. The overridden taskexecute parses the response text and reports to the
 * stored callback. Both fields belong to one shared instance and are replaced by each request.
 */
package com.elmevia.hxzts.net.protocol;

import android.util.Log;

import com.elmevia.hxzts.data.TMyBuyRecordData;
import com.elmevia.hxzts.net.http.HttpConnectionUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 购买记录Conn
 */

public class MyBuyRecordConn  extends HttpConnectionUtil {

	private static MyBuyRecordConn myBuyRecordConn = null;
	private MyBuyRecordCallback mainCallback = null;
	private TMyBuyRecordData tMyBuyRecordData = null;

	public static MyBuyRecordConn getInstanct() {
		if (myBuyRecordConn == null) {
			myBuyRecordConn = new MyBuyRecordConn();
		}
		return myBuyRecordConn;
	}

	public void getMyBuyData(String loginName, String PC,
			MyBuyRecordCallback mainCallback, boolean isGet) {
		Map<String, String> requestMap = new HashMap<String, String>();
		requestMap.put("LN", loginName);
		requestMap.put("TJ", PC);

		getMyBuy(
				"http://api.bookstore.example/MyBuy.aspx",
				requestMap, mainCallback, isGet);
	}

	public void getMyBuy(String msgCmd, Map<String, String> requestMap,
			MyBuyRecordCallback mainCallback, boolean isGet) {
		this.mainCallback = mainCallback;
		// Cleared so that a reply without a root element reports null rather than an earlier
		// summary.
		tMyBuyRecordData = null;
		this.asyncConnect(msgCmd, requestMap, HttpMethod.GET, isGet);
	}

	@Override
	public void taskexecute(String data, boolean isTimeOutF) {

		// Null, empty or timed-out responses are not parsed and report null, with the timeout flag
		// passed through.
		if (data != null && !"".equals(data) && !isTimeOutF) {

			try {
				xmlParser(data);		
			} catch (Exception e) {
				// The exception is only logged, and the result keeps what was parsed before the
				// failure. The callback may get a partly filled object, or null when no root tag
				// was read.
				e.printStackTrace();
			}
			
			mainCallback.myBuyRecordResponse(tMyBuyRecordData, isTimeOutF);
		} else {
			mainCallback.myBuyRecordResponse(null, isTimeOutF);
		}
	}

	private void xmlParser(String data) throws XmlPullParserException, IOException {
		ByteArrayInputStream datain = new ByteArrayInputStream(
				data.getBytes());
		XmlPullParserFactory pullFactory = XmlPullParserFactory.newInstance();
		XmlPullParser xmlPullParser = pullFactory.newPullParser();
		xmlPullParser.setInput(datain, "utf-8");
		int eventType = xmlPullParser.getEventType();

		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:

				break;
			case XmlPullParser.START_TAG:

				// root creates the result, and JL and BAC write into it. A JL or BAC tag before
				// root therefore throws on the null object, and the callback receives null.
				if (xmlPullParser.getName().equals("root")) {
					if (tMyBuyRecordData == null) {
						tMyBuyRecordData = new TMyBuyRecordData();
					}

				}

				else if (xmlPullParser.getName().equals("JL")) {
					// nextText returns the element's text and leaves the parser on its end tag,
					// which the following next call passes.
					tMyBuyRecordData.record = xmlPullParser.nextText();
					Log.e("myError", "tMyBuyRecordData.record"
							+ tMyBuyRecordData.record);
				}
				
				else if (xmlPullParser.getName().equals("BAC")) {
					tMyBuyRecordData.allRecord = xmlPullParser.nextText();
					Log.e("myError", "tMyBuyRecordData.allRecord"
							+ tMyBuyRecordData.allRecord);
				}				
				
				break;
			case XmlPullParser.END_TAG:

				break;
			}
			eventType = xmlPullParser.next();
		}

		if (datain != null) {
			datain.close();
		}
	}		
	
}
