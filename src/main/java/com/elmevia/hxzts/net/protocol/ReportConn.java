/*
 * Reports usage logs to the server by an HTTP GET. The type argument decides which other
 * parameters go into the query. getReportData builds the parameter map, and getReport sends it on
 * a new ReportConn each time, so several reports can be in flight without sharing a callback or a
 * result. The base class calls taskexecute on that new instance, which parses the R element of the
 * XML reply into a TReportData and passes it to the callback. The lazily created shared instance
 * serves only as the entry point.
 */
package com.elmevia.hxzts.net.protocol;

import android.util.Log;

import com.elmevia.hxzts.data.TReportData;
import com.elmevia.hxzts.net.http.HttpConnectionUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ReportConn extends HttpConnectionUtil {

	private static ReportConn reportConn = null;
	private ReportCallback mainCallback = null;
	private TReportData tReportData = null;

	/**
	 * 函数说明：单例模式
	 * 
	 * 返回：获取 ReportConn的对象
	 */
	public static ReportConn getInstance() {
		if (reportConn == null) {
			reportConn = new ReportConn();
		}
		return reportConn;
	}

	/**
	 * 按报告类型组装参数并上报日志，异步执行
	 */
	public void getReportData(String type, String duration, String isquit, String upflow, String downflow,
			String onlinetime, String TID, ReportCallback mainCallback, boolean isWifi) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", type);// 报告日志类型

		// Only the parameters for the given type are added; for example, type "2" sends type plus
		// isquit, upflow, downflow and onlinetime, and an unknown type sends only type.
		if (type.equals("1")) {
			map.put("duration", duration);// 活动时长
		} else if (type.equals("2")) {
			map.put("isquit", isquit);// 是否退出收听
			map.put("upflow", upflow);// 上行流量
			map.put("downflow", downflow);// 下行流量
			map.put("onlinetime", onlinetime);// 收听时长
		} else if (type.equals("3")) {
			map.put("TID", TID);
		} else if (type.equals("4")) {
			// 类型4不带额外参数
		}

		getReport("http://api.radio.example/ReportLog.aspx", map, mainCallback, isWifi);

	}

	/**
	 * 按给定地址和参数上报
	 * 
	 * @param cmd 请求地址
	 * @param params 请求参数
	 * @param mainCallback 结果回调
	 * @param isWifi 是否为wifi网络
	 */
	public void getReport(String cmd, Map<String, String> params, ReportCallback mainCallback, boolean isWifi) {
		// A new instance for each report keeps each callback and result apart from every other
		// report's.
		ReportConn conn = new ReportConn();
		conn.mainCallback = mainCallback;
		conn.asyncConnect(cmd, params, HttpMethod.GET, isWifi);
	}

	/**
	 * 解析上报结果并回调
	 */
	@Override
	public void taskexecute(String jsonString, boolean isTimeOut) {

		// Because each request runs on a new instance, tReportData starts as null here.
		if (jsonString != null && !"".equals(jsonString) && !isTimeOut) {
			try {
				xmlParser(jsonString);

			} catch (Exception e) {
				// Unlike the other connections, a parse error does not clear tReportData, so the
				// callback gets whatever was parsed before the failure, or null if root was never
				// reached.
				e.printStackTrace();
			}
			mainCallback.reportResponse(tReportData, isTimeOut);
		} else {
			mainCallback.reportResponse(null, isTimeOut);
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
				if (xmlPullParser.getName().equals("root")) {
					if (tReportData == null) {
						tReportData = new TReportData();
					}
				} else if (xmlPullParser.getName().equals("R")) {
					tReportData.result = xmlPullParser.nextText();
					Log.e("myError", "tReportData" + tReportData.result);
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
