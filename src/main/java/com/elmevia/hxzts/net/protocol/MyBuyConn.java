/*
 * Requests a page of a user's purchase records and parses the XML reply into a TMyBuyData for a
 * MyBuyCallback. getMyBuyData sends the login name, page and PC values. getMyBuy stores the
 * callback, clears the last result and starts asyncConnect with GET. The overridden taskexecute
 * parses the response text and passes the result to the stored callback. The callback and result
 * are fields of one shared instance, replaced by each new request.
 */
package com.elmevia.hxzts.net.protocol;

import android.util.Log;

import com.elmevia.hxzts.data.TMyBuyData;
import com.elmevia.hxzts.net.http.HttpConnectionUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 购买记录Conn
 */

public class MyBuyConn  extends HttpConnectionUtil {

	private static MyBuyConn myBuyConn = null;
	private MyBuyCallback mainCallback = null;
	private TMyBuyData tMyBuyData = null;

	public static MyBuyConn getInstanct() {
		if (myBuyConn == null) {
			myBuyConn = new MyBuyConn();
		}
		return myBuyConn;
	}

	public void getMyBuyData(String loginName, String NP, String PC,
			MyBuyCallback mainCallback, boolean isGet) {
		Map<String, String> requestMap = new HashMap<String, String>();
		requestMap.put("LN", loginName);
		requestMap.put("NP", NP);
		requestMap.put("PC", PC);

		getMyBuy(
				"http://api.bookstore.example/MyBuy.aspx",
				requestMap, mainCallback, isGet);
	}

	public void getMyBuy(String msgCmd, Map<String, String> requestMap,
			MyBuyCallback mainCallback, boolean isGet) {
		this.mainCallback = mainCallback;
		// Cleared so that a reply without a Books element reports null, not the previous page.
		tMyBuyData = null;
		this.asyncConnect(msgCmd, requestMap, HttpMethod.GET, isGet);
	}

	@Override
	public void taskexecute(String data, boolean isTimeOutF) {

		// Null, empty or timed-out responses skip parsing and report null with the timeout flag
		// unchanged.
		if (data != null && !"".equals(data) && !isTimeOutF) {

			try {
				xmlParser(data);		
			} catch (Exception e) {
				// The exception is only logged, and the result keeps whatever was parsed before
				// the failure. The callback may therefore receive a partly filled object, or null
				// if Books was never reached.
				e.printStackTrace();
			}
			
			mainCallback.myBuyResponse(tMyBuyData, isTimeOutF);
		} else {
			mainCallback.myBuyResponse(null, isTimeOutF);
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

				else if (xmlPullParser.getName().equals("Books")) {
					if (tMyBuyData == null) {
						tMyBuyData = new TMyBuyData();
					}
					// Confirms that the parser sits on a Books start tag before its attributes are
					// read by position.
					xmlPullParser.require(XmlPullParser.START_TAG,null,"Books");					
					
					Log.e("myError",
								" count ="
										+ xmlPullParser.getAttributeValue(0)
										+ "tMyBuyData = "
										+ tMyBuyData
										);
				
					// Attribute 0 is the record count, passed to init. Attributes 1 and 2 are read
					// only when the count is non-zero: values 10, 2, 4 give count 10, nowPage 2
					// and sumPage 4. A count of 0 leaves both page fields untouched by this
					// method.
					tMyBuyData.init(Integer.parseInt(xmlPullParser.getAttributeValue(0)));
					tMyBuyData.count = Integer.parseInt(xmlPullParser.getAttributeValue(0));
					
					if(tMyBuyData.count != 0){
						tMyBuyData.nowPage = Integer.parseInt(xmlPullParser
								.getAttributeValue(1));
						tMyBuyData.sumPage = Integer.parseInt(xmlPullParser
								.getAttributeValue(2));
					}
						
				}

				else if (xmlPullParser.getName().equals("I")) {
					tIndexI++;
			
				}

				else if (xmlPullParser.getName().equals("ID")) {
					tMyBuyData.myBuy[tIndexI].bookId = xmlPullParser.nextText();
					Log.e("myError", "tMyBuyData.myBuy[" + tIndexI
							+ "].productID" + tMyBuyData.myBuy[tIndexI].bookId);
									
				} 

				else if (xmlPullParser.getName().equals("SM")) {
					tMyBuyData.myBuy[tIndexI].bookName = xmlPullParser.nextText();
					Log.e("myError", "tMyBuyData.myBuy[" + tIndexI
							+ "].bookName" + tMyBuyData.myBuy[tIndexI].bookName);
				}

				else if (xmlPullParser.getName().equals("SJ")) {
					tMyBuyData.myBuy[tIndexI].time = xmlPullParser.nextText();
					Log.e("myError", "tMyBuyData.myBuy[" + tIndexI
							+ "].time" + tMyBuyData.myBuy[tIndexI].time);
				}

				else if (xmlPullParser.getName().equals("FM")) {
					tMyBuyData.myBuy[tIndexI].coverUrl = xmlPullParser.nextText();
					Log.e("myError", "tMyBuyData.myBuy[" + tIndexI
							+ "].coverUrl" + tMyBuyData.myBuy[tIndexI].coverUrl);
				}

				else if (xmlPullParser.getName().equals("ZT")) {
					tMyBuyData.myBuy[tIndexI].state = xmlPullParser.nextText();
					Log.e("myError", "tMyBuyData.myBuy[" + tIndexI
							+ "].state" + tMyBuyData.myBuy[tIndexI].state);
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
