/*
 * Fetches the list of search keywords with a GET that has no parameters, and passes the parsed
 * TSearchKeyData to a SearchKeyCallback. The public getSearchKey supplies the address. The private
 * overload stores the callback on the shared instance and clears the previous result. taskexecute
 * parses the reply once it arrives, and reports null instead of parsing for an empty body or a
 * timeout.
 */
package com.elmevia.hxzts.net.protocol;

import android.util.Log;

import com.elmevia.hxzts.data.TSearchKeyData;
import com.elmevia.hxzts.net.http.HttpConnectionUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SearchKeyConn extends HttpConnectionUtil {

	/**
	 * @Description： 创建对象
	 */
	private static SearchKeyConn searchKeyConn = null;

	/**
	 * @Fields mainCallback ： 请求的结果数据传回的Callback
	 */
	private SearchKeyCallback mainCallback = null;

	/**
	 * @Fields tSearchKeyData : Xml解析后的SearchKeyData数据
	 */
	private TSearchKeyData tSearchKeyData = null;

	public static SearchKeyConn getInstanct() {
		if (searchKeyConn == null) {
			searchKeyConn = new SearchKeyConn();
		}
		return searchKeyConn;
	}

	public void getSearchKey(SearchKeyCallback mainCallback, boolean isWifi) {
		String cmd = "http://if.audiobook.example/Search.aspx";
		// No query fields are added, so the request carries only the address.
		Map<String, String> map = new HashMap<String, String>();
		getSearchKey(cmd, map, mainCallback, isWifi);
	}

	private void getSearchKey(String cmd, Map<String, String> params, SearchKeyCallback mainCallback, boolean isWifi) {
		this.mainCallback = mainCallback;
		tSearchKeyData = null;
		this.asyncConnect(cmd, params, HttpMethod.GET, isWifi);
	}

	@Override
	public void taskexecute(String response, boolean isTimeout) {
		// If parsing fails partway through, the callback still receives the partly filled object.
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
		// Starts at -1 so that the first K element is stored at index 0; with three K elements,
		// the keys land at 0, 1 and 2.
		int i = -1;
		while (type != XmlPullParser.END_DOCUMENT) {
			switch (type) {
			case XmlPullParser.START_TAG:
				if (pullParser.getName().equals("root")) {
				} else if (pullParser.getName().equals("KS")) {
					if (tSearchKeyData == null) {
						tSearchKeyData = new TSearchKeyData();
					}
					Log.e("myError", " count =" + pullParser.getAttributeValue(0) + "tSearchKeyData = "
							+ tSearchKeyData);

					// The attributes of KS are read by position: the first is the key count and
					// the second is cid, so attribute order in the reply matters. init gets the
					// count before any K is stored.
					tSearchKeyData.init(Integer.parseInt(pullParser.getAttributeValue(0)));
					tSearchKeyData.count = Integer.parseInt(pullParser.getAttributeValue(0));
					tSearchKeyData.cid = pullParser.getAttributeValue(1);
				}

				else if (pullParser.getName().equals("K")) {
					i++;
					tSearchKeyData.keys[i] = pullParser.nextText();
					Log.e("myError", "tSearchKeyData.keys[" + i + "]" + tSearchKeyData.keys[i]);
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
