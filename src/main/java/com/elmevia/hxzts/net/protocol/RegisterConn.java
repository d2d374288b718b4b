/*
 * Registers a user by sending the login name, password, security question, answer and nickname to
 * the server, then parses the XML reply into a TRegisterData. getRegisterData builds the
 * parameters and getRegister stores the callback, clears the last result and starts asyncConnect.
 * The base class later calls taskexecute, which parses the reply and hands the result, or null, to
 * the callback. A CW element in the reply fills loginError, and the UI element with its child tags
 * fills userInfo. One shared instance holds the callback and the result, so they are replaced on
 * each request.
 */
package com.elmevia.hxzts.net.protocol;

import android.util.Log;

import com.elmevia.hxzts.data.TRegisterData;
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
 * 类说明:用户注册的数据
 * 
 */
public class RegisterConn extends HttpConnectionUtil {

	private static RegisterConn userRegisterConn = null;
	private RegisterCallback mainCallback = null;
	private TRegisterData tUserRegisterData = null;

	/**
	 * 函数说明：单例模式
	 * 
	 * 返回：获取 RegisterConn的对象
	 */
	public static RegisterConn getInstanct() {
		if (userRegisterConn == null) {
			userRegisterConn = new RegisterConn();
		}
		return userRegisterConn;
	}

	/**
	 * 
	 * 用户注册，异步执行
	 */
	public void getRegisterData(String loginName, String password, String question, String answer, String nickName,
			RegisterCallback mainCallback, boolean isWifi) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("LN", loginName);// 登录名
		map.put("PW", password);// 登陆密码
		map.put("QTID", question);// 密码问题
		map.put("DA", answer);// 密码答案
		map.put("NN", nickName);// 昵称
		getRegister("http://api.radio.example/UserRegister.aspx", map, mainCallback, isWifi);

	}

	private void getRegister(String cmd, Map<String, String> params, RegisterCallback mainCallback, boolean isWifi) {
		this.mainCallback = mainCallback;
		tUserRegisterData = null;
		// Unlike the other requests here, registration is sent with POST.
		this.asyncConnect(cmd, params, HttpMethod.POST, isWifi);
	}

	/**
	 * 解析注册结果并回调
	 */
	@Override
	public void taskexecute(String jsonString, boolean isTimeOut) {

		// An empty reply or a timeout skips parsing and reports null.
		if (jsonString != null && !"".equals(jsonString) && !isTimeOut) {
			try {
				xmlParser(jsonString);

			} catch (Exception e) {
				e.printStackTrace();
				tUserRegisterData = null;
			}
			mainCallback.userRegisterResponse(tUserRegisterData, isTimeOut);
		} else {
			mainCallback.userRegisterResponse(null, isTimeOut);
		}
	}

	private void xmlParser(String xmlString) throws XmlPullParserException, IOException {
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
				// root creates the result object once; tags that arrive before it hit null and
				// make the whole response null.
				if (xmlPullParser.getName().equals("root")) {
					if (tUserRegisterData == null) {
						tUserRegisterData = new TRegisterData();
					}
				} else if (xmlPullParser.getName().equals("CW")) {// 返回错误信息

					// An error reply sets the message and drops userInfo, so a caller can treat a
					// non-null loginError as failure.
					tUserRegisterData.loginError = xmlPullParser.nextText();
					tUserRegisterData.userInfo = null;
				} else if (xmlPullParser.getName().equals("UI")) {// 返回用户信息
					// A UI element clears any error; its child tags below then fill userInfo,
					// which must be non-null by that time.
					tUserRegisterData.loginError = null;
				} else if (xmlPullParser.getName().equals("UID")) {
					// If user tags follow a CW in the same reply, userInfo is null here, the
					// exception is caught in taskexecute and the callback gets null.
					tUserRegisterData.userInfo.uid = xmlPullParser.nextText();
					Log.e("myError", "tUserRegisterData.userInfo.uid = " + tUserRegisterData.userInfo.uid);
				} else if (xmlPullParser.getName().equals("LN")) {
					tUserRegisterData.userInfo.loginName = xmlPullParser.nextText();
					Log.e("myError",
							"tUserRegisterData.userInfo.loginName = " + tUserRegisterData.userInfo.loginName);
				}

				else if (xmlPullParser.getName().equals("NN")) {
					tUserRegisterData.userInfo.nickName = xmlPullParser.nextText();
					Log.e("myError", "tUserRegisterData.userInfo.nickName = " + tUserRegisterData.userInfo.nickName);
				}

				else if (xmlPullParser.getName().equals("RTSJ")) {
					tUserRegisterData.userInfo.registTime = xmlPullParser.nextText();
					Log.e("myError", "tUserRegisterData.userInfo.registTime = " + tUserRegisterData.userInfo.registTime);
				}

				else if (xmlPullParser.getName().equals("LSJ")) {
					tUserRegisterData.userInfo.lastLoginTime = xmlPullParser.nextText();
					Log.e("myError", "tUserRegisterData.userInfo.lastLoginTime = "
							+ tUserRegisterData.userInfo.lastLoginTime);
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
