/*
 * Holds two strings, loginName and xm, both empty until set.
 */
package com.elmevia.hxzts.data;

public class TFindIntegralData {
	public String loginName = "";
	public String xm = "";
	public TFindIntegralData(){
		
	}
}
