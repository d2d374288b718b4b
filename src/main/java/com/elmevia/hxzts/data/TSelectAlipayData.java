/*
 * Holds fields from an Alipay lookup: login name, oid, result, explanation and xm.
 */
package com.elmevia.hxzts.data;

public class TSelectAlipayData {
	public String loginName = "";
	public String oid = "";
	public String result = "";
	public String explain = "";
	public String xm = "";
	public TSelectAlipayData(){
		
	}
}
