/*
 * Submits the login name, QT and DA over POST and parses the XML reply into a TFindPwdData for a
 * FindPwdCallback. getFindPwdData builds the LN, QTID and DA parameters and passes them to
 * getFindPwd on the shared instance. getFindPwd stores the callback, clears the last result and
 * starts the asynchronous request. taskexecute later parses the reply and reports it. The callback
 * and result are fields of that one instance, so only the callback set by the latest request
 * receives a reply.
 */
package com.elmevia.hxzts.net.protocol;

import android.util.Log;

import com.elmevia.hxzts.data.TFindPwdData;
import com.elmevia.hxzts.net.http.HttpConnectionUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class FindPwdConn extends HttpConnectionUtil{
	private static FindPwdConn checkQuestionConn = null;
	private FindPwdCallback mainCallback = null;
	private TFindPwdData tCheckQuestionData = null;

	public static FindPwdConn getInstanct() {
		if (checkQuestionConn == null) {
			checkQuestionConn = new FindPwdConn();
		}
		return checkQuestionConn;
	}

	public void getFindPwdData(String loginName,String QT,String DA, FindPwdCallback mainCallback, boolean isWifi) {
		String cmd = "http://api.bookcast.example/GetBackPassWord.aspx";
		Map<String, String> parameter = new HashMap<String, String>();
		
		parameter.put("LN", loginName);
		parameter.put("QTID", QT);
		parameter.put("DA", DA);
		// Goes through getInstanct rather than this, so the request always runs on the shared
		// instance, even when this method is called on another object.
		getInstanct().getFindPwd(cmd, parameter, mainCallback, isWifi);
	}
	public void getFindPwd(String cmd, Map<String, String> parameter, FindPwdCallback mainCallback, boolean isWifi) {
		this.mainCallback = mainCallback;
		tCheckQuestionData = null;
		asyncConnect(cmd, parameter,HttpMethod.POST,isWifi);
	}
	@Override
	public void taskexecute(String content, boolean bReadFailed) {
		if (content == null || "".equals(content) || bReadFailed) {
			mainCallback.FindPwdResponse(null, bReadFailed);			
			return;
		}
		try {
			xmlParser(content);
		} catch (Exception e) {
			e.printStackTrace();
			// A parse failure reports (null, true) and returns, so no partly filled result reaches
			// the callback.
			mainCallback.FindPwdResponse(null, true);
			return;
		}
		
		mainCallback.FindPwdResponse(tCheckQuestionData, bReadFailed);	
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
					
					if (parser.getName().equals("root")) {
						if(tCheckQuestionData == null){
							tCheckQuestionData = new TFindPwdData();
					    }
					}else if (parser.getName().equals("JG")){
						// This is true only when the text is true in any letter case; other text
						// gives false.
						tCheckQuestionData.result = new Boolean(parser.nextText()).booleanValue();
						Log.e("myError", "tCheckQuestionData.result" + tCheckQuestionData.result);
						 
					}else if (parser.getName().equals("SM")){
						tCheckQuestionData.word = parser.nextText();
						Log.e("myError", "tCheckQuestionData.word" + tCheckQuestionData.word);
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
