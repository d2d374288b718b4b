package com.elmevia.hxzts.net.protocol;

import android.util.Log;

import com.elmevia.hxzts.data.TGuseeLikeData;
import com.elmevia.hxzts.net.http.HttpConnectionUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class GuessLikeConn extends HttpConnectionUtil{
	private static GuessLikeConn guessLikeConn = null;
	private TGuseeLikeData tGuseeLikeData = null;
	private GuessLikeCallback mainCallback = null;
	
	public static GuessLikeConn getInstanct() {
		if (guessLikeConn == null) {
			guessLikeConn = new GuessLikeConn();
		}
		return guessLikeConn;
	}
	
	public void getGuessLikeData( String count,  String playrID, GuessLikeCallback mainCallback, boolean isWifi){
		String cmd = "http://api.bookcast.example/Guessyoulike.aspx";
		Map<String, String> parameter = new HashMap<String, String>();
		parameter.put("SL", count);
		parameter.put("PID", playrID);
		getGuessLike(cmd, parameter, mainCallback, isWifi);
	}
	
	
	/**
	 * The earlier result object is left in place; xmlParser creates one only when none exists yet.
	 */
	public void getGuessLike(String cmd, Map<String, String> parameter, GuessLikeCallback mainCallback, boolean isWifi) {
		this.mainCallback = mainCallback;
		asyncConnect(cmd, parameter,HttpMethod.GET,isWifi);
	}

	@Override
	public void taskexecute(String content, boolean bReadFailed) {
		// A null or empty body, or a failed read, reports null with the flag unchanged, so an
		// empty body after a good read gives (null, false).
		if (content == null || "".equals(content) || bReadFailed) {
			mainCallback.guessLikeResponse(null, bReadFailed);			
			return;
		}

		try {

			xmlParser(content);
			
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception during parsing reports (null, true) and returns, so the partly filled
			// result is not handed on.
			mainCallback.guessLikeResponse(null, true);
			return;
		}
		
		mainCallback.guessLikeResponse(tGuseeLikeData, bReadFailed);	
	}
	
	private void xmlParser(String response)throws XmlPullParserException, IOException{
		ByteArrayInputStream is = new ByteArrayInputStream(response.getBytes());
		//XmlPulllParserFactory类以方面的方式对XmlPullParser进行实例化
		XmlPullParserFactory factory=XmlPullParserFactory.newInstance();
		XmlPullParser parser=factory.newPullParser();
		parser.setInput(is,"utf-8");
		int eventType=parser.getEventType();
		int j = -1;
		while(eventType!=XmlPullParser.END_DOCUMENT){
			switch(eventType){
			case XmlPullParser.START_TAG:
					if (parser.getName().equals("root")) {
						if(tGuseeLikeData == null){
							tGuseeLikeData = new TGuseeLikeData();
					    }
						// init is called with 6 whatever count the Books element carries later.
						int count = 6;
						tGuseeLikeData.init(count);
					}else if (parser.getName().equals("Books")){
						
						// count defaults to 6 and is replaced by the first attribute read as an
						// integer. A Books element whose first attribute is 4 sets it to 4. A
						// non-numeric attribute throws NumberFormatException, which taskexecute
						// turns into (null, true).
						tGuseeLikeData.count = 6;
						if(parser.getAttributeCount()==0){
							
						}else{
							tGuseeLikeData.count= Integer.parseInt(parser.getAttributeValue(0));
						}
						
						Log.e("myError", "Books" + " parser.getAttributeName(0)" + tGuseeLikeData.count);
					}else if (parser.getName().equals("I")){
						j++;
						Log.e("myError", "ID AttributeCount" + parser.getAttributeCount());
					}else if (parser.getName().equals("ID")){
						tGuseeLikeData.guessLike[j].id = parser.nextText();
						Log.e("myError", "tGuseeLikeData.guessLike[" +j+"].id" + tGuseeLikeData.guessLike[j].id);
					}else if (parser.getName().equals("FM")){
						tGuseeLikeData.guessLike[j].cover = parser.nextText();
						Log.e("myError", "tGuseeLikeData.guessLike[" +j+"].id"  + tGuseeLikeData.guessLike[j].cover);
					}else if (parser.getName().equals("SM")){
						tGuseeLikeData.guessLike[j].title = parser.nextText();
						Log.e("myError", "tGuseeLikeData.guessLike[" +j+"].id"  + tGuseeLikeData.guessLike[j].title );
					}else if (parser.getName().equals("ZZ")){
						tGuseeLikeData.guessLike[j].author = parser.nextText();
						Log.e("myError", "tGuseeLikeData.guessLike[" +j+"].id"  + tGuseeLikeData.guessLike[j].author);
					}else if (parser.getName().equals("BY")){
						tGuseeLikeData.guessLike[j].announcer = parser.nextText();
						Log.e("myError", "tGuseeLikeData.guessLike[" +j+"].id"  + tGuseeLikeData.guessLike[j].announcer);
					}else if (parser.getName().equals("ZT")){
						tGuseeLikeData.guessLike[j].state = parser.nextText();
						Log.e("myError", "tGuseeLikeData.guessLike[" +j+"].id" + tGuseeLikeData.guessLike[j].state);
					}else if (parser.getName().equals("AC")){
						tGuseeLikeData.guessLike[j].count = parser.nextText();
						Log.e("myError", "tGuseeLikeData.guessLike[" +j+"].id"  + tGuseeLikeData.guessLike[j].count);
					}else if (parser.getName().equals("DBL")){
						tGuseeLikeData.guessLike[j].demand = parser.nextText();
						Log.e("myError", "tGuseeLikeData.guessLike[" +j+"].id"  + tGuseeLikeData.guessLike[j].demand);
					}else if (parser.getName().equals("isu")){
						tGuseeLikeData.guessLike[j].update = parser.nextText();
						Log.e("myError", "tGuseeLikeData.guessLike[" +j+"].id" + tGuseeLikeData.guessLike[j].update);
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
