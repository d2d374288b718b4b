/*
 * Holds a program's brief fields plus nested DJInfo and nextProgram objects describing its host
 * and the program that follows.
 */
package com.elmevia.hxzts.data;

public class TProgramDJBriefData {
	public String programId = "";
	public String programName = "";
	public String programBrief = "";
	public String programCover = "";
	public String DJName = "";
	public String programPlayTime = "";
	
	public DJInfo djInfo = null;
	public nextProgram nextProgram = null;
	
	public class DJInfo{
		public String DJID = "";
		public String DJ = "";
		public String DJPic = "";
		public String DJFlower = "";
		public String DJBrief = "";
	}
	
	public class nextProgram{
		public String nextProgramID = "";
		public String nextProgramName = "";
		public String nextProgramDJName = "";
		public String nextProgramPlayTime = "";
	}
	
	/**
	 * djInfo and nextProgram stay null until this runs; call it before filling either, and calling
	 * it again replaces both with empty objects.
	 */
	public void init(){
		djInfo = new DJInfo();
		nextProgram = new nextProgram();
	}
}
