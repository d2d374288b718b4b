/*
 * Holds a single result flag, false until a caller sets it.
 */
package com.elmevia.hxzts.data;

public class TProductCommandResultData {
	
	public boolean result = false;
	public TProductCommandResultData(){
		
	}
}
