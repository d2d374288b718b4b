/*
 * Holds a reset result flag and the text in word, starting false and empty.
 */
package com.elmevia.hxzts.data;

public class TResetPwdData {
	
	public boolean result = false;
	public String word = "";
	public TResetPwdData(){
		
	}
}
