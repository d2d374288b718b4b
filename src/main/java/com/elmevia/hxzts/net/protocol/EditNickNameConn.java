/*
 * Sends a login name and a new nickname as LN and NN over HTTP GET and parses the XML reply into a
 * TEditNickNameData holding a boolean result and a message. getEditNickNameData builds the
 * parameters, and getEditNickName stores the callback and clears the last result before calling
 * asyncConnect. taskexecute reports null on an empty or timed-out reply; otherwise it reports the
 * parsed data. The result object is created at root, so JG and SM are only read after root.
 */
package com.elmevia.hxzts.net.protocol;

import android.util.Log;

import com.elmevia.hxzts.data.TEditNickNameData;
import com.elmevia.hxzts.net.http.HttpConnectionUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class EditNickNameConn extends HttpConnectionUtil{
	
	private static EditNickNameConn reNiceNameConn = null;
	private EditNickNameCallback mainCallback = null;
	private TEditNickNameData tReNiceNameData = null;
	
	public EditNickNameConn() {
	}
	
	public static EditNickNameConn getInstanct() {
		if (reNiceNameConn == null) {
			reNiceNameConn = new EditNickNameConn();
		}
		return reNiceNameConn;
	}
	
	/**
	 *  修改用户昵称数据
	 * @param loginName 登陆名称
	 * @param niceName 新昵称
	 * @param mainCallback
	 */
	public void getEditNickNameData(String loginName, String niceName, EditNickNameCallback mainCallback, boolean isWifi)
	{
		Map<String, String> map = new HashMap<String, String>();
		map.put("LN", loginName);
		map.put("NN", niceName);
		
		getEditNickName("http://api.audiobooks.example/GetBackPassWord.aspx", map, mainCallback, isWifi);
	}
	public void getEditNickName(String cmd, Map<String, String> params, EditNickNameCallback mainCallback, boolean isWifi) {
		this.mainCallback = mainCallback;
		this.tReNiceNameData = null;
		asyncConnect(cmd, params, HttpMethod.GET, isWifi);
	}
	@Override
	public void taskexecute(String response, boolean isTimeOut) {
		if(null == response || "".equals(response) || isTimeOut)
		{
			mainCallback.EditNickNameResponse(null, isTimeOut);
			return;
		}
		// A caught parse error still lets the callback run with whatever was set, which may be
		// null.
		try {
			xmlParser(response);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mainCallback.EditNickNameResponse(tReNiceNameData, isTimeOut);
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
		int eventType =parser.getEventType(); //当前的事件状态
		  
		while(eventType != XmlPullParser.END_DOCUMENT){
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
					
				break;
			case XmlPullParser.START_TAG:
				if(parser.getName().equals("root"))
				{
					// Created once per reply at root, since getEditNickName clears the field. A JG
					// or SM before root would dereference null and end the parse.
					if(null == tReNiceNameData)
					{
						tReNiceNameData = new TEditNickNameData();
					}
				}
				else if(parser.getName().equals("JG"))
				{
					// new Boolean(String) yields true only for the text true in any letter case.
					// For example, True gives true, while 1 or yes gives false.
					tReNiceNameData.result =new Boolean(parser.nextText());
					Log.e("myError", "tReNiceNameData.result = "+tReNiceNameData.result);
				}
				else if(parser.getName().equals("SM"))
				{
					tReNiceNameData.word = parser.nextText();
					Log.e("myError", "tReNiceNameData.word = "+tReNiceNameData.word);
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
