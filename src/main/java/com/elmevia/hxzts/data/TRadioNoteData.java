/*
 * Holds one result string, empty until a caller sets it.
 */
package com.elmevia.hxzts.data;

public class TRadioNoteData {
	
	public String result = "";
	public TRadioNoteData(){
		
	}
}
