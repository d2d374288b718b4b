/*
 * Carries a list of recommended books as an array of inner entries whose fields start as empty
 * strings; guessLike stays null until init sizes it, and count then equals its length.
 */
package com.elmevia.hxzts.data;

public class TGuseeLikeData {

	public GuessLike[] guessLike = null;
	public int count = 0;
	
	public class GuessLike{
		public String id = "";
		public String cover = "";
		public String author = "";
		public String title = "";
		public String announcer = "";
		public String state = "";
		public String count = "";
		public String demand = "";
		public String update = "";
	}
	
	/**
	 * Sets count to c and creates c empty entries.
	 */
	public void init(int c){
		count = c;
		guessLike = new GuessLike[c];
		for(int i = 0; i < c; i++)
			guessLike[i] = new GuessLike();
	}
}
