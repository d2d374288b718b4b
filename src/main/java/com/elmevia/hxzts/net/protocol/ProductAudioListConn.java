/*
 * Fetches one page of a product's audio list by HTTP GET and parses the XML into a
 * TProductAudioListData with a count, page numbers and per-item fields. The public overloads build
 * the query, set loading, store the callback and clear the last result on the shared instance,
 * then asyncConnect sends the request. taskexecute clears loading, runs the flat event parser
 * xmlParser and passes the result, or null, to the callback. checkAudioIndex runs before each
 * write into the audios array. mainParser is a stricter nested reader of the same PAL/A layout
 * that works on a parser the caller hands in.
 */
package com.elmevia.hxzts.net.protocol;

import android.text.TextUtils;
import android.util.Log;

import com.elmevia.hxzts.data.TProductAudioListData;
import com.elmevia.hxzts.net.http.HttpConnectionUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ProductAudioListConn extends HttpConnectionUtil {

	private static ProductAudioListConn productAudioListConn = null;
	/**
	 * True from the moment a request is built until its reply reaches taskexecute. It is cleared
	 * before the callback runs, so the callback already sees false.
	 */
	private boolean loading;
	private ProductAudioListCallback mainCallback = null;
	private TProductAudioListData tProductAudioListData = null;

	public boolean isLoading() {
		return loading;
	}

	public static ProductAudioListConn getInstanct() {
		if (productAudioListConn == null) {
			productAudioListConn = new ProductAudioListConn();
		}
		return productAudioListConn;
	}

	/**
	 * 获取产品的语音列表(品质为0)
	 * 
	 * @param pID
	 *            产品ID
	 * @param nP
	 *            语音的页号(1,2,3...)
	 * @param pC
	 *            每页语音的个数
	 * @param LN
	 *            登录名
	 */

	public void getProductAudioList(String pID, String nP, String pC, String LN,
			String down, ProductAudioListCallback mainCallback,boolean isWifi) {
		getProductAudioList(pID, nP, pC, LN,down, 0, mainCallback,isWifi);
	}

	/**
	 * 获取产品的语音列表
	 * 
	 * @param pID
	 *            产品ID
	 * @param nP
	 *            语音的页号(1,2,3...)
	 * @param pC
	 *            每页语音的个数
	 * @param isQX
	 *            品质
	 * @param LN
	 *            登录名
	 */
	public void getProductAudioList(String pID, String nP, String pC, String LN,
			String down,Integer isQX, ProductAudioListCallback mainCallback,boolean isWifi) {
		loading = true;
		Map<String, String> map = new HashMap<String, String>();
		map.put("PID", pID);
		map.put("NP", nP);
		map.put("PC", pC);
		// Concatenation turns 0 into "0" and a null isQX into "null".
		map.put("QX", "" + isQX);
		// Any non-empty down value is sent as the literal text down. A null or empty value omits
		// the parameter.
		if(!TextUtils.isEmpty(down)) {
			map.put("down", "down");
		}
		
		// LN must not be null. An empty login name omits the parameter.
		if (!LN.equals("")) {
			map.put("LN", LN);
		}

		getProductAudioList("http://api.audiobooks.example/ProductAudioList.aspx", map,
				mainCallback,isWifi);
	}

	private void getProductAudioList(String cmd, Map<String, String> params,
			ProductAudioListCallback mainCallback,boolean isWifi) {
		this.mainCallback = mainCallback;
		tProductAudioListData = null;
		asyncConnect(cmd, params, HttpMethod.GET,isWifi);
	}

	/**
	 * loading is reset first, so it drops even when the reply is empty or parsing fails. Parse
	 * errors, including failed index checks, are only printed, and the callback gets the data
	 * built so far or null.
	 */
	public void taskexecute(String response, boolean isTimeOut) {
		loading = false;
		if (response == null || "".equals(response) || isTimeOut == true) {
			mainCallback.getProductAudioList(null, isTimeOut);
		} else {
			try {
				 xmlParser(response);
			} catch (Exception e) {
				e.printStackTrace();
			}
			mainCallback.getProductAudioList(tProductAudioListData, isTimeOut);
		}
	}
	
	
	private void xmlParser(String response) throws XmlPullParserException,
	IOException {
		ByteArrayInputStream is = new ByteArrayInputStream(response.getBytes());
		XmlPullParserFactory factory = null;
		XmlPullParser parser = null;
		// Starts below 0 so that the first A tag moves it to 0. A field tag that comes before any
		// A fails checkAudioIndex with -1.
		int index=-1;
		
		factory = XmlPullParserFactory.newInstance();
		parser = factory.newPullParser();
		parser.setInput(is, "utf-8");
		int type = 0;
		type = parser.getEventType();
		while (type != XmlPullParser.END_DOCUMENT) {
			switch (type) {
			case XmlPullParser.START_TAG:
				if (parser.getName().equals("root"))
				{
					// 根标签，无需处理
				}
				else if (parser.getName().equals("PAL"))
				{
					if (tProductAudioListData == null) {
						tProductAudioListData = new TProductAudioListData();
					}
					// PAL attributes are read by position: 0 is the item count, 1 is nP, 2 is sP,
					// and 3 is the isNew flag when exactly four attributes are present. For
					// example, attributes 3, 1, 5 give count 3, nP 1 and sP 5 and leave isNew
					// untouched. A count of 0 skips the rest, and non-numeric text throws
					// NumberFormatException, which taskexecute catches.
					tProductAudioListData.init(Integer.parseInt(parser
							.getAttributeValue(0)));
					tProductAudioListData.count = Integer.parseInt(parser
							.getAttributeValue(0));
					if (tProductAudioListData.count != 0) {
						tProductAudioListData.nP = Integer.parseInt(parser
								.getAttributeValue(1));
						tProductAudioListData.sP = Integer.parseInt(parser
								.getAttributeValue(2));
						if(parser.getAttributeCount() == 4) {
							// Only the exact text true sets isNew, and nothing here sets it back
							// to false.
							if("true".equals(parser.getAttributeValue(3))) {
								tProductAudioListData.isNew = true;
							}
						}
					}
				} else if (parser.getName().equals("A")) {
					// Each A moves to the next slot. The check throws when there are more A
					// elements than the audios array holds.
					index++;
					checkAudioIndex(index, parser);
					Log.e("myError", "ID AttributeCount"+parser.getAttributeCount());
				} else if (parser.getName().equals("ID")) {
					checkAudioIndex(index, parser);
					tProductAudioListData.audios[index].id = parser.nextText();
					Log.e("myError", "tProductAudioListData.audios["+index+"].id"+tProductAudioListData.audios[index].id);
				} else if (parser.getName().equals("AN")) {
					checkAudioIndex(index, parser);
					tProductAudioListData.audios[index].audioName = parser.nextText();
					Log.e("myError", "tProductAudioListData.audios["+index+"].audioName"+tProductAudioListData.audios[index].audioName);
				} else if (parser.getName().equals("DX")) {
					checkAudioIndex(index, parser);
					tProductAudioListData.audios[index].size = parser.nextText();
					Log.e("myError", "tProductAudioListData.audios["+index+"].size"+tProductAudioListData.audios[index].size);
				} else if (parser.getName().equals("SJ")) {
					checkAudioIndex(index, parser);
					tProductAudioListData.audios[index].time = parser.nextText();
					Log.e("myError", "tProductAudioListData.audios["+index+"].time"+tProductAudioListData.audios[index].time);
				} else if (parser.getName().equals("MS")) {
					checkAudioIndex(index, parser);
					// Stored as the raw MS text, with no conversion.
					tProductAudioListData.audios[index].isFee = parser.nextText();
					Log.e("myError", "tProductAudioListData.audios["+index+"].isFee"+tProductAudioListData.audios[index].isFee);
				}
				break;
			case XmlPullParser.TEXT:
				break;
			case XmlPullParser.END_TAG:
				break;
			case XmlPullParser.END_DOCUMENT:
				break;
			}
			type = parser.next();
		}
		if (is != null) {
			is.close();
		}
	}
	
	/**
	 * Expects the parser to sit before a run of PAL elements inside an enclosing element, and
	 * stops at that element's end tag. For each PAL it reads the attributes as xmlParser does,
	 * then each A child. index starts at 0 and grows after each A, so slots fill in document
	 * order. The require calls throw when a tag is not where this layout puts it, and nextTag
	 * throws on non-whitespace text between tags.
	 */
	public void mainParser(XmlPullParser parser) throws XmlPullParserException, IOException {
		int index =0;
		while (parser.nextTag() != XmlPullParser.END_TAG) {
			parser.require(XmlPullParser.START_TAG, null, "PAL");
			if (tProductAudioListData == null) {
				tProductAudioListData = new TProductAudioListData();
			}
			tProductAudioListData.init(Integer.parseInt(parser
					.getAttributeValue(0)));
			tProductAudioListData.count = Integer.parseInt(parser
					.getAttributeValue(0));
			if (tProductAudioListData.count != 0) {
				tProductAudioListData.nP = Integer.parseInt(parser
						.getAttributeValue(1));
				tProductAudioListData.sP = Integer.parseInt(parser
						.getAttributeValue(2));
				if(parser.getAttributeCount() == 4) {
					if("true".equals(parser.getAttributeValue(3))) {
						tProductAudioListData.isNew = true;
					}
				}
			}
			while (parser.nextTag() != XmlPullParser.END_TAG) {
				parser.require(XmlPullParser.START_TAG, null, "A");
				// Checked before the children are read, so an A beyond the array fails with an
				// XmlPullParserException that names the index.
				checkAudioIndex(index, parser);
				Log.e("myError", "ID AttributeCount" + parser.getAttributeCount());

				while (parser.nextTag() != XmlPullParser.END_TAG) {
					// A child whose name matches none of the branches is not consumed, so the
					// require below throws while the parser still sits on its start tag.
					String name = parser.getName();
					// 取ID值
					if ("ID".equals(name)) {
						tProductAudioListData.audios[index].id = parser
								.nextText();
						Log.e("myError", "tProductAudioListData.audios["+index+"].id"+ tProductAudioListData.audios[index].id);
						
					} else if ("AN".equals(name)) {
						tProductAudioListData.audios[index].audioName = parser
								.nextText();
						Log.e("myError",
								"tProductAudioListData.audios[" + index
										+ "].audioName"
										+ tProductAudioListData.audios[index].audioName);
					
					} else if ("DX".equals(name)) {
						tProductAudioListData.audios[index].size = parser
								.nextText();
						Log.e("myError",
								"tProductAudioListData.audios[" + index
										+ "].size"
										+ tProductAudioListData.audios[index].size);
						
					} else if ("SJ".equals(name)) {
						tProductAudioListData.audios[index].time = parser
								.nextText();
						Log.e("myError",
								"tProductAudioListData.audios[" + index
										+ "].time"
										+ tProductAudioListData.audios[index].time);
					
					} else if ("MS".equals(name)) {
						tProductAudioListData.audios[index].isFee = parser
								.nextText();
						Log.e("myError",
								"tProductAudioListData.audios[" + index
										+ "].isFee"
										+ tProductAudioListData.audios[index].isFee);
					}
					// nextText leaves the parser on the matching end tag, and this line confirms
					// it.
					parser.require(XmlPullParser.END_TAG, null, name);
				}
				// Advanced only after all of an A's children are read, so every field of one item
				// lands in the same slot.
				index++;
				parser.require(XmlPullParser.END_TAG, null, "A");
			}
			parser.require(XmlPullParser.END_TAG, null, "PAL");
		}
	}

	/**
	 * Throws when no data or array exists yet, or when index falls outside 0 to length-1. For
	 * example, with 10 slots the indexes 0 to 9 pass and 10 throws.
	 */
	private void checkAudioIndex(int index, XmlPullParser parser) throws XmlPullParserException {
		if (tProductAudioListData == null || tProductAudioListData.audios == null
				|| index < 0 || index >= tProductAudioListData.audios.length) {
			throw new XmlPullParserException("audio index out of range: " + index, parser, null);
		}
	}
	
}
