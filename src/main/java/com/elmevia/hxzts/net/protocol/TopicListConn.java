/*
 * Requests one page of a product list for a topic id and parses the XML reply into a
 * TTopicListData for a TopicListCallback. getTopicListData puts its three integers into the TID,
 * PC and NP parameters and calls getTopicList. That method stores the callback, clears the
 * previous result and starts an asynchronous GET. taskexecute later receives the reply, runs
 * xmlParser and reports the object, or null, to the stored callback. The callback and result live
 * in instance fields, so a new request on the instance from getInstanct replaces both.
 */
package com.elmevia.hxzts.net.protocol;

import android.util.Log;

import com.elmevia.hxzts.data.TTopicListData;
import com.elmevia.hxzts.net.http.HttpConnectionUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class TopicListConn extends HttpConnectionUtil
{
	/**
	 * 静态对象
	 */
	private static TopicListConn topicListConn = null;
	/**
	 * 获取接口对象
	 */
	private TopicListCallback mainCallback = null;
	/**
	 * 获取返回数据对象
	 */
	private TTopicListData tTopicListData = null;

	/**
	 * 获取单个对象
	 * 
	 * @return
	 */
	public static TopicListConn getInstanct()
	{
		// Created lazily on the first call. Later calls return the same object, and with it the
		// same callback and result fields.
		if (topicListConn == null)
			topicListConn = new TopicListConn();
		return topicListConn;

	}// end getInstanct()

	/**
	 * 获取列表数据
	 * 
	 * @param tID
	 * @param PC
	 * @param NP
	 * @param mainCallback
	 * @param isWifi
	 */
	public void getTopicListData(int tID, int PC, int NP,
			TopicListCallback mainCallback, boolean isWifi)
	{
		Map<String, String> map = new HashMap<String, String>();
		// Each integer becomes a string by concatenation with "", so a tID of 12 is sent as "12".
		map.put("TID", tID + "");
		map.put("PC", PC + "");
		map.put("NP", NP + "");

		String cmd = "http://api.storyhost.example/Productlist.aspx";
		// 发出请求
		getTopicList(cmd, map, mainCallback, isWifi);
	}

	/**
	 * 发出列表数据请求
	 * 
	 * @param cmd
	 * @param mainCallback
	 */
	private void getTopicList(String cmd, Map<String, String> params,
			TopicListCallback mainCallback, boolean isWifi)
	{
		// 接口引用
		this.mainCallback = mainCallback;// 回调函数对象
		// Reset so that a reply lacking a Books element is reported as null rather than as the
		// previous page.
		this.tTopicListData = null;// 返回数据对象
		// 发出请求
		asyncConnect(cmd, params, HttpMethod.GET, isWifi);

	}// end getTopicList()

	// 子类实现返回数据的解析
	@Override
	public void taskexecute(String response, boolean isTimeOut)
	{
		// Null, empty or timed-out replies bypass parsing and deliver null with the timeout flag.
		if (response != null && !"".equals(response) && !isTimeOut)
		{
			// 解析返回数据
			try
			{
				// Any parse exception is printed and swallowed. The callback then receives the
				// partly filled object, or null if Books was never reached.
				xmlParser(response);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			// 处理界面
			mainCallback.topicListResponse(tTopicListData, isTimeOut);
		} else
		{
			// 处理界面
			mainCallback.topicListResponse(null, isTimeOut);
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
				if (!(parser.getName()).equals("root"))
				{
					if (parser.getName().equals("Books"))
					{
						if (tTopicListData == null)
						{
							tTopicListData = new TTopicListData();
						}
						Log.e("myError", " count =" + parser.getAttributeValue(0)
								+ "tProductListData = " + tTopicListData);
						// Attribute 0 of Books is the entry count. It is rejected if negative or
						// larger than the reply's length in characters, then passed to init.
						int count = parseCount(parser.getAttributeValue(0),
								response.length());
						tTopicListData.init(count);
						tTopicListData.count = count;
						// Attributes 1 to 3 are read by position and assigned only when there is
						// at least one entry; with a count of zero, nP, sP and cId are not set
						// here.
						if (tTopicListData.count != 0)
						{
							tTopicListData.nP = Integer.parseInt(parser
									.getAttributeValue(1));
							tTopicListData.sP = Integer.parseInt(parser
									.getAttributeValue(2));
							tTopicListData.cId = Integer.parseInt(parser
									.getAttributeValue(3));
						}
					}
					else if (parser.getName().equals("I"))
					{
						currInfoNum++;
					}
					else if (parser.getName().equals("ID"))
					{
						tTopicListData.books[currInfoNum].id = parser.nextText();
						Log.e("myError", "tTopicListData.books["
								+ currInfoNum + "].id"
								+ tTopicListData.books[currInfoNum].id);
					}
					else if (parser.getName().equals("FM"))
					{
						tTopicListData.books[currInfoNum].cover = parser.nextText();
						Log.e("myError", "tTopicListData.books["
								+ currInfoNum + "].cover"
								+ tTopicListData.books[currInfoNum].cover);
					}
					else if (parser.getName().equals("SM"))
					{
						tTopicListData.books[currInfoNum].title = parser.nextText();
						Log.e("myError", "tTopicListData.books["
								+ currInfoNum + "].title"
								+ tTopicListData.books[currInfoNum].title);
					}
					else if (parser.getName().equals("ZZ"))
					{
						tTopicListData.books[currInfoNum].author = parser.nextText();
						Log.e("myError", "tTopicListData.books["
								+ currInfoNum + "].author"
								+ tTopicListData.books[currInfoNum].author);
					}
					else if (parser.getName().equals("BY"))
					{
						tTopicListData.books[currInfoNum].announcer = parser.nextText();
						Log.e("myError", "tTopicListData.books["
								+ currInfoNum + "].announcer"
								+ tTopicListData.books[currInfoNum].announcer);
					}
					else if (parser.getName().equals("ZT"))
					{
						tTopicListData.books[currInfoNum].state = parser.nextText();
						Log.e("myError", "tTopicListData.books["
								+ currInfoNum + "].state"
								+ tTopicListData.books[currInfoNum].state);
					}
					else if (parser.getName().equals("AC"))
					{
						// This per-book count stores the AC text as a string. It is separate from
						// the list-level count taken from the Books attribute.
						tTopicListData.books[currInfoNum].count = parser.nextText();
						Log.e("myError", "tTopicListData.books["
								+ currInfoNum + "].count"
								+ tTopicListData.books[currInfoNum].count);
					}
					else if (parser.getName().equals("DBL"))
					{
						tTopicListData.books[currInfoNum].demand = parser.nextText();
						Log.e("myError", "tTopicListData.books["
								+ currInfoNum + "].demand"
								+ tTopicListData.books[currInfoNum].demand);
					}
					else if (parser.getName().equals("isu"))
					{
						tTopicListData.books[currInfoNum].update = parser.nextText();
						Log.e("myError", "tTopicListData.books["
								+ currInfoNum + "].update"
								+ tTopicListData.books[currInfoNum].update);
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
		// Reached only when the loop ends without an exception.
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
		// A non-numeric count throws NumberFormatException, which is not an XmlPullParserException
		// but is still caught in taskexecute.
		int count = Integer.parseInt(value);
		// For example, a 300-character reply declaring 5000 entries fails here, before init
		// receives that number.
		if (count < 0 || count > limit)
		{
			throw new XmlPullParserException("invalid count: " + value);
		}
		return count;
	}
}
