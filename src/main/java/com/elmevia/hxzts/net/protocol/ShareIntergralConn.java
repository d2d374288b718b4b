/*
 * Sends a login name, and optionally a Type, as a GET query and parses the XML reply into a
 * TShareIntegralData for a ShareIntegralCallback. getShareIntergralData builds the map, and
 * getShareIntergral stores the callback, clears the previous result and calls asyncConnect.
 * taskexecute then reports null for an empty or timed-out reply, or parses the reply and reports
 * the result. The singleton, callback and result are public fields shared by every caller, so each
 * new request replaces the pending callback.
 */
package com.elmevia.hxzts.net.protocol;

import android.util.Log;

import com.elmevia.hxzts.data.TShareIntegralData;
import com.elmevia.hxzts.net.http.HttpConnectionUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ShareIntergralConn extends HttpConnectionUtil {

	public static ShareIntergralConn shareIntergralConn = null;
	public TShareIntegralData tShareIntegralData = null;
	public ShareIntegralCallback maCallback = null;

	public static ShareIntergralConn getInstance() {
		if (shareIntergralConn == null) {
			shareIntergralConn = new ShareIntergralConn();
		}
		return shareIntergralConn;
	}

	public void getShareIntergralData(String loginName, String type,
			ShareIntegralCallback mainCallback, boolean isWifi) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("LN", loginName);// 登录名
		// An empty type leaves Type out of the query entirely rather than sending it blank.
		if (!type.equals("")) {
			map.put("Type", type);// 类型
		}
		String cmd = "http://if.audiobook.example/Alipay/ShareIntegral.aspx";
		getShareIntergral(cmd, map, mainCallback, isWifi);
	}

	public void getShareIntergral(String cmd, Map<String, String> params,
			ShareIntegralCallback maCallback, boolean isWifi) {
		this.maCallback = maCallback;
		this.tShareIntegralData = null;
		asyncConnect(cmd, params, HttpMethod.GET, isWifi);
	}

	@Override
	public void taskexecute(String response, boolean isTimeOut) {
		// A timeout is reported as null data even when part of a body arrived.
		if ((response == null) || response.equals("") || isTimeOut == true) {
			maCallback.shareIntegralResponse(null, isTimeOut);
		} else {
			// A parse error is printed, and the callback receives the object as far as it was
			// filled, or null if root was never reached.
			try {
				xmlParser(response);
			} catch (Exception e) {
				e.printStackTrace();
			}
			maCallback.shareIntegralResponse(tShareIntegralData, isTimeOut);
		}

	}

	private void xmlParser(String response) throws XmlPullParserException,
			IOException {
		ByteArrayInputStream is = new ByteArrayInputStream(response.getBytes());

		XmlPullParser parser = XmlPullParserFactory.newInstance()
				.newPullParser();
		parser.setInput(is, "UTF-8"); // 为Pull解释器设置要解析的XML数据
		int eventType = parser.getEventType();// 声明变量并取第一个事件值

		while (eventType != XmlPullParser.END_DOCUMENT) {

			switch (eventType) {
			case XmlPullParser.START_TAG:
				// Only the root tag creates the result object. LN, JG and SM values are stored
				// into it as their tags are met, and any other tag is skipped.
				if (parser.getName().equals("root")) {

					if (tShareIntegralData == null) {
						tShareIntegralData = new TShareIntegralData();
					}

				} else if (parser.getName().equals("LN")) {

					tShareIntegralData.loginName = parser.nextText();

					Log.e("myError", "tShareIntegralData"
							+ tShareIntegralData.loginName);

				} else if (parser.getName().equals("JG")) {

					tShareIntegralData.result = parser.nextText();
					Log.e("myError", "tShareIntegralData"
							+ tShareIntegralData.result);

				} else if (parser.getName().equals("SM")) {

					tShareIntegralData.resultExplain = parser.nextText();
					Log.e("myError", "tShareIntegralData"
							+ tShareIntegralData.resultExplain);

				}
				break;
			}
			eventType = parser.next();
		}
		if (is != null)
			is.close();
	}

}
