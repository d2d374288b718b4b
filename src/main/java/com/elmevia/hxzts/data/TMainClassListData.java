/*
 * Holds a list of Book entries with count and page fields; init(c) makes c empty books, and
 * addList appends another list's books.
 */
package com.elmevia.hxzts.data;

public class TMainClassListData {

	public Book[] books = null;
	public int count = 0;
	public int nowPage = 0;
	public int sumPage = 0;
	public String cID = "";
	
	public class Book{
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
	
	public void init(int c){
		count = c;
		books = new Book[c];
		for(int i = 0; i < c; i++)
			books[i] = new Book();
	}
	
	/**
	 * Appends data's books after the current ones and takes its page fields. When books is null,
	 * data itself is returned.
	 */
	public TMainClassListData addList(TMainClassListData data){
		if(books == null){
			return data;
		}
		
		// count becomes the joined length, e.g. 20 + 20 = 40, so it must equal books.length plus
		// data.books.length for the two copies to fill the array exactly.
		count += data.count;
		
		Book[] info = new Book[count];
		System.arraycopy(books, 0, info, 0, books.length);
		System.arraycopy(data.books, 0, info, books.length, data.books.length);
		books = info;
		
		// cID stays as this list's own.
		nowPage = data.nowPage;
		sumPage = data.sumPage;
		return this;
	}
}
