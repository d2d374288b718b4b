/*
 * Requests one page of a product list, with or without a tag filter, and parses the XML reply into
 * a TProductListData for a ProductListCallback. Each public method builds the CID, PC and NP
 * parameters, adding tag only in the tagged variant; a private overload then stores the callback,
 * clears the result and starts asyncConnect. taskexecute receives the reply, runs xmlParser and
 * reports the list, or null on an empty reply, a timeout or a parse error. Callback and result are
 * fields of one shared instance, so overlapping requests replace each other's callback.
 */
package com.elmevia.hxzts.net.protocol;

import android.util.Log;

import com.elmevia.hxzts.data.TProductListData;
import com.elmevia.hxzts.net.http.HttpConnectionUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ProductListConn extends HttpConnectionUtil
{
	/**
	 * Lazily created by getInstanct and shared by all its callers.
	 */
	private static ProductListConn productListConn = null;
	private ProductListCallback mainCallback = null;
	/**
	 * Built by xmlParser; nulled at each request and on any parse error, so a failed parse never
	 * hands over a partly filled list.
	 */
	private TProductListData tProductListData = null;
	
	public static ProductListConn getInstanct()
	{
		if (productListConn == null)
		{
			productListConn = new ProductListConn();
		}
		return productListConn;
	}
	
	public ProductListConn()
	{
		super();
	}
	
	public void getProductListWithTag(String tag, int CID, int PC, int NP, ProductListCallback mainCallback,boolean isWifi)
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("tag", tag);
		// Numbers are sent as decimal strings; e.g. CID 3, PC 20 and NP 1 become "3", "20" and
		// "1".
		params.put("CID", CID+"");
		params.put("PC", PC+"");
		params.put("NP", NP+"");
		
		getProductListWithTag("http://if.audiobook.example/Productlist.aspx",params, mainCallback,isWifi);
	}
	
	private void getProductListWithTag(String cmd, Map<String, String> params, ProductListCallback mainCallback,boolean isWifi)
	{
		this.mainCallback = mainCallback;
		tProductListData = null;
		
		asyncConnect("http://if.audiobook.example/Productlist.aspx", params, HttpConnectionUtil.HttpMethod.GET,isWifi);
	}
	
	public void getProductListWithoutTag(int CID, int PC, int NP, ProductListCallback mainCallback,boolean isWifi)
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("CID", CID+"");
		params.put("PC", PC+"");
		params.put("NP", NP+"");
		
		getProductListWithoutTag("http://if.audiobook.example/Productlist.aspx",params, mainCallback,isWifi);
	}
	
	private void getProductListWithoutTag(String cmd, Map<String, String> params, ProductListCallback mainCallback,boolean isWifi)
	{
		this.mainCallback = mainCallback;
		tProductListData = null;
		
		asyncConnect(cmd, params, HttpConnectionUtil.HttpMethod.GET,isWifi);
	}
	
	@Override
	public void taskexecute(String response, boolean isTimeOut)
	{
		// Null, empty or timed-out replies report null without parsing.
		if (response == null || "".equals(response) || isTimeOut)
		{
			mainCallback.productListResponse(null, isTimeOut);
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
				// A bad count, an extra T entry or any other parse failure reaches the callback as
				// null.
				tProductListData = null;
			}
			mainCallback.productListResponse(tProductListData, isTimeOut);
		}
	}
	
	 private void xmlParser(String xml) throws XmlPullParserException, IOException
	 {
		 ByteArrayInputStream is;
		 is = new ByteArrayInputStream(xml.getBytes());
		 XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
		 parser.setInput(is, "utf-8");
		
		 int eventType = parser.getEventType();
		 // Position of the current book; starting at -1 lets the first T tag select entry 0.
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
			 		else if(parser.getName().equals("Books"))
			 		{
			 			// Books attributes are read by position: 0 is the count, and 1, 2 and 3 go
			 			// to nP, sP and cId. The count is checked against the reply length before
			 			// init sizes the list.
			 			int count = parseCount(parser.getAttributeValue(0), xml.length());
			 			if(tProductListData==null){
			 				tProductListData = new TProductListData();
			 			}
			 			tProductListData.init(count);
			 			tProductListData.count=count;
			 			// The page attributes are parsed only for a non-zero count, so an empty
			 			// list needs only the count attribute.
			 			if(!(tProductListData.count==0)){
				 			tProductListData.nP=Integer.parseInt(parser.getAttributeValue(1));
				 			tProductListData.sP=Integer.parseInt(parser.getAttributeValue(2));
				 			tProductListData.cId=Integer.parseInt(parser.getAttributeValue(3));	 				
			 			}
			 		}
			 		else if(parser.getName().equals("T")){
					    Index++;
					    // Each T must fall inside the array made by init; e.g. with count 2 the
					    // third T gives Index 2 and throws, ending the parse.
					    if(tProductListData==null || tProductListData.books==null || Index>=tProductListData.books.length){
					    	throw new XmlPullParserException("Unexpected entry at index " + Index);
					    }
					    
			 		}
			 		else if(parser.getName().equals("ID"))
			 		{
			 			// Field tags write to the book selected by the latest T; one that comes
			 			// before any T uses Index -1 and throws.
			 			tProductListData.books[Index].id = parser.nextText();
			 			Log.e("myError", "tProductListData.books["+Index+"].id"+tProductListData.books[Index].id);
			 		}
			 		else if(parser.getName().equals("FM"))
			 		{
			 			tProductListData.books[Index].cover = parser.nextText();
			 			Log.e("myError", "tProductListData.books["+Index+"].cover"+tProductListData.books[Index].cover);
			 		}
			 		else if(parser.getName().equals("SM"))
			 		{
			 			tProductListData.books[Index].title = parser.nextText();
			 			Log.e("myError", "tProductListData.books["+Index+"].title"+tProductListData.books[Index].title);
			 		}
			 		else if(parser.getName().equals("ZZ"))
			 		{
			 			tProductListData.books[Index].author = parser.nextText();
			 			Log.e("myError", "tProductListData.books["+Index+"].author"+tProductListData.books[Index].author);
			 		}
			 		else if(parser.getName().equals("BY"))
			 		{
			 			tProductListData.books[Index].announcer = parser.nextText();
			 			Log.e("myError", "tProductListData.books["+Index+"].announcer"+tProductListData.books[Index].announcer);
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
	  * Parses a count and rejects values below zero or above limit, which callers pass as the
	  * reply's character length. Example: with a 500-character reply "20" returns 20, while "-1"
	  * or "900" throw XmlPullParserException; non-numeric text throws NumberFormatException.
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
