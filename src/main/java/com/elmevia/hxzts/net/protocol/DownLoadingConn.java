/*
 * Requests details for one audio item, identified by PAID, along with a Type parameter over HTTP
 * GET. It parses the XML reply into a TDownLoadAudioData that holds downLoadAudio plus oldAudio
 * and nextAudio references. The public getDownLoadAudio builds the parameters, adding LN when a
 * login name is set. The private overload then stores the callback, clears the last result and
 * starts asyncConnect. taskexecute reports null for an empty or timed-out reply; otherwise it
 * parses the reply and reports the resulting data.
 */
package com.elmevia.hxzts.net.protocol;

import com.elmevia.hxzts.data.TData;
import com.elmevia.hxzts.data.TDownLoadAudioData;
import com.elmevia.hxzts.net.http.HttpConnectionUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 获取可下载的音频数据
 *
 */
public class DownLoadingConn extends HttpConnectionUtil {
	
	static String TAG = DownLoadingConn.class.getSimpleName();

	private static DownLoadingConn myLoadingConn = null;
	private DownLoadingCallback mainCallback = null;
	private TDownLoadAudioData downLoadAudioData = null;
	
	public static DownLoadingConn getInstanct() {
		if (myLoadingConn == null) {
			myLoadingConn = new DownLoadingConn();
		}
		return myLoadingConn;
	}
	
	public void getDownLoadAudio(String paID, String type, 
								 DownLoadingCallback mainCallback, boolean isWifi)
	{
		this.mainCallback = mainCallback;
		Map<String, String> map = new HashMap<String, String>();
		map.put("PAID", paID);
		map.put("Type", type);
		
		// LN is added only when TData's shared LoginName is non-empty; an empty LoginName leaves
		// LN out of the request.
		if(!(TData.getInstance().LoginName.equals(""))){
			map.put("LN", TData.getInstance().LoginName);
		}
		getDownLoadAudio("http://api.audiobooks.example/PlayDownAudio.aspx", map ,mainCallback, isWifi);
	}
	
	private void getDownLoadAudio(String cmd, Map<String, String> params, 
								 DownLoadingCallback mainCallback, boolean isWifi) {
		this.mainCallback = mainCallback;
		downLoadAudioData = null;
		asyncConnect(cmd, params, HttpMethod.GET, isWifi);
	}

	@Override
	public void taskexecute(String response, boolean isTimeOut) {
		
		if(null == response || "".equals(response) || isTimeOut)
		{
			mainCallback.getDownLoadAudioResponse(null, isTimeOut);
			return;
		}
		// A parse exception is printed and swallowed, so the callback below still runs with any
		// fields set before the failure.
		try {
			xmlParser(response);
			System.out.println("xmlParser(response); is over");
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("mainCallback.getDownLoadAudioResponse is done");
		// downLoadAudioData is cleared per request, so a reply with no N tag reports null data.
		mainCallback.getDownLoadAudioResponse(downLoadAudioData, isTimeOut);
	}

	@SuppressWarnings("resource")
	private void xmlParser(String response) throws XmlPullParserException, IOException
	{
		ByteArrayInputStream is = new ByteArrayInputStream(response.getBytes());
		//1.得到pull解析工厂
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		//2.得到解析器
		XmlPullParser parser = factory.newPullParser();
		//3.设置输入流和编码
		parser.setInput(is, "utf-8");
		//4.得到事件类型
		int eventType =parser.getEventType(); 
		while(eventType != XmlPullParser.END_DOCUMENT){
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				// root and AP carry no data of their own. Their children arrive as separate
				// START_TAG events and are handled by the branches below.
				if(parser.getName().equals("root"))
				{
				}
				else if(parser.getName().equals("AP"))
				{
					
				}
				else if(parser.getName().equals("N"))
				{
					// Each N starts a fresh TDownLoadAudioData, so when there are several N
					// elements only the fields after the last one survive. A field tag before the
					// first N would dereference null and end the parse.
					if(null != downLoadAudioData)
					{
						downLoadAudioData = null;
					}
					downLoadAudioData = new TDownLoadAudioData();
					downLoadAudioData.init();
				}
				else if(parser.getName().equals("PAID"))
				{
					downLoadAudioData.downLoadAudio.id = parser.nextText();
				}else if(parser.getName().equals("AN"))
				{
					downLoadAudioData.downLoadAudio.audioName = parser.nextText();
				}else if(parser.getName().equals("ZZ"))
				{
					downLoadAudioData.downLoadAudio.author = parser.nextText();
				}else if(parser.getName().equals("PU"))
				{
					downLoadAudioData.downLoadAudio.url = parser.nextText();
				}else if(parser.getName().equals("SJ"))
				{
					downLoadAudioData.downLoadAudio.time = parser.nextText();
				}else if(parser.getName().equals("DX"))
				{
					downLoadAudioData.downLoadAudio.fileSize = parser.nextText();
				}else if(parser.getName().equals("MS"))
				{
					String isFeeString = parser.nextText();
					// Only the exact text Y sets isFee true; N, a lowercase y or an empty element
					// all give false. The ONMS and NMS branches below apply the same rule to
					// oldAudio and nextAudio.
					if("Y".equals(isFeeString))
					{
						downLoadAudioData.downLoadAudio.isFee = true;
					}else
					{
						downLoadAudioData.downLoadAudio.isFee = false;
					}
				}
				else if(parser.getName().equals("OA"))
				{
					// OA and NA only group their children. The break leaves the switch just as
					// unmatched tags do, while ONID/ONMS and NID/NMS fill oldAudio and nextAudio.
					break;
				}else if(parser.getName().equals("ONID"))
				{
					downLoadAudioData.oldAudio.id = parser.nextText();
				}else if(parser.getName().equals("ONMS"))
				{
					String isFeeString = parser.nextText();
					if("Y".equals(isFeeString))
					{
						downLoadAudioData.oldAudio.isFee = true;
						
					}else
					{
						downLoadAudioData.oldAudio.isFee = false;
					}
				}
				else if(parser.getName().equals("NA"))
				{
					break;
				}else if(parser.getName().equals("NID"))
				{
					downLoadAudioData.nextAudio.id = parser.nextText();
				}else if(parser.getName().equals("NMS"))
				{
					String isFeeString = parser.nextText();
					if("Y".equals(isFeeString))
					{
						downLoadAudioData.nextAudio.isFee = true;
					}else
					{
						downLoadAudioData.nextAudio.isFee = false;
					}
				}
				break;
			case XmlPullParser.END_TAG:
				break;
			default:
				break;
			}
			eventType=parser.next();
		}
		if(null != is)
		{
			is.close();
		}
	}
}
