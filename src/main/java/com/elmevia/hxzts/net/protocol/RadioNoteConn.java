/*
 * Sends a listener's note to the station by an HTTP GET and reads the JG result from the XML reply
 * into a TRadioNoteData. getRadioNoteData builds the parameters and getRadioNote stores the
 * callback, clears the last result and calls asyncConnect. The base class then calls taskexecute,
 * which parses the reply and hands the result, or null, to the callback. The lazily created shared
 * instance keeps one callback and one result, and each request overwrites them.
 */
package com.elmevia.hxzts.net.protocol;

import android.util.Log;

import com.elmevia.hxzts.data.TData;
import com.elmevia.hxzts.data.TRadioNoteData;
import com.elmevia.hxzts.net.http.HttpConnectionUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 
 * 类说明: 发送电台纸条
 * 
 */
public class RadioNoteConn extends HttpConnectionUtil {

	private static RadioNoteConn radioNoteConn = null;
	private RadioNoteCallback mainCallback = null;
	private TRadioNoteData tRadioNoteData = null;

	/**
	 * 函数说明：单例模式
	 * 
	 * 返回：获取 RadioNoteConn的对象
	 */
	public static RadioNoteConn getInstanct() {
		if (radioNoteConn == null) {
			radioNoteConn = new RadioNoteConn();
		}
		return radioNoteConn;
	}

	/**
	 * 
	 * 发送纸条，异步执行
	 */
	public void getRadioNoteData(String loginName, String nickName, String noteContent, RadioNoteCallback mainCallback,
			boolean isWifi) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("LN", loginName);// 用户登录名
		map.put("NN", nickName);// 昵称
		map.put("CN", noteContent);// 纸条内容
		// T is not passed in by the caller; it is read from the TData singleton and turned into a
		// string.
		map.put("T", TData.getInstance().getT() + "");
		getRadioNote("http://api.radio.example/zhitiao.aspx", map, mainCallback, isWifi);

	}

	private void getRadioNote(String cmd, Map<String, String> params, RadioNoteCallback mainCallback, boolean isWifi) {
		this.mainCallback = mainCallback;
		// Cleared so that a reply without root reports null instead of the previous result.
		tRadioNoteData = null;
		this.asyncConnect(cmd, params, HttpMethod.GET, isWifi);
	}

	/**
	 * 解析发送纸条的结果并回调
	 */
	@Override
	public void taskexecute(String jsonString, boolean isTimeOut) {

		if (jsonString != null && !"".equals(jsonString) && !isTimeOut) {
			try {
				xmlParser(jsonString);

			} catch (Exception e) {
				e.printStackTrace();
				tRadioNoteData = null;
			}
			// On a parse exception tRadioNoteData has been set to null, so the callback gets null
			// with isTimeOut false.
			mainCallback.radioNoteResponse(tRadioNoteData, isTimeOut);
		} else {
			mainCallback.radioNoteResponse(null, isTimeOut);
		}
	}

	private void xmlParser(String xmlString) throws XmlPullParserException, IOException {
		InputStream is = null;
		is = new ByteArrayInputStream(xmlString.getBytes());
		XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
		XmlPullParser xmlPullParser = xmlPullParserFactory.newPullParser();
		xmlPullParser.setInput(is, "utf-8");
		int EventTpye = xmlPullParser.getEventType();

		while (EventTpye != XmlPullParser.END_DOCUMENT) {
			switch (EventTpye) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:

				if (xmlPullParser.getName().equals("root")) {

					// Created only at root, so a JG tag that arrives earlier meets a null object
					// and the exception turns the response into null.
					if (tRadioNoteData == null) {
						tRadioNoteData = new TRadioNoteData();
					}

				}

				// A plain if, not else-if; since a tag cannot be both root and JG, only one of the
				// two branches runs for each tag.
				if (xmlPullParser.getName().equals("JG")) {
					String result = xmlPullParser.nextText();
					tRadioNoteData.result = result;
					Log.e("myError", "tRadioNoteData.result" + tRadioNoteData.result);
				}

				break;
			case XmlPullParser.END_TAG:
				break;
			default:
				break;
			}
			EventTpye = xmlPullParser.next();
		}
		if (is != null) {
			is.close();
		}
		return;

	}
}
