/*
 * Plain save record with id, book fields and status; url starts null, not empty.
 */
package com.elmevia.hxzts.data;

public class TSaveRecordData {
	
	public int id = 0;
	public String bookId = "";
	public String bookname = "";
	public String status = "";
	public String url = null;
}
