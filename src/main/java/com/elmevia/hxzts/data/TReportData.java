/*
 * Holds one result string, empty until a caller sets it.
 */
package com.elmevia.hxzts.data;

public class TReportData {
	
	public String result = "";
	public TReportData(){
		
	}
}
