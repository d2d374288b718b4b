/*
 * Sends a purchase request carrying a login name and product ID over HTTP GET and parses the XML
 * reply into a TBuyProductData. getBuyProductData builds the parameter map. getBuyProduct stores
 * the callback, clears the previous result and calls asyncConnect. taskexecute then either reports
 * null for an empty or timed-out reply, or runs xmlParser and reports whatever it filled in. The
 * callback and the result live on the instance, which getInstanct creates lazily and shares.
 */
package com.elmevia.hxzts.net.protocol;

import android.util.Log;

import com.elmevia.hxzts.data.TBuyProductData;
import com.elmevia.hxzts.net.http.HttpConnectionUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class BuyProductConn extends HttpConnectionUtil{
	
	private static BuyProductConn buyProductConn = null;
	private BuyProductCallback mainCallback = null;
	private TBuyProductData tBuyProductData = null;
	
	public BuyProductConn() {
	}
	
	/**
	 * Creates the shared instance on the first call and returns that same object afterwards, so
	 * all callers share its callback and result fields.
	 */
	public static BuyProductConn getInstanct() {
		if (buyProductConn == null) {
			buyProductConn = new BuyProductConn();
		}
		return buyProductConn;
	}
	
	/**
	 * 网络购买产品数据
	 * @param loginName   登陆名称
	 * @param PID         产品编号
	 */
	public void getBuyProductData(String loginName, String PID, 
								  BuyProductCallback mainCallback, boolean isWifi)
	{
		Map<String, String> map = new HashMap<String, String>();
		map.put("LN", loginName);
		map.put("ProductID", PID);
		
		getBuyProduct("http://api.audiobooks.example/Alipay/BuyProduct.aspx", map, mainCallback, isWifi);
	}
	
	public void getBuyProduct(String cmd, Map<String, String> params, 
							  BuyProductCallback mainCallback, boolean isWifi) {
		this.mainCallback = mainCallback;
		tBuyProductData = null;
		asyncConnect(cmd, params, HttpMethod.GET, isWifi);
	}
	
	@Override
	public void taskexecute(String response, boolean isTimeOut) {
		// An empty body and a timeout are handled alike: the callback gets null and no parsing is
		// attempted.
		if(null == response || "".equals(response) || isTimeOut)
		{
			mainCallback.buyProductResponse(null, isTimeOut);
			return;
		}
		// A parse error is only printed. The callback still runs with whatever was filled before
		// the failure, or with null if root was never reached.
		try {
			xmlParser(response);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mainCallback.buyProductResponse(tBuyProductData, isTimeOut);
	}
	
	@SuppressWarnings("resource")
	private void xmlParser(String response) throws XmlPullParserException, IOException
	{
		ByteArrayInputStream is = new ByteArrayInputStream(response.getBytes());
		//1.得到pull解析工厂
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		//2.得到解析器
		XmlPullParser parser = factory.newPullParser();
		//3.设置输入流和编码
		parser.setInput(is, "utf-8");
		//4.得到事件类型
		int eventType =parser.getEventType(); 
		 
		while(eventType != XmlPullParser.END_DOCUMENT){
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				if(parser.getName().equals("root"))
				{
					// Created anew for each reply, since getBuyProduct clears it.
					if(null == tBuyProductData)
					{
						tBuyProductData = new TBuyProductData();
					}
				}else if(parser.getName().equals("JG"))
				{
					tBuyProductData.type = parser.nextText();
					Log.e("myError", "tBuyProductData"+tBuyProductData.type);
				}else if(parser.getName().equals("SM"))
				{
					tBuyProductData.result = parser.nextText();
					Log.e("myError", "tBuyProductData"+tBuyProductData.result);
				}
				break;
			case XmlPullParser.END_TAG:
				break;
			default:
				break;
			}
			eventType = parser.next();
		}
		if(null != is)
		{
			is.close();
		}
	}
}
