package com.elmevia.hxzts.data;

import android.util.Log;

public class TTopicListData{

	public Book[] books = null;
	public int count = 0;
	public int cId = 0;
	public int nP = 0;        //下一页
	public int sP = 0;
	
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
	 * Returns data when this list is empty. Otherwise it appends data's books at the end and takes
	 * the page fields from data; every book stays, because the list opens books by position.
	 */
	public TTopicListData addList(TTopicListData data){
		if(books == null){
			System.out.println("books is null--------------------------");
			return data;
		}else{
			System.out.println("books is not null--------------------------");
		}
		Log.e("myError", "length = " + books.length);
		if(books.length == 0){
			return data;
		}
		
		count += data.count;
		
		Book[] info = new Book[count];
		System.arraycopy(books, 0, info, 0, books.length);
		System.arraycopy(data.books, 0, info, books.length, data.books.length);
		books = info;
		nP = data.nP;
		sP = data.sP;
		return this;
	}
}
