/*
 * Requests the top section of the topic page and parses an XML reply holding two lists, topic
 * entries and broadcast entries, into a TTopicTopClasData for a TopicTopClassCallback. getTopicTop
 * sends the Top value together with V, UID, TEL and PNO read from TData. getTopicTopClass then
 * stores the callback, clears the old result and starts an asynchronous GET. taskexecute parses
 * the reply and passes the object, or null, to the stored callback. Inside xmlParser, a mode
 * string and one running index are shared by both lists, so the order of elements in the reply
 * decides where each value lands.
 */
package com.elmevia.hxzts.net.protocol;

import android.util.Log;

import com.elmevia.hxzts.data.TData;
import com.elmevia.hxzts.data.TTopicTopClasData;
import com.elmevia.hxzts.net.http.HttpConnectionUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class TopicTopClassConn extends HttpConnectionUtil
{

	/**
	 * 静态对象
	 */
	private static TopicTopClassConn topicTopClassConn = null;
	/**
	 * 获取接口对象
	 */
	private TopicTopClassCallback mainCallback = null;
	/**
	 * 获取返回数据对象
	 */
	private TTopicTopClasData tTopicTopClassData = null;

	/**
	 * 获取单个对象
	 * 
	 * @return
	 */
	public static TopicTopClassConn getInstanct()
	{
		// Created on the first call and reused, so all requests share the callback and result
		// fields.
		if (topicTopClassConn == null)
			topicTopClassConn = new TopicTopClassConn();
		return topicTopClassConn;

	}// end getInstanct()

	/**
	 * 获取话题页顶端数据
	 * 
	 * @param top
	 */
	public void getTopicTop(String top, TopicTopClassCallback mainCallback,
			boolean isWifi)
	{
		Map<String, String> map = new HashMap<String, String>();
		map.put("Top", top);
		// These four values are read from TData at call time, so whatever it holds at that moment
		// is what gets sent.
		map.put("V", TData.getInstance().V);
		map.put("UID", TData.getInstance().UID);
		map.put("TEL", TData.getInstance().TEL);
		map.put("PNO", TData.getInstance().PNO);

		String cmd = "http://api.storyhost.example/TopicList.aspx";
		// 发出请求
		getTopicTopClass(cmd, map, mainCallback, isWifi);
	}

	/**
	 * 发出话题页顶端数据请求
	 * @param cmd
	 * @param mainCallback
	 */
	private void getTopicTopClass(String cmd, Map<String, String> params,
			TopicTopClassCallback mainCallback, boolean isWifi)
	{
		// 接口引用
		this.mainCallback = mainCallback;// 回调函数对象
		// Cleared so that a reply without a root element reports null rather than the previous
		// result.
		this.tTopicTopClassData = null;// 返回数据对象
		// 发出请求
		asyncConnect(cmd, params, HttpMethod.GET, isWifi);

	}// end getTopicTopClass()

	// 子类实现返回数据的解析
	@Override
	public void taskexecute(String response, boolean isTimeOut)
	{
		// Null, empty or timed-out replies skip parsing and report null with the timeout flag.
		if (response != null && !"".equals(response) && !isTimeOut)
		{
			// 解析返回数据
			try
			{
				// Exceptions are printed and swallowed, and the callback still gets whatever was
				// filled before the failure.
				xmlParser(response);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			// 处理界面
			mainCallback.topicTopResponse(tTopicTopClassData, isTimeOut);
		} else
		{
			// 处理界面
			mainCallback.topicTopResponse(null, isTimeOut);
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

		ByteArrayInputStream is = new ByteArrayInputStream(response.getBytes());
		// 创建解析工厂并获得解析器
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlPullParser parser = factory.newPullParser();
		parser.setInput(is, "utf-8");

		int currInfoNum = -1;
		// 解析xml并保存在相应实体类中
		int EventType = parser.getEventType();
		// Records which list an ID element belongs to. It stays empty until TP, so an ID that
		// comes before TP is ignored.
		String type = "";
		while (EventType != XmlPullParser.END_DOCUMENT)
		{
			// The tag checks below are separate if statements rather than an else-if chain, so
			// each start tag is tested against all of them; only one name can match.
			switch (EventType)
			{
			case XmlPullParser.START_TAG:// 开始标签
				// The data object is created only at root. A reply whose TP or XW is not inside a
				// root element therefore throws a NullPointerException when the count is stored.
				if (parser.getName().equals("root"))
				{
					if (tTopicTopClassData == null)
					{
						tTopicTopClassData = new TTopicTopClasData();
					}
				}
				if (parser.getName().equals("TP"))
				{
					type = "TP";
					Log.e("myError", "topicInfo count =" + parser.getAttributeValue(0)
									+ "tTopicTopData = " + tTopicTopClassData);
					// Attribute 0 of TP is the topic count. It is checked against the reply length
					// before initTopicInfo receives it.
					int topicCount = parseCount(parser.getAttributeValue(0),
							response.length());
					tTopicTopClassData.initTopicInfo(topicCount);
					tTopicTopClassData.topicInfoCount = topicCount;
				}
				if (parser.getName().equals("I"))
				{
					currInfoNum++;
				}
				if (parser.getName().equals("ID"))
				{
					// ID is the only field shared by both lists, and the current mode picks
					// topicInfos under TP and broadCasts under XW.
					if (type.equals("TP"))
					{
						tTopicTopClassData.topicInfos[currInfoNum].id = parser.nextText();
						Log.e(
								"myError",
								"tTopicTopClassData.topicInfos["
										+ currInfoNum
										+ "].id"
										+ tTopicTopClassData.topicInfos[currInfoNum].id);
					} else if (type.equals("XW"))
					{
						tTopicTopClassData.broadCasts[currInfoNum].id = parser.nextText();
						Log.e("myError",
								"tTopicTopClassData.broadCasts[" + currInfoNum
										+ "].id"
										+ tTopicTopClassData.broadCasts[currInfoNum].id);
					}
				}
				if (parser.getName().equals("PID"))
				{
					// PID, TN, FM, NX, HU and TJY always write into topicInfos at the current
					// index, whatever the mode.
					tTopicTopClassData.topicInfos[currInfoNum].productID = parser.nextText();
					Log.e("myError",
							"tTopicTopClassData.topicInfos["
									+ currInfoNum
									+ "].productID"
									+ tTopicTopClassData.topicInfos[currInfoNum].productID);
				}
				if (parser.getName().equals("TN"))
				{
					tTopicTopClassData.topicInfos[currInfoNum].topicName = parser.nextText();
					Log.e("myError",
							"tTopicTopClassData.topicInfos[" + currInfoNum
									+ "].topicName"
									+ tTopicTopClassData.topicInfos[currInfoNum].topicName);
				}
				if (parser.getName().equals("FM"))
				{
					tTopicTopClassData.topicInfos[currInfoNum].cover = parser.nextText();
					Log.e("myError",
							"tTopicTopClassData.topicInfos[" + currInfoNum
									+ "].cover"
									+ tTopicTopClassData.topicInfos[currInfoNum].cover);
				}
				if (parser.getName().equals("NX"))
				{
					tTopicTopClassData.topicInfos[currInfoNum].type = parser.nextText();
					Log.e("myError",
							"tTopicTopClassData.topicInfos[" + currInfoNum
									+ "].type"
									+ tTopicTopClassData.topicInfos[currInfoNum].type);
				}
				if (parser.getName().equals("HU"))
				{
					tTopicTopClassData.topicInfos[currInfoNum].httpUrl = parser.nextText();
					Log.e("myError",
							"tTopicTopClassData.topicInfos["
									+ currInfoNum
									+ "].httpUrl"
									+ tTopicTopClassData.topicInfos[currInfoNum].httpUrl);
				}
				if (parser.getName().equals("TJY"))
				{
					tTopicTopClassData.topicInfos[currInfoNum].brief = parser.nextText();
					Log.e("myError",
							"tTopicTopClassData.topicInfos["
									+ currInfoNum
									+ "].brief"
									+ tTopicTopClassData.topicInfos[currInfoNum].brief);
				}

				if (parser.getName().equals("XW"))
				{
					// 切换到广播条目，下标重新计数
					type = "XW";
					// Restarting at -1 lets the first AI select broadcast 0. For example, after
					// topics 0 and 1, an XW with a count of 3 followed by three AI elements fills
					// broadcasts 0, 1 and 2.
					currInfoNum = -1;
					Log.e("myError", "topicInfo XW count =" + parser.getAttributeValue(0)
							+ " tTopicTopClassData = " + tTopicTopClassData);
					int broadCastCount = parseCount(parser.getAttributeValue(0),
							response.length());
					tTopicTopClassData.initBroadCast(broadCastCount);
					tTopicTopClassData.broadCastCount = broadCastCount;
				}
				if (parser.getName().equals("AI"))
				{
					currInfoNum++;
				}
				if (parser.getName().equals("BT"))
				{
					// Besides ID, BT is the only broadcast field; it stores its text in the
					// broadcast at the current index.
					tTopicTopClassData.broadCasts[currInfoNum].titile = parser.nextText();
					Log.e("myError",
							"tTopicTopClassData.broadCasts[" + currInfoNum
									+ "].titile"
									+ tTopicTopClassData.broadCasts[currInfoNum].titile);
				}
				break;
			case XmlPullParser.END_TAG:// 结束标签
				break;
			default:
				break;
			}// end switch

			EventType = parser.next();

		}// end while
		// Reached only when the loop completes without throwing.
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
		// A non-numeric value throws NumberFormatException, which taskexecute catches like the
		// parser's own exceptions.
		int count = Integer.parseInt(value);
		// Rejects counts below zero or above the reply's length in characters, such as a
		// 400-character reply declaring 900 broadcasts, before either init method receives the
		// value.
		if (count < 0 || count > limit)
		{
			throw new XmlPullParserException("invalid count: " + value);
		}
		return count;
	}

}
