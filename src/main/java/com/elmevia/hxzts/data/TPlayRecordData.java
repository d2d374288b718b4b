/*
 * Plain record for one play entry: book and file identity, timing strings and a url.
 */
package com.elmevia.hxzts.data;

public class TPlayRecordData {

	public int id = 0;
	public String bookId = "";
	public String bookname = "";
	public String author = "";
	public String fileId = "";
	public String filename = "";//title
	/**
	 * Unlike the other strings here, volumenum starts null.
	 */
	public String volumenum;
	public String alltime = "";
	public String playtime = "";
	public String url = "";
	
}
