/*
 * Holds a boolean result, false until set, and a word string.
 */
package com.elmevia.hxzts.data;

public class TEditNickNameData {
	
	public boolean result = false;
	public String word = "";
	public TEditNickNameData(){
		
	}
}
