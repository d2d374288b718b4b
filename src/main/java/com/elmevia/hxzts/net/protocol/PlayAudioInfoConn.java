/*
 * Requests the playing details of one audio item over HTTP GET and turns the XML reply into a
 * TPlayAudioInfoData that holds the current, previous and next item. getPlayAudioInfo builds the
 * query. It stores the caller's callback and clears the last result on the shared instance, then
 * asyncConnect sends the request. taskexecute later receives the reply text, runs xmlParser and
 * hands the result, or null, to that callback. The callback and the result are fields of one
 * shared instance, so a new request replaces both before an earlier reply arrives.
 */
package com.elmevia.hxzts.net.protocol;

import android.util.Log;

import com.elmevia.hxzts.data.TData;
import com.elmevia.hxzts.data.TPlayAudioInfoData;
import com.elmevia.hxzts.net.http.HttpConnectionUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 获取播放音频的相关信息(播放文件地址、作者名字、音频的名字、音频的大小。。。)
 *
 */
public class PlayAudioInfoConn extends HttpConnectionUtil {

	/**
	 * Created lazily by getInstanct, and every caller shares it.
	 */
	private static PlayAudioInfoConn playAudioInfoConn = null;
	private PlayAudioInfoCallback mainCallback = null;
	/**
	 * Filled while parsing. It stays null until a root tag is seen, so the callback gets null for
	 * a reply that has no root.
	 */
	private TPlayAudioInfoData tPlayAudioInfoData = null;

	public static PlayAudioInfoConn getInstanct() {
		if (playAudioInfoConn == null) {
			playAudioInfoConn = new PlayAudioInfoConn();
		}
		return playAudioInfoConn;
	}
	
	/**
	 * @param paID 音频ID
	 * @param type 获取的音频类型
	 */
	public void getPlayAudioInfo(String paID, String type,
			PlayAudioInfoCallback mainCallback,boolean isWifi) {
		Map<String, String> map = new HashMap<String, String>();
		// 根据音频ID获取播放文件地址
		map.put("PAID", paID);
		// 获取音频的类型
		map.put("Type", type);
		
		// 已登录时附带登录名
		if (!TData.getInstance().LoginName.equals("")) {
			map.put("LN", TData.getInstance().LoginName);
		}

		getPlayAudioInfo("http://api.audiobooks.example/PlayDownAudio.aspx", map,mainCallback,isWifi);
	}

	private void getPlayAudioInfo(String cmd, Map<String, String> params,
			PlayAudioInfoCallback mainCallback,boolean isWifi) {
		this.mainCallback = mainCallback;
		// Cleared so that a reply without a root tag reports null rather than the previous item.
		tPlayAudioInfoData = null;
		asyncConnect(cmd, params, HttpMethod.GET,isWifi);
	}

	/**
	 * Receives the finished request's text and timeout flag. A null or empty reply, or a timeout,
	 * skips parsing and reports null. Otherwise a parse exception is only printed, and the
	 * callback still gets whatever was filled before it, which may be null.
	 */
	public void taskexecute(String response, boolean isTimeOut) {
		if (response == null || "".equals(response) || isTimeOut == true) {
			mainCallback.playAudioInfoResponse(null, isTimeOut);
		} else {
			try {
				xmlParser(response);
			} catch (Exception e) {
				e.printStackTrace();
			}
			mainCallback.playAudioInfoResponse(tPlayAudioInfoData, isTimeOut);
		}
	}
	
	/**
	 * Walks the events once and acts only on start tags. Each recognised leaf tag's text is read
	 * with nextText. The root tag must come before the field tags, because it creates the holder
	 * and calls init() on it.
	 */
	private void xmlParser(String response) throws XmlPullParserException,
	IOException {
		ByteArrayInputStream is = new ByteArrayInputStream(response.getBytes());
		XmlPullParserFactory factory = null;
		XmlPullParser parser = null;
		
		factory = XmlPullParserFactory.newInstance();
		parser = factory.newPullParser();
		parser.setInput(is, "utf-8");
		
		int type = 0;
		type = parser.getEventType();
		while (type != XmlPullParser.END_DOCUMENT) {
			switch (type) {
			case XmlPullParser.START_TAG:
				if (parser.getName().equals("root")) {
					if (tPlayAudioInfoData == null) {
						tPlayAudioInfoData = new TPlayAudioInfoData();
					}
					Log.e("myError", "tPlayAudioInfoData = "+tPlayAudioInfoData);
					// init() runs each time a root tag is seen, even when the holder already
					// existed.
					tPlayAudioInfoData.init();
				} else if(parser.getName().equals("AP") || parser.getName().equals("N")) {
					// 容器标签，无需处理
				} else if (parser.getName().equals("PAID")) {
					tPlayAudioInfoData.nowPlay.paID = parser.nextText();
					Log.e("myError", "paID = "+tPlayAudioInfoData.nowPlay.paID);
				} else if (parser.getName().equals("AN")) {
					tPlayAudioInfoData.nowPlay.audioName = parser.nextText();
					Log.e("myError", "audioName = "+tPlayAudioInfoData.nowPlay.audioName);
				} else if (parser.getName().equals("ZZ")) {
					tPlayAudioInfoData.nowPlay.author= parser.nextText();
					Log.e("myError", "author = "+tPlayAudioInfoData.nowPlay.author);
				} else if (parser.getName().equals("PU")) {
					tPlayAudioInfoData.nowPlay.playUrl = parser.nextText();
					Log.e("myError", "cover = "+tPlayAudioInfoData.nowPlay.playUrl);
				} else if (parser.getName().equals("SJ")) {
					tPlayAudioInfoData.nowPlay.time = parser.nextText();
					Log.e("myError", "time = "+tPlayAudioInfoData.nowPlay.time);
				} else if (parser.getName().equals("DX")) {
					tPlayAudioInfoData.nowPlay.size = parser.nextText();
					Log.e("myError", "size = "+tPlayAudioInfoData.nowPlay.size);
				} else if (parser.getName().equals("MS")) {
					String isFree = parser.nextText();
					// Only the text Y changes isFee, setting it to true. N, empty or any other
					// text leaves whatever init() set.
					if ("Y".equals(isFree)) {
						tPlayAudioInfoData.nowPlay.isFee = true;
					}
					Log.e("myError", "isFee = "+tPlayAudioInfoData.nowPlay.isFee);
				} else if (parser.getName().equals("OA")) {
					// 容器标签，无需处理
				} else if (parser.getName().equals("ONID")) {
					// ONID and ONMS fill oldPlay, and NID and NMS fill nextPlay. For these
					// neighbouring items only the ID and the Y flag are read.
					tPlayAudioInfoData.oldPlay.paID = parser.nextText();
					Log.e("myError", "oldPlay paID = "+tPlayAudioInfoData.oldPlay.paID);
				} else if (parser.getName().equals("ONMS")) {
					String isFree = parser.nextText();
					if ("Y".equals(isFree)) {
						tPlayAudioInfoData.oldPlay.isFee = true;
					}
					Log.e("myError", "oldPlay isFee = "+tPlayAudioInfoData.oldPlay.isFee);
				} else if (parser.getName().equals("NA")) {
					// 容器标签，无需处理
				} else if (parser.getName().equals("NID")) {
					tPlayAudioInfoData.nextPlay.paID = parser.nextText();
					Log.e("myError", "nextPlay paID = "+tPlayAudioInfoData.nextPlay.paID);
				} else if (parser.getName().equals("NMS")) {
					String isFree = parser.nextText();
					if ("Y".equals(isFree)) {
						tPlayAudioInfoData.nextPlay.isFee = true;
					}
					Log.e("myError", "nextPlay isFee = "+tPlayAudioInfoData.nextPlay.isFee);
				}
				break;
			case XmlPullParser.TEXT:
				break;
			case XmlPullParser.END_TAG:
				break;
			case XmlPullParser.END_DOCUMENT:
				break;
			}
			// Also runs after nextText, which left the parser on the leaf's end tag, so parsing
			// moves past it.
			type = parser.next();
		}
		if (is != null) {
			is.close();
		}
	}
}
