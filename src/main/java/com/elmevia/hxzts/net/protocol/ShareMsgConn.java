/*
 * Fetches a share message with a GET request and gives the FX text of the XML reply to a
 * ShareMsgCallback inside a TShareMsgData. getShareMsgData builds the query, and getShareMsg
 * stores the callback on the shared singleton and clears the old result before asyncConnect.
 * taskexecute then reports null for an empty or timed-out reply, or the parsed data otherwise.
 */
package com.elmevia.hxzts.net.protocol;

import android.util.Log;

import com.elmevia.hxzts.data.TShareMsgData;
import com.elmevia.hxzts.net.http.HttpConnectionUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ShareMsgConn extends HttpConnectionUtil {

	public static ShareMsgConn shareConn = null;
	public TShareMsgData tShareMsgData = null;
	public ShareMsgCallback maCallback = null;

	public static ShareMsgConn getInstanct() {
		if (shareConn == null) {
			shareConn = new ShareMsgConn();
		}
		return shareConn;
	}

	public void getShareMsgData(String st, String pID,
			ShareMsgCallback mainCallback, boolean isWifi) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("ST", st);
		// pID is sent only when st is exactly the string 8; for any other st the query holds ST
		// alone.
		if (st.equals("8")) {
			map.put("pID", pID);
		}
		String httpUrl = "http://if.audiobook.example/Share.aspx";
		getShareMsg(httpUrl, map, mainCallback, isWifi);
	}

	public void getShareMsg(String cmd, Map<String, String> map,
			ShareMsgCallback mainCallback, boolean isWifi) {
		this.maCallback = mainCallback;//保存回调接口
		this.tShareMsgData = null;
		asyncConnect(cmd, map, HttpMethod.GET, isWifi);
	}

	@Override
	public void taskexecute(String response, boolean isTimeOut) {

		if ((response == null) || response.equals("") || isTimeOut == true) {
			maCallback.shareMsgResponse(null, isTimeOut);
		} else {
			try {
				xmlParser(response);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reported even after a parse error, so it may be null or an object whose content was
			// never set.
			maCallback.shareMsgResponse(tShareMsgData, isTimeOut);
		}
	}

	private void xmlParser(String response) throws XmlPullParserException,
			IOException {
		ByteArrayInputStream is = new ByteArrayInputStream(response.getBytes());

		XmlPullParser parser = XmlPullParserFactory.newInstance()
				.newPullParser();
		parser.setInput(is, "UTF-8"); // 为Pull解释器设置要解析的XML数据
		int eventType = parser.getEventType();// 声明变量并取第一个事件值

		while (eventType != XmlPullParser.END_DOCUMENT) {

			switch (eventType) {
			case XmlPullParser.START_TAG:
				// root creates the result; only an FX tag fills content, and all other tags are
				// skipped.
				if (parser.getName().equals("root")) {

					if (tShareMsgData == null) {
						tShareMsgData = new TShareMsgData();
					}

				} else if (parser.getName().equals("FX")) {

					tShareMsgData.content = parser.nextText();
					Log.e("myError", "tShareMsgData.content "
							+ tShareMsgData.content);

				}
				break;
			}
			eventType = parser.next();
		}
		if (is != null)
			is.close();
	}

}
