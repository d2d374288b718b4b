/*
 * Fetches the topic list from a fixed endpoint and turns its XML reply into a TTopicClassData for
 * a TopicClassCallback. getTopicList hands the request to the instance from getInstanct, which
 * stores the callback, clears the previous result and starts an asynchronous GET through
 * HttpConnectionUtil. The reply later arrives in taskexecute, which runs xmlParser and passes the
 * filled object, or null, to the stored callback. mainCallback and tTopicClassData are instance
 * fields, so each new request replaces the callback and result of the one before it.
 */
package com.elmevia.hxzts.net.protocol;

import android.util.Log;

import com.elmevia.hxzts.data.TTopicClassData;
import com.elmevia.hxzts.net.http.HttpConnectionUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class TopicClassConn extends HttpConnectionUtil
{
	/**
	 * 静态对象
	 */
	private static TopicClassConn topicClassConn = null;
	/**
	 * 获取接口对象
	 */
	private TopicClassCallback mainCallback = null;
	/**
	 * 获取返回数据对象
	 */
	private TTopicClassData tTopicClassData = null;

	/**
	 * 获取单个对象
	 * 
	 * @return
	 */
	public static TopicClassConn getInstanct()
	{
		// Created on the first call and reused after that, so every caller shares the same
		// callback and result fields.
		if (topicClassConn == null)
			topicClassConn = new TopicClassConn();
		return topicClassConn;

	}// end getInstanct()
	
	/**
	 * 获取订阅列表
	 * @param mainCallback
	 */
	public void getTopicList(TopicClassCallback mainCallback,boolean isWifi)
	{
		// The parameter map is left empty, and the request goes through getInstanct() rather than
		// this, so the callback and result are stored on the shared instance.
		Map<String, String> map = new HashMap<String, String>();
		String cmd = "http://api.storyhost.example/TopicList.aspx";
		// 发出请求
		TopicClassConn.getInstanct().getTopicClass(cmd, map, mainCallback,isWifi);
	}

	/**
	 * 发出订阅列表请求
	 * 
	 * @param cmd
	 * @param mainCallback
	 */
	private void getTopicClass(String cmd, Map<String, String> params,
			TopicClassCallback mainCallback,boolean isWifi)
	{
		// 接口引用
		this.mainCallback = mainCallback;// 回调函数对象
		// Cleared before each request so that a reply with no TP element reports null rather than
		// the previous request's data.
		this.tTopicClassData = null;// 返回数据对象
		// 发出请求
		asyncConnect(cmd, params, HttpMethod.GET,isWifi);

	}// end getTopicClass()

	// 子类实现返回数据的解析
	@Override
	public void taskexecute(String response, boolean isTimeOut)
	{
		// A null, empty or timed-out reply skips parsing and reports null together with the
		// timeout flag.
		if (response != null && !"".equals(response) && !isTimeOut)
		{
			// 解析返回数据
			try
			{
				// Parse failures are only printed, whether from bad XML, a non-numeric or
				// out-of-range count, or a bad entry index. The callback below still runs with
				// whatever was filled in before the failure, which may be null.
				xmlParser(response);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			// 处理界面
			mainCallback.topicClassResponse(tTopicClassData, isTimeOut);
		} else
		{
			// 处理界面
			mainCallback.topicClassResponse(null, isTimeOut);
		}
	}// end taskexecute()

	/**
	 * xml解析
	 * 
	 * @param response
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	private void xmlParser(String response) throws XmlPullParserException,
			IOException
	{

		// The whole response string is read in memory by a pull parser decoding utf-8, one event
		// at a time, so the TP element has to come before the entries it sizes.
		ByteArrayInputStream is = new ByteArrayInputStream(response.getBytes());
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();// 创建解析工厂并获得解析器
		XmlPullParser parser = factory.newPullParser();
		parser.setInput(is, "utf-8");

		int currInfoNum = -1;
		// 解析xml并保存在相应实体类中
		int type = parser.getEventType();
		while (type != XmlPullParser.END_DOCUMENT)
		{
			switch (type)
			{
			case XmlPullParser.START_TAG:// 开始标签
				// The root wrapper element carries no data and is skipped.
				if (!(parser.getName()).equals("root"))
				{
					if (parser.getName().equals("TP"))
					{
						if (tTopicClassData == null)
						{
							tTopicClassData = new TTopicClassData();
						}
						Log.e("myError", " count =" + parser.getAttributeValue(0) + "tTopicClassData = " + tTopicClassData);
						int count = parseCount(parser.getAttributeValue(0), response.length());
						tTopicClassData.init(count);
						tTopicClassData.count = count;
						// 条目从后往前填充
						currInfoNum = tTopicClassData.count;
					}
					else if (parser.getName().equals("I"))
					{
						currInfoNum--;
					}
					else if (parser.getName().equals("ID"))
					{
						// nextText returns the element's text and leaves the parser on its end
						// tag, so the parser.next() at the bottom of the loop moves past it.
						tTopicClassData.topicInfos[currInfoNum].id = parser.nextText();
						Log.e("myError", "tTopicClassData.topicInfos["
								+ currInfoNum + "].id"
								+ tTopicClassData.topicInfos[currInfoNum].id);
					}
					else if (parser.getName().equals("TN"))
					{
						tTopicClassData.topicInfos[currInfoNum].topicName = parser.nextText();
						Log.e("myError",
								"tTopicClassData.topicInfos[" + currInfoNum
										+ "].topicName"
										+ tTopicClassData.topicInfos[currInfoNum].topicName);
					}
					else if (parser.getName().equals("FM"))
					{
						tTopicClassData.topicInfos[currInfoNum].cover = parser.nextText();
						Log.e("myError", "tTopicClassData.topicInfos["
								+ currInfoNum + "].cover"
								+ tTopicClassData.topicInfos[currInfoNum].cover);
					}
					else if (parser.getName().equals("NX"))
					{
						tTopicClassData.topicInfos[currInfoNum].type = parser.nextText();
						Log.e("myError", "tTopicClassData.topicInfos["
								+ currInfoNum + "].type"
								+ tTopicClassData.topicInfos[currInfoNum].type);
					}
					else if (parser.getName().equals("HU"))
					{
						tTopicClassData.topicInfos[currInfoNum].httpUrl = parser.nextText();
						Log.e("myError",
								"tTopicClassData.topicInfos[" + currInfoNum
										+ "].httpUrl"
										+ tTopicClassData.topicInfos[currInfoNum].httpUrl);
					}
					else if (parser.getName().equals("TJY"))
					{
						tTopicClassData.topicInfos[currInfoNum].brief = parser.nextText();
						Log.e("myError", "tTopicClassData.topicInfos["
								+ currInfoNum + "].brief"
								+ tTopicClassData.topicInfos[currInfoNum].brief);
					}

				}
				break;
			case XmlPullParser.END_TAG:// 结束标签
				break;
			default:
				break;
			}// end switch

			type = parser.next();

		}// end while
		// Reached only when the loop finishes without throwing.
		if (is != null)
		{
			is.close();
		}
	}// end xmlParser()

	/**
	 * 解析条目数量，数量不能超过返回数据的长度
	 */
	private static int parseCount(String value, int limit) throws XmlPullParserException
	{
		// A non-numeric value throws NumberFormatException here, which taskexecute also catches.
		int count = Integer.parseInt(value);
		// The upper bound is the reply's length in characters. For example, a 500-character reply
		// claiming 600 entries is rejected before init is called with that number.
		if (count < 0 || count > limit)
		{
			throw new XmlPullParserException("invalid count: " + value);
		}
		return count;
	}

}
