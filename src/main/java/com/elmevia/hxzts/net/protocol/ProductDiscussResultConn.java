/*
 * Sends a product comment with a nickname and an optional login name by HTTP GET, and parses the
 * Commit text of the XML reply into a TProductDiscussResultData. The request path stores the
 * callback and clears the result on the shared instance before asyncConnect runs. taskexecute
 * parses the reply and calls back with the result or null. A newer request therefore replaces the
 * callback of one still waiting.
 */
package com.elmevia.hxzts.net.protocol;

import com.elmevia.hxzts.data.TProductDiscussResultData;
import com.elmevia.hxzts.net.http.HttpConnectionUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 产品评论发送及结果
 */
public class ProductDiscussResultConn extends HttpConnectionUtil {
	
	private static ProductDiscussResultConn productCommandResultConn = null;
	private ProductDiscussResultCallback mainCallback = null;
	private TProductDiscussResultData tProductCommandResultData = null;

	public static ProductDiscussResultConn getInstanct() {
		if (productCommandResultConn == null) {
			productCommandResultConn = new ProductDiscussResultConn();
		}
		return productCommandResultConn;
	}
	
	/**
	 * 产品评论发送及结果
	 * @param pID
	 *            产品ID
	 */
	public void getProductCommandResultData(String pID,String content,String nickName,String LN,
			ProductDiscussResultCallback mainCallback,boolean isWifi) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("PID", pID);
		map.put("content", content);
		map.put("nickname", nickName);
		
		// LN must not be null. An empty value omits the parameter.
		if (!LN.equals("")) {
			map.put("LN", LN);
		}

		// Goes through the shared instance, whose callback and result fields taskexecute later
		// reads.
		getInstanct().getProductCommandResult(
				"http://api.audiobooks.example/CommentsList.aspx", map,mainCallback,isWifi);
	}

	public void getProductCommandResult(String cmd, Map<String, String> params,
			ProductDiscussResultCallback mainCallback,boolean isWifi) {
		this.mainCallback = mainCallback;
		tProductCommandResultData = null;
		asyncConnect(cmd, params, HttpMethod.GET,isWifi);
	}

	/**
	 * A null, empty or timed-out reply reports null without parsing. Parse exceptions are printed,
	 * and the current result, possibly null, is still delivered.
	 */
	public void taskexecute(String response, boolean isTimeOut) {
		if (response == null || "".equals(response) || isTimeOut == true) {
			mainCallback.productDiscussResultResponse(null, isTimeOut);
		} else {
			try {
				xmlParser(response);
			} catch (Exception e) {
				e.printStackTrace();
			}
			mainCallback.productDiscussResultResponse(tProductCommandResultData, isTimeOut);
		}
	}

	private void xmlParser(String response) throws XmlPullParserException,
	IOException {
		ByteArrayInputStream is = new ByteArrayInputStream(response.getBytes());
		XmlPullParserFactory factory = null;
		XmlPullParser parser = null;

		
		factory = XmlPullParserFactory.newInstance();
		parser = factory.newPullParser();
		parser.setInput(is, "utf-8");

		int type = 0;
		type = parser.getEventType();
		while (type != XmlPullParser.END_DOCUMENT) {
			switch (type) {
			case XmlPullParser.START_TAG:
				if (parser.getName().equals("root")) {
					// Created on the first root tag. Until then the result stays null.
					if (tProductCommandResultData == null) {
						tProductCommandResultData = new TProductDiscussResultData();
					}
				} else if (parser.getName().equals("Commit")) {
					String result = parser.nextText();
					if(!"".equals(result) && result != null) {
						// new Boolean gives true only for text equal to true ignoring case, such
						// as TRUE. Any other non-empty text gives false, and empty text leaves the
						// result untouched.
						tProductCommandResultData.result = new Boolean(result);
					}
				}
				break;
			case XmlPullParser.TEXT:
				break;
			case XmlPullParser.END_TAG:
				break;
			case XmlPullParser.END_DOCUMENT:
				break;
			}
			type = parser.next();
		}
		if (is != null) {
			is.close();
		}
	}

}
