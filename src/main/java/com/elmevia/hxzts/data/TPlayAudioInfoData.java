/*
 * Describes the current, previous and next audio item. The current one carries full playback
 * details, while the other two keep only an id and a fee flag.
 */
package com.elmevia.hxzts.data;

public class TPlayAudioInfoData {

	public NowPlay nowPlay = null;
	public OldPlay oldPlay = null;
	public NextPlay nextPlay = null;
	
	public class NowPlay{
		public String paID = "";
		public String audioName = "";
		public String author = "";
		public String playUrl = "";
		public String time = "";
		public String size = "";
		public boolean isFee = false;
	}
	
	public class OldPlay{
		public String paID = "";
		public boolean isFee = false;
	}

	public class NextPlay{
		public String paID = "";
		public boolean isFee = false;
	}
	
	/**
	 * The three parts are null until this runs, so call it before touching any of their fields;
	 * calling it again swaps in fresh empty objects.
	 */
	public void init(){
		nowPlay = new NowPlay();
		oldPlay = new OldPlay();
		nextPlay = new NextPlay();
	}
}
