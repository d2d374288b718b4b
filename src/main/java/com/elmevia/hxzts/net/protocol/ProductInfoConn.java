/*
 * Fetches the details of one product with a GET request and turns the XML reply into a
 * TProductInfoData for a ProductInfoCallback. getProductInfo stores the callback, clears the
 * previous result and starts asyncConnect. The base class later calls taskexecute with the reply
 * text, which runs xmlParser and then reports to the callback. Callback and result are fields of
 * one shared instance, so a request made before an earlier reply arrives replaces the callback and
 * result that reply will use.
 */
package com.elmevia.hxzts.net.protocol;

import android.util.Log;

import com.elmevia.hxzts.data.TData;
import com.elmevia.hxzts.data.TProductInfoData;
import com.elmevia.hxzts.net.http.HttpConnectionUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ProductInfoConn extends HttpConnectionUtil
{
	/**
	 * Lazily created by getInstanct; every caller of getInstanct gets this same object.
	 */
	private static ProductInfoConn productInfoConn = null;
	/**
	 * Callback of the latest request; taskexecute reports to it, so it must be set before
	 * asyncConnect starts.
	 */
	private ProductInfoCallback mainCallback = null;
	/**
	 * Filled by xmlParser; reset on each request so a reply without a Book tag reports null rather
	 * than the previous product.
	 */
	private TProductInfoData tProductInfoData = null;
	
	public static ProductInfoConn getInstanct()
	{
		if (productInfoConn == null)
		{
			productInfoConn = new ProductInfoConn();
		}
		return productInfoConn;
	}
	
	public ProductInfoConn()
	{
		super();
	}
	
	public void getProductInfo(String PID, String LN, ProductInfoCallback mainCallback,boolean isWifi)
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("PID", PID);
		// LN is added only when the login name held by TData is non-empty; otherwise the request
		// carries PID alone.
		if(!TData.getInstance().LoginName.equals("")){
			params.put("LN", LN);
		}
		
		getProductInfo("http://if.audiobook.example/ProductInfo.aspx",params, mainCallback,isWifi);
	}
	
	private void getProductInfo(String cmd, Map<String, String> params, ProductInfoCallback mainCallback,boolean isWifi)
	{
		// Both fields are set before asyncConnect so the reply for this request finds this
		// callback and an empty result.
		this.mainCallback = mainCallback;
		tProductInfoData = null;
		
		asyncConnect(cmd, params, HttpConnectionUtil.HttpMethod.GET,isWifi);
		
	}
	
	@Override
	public void taskexecute(String response, boolean isTimeOut)
	{
		// Null, empty or timed-out replies skip parsing and report null, passing the timeout flag
		// on.
		if (response == null || "".equals(response) || isTimeOut)
		{
			mainCallback.productInfoResponse(null, isTimeOut);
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
			}
			mainCallback.productInfoResponse(tProductInfoData, isTimeOut);
		}
	}
	
	private void xmlParser(String xml) throws XmlPullParserException, IOException
	{
		ByteArrayInputStream is;
		is = new ByteArrayInputStream(xml.getBytes());
		XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
		parser.setInput(is, "utf-8");
		
		int eventType = parser.getEventType();
		
		// Only START_TAG events do work; each recognised name reads its text with nextText, which
		// leaves the parser on the matching end tag.
		while (eventType != XmlPullParser.END_DOCUMENT)
		{
			switch (eventType)
			{
				case XmlPullParser.START_TAG:
				{
					if(parser.getName().equals("root"))
					{
					}
					else if(parser.getName().equals("Book"))
					{
						
						// The object is created on the first Book tag only, so a field tag met
						// earlier finds null and throws, and the callback receives null.
						if(tProductInfoData==null){
							tProductInfoData = new TProductInfoData();
						}
					}
					else if(parser.getName().equals("ID"))
					{
						tProductInfoData.id = parser.nextText();
						Log.e("myError", "tProductInfoData.id"+tProductInfoData.id);
					}
					else if(parser.getName().equals("SM"))
					{
						tProductInfoData.title = parser.nextText();
						Log.e("myError", "tProductInfoData.title"+tProductInfoData.title);
					}					
					else if(parser.getName().equals("FM"))
					{
						tProductInfoData.cover = parser.nextText();
						Log.e("myError", "tProductInfoData.cover"+tProductInfoData.cover);
					}										
					else if(parser.getName().equals("JJ"))
					{
						String JJ = parser.nextText();
							tProductInfoData.brief = JJ;
						Log.e("myError", "tProductInfoData.title"+tProductInfoData.brief);
					}	
					else if(parser.getName().equals("AC"))
					{
						String audiocount = parser.nextText();
						// Empty text leaves audiocount unchanged; non-numeric text throws
						// NumberFormatException and ends the parse.
						if(!"".equals(audiocount)&& audiocount != null){
							tProductInfoData.audiocount=Integer.parseInt(audiocount);
						}
						Log.e("myError", "tProductInfoData.info"+tProductInfoData.audiocount);
					}		
					else if(parser.getName().equals("CN"))
					{
						tProductInfoData.className = parser.nextText();
						Log.e("myError", "tProductInfoData.className"+tProductInfoData.className);
					}		
					else if(parser.getName().equals("CNID"))
					{
						tProductInfoData.classID = parser.nextText();
						Log.e("myError", "tProductInfoData.classID"+tProductInfoData.classID);
					}	
					else if(parser.getName().equals("ZZ"))
					{
						tProductInfoData.author = parser.nextText();
						Log.e("myError", "tProductInfoData.author"+tProductInfoData.author);
					}
					else if(parser.getName().equals("BY"))
					{
						tProductInfoData.announcer = parser.nextText();
						Log.e("myError", "tProductInfoData.announcer"+tProductInfoData.announcer);
					}
					else if(parser.getName().equals("ZT"))
					{
						tProductInfoData.state = parser.nextText();
						Log.e("myError", "tProductInfoData.state"+tProductInfoData.state);
					}
					else if(parser.getName().equals("DJL"))
					{
						String DJL = parser.nextText();
						if(!"".equals(DJL)&&DJL!=null)
						{
							tProductInfoData.clickCount =Integer.parseInt(DJL);
						}						
						Log.e("myError", "tProductInfoData.clickCount"+tProductInfoData.clickCount);
					}	
					else if(parser.getName().equals("DBL"))
					{System.out.println("DBJ!!!!!!!!!!!!!!!!!!!!!!!!!!!");
						String DBL = parser.nextText();
						if(!"".equals(DBL)&&DBL!=null)
						{
							tProductInfoData.playCount = Integer.parseInt(DBL);
						}						
						Log.e("myError", "tProductInfoData.playCount"+tProductInfoData.playCount);
					}	
					else if(parser.getName().equals("LP"))
					{System.out.println("LP!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
						String LP = parser.nextText();
							// The list price is kept as raw text, empty text included, with no
							// numeric parsing.
							tProductInfoData.totlePrice = LP;
							System.out.println("totlePrice === "+ LP);
						Log.e("myError", "tProductInfoData.totlePrice"+tProductInfoData.totlePrice);
					}
					else if(parser.getName().equals("MF"))
					{
						String MF=parser.nextText();
						if(!"".equals(MF)&&MF!=null)
						{
							// isFee and audioCount keep the raw text, but only when it is
							// non-empty.
							tProductInfoData.isFee=MF;
						}
						Log.e("myError", "tProductInfoData.isFree"+tProductInfoData.isFee);
					}
					else if(parser.getName().equals("AFS"))
					{
						String AFS=parser.nextText();
						if(!"".equals(AFS)&&AFS!=null)
						{
							tProductInfoData.audioCount=AFS;
						}
						Log.e("myError", "tProductInfoData.audioCount"+tProductInfoData.audioCount);
					}
					else if(parser.getName().equals("QX"))
					{
						String QX=parser.nextText();

						// Any text other than exactly "false", empty text included, sets isQX to
						// true.
						if(QX!=null)
						{
							if(QX.equals("false")){
								tProductInfoData.isQX=false;
							}else{
								tProductInfoData.isQX=true;
							}
						}
						Log.e("myError", "tProductInfoData.isQX"+tProductInfoData.isQX);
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
}
