/*
 * Holds one content string, empty until a caller sets it.
 */
package com.elmevia.hxzts.data;

public class TShareMsgData {

	public String content = "";
	public TShareMsgData(){
		
	}
}
