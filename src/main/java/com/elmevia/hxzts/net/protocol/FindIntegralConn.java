/*
 * Looks up a login name's integral record over GET and parses the XML reply into a
 * TFindIntegralData for a FindIntegralCallback. getFindIntegralData puts the name under LN. The
 * private getFindIntegral stores the callback, clears the last result and starts the asynchronous
 * request. taskexecute then parses the reply and reports it. The callback is a field of the one
 * shared instance, so a new request replaces the callback that a pending reply will reach.
 */
package com.elmevia.hxzts.net.protocol;

import android.util.Log;

import com.elmevia.hxzts.data.TFindIntegralData;
import com.elmevia.hxzts.net.http.HttpConnectionUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class FindIntegralConn extends HttpConnectionUtil{
	private static FindIntegralConn findIntegralConn = null;
	private FindIntegralCallback mainCallback = null;
	private TFindIntegralData tFindIntegralData = null;
	
	public static FindIntegralConn getInstanct() {
		if (findIntegralConn == null) {
			findIntegralConn = new FindIntegralConn();
		}
		return findIntegralConn;
	}
	
	public void getFindIntegralData( String loginName, FindIntegralCallback mainCallback, boolean isWifi) {
		String cmd = "http://api.bookcast.example/FindIntegral.aspx";
		Map<String, String> parameter = new HashMap<String, String>();
		
		parameter.put("LN", loginName);
		getFindIntegral(cmd, parameter, mainCallback, isWifi);
	}
	
	private void getFindIntegral(String cmd, Map<String, String> parameter, FindIntegralCallback mainCallback, boolean isWifi) {
		this.mainCallback = mainCallback;
		tFindIntegralData = null;
		asyncConnect(cmd, parameter,HttpMethod.GET,isWifi);
	}
	
	@Override
	public void taskexecute(String content, boolean bReadFailed) {
		// An empty or null body, or a failed read, reports null with the incoming flag unchanged.
		if (content == null || "".equals(content) || bReadFailed) {
			mainCallback.findIntegralResponse(null, bReadFailed);			
			return;
		}

		try {

			xmlParser(content);
			
		} catch (Exception e) {
			e.printStackTrace();
			// Rather than returning early, a parse failure drops any partial result and forces the
			// flag, so the single call below reports (null, true).
			tFindIntegralData = null;
			bReadFailed = true;
		}
		
		mainCallback.findIntegralResponse(tFindIntegralData, bReadFailed);	

	}
	
	private void xmlParser(String response)throws XmlPullParserException, IOException{
		ByteArrayInputStream is = new ByteArrayInputStream(response.getBytes());
		//XmlPulllParserFactory类以方面的方式对XmlPullParser进行实例化
		XmlPullParserFactory factory=XmlPullParserFactory.newInstance();
		XmlPullParser parser=factory.newPullParser();
		parser.setInput(is,"utf-8");
		int eventType=parser.getEventType();
		while(eventType!=XmlPullParser.END_DOCUMENT){
			switch(eventType){
			case XmlPullParser.START_TAG:
					
					// Only a root element creates the result object; text from LN and XM is stored
					// into it, and all other tags are ignored.
					if (parser.getName().equals("root")) {
						if(tFindIntegralData == null){
							tFindIntegralData = new TFindIntegralData();
					    }
					}else if (parser.getName().equals("LN")){
						tFindIntegralData.loginName = parser.nextText();
						Log.e("myError", "tFindIntegralData" + tFindIntegralData.loginName);
						 
					}else if (parser.getName().equals("XM")){
						tFindIntegralData.xm = parser.nextText();
						Log.e("myError", "tFindIntegralData" + tFindIntegralData.xm);
					}	 
				break;
				default :
					break;
			}
			eventType = parser.next();
		}
		if(is!=null){
			is.close();
		}
	}
	
	
}
