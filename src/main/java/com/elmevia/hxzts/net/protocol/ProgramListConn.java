/*
 * Requests the program list with an HTTP GET and parses the XML reply into a TProgramListData,
 * with one entry for each JM element. getProgramList stores the callback, clears the last result
 * and starts asyncConnect. The base class then calls taskexecute with the reply, and taskexecute
 * runs xmlParser and passes the result, or null, to the callback. The single lazily created
 * instance holds the callback and the result, so each new request replaces the ones before it.
 */
package com.elmevia.hxzts.net.protocol;

import android.util.Log;

import com.elmevia.hxzts.data.TProgramListData;
import com.elmevia.hxzts.net.http.HttpConnectionUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 
 * 类说明: 获取节目列表
 * 
 */
public class ProgramListConn extends HttpConnectionUtil {

	private static ProgramListConn programListConn = null;
	private ProgramListCallback mainCallback = null;
	private TProgramListData tProgramListData = null;

	/**
	 * 函数说明：单例模式
	 * 
	 * 返回：获取 ProgramListConn的对象
	 */
	public static ProgramListConn getInstanct() {
		// The instance is created on the first call; every later call returns that same object.
		if (programListConn == null) {
			programListConn = new ProgramListConn();
		}
		return programListConn;
	}

	/**
	 * 
	 * 获取节目列表信息，异步执行
	 */
	public void getProgramList(String T, ProgramListCallback mainCallback, boolean isWifi) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("T", T);
		// Only the T parameter is sent; the endpoint is the same one the single-program request
		// uses.
		getProgramList("http://api.radio.example/ProgramList.aspx", map, mainCallback, isWifi);

	}

	private void getProgramList(String cmd, Map<String, String> params, ProgramListCallback mainCallback,
			boolean isWifi) {
		this.mainCallback = mainCallback;
		tProgramListData = null;
		this.asyncConnect(cmd, params, HttpMethod.GET, isWifi);
	}

	/**
	 * 解析返回的节目列表并回调
	 */
	@Override
	public void taskexecute(String jsonString, boolean isTimeOut) {

		if (jsonString != null && !"".equals(jsonString) && !isTimeOut) {
			try {
				xmlParser(jsonString);

			} catch (Exception e) {
				e.printStackTrace();
				tProgramListData = null;
			}
			mainCallback.programListResponse(tProgramListData, isTimeOut);
		} else {
			mainCallback.programListResponse(null, isTimeOut);
		}
	}

	private void xmlParser(String xmlString) throws XmlPullParserException, IOException {
		// Starts at -1 so the first JM raises it to 0; three JM elements fill indices 0, 1 and 2
		// in order.
		int index = -1;
		InputStream is = null;
		is = new ByteArrayInputStream(xmlString.getBytes());
		XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
		XmlPullParser xmlPullParser = xmlPullParserFactory.newPullParser();
		xmlPullParser.setInput(is, "utf-8");
		int EventTpye = xmlPullParser.getEventType();

		while (EventTpye != XmlPullParser.END_DOCUMENT) {
			switch (EventTpye) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:

				if (xmlPullParser.getName().equals("root")) {

				} else if (xmlPullParser.getName().equals("PL")) {
					// PL creates the result if needed, then takes the first attribute as the entry
					// count, whatever that attribute is named.
					if (tProgramListData == null) {
						tProgramListData = new TProgramListData();
					}

					Log.e("myError",
							" count =" + xmlPullParser.getAttributeValue(0) + "tChannelClassData = "
									+ tProgramListData);
					// The count is used both to set up the list through init and to store it in
					// count; for example, a first attribute of "3" gives count 3.
					tProgramListData.init(Integer.parseInt(xmlPullParser.getAttributeValue(0)));
					tProgramListData.count = Integer.parseInt(xmlPullParser.getAttributeValue(0));
				} else if (xmlPullParser.getName().equals("JM")) {

					index++;
				} else if (xmlPullParser.getName().equals("ID")) {

					// ID, PN, DJ and SJ fill the entry at the current index, so an entry's fields
					// must come after its JM tag; at index -1 this throws.
					tProgramListData.programs[index].id = xmlPullParser.nextText();
					Log.e("myError", "tChannelClassData.Types[" + index + "]" + ".id"
							+ tProgramListData.programs[index].id);
				} else if (xmlPullParser.getName().equals("PN")) {

					tProgramListData.programs[index].programName = xmlPullParser.nextText();
					Log.e("myError", "tChannelClassData.Types[" + index + "]" + ".programName"
							+ tProgramListData.programs[index].programName);
				} else if (xmlPullParser.getName().equals("DJ")) {

					tProgramListData.programs[index].dj = xmlPullParser.nextText();
					Log.e("myError",
							"tChannelClassData.Types[" + index + "]" + ".dj" + tProgramListData.programs[index].dj);
				} else if (xmlPullParser.getName().equals("SJ")) {

					tProgramListData.programs[index].time = xmlPullParser.nextText();
					Log.e("myError",
							"tChannelClassData.Types[" + index + "]" + ".time" + tProgramListData.programs[index].time);
				}

				break;
			case XmlPullParser.END_TAG:
				break;
			default:
				break;
			}
			EventTpye = xmlPullParser.next();
		}
		if (is != null) {
			is.close();
		}
		return;
	}

}
