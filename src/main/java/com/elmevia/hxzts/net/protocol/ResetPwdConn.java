/*
 * Sends a password-retrieval request for a login name and password, and hands the parsed result to
 * a ResetPwdCallback. Callers go through the lazily created shared instance. getResetPwdData
 * builds the form fields, and getResetPwd stores the callback, clears the old result and starts an
 * asynchronous POST. When the reply arrives, taskexecute parses the XML into a TResetPwdData and
 * reports it, or reports null when the body is empty or the request timed out.
 */
package com.elmevia.hxzts.net.protocol;

import android.util.Log;

import com.elmevia.hxzts.data.TResetPwdData;
import com.elmevia.hxzts.net.http.HttpConnectionUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ResetPwdConn extends HttpConnectionUtil {
	private static ResetPwdConn rePasswordConn = null;
	/**
	 * @Fields: mainCallback
	 * 
	 * 请求的结果数据传回的Callback
	 */
	private ResetPwdCallback mainCallback = null;

	/**
	 * @Fields: tRePasswordData
	 * 
	 * Xml解析后的RePwdData数据
	 */
	private TResetPwdData tRePasswordData = null;

	/**
	 * Creates the shared instance on the first call; the null check and the assignment are not
	 * synchronized.
	 */
	public static ResetPwdConn getInstanct() {
		if (rePasswordConn == null) {
			rePasswordConn = new ResetPwdConn();
		}
		return rePasswordConn;
	}

	public void getResetPwdData(String name, String password, ResetPwdCallback mainCallback, boolean isWifi) {
		String cmd = "http://if.audiobook.example/GetBackPassWord.aspx";
		Map<String, String> map = new HashMap<String, String>();
		map.put("LN", name);
		map.put("PW", password);
		getResetPwd(cmd, map, mainCallback, isWifi);
	}

	public void getResetPwd(String cmd, Map<String, String> params, ResetPwdCallback mainCallback, boolean isWifi) {
		// The callback and the result live on the shared instance, so a later request replaces
		// both even if an earlier response has not yet been handled.
		this.mainCallback = mainCallback;
		// Cleared so that a response that fails to parse cannot report data left over from a
		// previous request.
		tRePasswordData = null;
		this.asyncConnect(cmd, params, HttpMethod.POST, isWifi);
	}

	@Override
	public void taskexecute(String response, boolean isTimeout) {
		// A parse exception is only printed, and the callback still runs with whatever was built;
		// that is null if no root element was reached.
		if(response != null && !"".equals(response) && !isTimeout){
			try {
				xmlParser(response);
			} catch (Exception e) {
				e.printStackTrace();
			}
			mainCallback.ResetPwdResponse(tRePasswordData, isTimeout);
		} else {
			mainCallback.ResetPwdResponse(null, isTimeout);
		}
	}

	private void xmlParser(String response) throws XmlPullParserException, IOException {
		ByteArrayInputStream is = new ByteArrayInputStream(response.getBytes());
		XmlPullParser pullParser = XmlPullParserFactory.newInstance().newPullParser();
		pullParser.setInput(is, "utf-8");
		int type = pullParser.getEventType();
		while (type != XmlPullParser.END_DOCUMENT) {
			switch (type) {
			case XmlPullParser.START_TAG:
				// root must come before JG and SM, because this is the only place the result
				// object is created.
				if (pullParser.getName().equals("root")) {
					if (tRePasswordData == null) {
						tRePasswordData = new TResetPwdData();
					}
				} else if (pullParser.getName().equals("JG")) {
					// Boolean's string constructor gives true only for the text "true", in any
					// letter case; any other text gives false.
					tRePasswordData.result = new Boolean(pullParser.nextText());
					Log.e("myError", "tRePasswordData.result = " + tRePasswordData.result);
				} else if (pullParser.getName().equals("SM")) {
					tRePasswordData.word = (pullParser.nextText());
					Log.e("myError", "tRePasswordData.word = " + tRePasswordData.word);
				}
				break;
			}
			type = pullParser.next();
		}

		if (is != null) {
			is.close();
		}
	}
}
