/*
 * Sends the PGID, DJID and UID values over GET to a fixed endpoint. It parses the reply's commit
 * and NowHuaNum values into a TGiveProgramDJFlowersData for a TGiveProgramDJFlowersCallback. The
 * public getProgramInfo builds the parameter map and hands it to the private overload. That
 * overload stores the callback, clears the last result and starts the asynchronous request.
 * taskexecute then parses the reply with Xmlparser and reports it. The instance is created when
 * the class initializes, and every request shares its callback field.
 */
package com.elmevia.hxzts.net.protocol;

import android.util.Log;

import com.elmevia.hxzts.data.TGiveProgramDJFlowersCallback;
import com.elmevia.hxzts.data.TGiveProgramDJFlowersData;
import com.elmevia.hxzts.net.http.HttpConnectionUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class GiveProgramDJFlowersConn extends HttpConnectionUtil{
	static String TAG = "GiveProgramDJFlowersConn";
	
	/**
	 * Built when the class initializes, so getInstanct needs no null check.
	 */
	private static GiveProgramDJFlowersConn channelClassConn = new GiveProgramDJFlowersConn();
	private TGiveProgramDJFlowersCallback mainCallback = null;	//主界面回调
	private TGiveProgramDJFlowersData data = null;
	
	public static GiveProgramDJFlowersConn getInstanct() {
		return channelClassConn;
	}
	
	public void getProgramInfo(String pGID, String dJID, String uID, TGiveProgramDJFlowersCallback mainCallback, boolean isWifi) {
		
		
		String cmd = "http://api.bookcast.example/ProgramList.aspx";
		Map<String, String> parameter = new HashMap<String, String>();
		parameter.put("PGID", pGID);
		parameter.put("DJID", dJID);
		parameter.put("UID", uID);
		
		
		getProgramInfo(cmd, parameter, mainCallback, isWifi);
	}
	
	private void getProgramInfo(String cmd, Map<String, String> parameter, 
										TGiveProgramDJFlowersCallback mainCallback, 
										boolean isWifi) {
		this.mainCallback = mainCallback;
		data = null;
		asyncConnect(cmd, parameter,HttpMethod.GET,isWifi);
	}
	
	
	@Override
	public void taskexecute(String content, boolean bReadFailed) {
		if (content == null || "".equals(content) || bReadFailed) {
			// A null or empty body, or a failed read, reports null with the incoming flag
			// unchanged.
			mainCallback.giveProgramDJFlowersResponse(null, bReadFailed);			
			return;
		}

		try {

			Xmlparser(content);
			
		} catch (XmlPullParserException e) {
			// An XML or read error discards any partial result and sets the flag, so the call
			// below reports (null, true).
			data = null;
			bReadFailed = true;
			
			e.printStackTrace();
		} catch (IOException e) {
			data = null;
			bReadFailed = true;
			
			e.printStackTrace();
		}
		
		mainCallback.giveProgramDJFlowersResponse(data, bReadFailed);	
		
		
	}
	
	
	
	private void Xmlparser(String response)throws XmlPullParserException, IOException{
		ByteArrayInputStream is = new ByteArrayInputStream(response.getBytes());
		//XmlPulllParserFactory类以方面的方式对XmlPullParser进行实例化
		XmlPullParserFactory factory=XmlPullParserFactory.newInstance();
		XmlPullParser parser=factory.newPullParser();
		parser.setInput(is,"utf-8");
		int eventType=parser.getEventType();
		Log.e(TAG, "EventTpye = " + eventType);
		while(eventType!=XmlPullParser.END_DOCUMENT){
			switch(eventType){
			case XmlPullParser.START_TAG:
					Log.e(TAG, "XmlPullParser.START_TAG");
					// Each root element replaces the result with a new object, so the callback
					// gets only the values that follow the last root element.
					if (parser.getName().equals("root")) {
						Log.e(TAG, "root");
						if(data != null){
							data = null;
					    }
						data = new TGiveProgramDJFlowersData();
					}else if (parser.getName().equals("commit")){
						Log.e(TAG, "commit");
						data.commit = parser.nextText();
					}else if (parser.getName().equals("NowHuaNum")){
						Log.e(TAG, "NowHuaNum");
						// The NowHuaNum text is kept as a string in NowFlowersNum and is not
						// converted to a number.
						data.NowFlowersNum = parser.nextText();
					}	
				break;
			case XmlPullParser.END_TAG:
				Log.e(TAG, "XmlPullParser.END_TAG");
				break;
				
			case XmlPullParser.START_DOCUMENT:
				Log.e(TAG, "XmlPullParser.START_DOCUMENT");		break;
			default :
				break;
			}
			eventType = parser.next();
			Log.e(TAG, "I EventTpye = " + eventType);
		}
		if(is!=null){
			is.close();
		}
	}

}
