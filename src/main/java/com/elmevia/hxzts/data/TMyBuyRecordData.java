/*
 * Plain holder for two purchase-record strings, each starting as an empty string.
 */
package com.elmevia.hxzts.data;

public class TMyBuyRecordData {
	public String record = "";
	public String allRecord = "";
	public TMyBuyRecordData(){
		
	}
}
