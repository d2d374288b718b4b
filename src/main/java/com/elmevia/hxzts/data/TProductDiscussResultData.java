/*
 * Holds a single result flag, false until a caller sets it.
 */
package com.elmevia.hxzts.data;

public class TProductDiscussResultData {

	public boolean result = false;
	public TProductDiscussResultData(){
		
	}
}
