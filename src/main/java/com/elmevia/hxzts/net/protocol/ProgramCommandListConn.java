/*
 * Loads comments for a program with a GET request carrying Top, PCID and T, and parses the XML
 * reply into a TProgramCommandListData for a ProgramCommandListCallback. getProgramCommandList
 * stores the callback, clears the previous result and starts asyncConnect; taskexecute then parses
 * the reply and reports the list, or null on an empty reply, a timeout or any parse error. The CL
 * tag sizes the list, and each CT tag advances to the next entry, whose fields come from the tags
 * after it. Callback and result are fields of one shared instance, so a new request replaces the
 * callback of one still pending.
 */
package com.elmevia.hxzts.net.protocol;

import android.util.Log;

import com.elmevia.hxzts.data.TProgramCommandListData;
import com.elmevia.hxzts.net.http.HttpConnectionUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ProgramCommandListConn extends HttpConnectionUtil
{
	/**
	 * Lazily created by getInstanct and shared by all its callers.
	 */
	private static ProgramCommandListConn programCommandListConn = null;
	private ProgramCommandListCallback mainCallback = null;
	private TProgramCommandListData tProgramCommandListData = null;
	
	public static ProgramCommandListConn getInstanct()
	{
		if (programCommandListConn == null)
		{
			programCommandListConn = new ProgramCommandListConn();
		}
		return programCommandListConn;
	}
	
	public ProgramCommandListConn()
	{
		super();
	}
	
	public void getProgramCommandList(String top, String PCID, String T, ProgramCommandListCallback mainCallback,boolean isWifi)
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("Top", top);
		params.put("PCID", PCID);
		params.put("T", T);

		getProgramCommandList("http://if.audiobook.example/ProgramList.aspx",params,mainCallback,isWifi);
	}
	private void getProgramCommandList(String cmd, Map<String, String> params, ProgramCommandListCallback mainCallback,boolean isWifi)
	{
		// Set before asyncConnect so the reply reaches this request's callback and is parsed into
		// a fresh result.
		this.mainCallback = mainCallback;
		tProgramCommandListData = null;
		asyncConnect(cmd, params, HttpConnectionUtil.HttpMethod.GET,isWifi);
		
	}
	
	@Override
	public void taskexecute(String response, boolean isTimeOut)
	{
		if (response == null || "".equals(response) || isTimeOut)
		{
			mainCallback.programCommandListResponse(null, isTimeOut);
		}
		else
		{
			try
			{
				xmlParser(response);				
			}
			catch (Exception e)
			{
				e.printStackTrace();
				// A failed parse drops the partial list, so the callback gets null just as for an
				// empty reply.
				tProgramCommandListData = null;
			}
			mainCallback.programCommandListResponse(tProgramCommandListData, isTimeOut);
		}
	}
	
	 private void xmlParser(String xml) throws XmlPullParserException, IOException
	 {
		 ByteArrayInputStream is;
		 is = new ByteArrayInputStream(xml.getBytes());
		 XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
		 parser.setInput(is, "utf-8");
		
		 int eventType = parser.getEventType();
		 // Starts at -1 so the first CT selects entry 0.
		 int Index=-1;
		
		 while (eventType != XmlPullParser.END_DOCUMENT)
		 {
			 switch (eventType)
			 {
			 	case XmlPullParser.START_TAG:
				{
			 		if(parser.getName().equals("root"))
			 		{
			 		}
			 		else if(parser.getName().equals("CL"))
			 		{
			 			// Attribute 0 of CL is the entry count, checked by parseCount before init
			 			// sizes the array; e.g. a count of 10 allows at most ten CT tags.
			 			int count = parseCount(parser.getAttributeValue(0), xml.length());
			 			if(tProgramCommandListData==null){
			 				tProgramCommandListData = new TProgramCommandListData();
			 			}
			 			Log.e("myError", " count ="+ parser.getAttributeValue(0) + "tProgramCommandListData = "+tProgramCommandListData);
			            tProgramCommandListData.init(count);
			            tProgramCommandListData.count=count;
			 		}
			 		else if(parser.getName().equals("CT"))
			 		{
			 			Index++;
			 			// A CT with no CL before it, or past the count, ends the parse instead of
			 			// writing outside the array.
			 			if(tProgramCommandListData==null || tProgramCommandListData.commends==null || Index>=tProgramCommandListData.commends.length){
			 				throw new XmlPullParserException("Unexpected entry at index " + Index);
			 			}
			 		}
			 		else if(parser.getName().equals("ID"))
			 		{
			 			tProgramCommandListData.commends[Index].id = parser.nextText();
			 			Log.e("myError", "tProgramCommandListData.commends["+Index+"].id"+tProgramCommandListData.commends[Index].id);
			 		}
			 		else if(parser.getName().equals("NN"))
			 		{
			 			tProgramCommandListData.commends[Index].nickName = parser.nextText();
			 			Log.e("myError", "tProgramCommandListData.commends["+Index+"].nickName"+tProgramCommandListData.commends[Index].nickName);
			 		}
			 		else if(parser.getName().equals("PN"))
			 		{
			 			tProgramCommandListData.commends[Index].content = parser.nextText();
			 			Log.e("myError", "tProgramCommandListData.commends["+Index+"].content"+tProgramCommandListData.commends[Index].content);
			 		}
			 		else if(parser.getName().equals("SJ"))
			 		{
			 			// keep only the part of the timestamp after its first nine characters
			 			tProgramCommandListData.commends[Index].time = parser.nextText().substring(9);
			 			// Text of exactly nine characters leaves an empty time; shorter text makes
			 			// substring throw, and the whole list is reported as null.
			 			Log.e("myError", "tProgramCommandListData.commends["+Index+"].time"+tProgramCommandListData.commends[Index].time);
			 		}
			 		else if(parser.getName().equals("LY"))
			 		{
			 			tProgramCommandListData.commends[Index].from = parser.nextText();
			 			Log.e("myError", "tProgramCommandListData.commends["+Index+"].from"+tProgramCommandListData.commends[Index].from);
			 		}
			 	break;
			 	}
			 	case XmlPullParser.END_TAG:
			 	{
			 	break;
			 	}
			 }
			 eventType = parser.next();
			 }
		 if(is!=null){
			 is.close();
		 }
	 }

	 /**
	  * Parses a count and rejects values below zero or above limit, the reply's character length.
	  * Example: with a 300-character reply "5" returns 5, while "-3" or "400" throw; non-numeric
	  * text throws NumberFormatException.
	  */
	 private static int parseCount(String value, int limit) throws XmlPullParserException
	 {
		 int count = Integer.parseInt(value);
		 if(count < 0 || count > limit)
		 {
			 throw new XmlPullParserException("Invalid count: " + value);
		 }
		 return count;
	 }
}
