/*
 * Holds a list of software entries with name, cover and link urls, message and version. softInfo
 * starts null, so call init before reading it.
 */
package com.elmevia.hxzts.data;

public class TSoftListData {
	
	public int count = 0;
	public SoftInfo[] softInfo = null; 
	
	public class SoftInfo{
		public String name = "";
		public String coverUrl = "";
		public String linkUrl = "";
		public String msg = "";
		public String version = "";
	}
	
	public TSoftListData(){
		
	}
	
	public void init(int c){
		count = c;
		softInfo = new SoftInfo[c];
		for(int i = 0; i < c; i++)
			softInfo[i] = new SoftInfo();
	}
}
