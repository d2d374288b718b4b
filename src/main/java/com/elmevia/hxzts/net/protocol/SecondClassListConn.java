/*
 * Requests a paged product list with HTTP GET and turns the XML reply into a TProductListData for
 * a SecondClassListCallBack. A public getProductListWithTag or getProductListWithoutTag call
 * records the page index and builds the query map. It then hands off to a private overload that
 * stores the callback, clears the previous result, raises the loading flag and calls asyncConnect.
 * The reply comes back through taskexecute, which lowers the flag, parses with xmlParser and
 * reports the page index, data and timeout flag. All request state lives in fields of the shared
 * singleton, so each new request overwrites the callback and page index of the one before it.
 */
package com.elmevia.hxzts.net.protocol;

import android.util.Log;

import com.elmevia.hxzts.data.TProductListData;
import com.elmevia.hxzts.net.http.HttpConnectionUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SecondClassListConn extends HttpConnectionUtil {

	/**
	 * Created by getInstanct on the first call and shared by every caller after that.
	 */
	private static SecondClassListConn productListConn = null;

	/**
	 * Callback of the most recent request, which taskexecute reports to; each request method sets
	 * it before calling asyncConnect.
	 */
	private SecondClassListCallBack mainCallback = null;

	/**
	 * Result being built by xmlParser. It is reset to null on each request, so a reply with no
	 * Books tag reaches the callback as null rather than as the previous page.
	 */
	private TProductListData tProductListData = null;
	
	/**
	 * Page number passed back to the callback; it is copied from currentPageIndex when the request
	 * starts, not read from the reply.
	 */
	private int responsePageIndex; //返回列表的页码
	
	/**
	 * True from the moment a request is sent until taskexecute runs, so callers can check
	 * isLoading before starting another page load.
	 */
	private boolean loading = false; //加载正在进行
	
	/**
	 * Returns the same object on every call after the first, so all callers share its request
	 * fields.
	 */
	public static SecondClassListConn getInstanct() {
		if (productListConn == null) {
			productListConn = new SecondClassListConn();
		}
		return productListConn;
	}
	
	public boolean isLoading(){
		return loading;
	}

	// 获取产品列表的数据
	public void getProductListWithTag(int currentPageIndex, String tag, int cID, int PC,
			int NP, String Sorder, final SecondClassListCallBack mainCallback, boolean isWifi) {
		// Stored before the request so taskexecute can label the reply with the page it belongs
		// to.
		this.responsePageIndex = currentPageIndex;
		Map<String, String> params = new HashMap<String, String>();
		params.put("tag", tag);
		// Integer arguments are sent as their decimal text, so a cID of 12 becomes the value 12.
		params.put("CID", cID + "");
		params.put("PC", PC + "");
		params.put("NP", NP + "");
		// Concatenating with an empty string turns a null Sorder into the text null instead of
		// throwing.
		params.put("Sorder", Sorder + "");
		String cmd = "http://if.audiobook.example/Productlist.aspx";
		getProductListWithTag(cmd, params, mainCallback, isWifi);
	}

	// 获取产品列表的数据
	private void getProductListWithTag(String cmd, Map<String, String> params,
			SecondClassListCallBack mainCallback, boolean isWifi) {
		// The callback, the cleared result and the loading flag are all set before asyncConnect,
		// so they are in place whenever taskexecute runs.
		this.mainCallback = mainCallback;
		this.tProductListData = null;
		this.loading = true;
		asyncConnect(cmd, params, HttpMethod.GET, isWifi);
	}

	// 获取产品列表的数据
	public void getProductListWithoutTag(int currentPageIndex, int cID, int PC, int NP,
			SecondClassListCallBack mainCallback, boolean isWifi) {
		// Same request as the tag variant, but without the tag and Sorder parameters.
		this.responsePageIndex = currentPageIndex;
		Map<String, String> params = new HashMap<String, String>();
		params.put("CID", cID + "");
		params.put("PC", PC + "");
		params.put("NP", NP + "");
		String cmd = "http://if.audiobook.example/Productlist.aspx";
		getProductListWithoutTag(cmd, params, mainCallback, isWifi);
	}

	// 获取产品列表的数据
	private void getProductListWithoutTag(String cmd, Map<String, String> params,
			SecondClassListCallBack mainCallback, boolean isWifi) {
		this.mainCallback = mainCallback;
		this.tProductListData = null;
		this.loading = true;
		asyncConnect(cmd, params, HttpMethod.GET, isWifi);
	}

	@Override
	public void taskexecute(String response, boolean isTimeOut) {
		// Cleared first, so isLoading already reports false while the callback runs and the
		// callback can start the next load.
		loading = false;
		// A null, empty or timed-out reply skips parsing and reports null data with the timeout
		// flag.
		if (response == null || "".equals(response) || isTimeOut) {
			mainCallback.productListResponse(responsePageIndex, null, isTimeOut);
		} else {
			// A parse failure is only printed. The callback still runs with whatever was filled in
			// before the failure, or null if no Books tag had been read.
			try {
				xmlParser(response);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			mainCallback.productListResponse(responsePageIndex, tProductListData, isTimeOut);
			return;
		}
	}

	private void xmlParser(String response) throws XmlPullParserException, IOException {
		ByteArrayInputStream is = new ByteArrayInputStream(response.getBytes());
		XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
		parser.setInput(is, "utf-8"); // 为Pull解释器设置要解析的XML数据
		int eventType = parser.getEventType();// 声明变量并取第一个事件值
		int bookNum = -1;

		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
				case XmlPullParser.START_TAG:
					if (parser.getName().equals("root")) {

					}
					else if (parser.getName().equals("Books")) {
						if (tProductListData == null) {
							tProductListData = new TProductListData();
						}
						// Attributes are read by position, not by name. Position 0 is passed to
						// init and also stored as count, and positions 1 to 3 give nP, sP and cId.
						tProductListData.init(Integer.parseInt(parser.getAttributeValue(0)));
						tProductListData.count = Integer.parseInt(parser.getAttributeValue(0));// scount
						// With a count of 0 only the first attribute is read, so an empty list
						// needs to carry just one attribute.
						if (tProductListData.count != 0) {
							tProductListData.nP = Integer.parseInt(parser.getAttributeValue(1));// nP
							tProductListData.sP = Integer.parseInt(parser.getAttributeValue(2));// sP
							tProductListData.cId = Integer.parseInt(parser.getAttributeValue(3));// CID
						}
					}
					else if (parser.getName().equals("I")) {//book number
						bookNum += 1;
					}
					else if (parser.getName().equals("ID")) {
						tProductListData.books[bookNum].id = parser.nextText();
					}
					else if (parser.getName().equals("FM")){//cover
						tProductListData.books[bookNum].cover = parser.nextText();
					}
					else if (parser.getName().equals("SM")){//title
						tProductListData.books[bookNum].title = parser.nextText();
					}
					else if (parser.getName().equals("ZZ")){//author
						tProductListData.books[bookNum].author = parser.nextText();
					}
					else if (parser.getName().equals("BY")){//announcer
						tProductListData.books[bookNum].announcer = parser.nextText();
					}
					else if (parser.getName().equals("ZT")){//state
						tProductListData.books[bookNum].state = parser.nextText();
						Log.e("myError", "tProductListData.books[" + bookNum + "].state"
								+ tProductListData.books[bookNum].state);
					}
					else if (parser.getName().equals("AC")){//count
						tProductListData.books[bookNum].count = parser.nextText();
						Log.e("myError", "tProductListData.books[" + bookNum + "].count"
								+ tProductListData.books[bookNum].count);
					}
					else if (parser.getName().equals("DBL")) {
						tProductListData.books[bookNum].demand = parser.nextText();
						Log.e("myError", "tProductListData.books[" + bookNum + "].demand"
								+ tProductListData.books[bookNum].demand);
					}
					else if (parser.getName().equals("isu")) {
						tProductListData.books[bookNum].update = parser.nextText();
						Log.e("myError", "tProductListData.books[" + bookNum + "].update"
								+ tProductListData.books[bookNum].update);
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

	public void mainParser(XmlPullParser parser) throws XmlPullParserException, IOException {

		int bookNum = 0;
		// 主文档开始
		while (parser.nextTag() != XmlPullParser.END_TAG) {

			// 属性start-------------
			parser.require(XmlPullParser.START_TAG, null, "Books");
			if (tProductListData == null) {
				tProductListData = new TProductListData();
			}
			tProductListData.init(Integer.parseInt(parser.getAttributeValue(0)));
			tProductListData.count = Integer.parseInt(parser.getAttributeValue(0));// scount
			if (tProductListData.count != 0) {
				tProductListData.nP = Integer.parseInt(parser.getAttributeValue(1));// nP
				tProductListData.sP = Integer.parseInt(parser.getAttributeValue(2));// sP
				tProductListData.cId = Integer.parseInt(parser.getAttributeValue(3));// CID
			}
			// 属性stop--------------

			// 标签start------------
			// 标签内容开始
			while (parser.nextTag() != XmlPullParser.END_TAG) {
				String name = "";
				parser.require(XmlPullParser.START_TAG, null, "I");
				// 标签页内容开始
				while (parser.nextTag() != XmlPullParser.END_TAG) {
					name = parser.getName();
					if ("ID".equals(name)) {
						tProductListData.books[bookNum].id = parser.nextText();
					}
					else if ("FM".equals(name)) {
						tProductListData.books[bookNum].cover = parser.nextText();
					}
					else if ("SM".equals(name)) {
						tProductListData.books[bookNum].title = parser.nextText();
					}
					else if ("ZZ".equals(name)) {
						tProductListData.books[bookNum].author = parser.nextText();
					}
					else if ("BY".equals(name)) {
						tProductListData.books[bookNum].announcer = parser.nextText();
					}
					else if ("ZT".equals(name)) {
						tProductListData.books[bookNum].state = parser.nextText();
						Log.e("myError", "tProductListData.books[" + bookNum + "].state"
								+ tProductListData.books[bookNum].state);
					}
					else if ("AC".equals(name)) {
						tProductListData.books[bookNum].count = parser.nextText();
						Log.e("myError", "tProductListData.books[" + bookNum + "].count"
								+ tProductListData.books[bookNum].count);
					}
					else if ("DBL".equals(name)) {
						tProductListData.books[bookNum].demand = parser.nextText();
						Log.e("myError", "tProductListData.books[" + bookNum + "].demand"
								+ tProductListData.books[bookNum].demand);
					}
					else if ("isu".equals(name)) {
						tProductListData.books[bookNum].update = parser.nextText();
						Log.e("myError", "tProductListData.books[" + bookNum + "].update"
								+ tProductListData.books[bookNum].update);
					}
					// A recognised child ends up on its end tag after nextText. A child with any
					// other name leaves the parser on its start tag, so this check throws.
					parser.require(XmlPullParser.END_TAG, null, name);
				}
				// 标签页内容结束
				bookNum = bookNum + 1;
				parser.require(XmlPullParser.END_TAG, null, "I");
			}
			// 标签内容结束
			parser.require(XmlPullParser.END_TAG, null, "Books");
			// 标签end------------
		}
		// 主文档结束
	}

}
