/*
 * Groups one full DownLoadAudio record with two records that carry only an id and an isFee flag.
 * All three fields are null until init() creates empty ones, so init must run before any of them
 * is filled or read.
 */
package com.elmevia.hxzts.data;

public class TDownLoadAudioData {

	public DownLoadAudio downLoadAudio = null;
	public OldAudio oldAudio = null;
	public NextAudio nextAudio = null;
	
	public class DownLoadAudio{
		public String id = "";
		public String audioName = "";
		public String author = "";
		public String url = "";
		public String time = "";
		public String fileSize = "";
		public boolean isFee = false;
	}
	
	public class OldAudio{
		public String id = "";
		public boolean isFee = false;
	}

	public class NextAudio{
		public String id = "";
		public boolean isFee = false;
	}
	
	public void init(){
		downLoadAudio = new DownLoadAudio();
		oldAudio = new OldAudio();
		nextAudio = new NextAudio();
	}
}
