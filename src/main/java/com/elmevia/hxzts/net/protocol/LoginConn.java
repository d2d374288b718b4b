/*
 * Sends a login name and password to the bookstore login endpoint and turns the XML reply into a
 * TLoginData for a LoginCallback. getLoginData builds the request map. getLogin stores the
 * callback, clears the previous result and starts the inherited asyncConnect with POST. The
 * overridden taskexecute takes the response text and a timeout flag, runs xmlParser and reports to
 * the stored callback. The callback and result are fields of one shared instance, so each new
 * request replaces both, and a reply goes to whichever callback was stored last.
 */
package com.elmevia.hxzts.net.protocol;

import android.util.Log;

import com.elmevia.hxzts.data.TLoginData;
import com.elmevia.hxzts.net.http.HttpConnectionUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 登录Conn
 */

public class LoginConn  extends HttpConnectionUtil {

	private static LoginConn loginClientConn = null;
	private LoginCallback mainCallback = null;
	private TLoginData tLoginClientData = null;

	public static LoginConn getInstanct() {
		if (loginClientConn == null) {
			loginClientConn = new LoginConn();
		}
		return loginClientConn;
	}

	/**
	 * The name goes under key LN and the password under PW. The request goes through the shared
	 * instance, so the callback is stored there even when this method is called on another object.
	 */
	public void getLoginData(String LoginName, String Password,
			LoginCallback mainCallback, boolean isGet) {
		Map<String, String> requestMap = new HashMap<String, String>();
		requestMap.put("LN", LoginName);
		requestMap.put("PW", Password);

		getInstanct().getLogin(
				"http://api.bookstore.example/LoginClient.aspx",
				requestMap, mainCallback, isGet);
	}

	public void getLogin(String msgCmd, Map<String, String> requestMap,
			LoginCallback mainCallback, boolean isGet) {
		this.mainCallback = mainCallback;
		// Cleared so that a reply lacking a root element reports null rather than the previous
		// login's data.
		tLoginClientData = null;
		this.asyncConnect(msgCmd, requestMap, HttpMethod.POST, isGet);
	}

	@Override
	public void taskexecute(String data, boolean isTimeOutF) {

		// Null, empty or timed-out responses are not parsed. The callback then gets null, with the
		// timeout flag passed through unchanged.
		if (data != null && !"".equals(data) && !isTimeOutF) {

			try {
				xmlParser(data);			
			} catch (Exception e) {
				e.printStackTrace();
				// Any parse failure, whether a malformed stream or a write into a missing object,
				// reports null rather than partly filled data.
				tLoginClientData = null;
			}
			
			mainCallback.loginResponse(tLoginClientData, isTimeOutF);
		} else {
			mainCallback.loginResponse(null, isTimeOutF);
		}
	}

	/**
	 * Walks the pull-parser events once and acts only on start tags. nextText reads a text-only
	 * element and leaves the parser on its end tag, which the next call to next steps past.
	 */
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

				// root creates the result object. Every later branch writes into it, so those tags
				// must follow root.
				if (xmlPullParser.getName().equals("root")) {
					if (tLoginClientData == null) {
						tLoginClientData = new TLoginData();
					}

				}

				else if (xmlPullParser.getName().equals("CW")) {
					// An error reply keeps the message and drops userInfo, so a caller can tell
					// failure from success by which field is set.
					tLoginClientData.loginError = xmlPullParser.nextText();
					tLoginClientData.userInfo = null;
					
					Log.e("myError", "tLoginClientData.loginError = "
							+ tLoginClientData.loginError);
				}

				else if (xmlPullParser.getName().equals("UI")) {
					// A user-info block marks success by clearing any error text.
					tLoginClientData.loginError = null;
				}
				
				else if (xmlPullParser.getName().equals("LN")) {
					// These fields are written into the existing userInfo object. If it is null,
					// the NullPointerException is caught in taskexecute and the result becomes
					// null.
					tLoginClientData.userInfo.loginName = xmlPullParser.nextText();
					Log.e("myError", "tLoginClientData.userInfo.loginName = "
							+ tLoginClientData.userInfo.loginName);
				}
				
				else if (xmlPullParser.getName().equals("NN")) {
					tLoginClientData.userInfo.nickName = xmlPullParser.nextText();
					Log.e("myError", "tLoginClientData.userInfo.niceName = "
							+ tLoginClientData.userInfo.nickName);
				}
						
				else if (xmlPullParser.getName().equals("RTSJ")) {
					tLoginClientData.userInfo.registTime = xmlPullParser.nextText();
					Log.e("myError", "tLoginClientData.userInfo.registTime = "
							+ tLoginClientData.userInfo.registTime);
				}
				
				else if (xmlPullParser.getName().equals("LSJ")) {
					tLoginClientData.userInfo.lastLoginTime = xmlPullParser.nextText();
					Log.e("myError", "tLoginClientData.userInfo.loginName = "
							+ tLoginClientData.userInfo.loginName);
				}
				
				else if (xmlPullParser.getName().equals("XM")) {
					tLoginClientData.userInfo.xm = xmlPullParser.nextText();
					Log.e("myError", "tLoginClientData.userInfo.xm = "
							+ tLoginClientData.userInfo.xm);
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
