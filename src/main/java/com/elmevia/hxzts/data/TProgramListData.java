/*
 * Holds a fixed list of program entries. init sets count and fills every slot with an empty
 * Program, so no slot is null.
 */
package com.elmevia.hxzts.data;

public class TProgramListData {

	public Program[] programs = null;
	public int count = 0;
	
	public class Program{
		public String id = "";
		public String programName = "";
		public String dj = "";
		public String time = "";
	}

	public void init(int c){
		count = c;
		programs = new Program[c];
		for(int i = 0; i < c; i++)
			programs[i] = new Program();
	}
}
