/*
 * Holds two strings, commit and NowFlowersNum, both empty until set.
 */
package com.elmevia.hxzts.data;

public class TGiveProgramDJFlowersData {
	public String commit = "";
	public String NowFlowersNum = "";
	public TGiveProgramDJFlowersData(){
		
	}
}
