/*
 * Fetches one page of comments over HTTP GET, sending PID, NP and PC, and parses the XML reply
 * into a TDiscussListData. getDiscussListData builds the parameters, and getDiscussList stores the
 * callback and clears the last result before calling asyncConnect. taskexecute reports null on an
 * empty or timed-out reply; otherwise it reports the parsed data, even if parsing stopped partway.
 * The reply carries a CPC element with count attributes, then one C element per comment holding
 * NN, PN and SJ.
 */
package com.elmevia.hxzts.net.protocol;

import android.util.Log;

import com.elmevia.hxzts.data.TDiscussListData;
import com.elmevia.hxzts.net.http.HttpConnectionUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class DiscussListConn extends HttpConnectionUtil{
	
	private static DiscussListConn productCommandListConn = null;
	private DiscussListCallback mainCallback = null;
	private TDiscussListData tDiscussListData = null;
	
	public DiscussListConn() {
	}
	
	public static DiscussListConn getInstanct() {
		if (productCommandListConn == null) {
			productCommandListConn = new DiscussListConn();
		}
		return productCommandListConn;
	}
	
	public void getDiscussListData(String pID, String nP, String pC, 
								   DiscussListCallback mainCallback, boolean isWifi)
	{
		Map<String, String> map = new HashMap<String, String>();
		map.put("PID", pID);
		map.put("NP", nP);
		map.put("PC", pC);
		
		getDiscussList("http://api.audiobooks.example/CommentsList.aspx", 
					   map, mainCallback, isWifi);
	}

	public void getDiscussList(String cmd, Map<String, String> params, 
							  DiscussListCallback mainCallback, boolean isWifi) {
		this.mainCallback = mainCallback;
		this.tDiscussListData = null;
		asyncConnect(cmd, params, HttpMethod.GET, isWifi);
	}
	
	@Override
	public void taskexecute(String response, boolean isTimeOut) {
		if(null == response || "".equals(response) || isTimeOut)
		{
			mainCallback.discussListResponse(null, isTimeOut);
			return;
		}
		try {
			xmlParser(response);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This runs even after a caught parse error, so a partly parsed page can be reported with
		// the timeout flag false.
		mainCallback.discussListResponse(tDiscussListData, isTimeOut);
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
		// Index of the current comment. It is -1 until the first C and rises by one for each C, so
		// NN, PN and SJ fill the entry opened by the latest C.
		int index = -1;
		
		while(eventType != XmlPullParser.END_DOCUMENT){
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				if(parser.getName().equals("root"))
				{
					break;
				}
				else if(parser.getName().equals("CPC"))
				{
					if(null == tDiscussListData)
					{
						tDiscussListData = new TDiscussListData();
					}
					Log.e("myError", " count ="+parser.getAttributeValue(0)+"tProductCommandListData = "+
									tDiscussListData);
					// init receives the comment count from CPC's first attribute before any C is
					// seen. count is then set to the same parsed value.
					tDiscussListData.init(Integer.parseInt(parser.getAttributeValue(0)));
					tDiscussListData.count = Integer.parseInt(parser.getAttributeValue(0));
					// The second and third attributes are read only when the count is non-zero. A
					// reply with count 0 therefore needs only the first attribute and leaves nP
					// and sP untouched.
					if(0 != tDiscussListData.count)
					{
						tDiscussListData.nP = Integer.parseInt(parser.getAttributeValue(1));
						tDiscussListData.sP = Integer.parseInt(parser.getAttributeValue(2));
					}
				}else if(parser.getName().equals("C"))
				{
					index++;
				}else if(parser.getName().equals("NN"))
				{
					tDiscussListData.commends[index].nickName = parser.nextText();
					Log.e("myError", "tProductCommandListData.commends["+index+"].nickName"+tDiscussListData.commends[index].nickName);
				}else if(parser.getName().equals("PN"))
				{
					tDiscussListData.commends[index].content = parser.nextText();
					Log.e("myError", "tProductCommandListData.commends["+index+"].content"+tDiscussListData.commends[index].content);
				}else if(parser.getName().equals("SJ"))
				{
					tDiscussListData.commends[index].time = parser.nextText();
					Log.e("myError", "tProductCommandListData.commends["+index+"].time"+tDiscussListData.commends[index].time);
				}else if(parser.getName().equals("LY"))
				{
				}
				break;
			case XmlPullParser.END_TAG:
				break;
			default:
				break;
			}
			eventType=parser.next();
		}
		if(null != is)
		{
			is.close();
		}
	}
}
