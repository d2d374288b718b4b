/*
 * Holds a single boolean result, false until a caller sets it.
 */
package com.elmevia.hxzts.data;

public class TFeedBackData {
	
	public boolean result = false;
	public TFeedBackData(){
		
	}
}
