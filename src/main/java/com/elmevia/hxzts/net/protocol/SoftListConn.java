/*
 * Requests the soft list with a parameterless GET and parses the XML reply into a TSoftListData of
 * softInfo entries for a SoftListCallback. getSoftListData passes an empty map to getSoftList,
 * which stores the callback, clears the old result and calls asyncConnect. taskexecute reports
 * null for an empty or timed-out reply, and otherwise parses with xmlParser and reports the
 * result. The callback and result are fields of the shared singleton, so a later request replaces
 * the callback of an earlier pending one.
 */
package com.elmevia.hxzts.net.protocol;

import android.util.Log;

import com.elmevia.hxzts.data.TSoftListData;
import com.elmevia.hxzts.net.http.HttpConnectionUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SoftListConn extends HttpConnectionUtil {

	private static SoftListConn mySoftListConn = null;
	private TSoftListData tMySoftListData = null;
	private SoftListCallback mainCallback = null;

	public static SoftListConn getInstanct() {
		if (mySoftListConn == null) {
			mySoftListConn = new SoftListConn();
		}
		return mySoftListConn;
	}

	public void getSoftListData(SoftListCallback mainCallback, boolean isWifi) {
		// The map stays empty, so the request carries no query parameters.
		Map<String, String> map = new HashMap<String, String>();
		String cmd = "http://if.audiobook.example/SoftList.aspx";
		getSoftList(cmd, map, mainCallback, isWifi);
	}

	public void getSoftList(String cmd, Map<String, String> map,
			SoftListCallback mainCallback, boolean isWifi) {
		this.mainCallback = mainCallback;
		this.tMySoftListData= null;
		asyncConnect(cmd, map, HttpMethod.GET, isWifi);
	}

	@Override
	public void taskexecute(String response, boolean isTimeOut) {
		if (response == null || "".equals(response) || isTimeOut) {
			mainCallback.softListResponse(null, isTimeOut);
		} else {
			// A parse failure is only printed; the callback still receives the partly filled data
			// or null.
			try {
				xmlParser(response);
			} catch (Exception e) {
				e.printStackTrace();
			}
			mainCallback.softListResponse(tMySoftListData, isTimeOut);
		}
		
	}

	private void xmlParser(String response) throws XmlPullParserException, IOException {
		ByteArrayInputStream is = new ByteArrayInputStream(response.getBytes());
		XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
		parser.setInput(is, "utf-8"); // 为Pull解释器设置要解析的XML数据
		int eventType = parser.getEventType();// 声明变量并取第一个事件值
		// Starts at -1 because each soft tag increments it first, which gives indices 0, 1 and 2
		// for three soft elements.
		int num = -1;

		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
				case XmlPullParser.START_TAG:
					if (parser.getName().equals("root")) {

					}
					else if (parser.getName().equals("softlist")) {
						if (tMySoftListData == null) {
							tMySoftListData = new TSoftListData();
						}
						// The first attribute of softlist, read by position, is passed to init and
						// also kept as count.
						tMySoftListData.init(Integer.parseInt(parser.getAttributeValue(0)));
						tMySoftListData.count = Integer.parseInt(parser.getAttributeValue(0));// slistcount
					}
					else if (parser.getName().equals("soft")) {
						num += 1;
					}
					else if (parser.getName().equals("softName")) {
						// softName, PIC, link, Message and Version fill the entry chosen by the
						// latest soft tag, and nextText reads each element's text.
						tMySoftListData.softInfo[num].name = parser.nextText();
						Log.e("myError", "tMySoftListData.softInfo[" + num + "].name"
								+ tMySoftListData.softInfo[num].name);
					}
					else if (parser.getName().equals("PIC")) {
						tMySoftListData.softInfo[num].coverUrl = parser.nextText();
						Log.e("myError", "tMySoftListData.softInfo[" + num + "].coverUrl"
								+ tMySoftListData.softInfo[num].coverUrl);
					}
					else if (parser.getName().equals("link")) {
						tMySoftListData.softInfo[num].linkUrl = parser.nextText();
						Log.e("myError", "tMySoftListData.softInfo[" + num + "].linkUrl"
								+ tMySoftListData.softInfo[num].linkUrl);
					}
					else if (parser.getName().equals("Message")) {
						tMySoftListData.softInfo[num].msg = parser.nextText();
						Log.e("myError", "tMySoftListData.softInfo[" + num + "].msg"
								+ tMySoftListData.softInfo[num].msg);
					}	
					else if (parser.getName().equals("Version")) {
						tMySoftListData.softInfo[num].version = parser.nextText();
						Log.e("myError", "tMySoftListData.softInfo[" + num + "].version"
								+ tMySoftListData.softInfo[num].version);
					}
					break;
				default:
					break;
			}
			eventType = parser.next();
		}
		if (is != null) {
			is.close();
		}
	}
}
