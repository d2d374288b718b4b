/*
 * Holds one result string from a play report, initially empty.
 */
package com.elmevia.hxzts.data;

public class TPlayReportData {
	
	public String result = "";
	public TPlayReportData(){
		
	}
}
