/*
 * Fetches the details of one program, with its DJ and the program after it, by an HTTP GET and
 * turns the XML reply into a TProgramDJBriefData for a callback. A caller uses the shared instance
 * and calls getProgramInfo, which stores the callback, clears the last result and hands the
 * request to asyncConnect. The base class later calls taskexecute with the reply text and a
 * timeout flag. taskexecute parses the reply and reports the result, or null, to the stored
 * callback. Each call overwrites the callback and result fields, which all requests share.
 */
package com.elmevia.hxzts.net.protocol;

import android.util.Log;

import com.elmevia.hxzts.data.TProgramDJBriefCallback;
import com.elmevia.hxzts.data.TProgramDJBriefData;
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
 * 类说明: 获取节目单中某一节目的信息
 * 
 */
public class ProgramDJBriefConn extends HttpConnectionUtil {
	static String TAG = "ProgramDJBriefConn";

	/**
	 * Created once when the class loads, so every getInstanct call returns this same object and
	 * its fields.
	 */
	private static ProgramDJBriefConn channelClassConn = new ProgramDJBriefConn();
	/**
	 * Set on each request and used by taskexecute, so only the most recently registered callback
	 * is ever notified.
	 */
	private TProgramDJBriefCallback mainCallback = null;
	private TProgramDJBriefData tProgramDJBriefData = null;

	/**
	 * 函数说明：单例模式
	 * 
	 * 返回：获取 ProgramDJBriefConn的对象
	 */
	public static ProgramDJBriefConn getInstanct() {
		return channelClassConn;
	}

	/**
	 * 
	 * 获取某一节目信息，异步执行
	 */
	public void getProgramInfo(String PGID, String T, TProgramDJBriefCallback mainCallback, boolean isWifi) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("PGID", PGID);// 节目 ID
		map.put("T", T);

		// The request goes to a fixed endpoint with two query parameters: PGID (the program ID)
		// and T.
		getProgramInfo("http://api.radio.example/ProgramList.aspx", map, mainCallback, isWifi);

	}

	private void getProgramInfo(String cmd, Map<String, String> params, TProgramDJBriefCallback mainCallback,
			boolean isWifi) {
		this.mainCallback = mainCallback;
		// Cleared so that a reply without a root element reports null rather than the data of an
		// earlier request.
		tProgramDJBriefData = null;
		this.asyncConnect(cmd, params, HttpMethod.GET, isWifi);
	}

	@Override
	public void taskexecute(String jsonString, boolean isTimeOut) {
		// Only a non-empty reply that did not time out is parsed; otherwise the callback gets null
		// together with the timeout flag.
		if ((jsonString != null && !"".equals(jsonString)) && !isTimeOut) {
			try {
				Xmlparser(jsonString);
			} catch (XmlPullParserException | IOException | NullPointerException e) {
				e.printStackTrace();
				tProgramDJBriefData = null;
			}
			// After a parse failure the data is null but isTimeOut is false, which lets the
			// callback tell a bad reply from a timeout.
			mainCallback.programDJBriefResponse(tProgramDJBriefData, isTimeOut);
		} else {
			mainCallback.programDJBriefResponse(null, isTimeOut);
		}
	}

	private void Xmlparser(String xmlString) throws XmlPullParserException, IOException {

		InputStream is = null;
		is = new ByteArrayInputStream(xmlString.getBytes());
		XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();

		XmlPullParser xmlPullParser = xmlPullParserFactory.newPullParser();
		xmlPullParser.setInput(is, "utf-8");
		int EventTpye = xmlPullParser.getEventType();
		Log.e(TAG, "EventTpye = " + EventTpye);
		// Pull loop: each event is handled in the switch, then next() advances, until the end of
		// the document.
		while (EventTpye != XmlPullParser.END_DOCUMENT) {
			switch (EventTpye) {
			case XmlPullParser.START_DOCUMENT:
				Log.e(TAG, "XmlPullParser.START_DOCUMENT");
				break;
			case XmlPullParser.START_TAG:
				Log.e(TAG, "XmlPullParser.START_TAG");
				// Each root element starts a new result object and calls init() on it before any
				// child tag writes into it.
				if (xmlPullParser.getName().equals("root")) {
					Log.e(TAG, "root");

					if (tProgramDJBriefData != null) { // 已有旧数据时先置空
						tProgramDJBriefData = null;
					}
					tProgramDJBriefData = new TProgramDJBriefData();
					tProgramDJBriefData.init();
				} else if (xmlPullParser.getName().equals("PI")) {
					Log.e(TAG, "PI");
				} else if (xmlPullParser.getName().equals("PGID")) {
					Log.e(TAG, "PGID");
					// nextText() returns the element's text and leaves the parser on its end tag,
					// so the next() below moves past the whole element.
					tProgramDJBriefData.programId = xmlPullParser.nextText();
				} else if (xmlPullParser.getName().equals("PN")) {
					Log.e(TAG, "PN === " + tProgramDJBriefData.programName);
					tProgramDJBriefData.programName = xmlPullParser.nextText();
				} else if (xmlPullParser.getName().equals("JJ")) {
					Log.e(TAG, "JJ");
					tProgramDJBriefData.programBrief = xmlPullParser.nextText();
				} else if (xmlPullParser.getName().equals("FM")) {
					Log.e(TAG, "FM");
					tProgramDJBriefData.programCover = xmlPullParser.nextText();

				} else if (xmlPullParser.getName().equals("DJName")) {
					Log.e(TAG, "DJName");
					tProgramDJBriefData.DJName = xmlPullParser.nextText();

				} else if (xmlPullParser.getName().equals("SJ")) {
					Log.e(TAG, "SJ");
					tProgramDJBriefData.programPlayTime = xmlPullParser.nextText();

					// 以下子类DJInfo实例赋值
				} else if (xmlPullParser.getName().equals("DJInfo")) {
					Log.e(TAG, "DJInfo");

				} else if (xmlPullParser.getName().equals("DJID")) {
					Log.e(TAG, "DJID");
					tProgramDJBriefData.djInfo.DJID = xmlPullParser.nextText();

				} else if (xmlPullParser.getName().equals("DJ")) {
					Log.e(TAG, "DJ");
					tProgramDJBriefData.djInfo.DJ = xmlPullParser.nextText();

				} else if (xmlPullParser.getName().equals("DJPIC")) {
					Log.e(TAG, "DJPIC");
					tProgramDJBriefData.djInfo.DJPic = xmlPullParser.nextText();

				} else if (xmlPullParser.getName().equals("DJhua")) {
					Log.e(TAG, "DJhua");
					tProgramDJBriefData.djInfo.DJFlower = xmlPullParser.nextText();

				} else if (xmlPullParser.getName().equals("DJJS")) {
					Log.e(TAG, "DJJS === " + tProgramDJBriefData.djInfo.DJBrief);
					tProgramDJBriefData.djInfo.DJBrief = xmlPullParser.nextText();

					// 关于下一个节目
				} else if (xmlPullParser.getName().equals("NPGID")) {
					Log.e(TAG, "NPGID");
					tProgramDJBriefData.nextProgram.nextProgramID = xmlPullParser.nextText();

				} else if (xmlPullParser.getName().equals("NPN")) {
					Log.e(TAG, "NPN === " + tProgramDJBriefData.nextProgram.nextProgramName);
					tProgramDJBriefData.nextProgram.nextProgramName = xmlPullParser.nextText();

				} else if (xmlPullParser.getName().equals("NDJ")) {
					Log.e(TAG, "NDJ");
					tProgramDJBriefData.nextProgram.nextProgramDJName = xmlPullParser.nextText();

				} else if (xmlPullParser.getName().equals("NSJ")) {
					Log.e(TAG, "NSJ");
					tProgramDJBriefData.nextProgram.nextProgramPlayTime = xmlPullParser.nextText();

				}

				break;
			case XmlPullParser.END_TAG:
				Log.e(TAG, "XmlPullParser.END_TAG");
				break;
			default:
				break;
			}
			EventTpye = xmlPullParser.next();
			Log.e(TAG, "I EventTpye = " + EventTpye);
		}
		// The stream is closed only when the loop finishes; if parsing throws, the method leaves
		// before this point.
		if (is != null) {
			is.close();
		}
		return;
	}

}
