package com.elmevia.hxzts.net.protocol;

import android.util.Log;

import com.elmevia.hxzts.data.TSearchResultData;
import com.elmevia.hxzts.net.http.HttpConnectionUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SearchResultConn extends HttpConnectionUtil {

	/**
	 * @Description： 创建对象
	 **/
	private static SearchResultConn searchResultListConn = null;

	/**
	 * @Fields mainCallback ： 请求的结果数据传回的Callback
	 * 
	 */
	private SearchResultCallback mainCallback = null;

	/**
	 * @Fields tSearchResultListData ： Xml解析后的SearchResultData数据
	 **/
	private TSearchResultData tSearchResultListData = null;

	/**
	 * Creates the shared instance on first use without locking; the search requests themselves run
	 * on separate objects, as getSearchResult shows.
	 */
	public static SearchResultConn getInstanct() {
		if (searchResultListConn == null) {
			searchResultListConn = new SearchResultConn();
		}
		return searchResultListConn;
	}

	public void getSearchResultList(String key, String np, String pc, SearchResultCallback mainCallback, boolean isWifi) {
		String cmd = "http://if.audiobook.example/Search.aspx";
		Map<String, String> map = new HashMap<String, String>();
		map.put("Search", key);
		map.put("NP", np);
		map.put("PC", pc);
		getSearchResult(cmd, map, mainCallback, isWifi);
	}

	public void getSearchResult(String cmd, Map<String, String> params, SearchResultCallback mainCallback, boolean isWifi) {
		// A fresh object starts with a null result, so no reset is needed here, and responses to
		// overlapping searches cannot overwrite each other's data.
		SearchResultConn conn = new SearchResultConn();
		conn.mainCallback = mainCallback;
		conn.asyncConnect(cmd, params, HttpMethod.GET, isWifi);
	}

	@Override
	public void taskexecute(String response, boolean isTimeout) {
		if (response != null && !"".equals(response) && !isTimeout) {
			try {
				xmlParser(response);
			} catch (Exception e) {
				e.printStackTrace();
			}
			mainCallback.searchResultListResponse(tSearchResultListData, isTimeout);
		} else {
			mainCallback.searchResultListResponse(null, isTimeout);
		}
	}

	/** 方法说明:解析XML
	 * @param response
	 * @throws XmlPullParserException
	 * @throws IOException */
	private void xmlParser(String response) throws XmlPullParserException, IOException {
		ByteArrayInputStream is = new ByteArrayInputStream(response.getBytes());
		XmlPullParser pullParser = XmlPullParserFactory.newInstance().newPullParser();
		pullParser.setInput(is, "utf-8");
		int type = pullParser.getEventType();
		int i = -1;
		while (type != XmlPullParser.END_DOCUMENT) {
			switch (type) {
			case XmlPullParser.START_TAG:
				if (pullParser.getName().equals("root")) {
				} else if (pullParser.getName().equals("Books")) {
					if (tSearchResultListData == null) {
						tSearchResultListData = new TSearchResultData();
					}
					Log.e("myError", " count =" + pullParser.getAttributeValue(0) + "tSearchResultListData = "
							+ tSearchResultListData);

					// Attributes are read by position. Attribute 0 is the count passed to init,
					// and attributes 1 to 4 are the current page, the page total, the overall
					// count and the result flag.
					tSearchResultListData.init(Integer.parseInt(pullParser.getAttributeValue(0)));
					tSearchResultListData.count = Integer.parseInt(pullParser.getAttributeValue(0));
					// With a count of zero only the count is read, and the page fields are left
					// untouched.
					if (tSearchResultListData.count != 0) {
						tSearchResultListData.nowPage = Integer.parseInt(pullParser.getAttributeValue(1));
						tSearchResultListData.sumPage = Integer.parseInt(pullParser.getAttributeValue(2));
						tSearchResultListData.sumCount = Integer.parseInt(pullParser.getAttributeValue(3));
						// The flag is true only when the attribute text is "true", ignoring letter
						// case.
						tSearchResultListData.isResult = new Boolean(pullParser.getAttributeValue(4));
					}
				}

				else if (pullParser.getName().equals("I")) {
					i++;
				} else if (pullParser.getName().equals("ID")) {
					tSearchResultListData.bookInfos[i].id = pullParser.nextText();
					Log.e("myError", "tSearchResultListData.bookInfos[" + i + "].id"
							+ tSearchResultListData.bookInfos[i].id);
				} else if (pullParser.getName().equals("FM")) {
					tSearchResultListData.bookInfos[i].cover = pullParser.nextText();
					Log.e("myError", "tSearchResultListData.bookInfos[" + i + "].cover"
							+ tSearchResultListData.bookInfos[i].cover);
				} else if (pullParser.getName().equals("SM")) {
					tSearchResultListData.bookInfos[i].title = pullParser.nextText();
					Log.e("myError", "tSearchResultListData.bookInfos[" + i + "].title"
							+ tSearchResultListData.bookInfos[i].title);
				} else if (pullParser.getName().equals("ZZ")) {
					tSearchResultListData.bookInfos[i].author = pullParser.nextText();
					Log.e("myError", "tSearchResultListData.bookInfos[" + i + "].author"
							+ tSearchResultListData.bookInfos[i].author);
				} else if (pullParser.getName().equals("BY")) {
					tSearchResultListData.bookInfos[i].announcer = pullParser.nextText();
					Log.e("myError", "tSearchResultListData.bookInfos[" + i + "].announcer"
							+ tSearchResultListData.bookInfos[i].announcer);
				} else if (pullParser.getName().equals("ZT")) {
					tSearchResultListData.bookInfos[i].state = pullParser.nextText();
					Log.e("myError", "tSearchResultListData.bookInfos[" + i + "].state"
							+ tSearchResultListData.bookInfos[i].state);
				} else if (pullParser.getName().equals("JJ")) {
					tSearchResultListData.bookInfos[i].brief = pullParser.nextText();
					Log.e("myError", "tSearchResultListData.bookInfos[" + i + "].brief"
							+ tSearchResultListData.bookInfos[i].brief);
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
