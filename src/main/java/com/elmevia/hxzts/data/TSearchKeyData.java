/*
 * Holds search keys; init sizes the keys array, whose slots stay null until filled.
 */
package com.elmevia.hxzts.data;

public class TSearchKeyData {
	public String[] keys = null;
	public String cid = "";
	public int count = 0;
	public void init(int c){
		count = c;
		keys = new String[c];
	}
}
