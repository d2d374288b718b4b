/*
 * Submits a comment, with content, nickname and T as GET parameters, and reads back whether the
 * server accepted it, passing a TProgramCommandResultData to a ProgramCommandResultCallback.
 * getProgramCommandResult stores the callback, clears the last result and starts asyncConnect;
 * taskexecute then parses the reply, or reports null on an empty reply or a timeout. A result
 * object exists only if the reply contains a root tag, and its result field comes from the text of
 * commit.
 */
package com.elmevia.hxzts.net.protocol;

import com.elmevia.hxzts.data.TProgramCommandResultData;
import com.elmevia.hxzts.net.http.HttpConnectionUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ProgramCommandResultConn extends HttpConnectionUtil
{
	private static ProgramCommandResultConn programCommandResultConn = null;
	private ProgramCommandResultCallback mainCallback = null;
	private TProgramCommandResultData tProgramCommandResultData = null;
	
	public static ProgramCommandResultConn getInstanct()
	{
		if (programCommandResultConn == null)
		{
			programCommandResultConn = new ProgramCommandResultConn();
		}
		return programCommandResultConn;
	}
	
	public ProgramCommandResultConn()
	{
		super();
	}
	
	public void getProgramCommandResult(String content, String nickname, String T,ProgramCommandResultCallback mainCallback,boolean isWifi)
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("content", content);
		params.put("nickname", nickname);
		params.put("T", T);
		
		// The address is the same ProgramList.aspx used for loading comments; only the parameters
		// differ.
		getProgramCommandResult("http://if.audiobook.example/ProgramList.aspx",params,mainCallback,isWifi);
	}
	private void getProgramCommandResult(String cmd, Map<String, String> params, ProgramCommandResultCallback mainCallback,boolean isWifi)
	{
		this.mainCallback = mainCallback;
		// Cleared per request so a reply without a root tag reports null rather than the previous
		// outcome.
		tProgramCommandResultData = null;
		asyncConnect(cmd, params, HttpConnectionUtil.HttpMethod.GET,isWifi);
		
	}
	
	@Override
	public void taskexecute(String response, boolean isTimeOut)
	{
		if (response == null || "".equals(response) || isTimeOut)
		{
			mainCallback.programCommandResultResponse(null, isTimeOut);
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
				tProgramCommandResultData = null;
			}
			// On a parse error any partial result is dropped and the callback receives null, as for an empty reply.
			mainCallback.programCommandResultResponse(tProgramCommandResultData, isTimeOut);
		}
	}
	
	 private void xmlParser(String xml) throws XmlPullParserException, IOException
	 {
		 ByteArrayInputStream is;
		 is = new ByteArrayInputStream(xml.getBytes());
		 XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
		 parser.setInput(is, "utf-8");
		
		 int eventType = parser.getEventType();
		
		 while (eventType != XmlPullParser.END_DOCUMENT)
		 {
			 switch (eventType)
			 {
			 	case XmlPullParser.START_TAG:
				{
			 		if(parser.getName().equals("root"))
			 		{
			 			// The result is created on root, so a commit handled before any root tag
			 			// finds null and throws, and the callback gets null.
			 			if(tProgramCommandResultData==null){
			 				tProgramCommandResultData = new TProgramCommandResultData();
			 			}
			 		}
			 		else if(parser.getName().equals("commit"))
			 		{
			 			String flag = parser.nextText();
			 			if(!"".equals(flag)&&flag!=null)
			 			{
			 				// new Boolean(String) is true only for "true" in any letter case; e.g.
			 				// "True" gives true, while "1" or "yes" give false. Empty text leaves
			 				// result unchanged.
			 				tProgramCommandResultData.result = new Boolean(flag);
			 			}
			 		}
			 	break;
			 	}
			 	case XmlPullParser.END_TAG:
			 	{
			 	break;
			 	}
			 }
			 // next() continues from the end tag where nextText stopped.
			 eventType = parser.next();
			 }
		 if(is!=null){
			 is.close();
		 }
	 }
}
