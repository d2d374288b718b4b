/*
 * Sends feedback with the YJ and LX values over GET to a fixed endpoint. It parses the XML reply
 * into a TFeedBackData and passes it to a FeedBackCallback. getFeedBackData builds the parameter
 * map. getFeedBack stores the callback, clears the previous result and starts the asynchronous
 * request. taskexecute later parses the reply with xmlParser and reports it. The callback and
 * result are fields of the one instance from getInstanct, so whichever callback was registered
 * last receives the next reply.
 */
package com.elmevia.hxzts.net.protocol;

import android.util.Log;

import com.elmevia.hxzts.data.TFeedBackData;
import com.elmevia.hxzts.net.http.HttpConnectionUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class FeedBackConn extends HttpConnectionUtil{
	private static FeedBackConn feedBackConn = null;
	private FeedBackCallback mainCallback = null;
	private TFeedBackData tFeedBackData = null;

	/**
	 * Creates the shared instance on the first call and returns that same object on every later
	 * call.
	 */
	public static FeedBackConn getInstanct() {
		if (feedBackConn == null) {
			feedBackConn = new FeedBackConn();
		}
		return feedBackConn;
	}
	
	public void getFeedBackData(String YJ, String LX, FeedBackCallback mainCallback, boolean isWifi) {
		String cmd = "http://api.bookcast.example/Feedback.aspx";
		Map<String, String> parameter = new HashMap<String, String>();
		
		parameter.put("YJ", YJ);
		parameter.put("LX", LX);

		getFeedBack(cmd, parameter, mainCallback, isWifi);
	}
	
	public void getFeedBack(String cmd, Map<String, String> parameter, FeedBackCallback mainCallback, boolean isWifi) {
		this.mainCallback = mainCallback;
		// Cleared before each request, so a reply with no root element reports null rather than
		// the previous request's result.
		tFeedBackData = null;
		asyncConnect(cmd, parameter,HttpMethod.GET,isWifi);
	}
	
	@Override
	public void taskexecute(String content, boolean bReadFailed) {
		// A null or empty body, or a failed read, skips parsing and hands the flag through
		// unchanged, so an empty body from a good read reports (null, false).
		if (content == null || "".equals(content) || bReadFailed) {
			mainCallback.FeedBackResponse(null, bReadFailed);			
			return;
		}

		try {

			xmlParser(content);
			
		} catch (Exception e) {
			e.printStackTrace();
			// A parse failure reports (null, true) and returns, so a partly filled result never
			// reaches the callback.
			mainCallback.FeedBackResponse(null, true);
			return;
		}
		
		mainCallback.FeedBackResponse(tFeedBackData, bReadFailed);	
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
						if(tFeedBackData == null){
							tFeedBackData = new TFeedBackData();
					    }
					}else if (parser.getName().equals("JG")){
						// Boolean parsing gives true only for the text true in any letter case;
						// any other text, such as 1, gives false.
						tFeedBackData.result = new Boolean(parser.nextText()).booleanValue();
						Log.e("myError", "tFeedBackData.result" + tFeedBackData.result);
						 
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
	private void mainParser(XmlPullParser parser)throws XmlPullParserException, IOException{
		while (parser.nextTag() != XmlPullParser.END_TAG) {
	        if(tFeedBackData == null){
	        	tFeedBackData = new TFeedBackData();
	        }
            String name = parser.getName();
			if ("JG".equals(name)) {
				tFeedBackData.result = new Boolean(parser.nextText()).booleanValue();
				Log.e("myError", "tFeedBackData.result" + tFeedBackData.result);
			}
	    parser.require(XmlPullParser.END_TAG, null, name);
	     }
	}
}
