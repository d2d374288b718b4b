/*
 * Sends a login name and OID as a GET query and parses the XML reply into a TSelectAlipayData for
 * a SelectAlipayCallback. getSelectAlipayData builds the parameter map and delegates to
 * getSelectAlipay, which stores the callback on the shared singleton, clears the last result and
 * calls asyncConnect. taskexecute then reports null for an empty or timed-out reply, and otherwise
 * reports the result of xmlParser. The callback and result are instance fields of one shared
 * object, so a request made before the previous reply arrives replaces that request's callback.
 */
package com.elmevia.hxzts.net.protocol;

import android.util.Log;

import com.elmevia.hxzts.data.TSelectAlipayData;
import com.elmevia.hxzts.net.http.HttpConnectionUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SelectAlipayConn extends HttpConnectionUtil {

	private static SelectAlipayConn selectAlipayConn = null;
	private TSelectAlipayData tSelectAlipayData = null;
	private SelectAlipayCallback mainCallback = null;

	public static SelectAlipayConn getInstance() {
		if (selectAlipayConn == null) {
			selectAlipayConn = new SelectAlipayConn();
		}
		return selectAlipayConn;
	}

	public void getSelectAlipayData(String loginName, String oid,
			SelectAlipayCallback mainCallback, boolean isWifi) {
		Map<String, String>  map = new HashMap<String, String>();
		map.put("LN", loginName);// 登录名
		map.put("OID", oid);
		String httpUrl = "http://if.audiobook.example/Alipay/SelectAlipay.aspx";
		getSelectAlipay(httpUrl, map, mainCallback, isWifi);
	}

	public void getSelectAlipay(String cmd, Map<String, String>  params,
			SelectAlipayCallback mainCallback, boolean isWifi) {
		this.mainCallback = mainCallback;
		// Cleared so a reply without a root tag reaches the callback as null, not as the previous
		// result.
		tSelectAlipayData = null;
		asyncConnect(cmd, params, HttpMethod.GET, isWifi);
	}

	@Override
	public void taskexecute(String response, boolean isTimeOut) {
		if (response == null || "".equals(response) || isTimeOut) {
			mainCallback.selectAlipayResponse(null, isTimeOut);
		} else {

			// Exceptions from parsing are only printed; the callback still gets whatever fields
			// were set before the failure.
			try {
				xmlParser(response);
			} catch (Exception e) {
				e.printStackTrace();
			}
			mainCallback.selectAlipayResponse(tSelectAlipayData, isTimeOut);
		}
	}

	private void xmlParser(String response) throws XmlPullParserException,
			IOException {
		ByteArrayInputStream is = new ByteArrayInputStream(response.getBytes());

		XmlPullParser parser = XmlPullParserFactory.newInstance()
				.newPullParser();
		parser.setInput(is, "utf-8"); // 为Pull解释器设置要解析的XML数据
		int eventType = parser.getEventType();// 声明变量并取第一个事件值

		while (eventType != XmlPullParser.END_DOCUMENT) {

			switch (eventType) {
			case XmlPullParser.START_TAG:
				// The data object is created only at the root tag, so LN, OID, JG, SM and XM must
				// appear inside root. Before root the field access throws and parsing stops; any
				// other tag is skipped.
				if (parser.getName().equals("root")) {

					if (tSelectAlipayData == null) {
						tSelectAlipayData = new TSelectAlipayData();
					}

				} else if (parser.getName().equals("LN")) {

					tSelectAlipayData.loginName = parser.nextText();
					Log.e("myError", "tSelectAlipayData"
							+ tSelectAlipayData.loginName);

				} else if (parser.getName().equals("OID")) {

					tSelectAlipayData.oid = parser.nextText();
					Log.e("myError", "tSelectAlipayData"
							+ tSelectAlipayData.oid);

				} else if (parser.getName().equals("JG")) {

					tSelectAlipayData.result = parser.nextText();
					Log.e("myError", "tSelectAlipayData"
							+ tSelectAlipayData.result);

				} else if (parser.getName().equals("SM")) {

					tSelectAlipayData.explain = parser.nextText();
					Log.e("myError", "tSelectAlipayData"
							+ tSelectAlipayData.explain);

				} else if (parser.getName().equals("XM")) {

					tSelectAlipayData.xm = parser.nextText();
					Log.e("myError", "tSelectAlipayData" + tSelectAlipayData.xm);

				}
				break;
			}
			eventType = parser.next();
		}
		if (is != null)
			is.close();
	}

}
