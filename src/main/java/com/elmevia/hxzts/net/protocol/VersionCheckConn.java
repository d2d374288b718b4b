/*
 * Sends a version check request as a POST of device, login and TData fields, then parses the XML
 * reply into a TVersionCheckData and hands it to a callback. A caller takes the shared instance
 * from getInstanct and calls the public getVersionCheck. The private overload stores the callback,
 * clears the previous result and starts asyncConnect. taskexecute later parses the reply with
 * xmlParser and reports the result, or null on an empty reply, a timeout or a parse error. The
 * callback and the result live in fields of the shared instance, so each request replaces those of
 * the one before.
 */
package com.elmevia.hxzts.net.protocol;

import android.util.Log;

import com.elmevia.hxzts.data.TData;
import com.elmevia.hxzts.data.TVersionCheckData;
import com.elmevia.hxzts.net.http.HttpConnectionUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class VersionCheckConn extends HttpConnectionUtil {

	static String TAG = VersionCheckConn.class.getSimpleName();
	public static VersionCheckConn versionCheckConn = null;
	/**
	 * Result being built by xmlParser; it is reset to null before each request, so a reply without
	 * a root tag yields null.
	 */
	public TVersionCheckData tVersionCheckData = null;
	/**
	 * Receiver of the next taskexecute result; every getVersionCheck call replaces it, so the
	 * reply goes to whichever callback was stored most recently.
	 */
	public VersionCheckCallback maCallback = null;

	public static VersionCheckConn getInstanct() {
		if (versionCheckConn == null)
			versionCheckConn = new VersionCheckConn();
		return versionCheckConn;
	}

	public void getVersionCheck(String UA, String IMEI, String IMSI,
			String LN, String PW, VersionCheckCallback maCallback,
			boolean isWifi) {
		// Credentials and device ids come from the caller, while version, user id, product number
		// and phone are read from TData as it stands when this runs, so those must be set first.
		Map<String, String> params = new HashMap<String, String>();
		params.put("UA", UA);// 用户代理标识
		params.put("IMEI", IMEI);
		params.put("IMSI", IMSI);
		params.put("LN", LN); // loginName
		params.put("PW", PW);// password
		params.put("V", TData.getInstance().V);// 当前版本号
		params.put("UID", TData.getInstance().UID);// 用户ID
		params.put("PNO", TData.getInstance().PNO);// 产品编号
		params.put("TEL", TData.getInstance().TEL);// 用户手机号码
		getVersionCheck("http://api.example/Versioncheck.aspx", params,
				maCallback, isWifi);
	}

	private void getVersionCheck(String cmd, Map<String, String> params,
			VersionCheckCallback maCallback, boolean isWifi) {
		this.maCallback = maCallback;
		// Clearing here lets xmlParser create a fresh object on the first root tag instead of
		// filling fields left from an earlier reply.
		tVersionCheckData = null;
		asyncConnect(cmd, params, HttpMethod.POST, isWifi);
	}

	@Override
	public void taskexecute(String result, boolean isTimeOut) {
		// Null, an empty string or a timeout skips parsing and reports null with the timeout flag
		// as given.
		if (result == null || result.equals("") || isTimeOut) {
			maCallback.versionCheckResponse(null, isTimeOut);
			return;
		}

		// Any parse failure, including a child tag met before root while the result is still null,
		// is caught and turns the result into null, so the callback is still called once.
		try {
			xmlParser(result);
		} catch (Exception e) {
			e.printStackTrace();
			tVersionCheckData = null;
		}
		maCallback.versionCheckResponse(tVersionCheckData, isTimeOut);
	}

	// xml解析
	private void xmlParser(String data) throws XmlPullParserException,
			IOException {
		// getBytes() uses the platform charset, which is UTF-8 on Android, matching the encoding
		// passed to setInput.
		ByteArrayInputStream is = new ByteArrayInputStream(data.getBytes());
		XmlPullParserFactory pf = XmlPullParserFactory.newInstance();
		XmlPullParser xpp = pf.newPullParser();
		xpp.setInput(is, "UTF-8" /* when null will take it from xml */);

		int eventType = xpp.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			Log.e(TAG, "type = " + eventType);
			Log.e(TAG, "parser.getName() = " + xpp.getName());
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				break;

			case XmlPullParser.START_TAG:
				// root creates the result only once; UInfo, V and LCInfo are group tags that are
				// passed over, while their children fill userInfo, versionInfo and coverInfo. For
				// <root><UInfo><UID>42</UID></UInfo></root>, root creates the object, UInfo does
				// nothing and UID stores "42" in userInfo.userID.
				if (xpp.getName().equals("root")) {
					if (tVersionCheckData == null) {
						tVersionCheckData = new TVersionCheckData();
						tVersionCheckData.init();
					}

				} else if (xpp.getName().equals("UInfo")) {

				} else if (xpp.getName().equals("UID")) {
					// nextText() reads the element text and leaves the parser on its end tag, so
					// the next() at the bottom of the loop moves past it.
					tVersionCheckData.userInfo.userID = xpp.nextText();
					Log.e("myError", "tVersionCheckData.userInfo.userID ==============="
							+ tVersionCheckData.userInfo.userID);
				} else if (xpp.getName().equals("TEL")) {
					tVersionCheckData.userInfo.tel = xpp.nextText();
					Log.e("myError", "tVersionCheckData.userInfo.tel "
							+ tVersionCheckData.userInfo.tel);
				} else if (xpp.getName().equals("LN")) {
					tVersionCheckData.userInfo.loginName = xpp.nextText();
					Log.e("myError", "tVersionCheckData.userInfo.loginName "
							+ tVersionCheckData.userInfo.loginName);
				} else if (xpp.getName().equals("NN")) {
					tVersionCheckData.userInfo.nickName = xpp.nextText();
					Log.e("myError", "tVersionCheckData.userInfo.niceName "
							+ tVersionCheckData.userInfo.nickName);
				} else if (xpp.getName().equals("TS")) {
					tVersionCheckData.userInfo.registTime = xpp.nextText();
					Log.e("myError", "tVersionCheckData.userInfo.registTime "
							+ tVersionCheckData.userInfo.registTime);
				} else if (xpp.getName().equals("LS")) {
					tVersionCheckData.userInfo.lastLogin = xpp.nextText();
					Log.e("myError", "tVersionCheckData.userInfo.lastLogin "
							+ tVersionCheckData.userInfo.lastLogin);
				} else if (xpp.getName().equals("XM")) {
					tVersionCheckData.userInfo.XM = xpp.nextText();
					Log.e("myError", "虾米数  = " + tVersionCheckData.userInfo.XM);
				} else if (xpp.getName().equals("V")) {

				} else if (xpp.getName().equals("NowV")) {// 当前版本号
					tVersionCheckData.versionInfo.nowVersion = xpp.nextText();
					Log.e("myError",
							"tVersionCheckData.versionInfo.nowVersion"
									+ tVersionCheckData.versionInfo.nowVersion);
				} else if (xpp.getName().equals("NewV")) {
					tVersionCheckData.versionInfo.newVersion = xpp.nextText();
					Log.e("myError",
							"tVersionCheckData.versionInfo.newVersion"
									+ tVersionCheckData.versionInfo.newVersion);
				} else if (xpp.getName().equals("UVP")) {// 更新提示词
					tVersionCheckData.versionInfo.updateWord = xpp.nextText();
					Log.e("myError",
							"tVersionCheckDataversionInfo.updateWord"
									+ tVersionCheckData.versionInfo.updateWord);
				} else if (xpp.getName().equals("US")) {// 是否需要更新
					tVersionCheckData.versionInfo.updateState = xpp.nextText();
					Log.e("myError",
							"tVersionCheckData.versionInfo.updateState"
									+ tVersionCheckData.versionInfo.updateState);
				} else if (xpp.getName().equals("VF")) {
					tVersionCheckData.versionInfo.downloadUrl = xpp.nextText();
					Log.e("myError", "tVersionCheckData.versionInfo.downloadURL"
							+ tVersionCheckData.versionInfo.downloadUrl);
				} else if (xpp.getName().equals("LCInfo")) {

				} else if (xpp.getName().equals("CID")) {
					tVersionCheckData.coverInfo.coverID = xpp.nextText();
					Log.e("myError",
							"tVersionCheckData.coverInfo.cID"
									+ tVersionCheckData.coverInfo.coverID);
				} else if (xpp.getName().equals("LC")) {
					tVersionCheckData.coverInfo.coverUrl = xpp.nextText();
					Log.e("myError", "tVersionCheckData.coverInfo.coverUrl"
							+ tVersionCheckData.coverInfo.coverUrl);
				}
				// Tags not named above are skipped without error.
				break;
			case XmlPullParser.TEXT:
				break;
			case XmlPullParser.END_TAG:
				break;
			default:
				;
			}

			eventType = xpp.next();

		}
		if (is != null)
			is.close();
	}

}
