/*
 * Requests the channel category list over HTTP GET with no query parameters and parses the XML
 * reply into a TChannelClassData. getClassifyList calls getChannelClass, which stores the
 * callback, clears the last result and starts asyncConnect. taskexecute reports null on an empty
 * or timed-out reply; otherwise it parses the reply and reports the result. The reply is read as a
 * TS element, whose first attribute holds the entry count, followed by T elements that each hold
 * an ID and a CN.
 */
package com.elmevia.hxzts.net.protocol;

import android.util.Log;

import com.elmevia.hxzts.data.TChannelClassData;
import com.elmevia.hxzts.net.http.HttpConnectionUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ChannelClassConn extends HttpConnectionUtil{
	
	private static ChannelClassConn channelClassConn = null;
	private ChannelClassCallback mainCallback = null;
	private TChannelClassData tChannelClassData = null;
	
	public ChannelClassConn() {
	}
	
	public static ChannelClassConn getInstanct() {
		if (channelClassConn == null) {
			channelClassConn = new ChannelClassConn();
		}
		return channelClassConn;
	}

	/**
	 * 网络获取频道分类数据
	 * @param mainCallback 获取频道分类回调
	 */
	public void getClassifyList(ChannelClassCallback mainCallback, boolean isWifi)
	{
		Map<String, String> map = new HashMap<String, String>();
		getChannelClass("http://api.audiobooks.example/TypeClass.aspx", map, mainCallback, isWifi);
	}
	private void getChannelClass(String cmd, Map<String, String> params, ChannelClassCallback mainCallback, boolean isWifi) {
		this.mainCallback = mainCallback;
		this.tChannelClassData = null;
		asyncConnect(cmd, params, HttpMethod.GET, isWifi);
	}
	@Override
	public void taskexecute(String response, boolean isTimeOut) {
		if(null == response || "".equals(response) || isTimeOut)
		{
			mainCallback.channelClassResponse(null, isTimeOut);
			return;
		}
		try {
			xmlParser(response);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mainCallback.channelClassResponse(tChannelClassData, isTimeOut);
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
		// Starts at -1 so the first T moves it to 0. Each ID and CN writes into the entry opened
		// by the most recent T. An ID or CN that appears before any T would index -1 and end the
		// parse with an exception.
		int index = -1;

		while(eventType != XmlPullParser.END_DOCUMENT){
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				if(parser.getName().equals("root"))
				{
					break;
				}else if(parser.getName().equals("TS")){
					if(null == tChannelClassData)
					{
						tChannelClassData = new TChannelClassData();
					}
					Log.e("myError", " count ="+parser.getAttributeValue(0)+"tChannelClassData = "+tChannelClassData);
					// The count is parsed from TS's first attribute and passed to init before any
					// entry is written. With three T elements, index then runs 0, 1, 2.
					tChannelClassData.init(Integer.parseInt(parser.getAttributeValue(0)));
					tChannelClassData.count = Integer.parseInt(parser.getAttributeValue(0));
				}else if(parser.getName().equals("T")){
					index++;
				}else if(parser.getName().equals("ID")){
					tChannelClassData.types[index].id = parser.nextText();
					Log.e("myError", "tChannelClassData.Types["+index+"].id"+tChannelClassData.types[index].id);
				}else if(parser.getName().equals("CN")){
					tChannelClassData.types[index].className = parser.nextText();
					Log.e("myError", "tChannelClassData.Types["+index+"].className"+tChannelClassData.types[index].className);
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
