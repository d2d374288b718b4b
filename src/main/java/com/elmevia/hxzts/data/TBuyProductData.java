package com.elmevia.hxzts.data;

/**
 * type is the result code and result the server's message; both start empty.
 */
public class TBuyProductData {
	public String type = "";
	public String result = "";
	public TBuyProductData(){
		
	}
}
