/*
 * Requests the keywords under one category id with a GET, and returns them through the same
 * SearchKeyCallback used for keyword searches. getSecondClassKey adds the CID field. The private
 * overload stores the callback on the shared instance and clears the last result. taskexecute
 * parses the KS and K reply, or reports null on an empty body or a timeout. Parsing follows
 * SearchKeyConn but also checks the parser position with require, so a misplaced tag ends the
 * parse with an exception.
 */
package com.elmevia.hxzts.net.protocol;

import com.elmevia.hxzts.data.TSearchKeyData;
import com.elmevia.hxzts.net.http.HttpConnectionUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SecondClassKeyConn extends HttpConnectionUtil {

	/**
	 * @Desc： 创建对象
	 */
	private static SecondClassKeyConn secondClassKeyConn = null;

	/**
	 * @Fields: mainCallback 请求的结果数据传回的Callback
	 */
	private SearchKeyCallback mainCallback = null;

	/**
	 * 
	 * @Fields: tSearchKeyData Xml解析后的SearchKeyData数据
	 */
	private TSearchKeyData tSearchKeyData = null;

	public static SecondClassKeyConn getInstanct() {
		if (secondClassKeyConn == null) {
			secondClassKeyConn = new SecondClassKeyConn();
		}
		return secondClassKeyConn;
	}

	public void getSecondClassKey(String cID, SearchKeyCallback callback, boolean isWifi) {
		String cmd = "http://if.audiobook.example/Search.aspx";
		Map<String, String> params = new HashMap<String, String>();
		// Concatenating with an empty string turns a null id into the text "null" rather than a
		// missing value.
		params.put("CID", cID + "");
		getSecondClassKey(cmd, params, callback, isWifi);
	}

	private void getSecondClassKey(String cmd, Map<String, String> params, SearchKeyCallback mainCallback,
			boolean isWifi) {
		this.mainCallback = mainCallback;
		tSearchKeyData = null;
		this.asyncConnect(cmd, params, HttpMethod.GET, isWifi);
	}

	@Override
	public void taskexecute(String response, boolean isTimeout) {
		if (response != null && !"".equals(response) && !isTimeout) {
			try {
				xmlParser(response);
			} catch (Exception e) {
				e.printStackTrace();
			}
			mainCallback.searchKeyResponse(tSearchKeyData, isTimeout);
		} else {
			mainCallback.searchKeyResponse(null, isTimeout);
		}
	}

	private void xmlParser(String response) throws XmlPullParserException, IOException {
		ByteArrayInputStream is = new ByteArrayInputStream(response.getBytes());
		XmlPullParser pullParser = XmlPullParserFactory.newInstance().newPullParser();
		pullParser.setInput(is, "utf-8");
		int type = pullParser.getEventType();
		String node = null;
		int i = -1;
		while (type != XmlPullParser.END_DOCUMENT) {
			switch (type) {
			case XmlPullParser.START_TAG:
				if (pullParser.getName().equals("root")) {
					// 不初始化
				} else if (pullParser.getName().equals("KS")) {
					if (tSearchKeyData == null) {
						tSearchKeyData = new TSearchKeyData();
					}
					// require throws an XmlPullParserException if the parser is not on a KS start
					// tag; taskexecute catches it and reports whatever was built.
					pullParser.require(XmlPullParser.START_TAG, null, "KS");
					// The count and cid come from the first and second KS attributes, read by
					// position.
					tSearchKeyData.init(Integer.parseInt(pullParser.getAttributeValue(0)));
					tSearchKeyData.count = Integer.parseInt(pullParser.getAttributeValue(0));
					tSearchKeyData.cid = pullParser.getAttributeValue(1);
				} else if (pullParser.getName().equals("K")) {
					i++;
					node = pullParser.getName();
					if ("K".equals(node)) {
						tSearchKeyData.keys[i] = pullParser.nextText();
					}
					// nextText leaves the parser on the matching end tag, and this check confirms
					// that position before the loop advances.
					pullParser.require(XmlPullParser.END_TAG, null, node);
				}
				break;
			}
			type = pullParser.next();
		}

		if (is != null) {
			is.close();
		}
	}
}
