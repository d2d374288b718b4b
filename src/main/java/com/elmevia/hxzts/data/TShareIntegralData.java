/*
 * Holds a login name with a result string and its explanation.
 */
package com.elmevia.hxzts.data;

public class TShareIntegralData {
	public String loginName = "";
	public String result = "";
	public String resultExplain = "";
	public TShareIntegralData(){
		
	}
}
