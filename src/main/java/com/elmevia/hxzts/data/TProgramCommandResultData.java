/*
 * Holds a single result flag, false until a caller sets it.
 */
package com.elmevia.hxzts.data;

public class TProgramCommandResultData {
	
	public boolean result = false;
	public TProgramCommandResultData(){
		
	}
}
