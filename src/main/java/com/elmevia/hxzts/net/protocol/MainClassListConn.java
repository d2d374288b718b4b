/*
 * Requests one page of a category's book list and parses the XML reply into a TMainClassListData
 * for a MainClassListCallback. getProductListZq builds the query map. getMainClassList stores the
 * callback, clears the last result and starts asyncConnect with GET. The overridden taskexecute
 * then parses the response text and reports either the result or null. The callback and result are
 * fields of one shared instance, so a new request replaces both.
 */
package com.elmevia.hxzts.net.protocol;

import android.util.Log;

import com.elmevia.hxzts.data.TMainClassListData;
import com.elmevia.hxzts.net.http.HttpConnectionUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 主分类列表Conn
 */

public class MainClassListConn  extends HttpConnectionUtil {

	private static MainClassListConn mainClassListConn = null;
	private MainClassListCallback mainCallback = null;
	private TMainClassListData tMainClassListData = null;

	public static MainClassListConn getInstanct() {
		if (mainClassListConn == null) {
			mainClassListConn = new MainClassListConn();
		}
		return mainClassListConn;
	}

	/**
	 * The PC argument is sent under the key Top, not PC, while CID and NP go under their own
	 * names.
	 */
	public void getProductListZq(String CID, String PC, String NP,
			MainClassListCallback mainCallback,boolean isGet) {
		Map<String, String> requestMap = new HashMap<String, String>();
		requestMap.put("CID", CID);
		requestMap.put("Top", PC);
		requestMap.put("NP", NP);

		getMainClassList(
				"http://api.bookstore.example/ProductList_zq.aspx",
				requestMap, mainCallback, isGet);
	}

	private void getMainClassList(String msgCmd, Map<String, String> requestMap,
			MainClassListCallback mainCallback, boolean isGet) {
		this.mainCallback = mainCallback;
		// Cleared so that a reply without a Books element reports null rather than the previous
		// page.
		tMainClassListData = null;
		this.asyncConnect(msgCmd, requestMap, HttpMethod.GET, isGet);
	}

	@Override
	public void taskexecute(String data, boolean isTimeOutF) {

		// Null, empty or timed-out responses are not parsed. The callback gets null and the
		// timeout flag unchanged.
		if (data != null && !"".equals(data) && !isTimeOutF) {

			try {
				xmlParser(data);
				
			} catch (Exception e) {
				e.printStackTrace();
				tMainClassListData = null;
			}
			
			mainCallback.mainClassListResponse(tMainClassListData,isTimeOutF);
		} else {
			mainCallback.mainClassListResponse(null, isTimeOutF);
		}
	}

	private void xmlParser(String data) throws XmlPullParserException, IOException {
		ByteArrayInputStream datain = new ByteArrayInputStream(
				data.getBytes());
		XmlPullParserFactory pullFactory = XmlPullParserFactory.newInstance();
		XmlPullParser xmlPullParser = pullFactory.newPullParser();
		xmlPullParser.setInput(datain, "utf-8");
		int eventType = xmlPullParser.getEventType();

		int tIndexI = -1;

		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:

				break;
			case XmlPullParser.START_TAG:

				if (xmlPullParser.getName().equals("root")) {

				}

				else if (xmlPullParser.getName().equals("BI")) {
				
				}

				else if (xmlPullParser.getName().equals("Books")) {
					if (tMainClassListData == null) {
						tMainClassListData = new TMainClassListData();
					}
					Log.e("myError",
								" count ="
										+ xmlPullParser.getAttributeValue(0)
										+ "tProductListData = "
										+ tMainClassListData
										);
					// Attribute 0 is the book count, read by position. It is passed to init and
					// stored in count before any book field is set.
					tMainClassListData.init(Integer.parseInt(xmlPullParser.getAttributeValue(0)));
					tMainClassListData.count = Integer.parseInt(xmlPullParser.getAttributeValue(0));
					
					// The name of the second attribute picks the layout. When it is NP, attributes
					// 1 to 3 are read by position as page, page count and category: values 5, 1,
					// 3, 7 give count 5, nowPage 1, sumPage 3 and cID "7". When it is CID, only
					// the category is read, and the page fields are not set here.
					if (xmlPullParser.getAttributeName(1).equals("NP")) {
						tMainClassListData.nowPage = Integer.parseInt(xmlPullParser
								.getAttributeValue(1));
						tMainClassListData.sumPage = Integer.parseInt(xmlPullParser
								.getAttributeValue(2));
						tMainClassListData.cID =  xmlPullParser
								.getAttributeValue(3);
					} else if (xmlPullParser.getAttributeName(1).equals("CID")) {
						tMainClassListData.cID = (xmlPullParser
								.getAttributeValue(1));
					}
				}

				else if (xmlPullParser.getName().equals("I")) {
					tIndexI++;
			
				}

				else if (xmlPullParser.getName().equals("ID")) {
					// nextText returns the element's text and leaves the parser on its end tag,
					// which the following next call passes.
					tMainClassListData.books[tIndexI].id = xmlPullParser.nextText();
					Log.e("myError", "tMainClassListData.books[" + tIndexI
							+ "].id" + tMainClassListData.books[tIndexI].id);
									
				} else if (xmlPullParser.getName().equals("FM")) {
					tMainClassListData.books[tIndexI].cover = xmlPullParser.nextText();
					Log.e("myError", "tMainClassListData.books[" + tIndexI
							+ "].cover" + tMainClassListData.books[tIndexI].cover);
				}

				else if (xmlPullParser.getName().equals("SM")) {
					tMainClassListData.books[tIndexI].title = xmlPullParser.nextText();
					Log.e("myError", "tMainClassListData.books[" + tIndexI
							+ "].title" + tMainClassListData.books[tIndexI].title);
				}

				else if (xmlPullParser.getName().equals("ZZ")) {
					tMainClassListData.books[tIndexI].author = xmlPullParser.nextText();
					Log.e("myError", "tMainClassListData.books[" + tIndexI
							+ "].author" + tMainClassListData.books[tIndexI].author);
				}

				else if (xmlPullParser.getName().equals("BY")) {
					tMainClassListData.books[tIndexI].announcer = xmlPullParser.nextText();
					Log.e("myError", "tMainClassListData.books[" + tIndexI
							+ "].announcer" + tMainClassListData.books[tIndexI].announcer);
				}

				else if (xmlPullParser.getName().equals("ZT")) {
					tMainClassListData.books[tIndexI].state = xmlPullParser.nextText();
					Log.e("myError", "tMainClassListData.books[" + tIndexI
							+ "].state" + tMainClassListData.books[tIndexI].state);
				}

				else if (xmlPullParser.getName().equals("AC")) {
					tMainClassListData.books[tIndexI].count = xmlPullParser.nextText();
					Log.e("myError", "tMainClassListData.books[" + tIndexI
							+ "].count" + tMainClassListData.books[tIndexI].count);
				}

				else if (xmlPullParser.getName().equals("DBL")) {
					tMainClassListData.books[tIndexI].demand = xmlPullParser.nextText();
					Log.e("myError", "tMainClassListData.books[" + tIndexI
							+ "].demand" + tMainClassListData.books[tIndexI].demand);
				}

				else if (xmlPullParser.getName().equals("isu")) {
					tMainClassListData.books[tIndexI].update = xmlPullParser.nextText();
					Log.e("myError", "tMainClassListData.books[" + tIndexI
							+ "].update" + tMainClassListData.books[tIndexI].update);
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
