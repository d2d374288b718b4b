/*
 * Holds an array of Commend entries and its count; init(c) sets count and fills commends with c
 * empty entries.
 */
package com.elmevia.hxzts.data;

public class TDiscussListData {
	
	public Commend[] commends = null;
	public int count = 0;
	public int nP = 0;
	public int sP = 0;
	
	public class Commend{
		public String nickName = "";
		public String content = "";
		public String time = "";
		public String source = "";
	}

	public void init(int c){
		count = c;
		commends = new Commend[c];
		for(int i = 0; i < c; i++)
			commends[i] = new Commend();
	}
}
