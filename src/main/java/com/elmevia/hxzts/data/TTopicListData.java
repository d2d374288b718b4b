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
	 * Returns data when this list is empty. Otherwise it appends data's books at the end, capped
	 * at 50. In both branches the page fields come from data.
	 */
	public TTopicListData addList(TTopicListData data){
		if(books == null){
			System.out.println("books is null--------------------------");
		}else{
			System.out.println("books is not null--------------------------");
		}
		Log.e("myError", "length = " + books.length);
		if(books.length == 0){
			return data;
		}
		
		count += data.count;
		
		Book[] info = null;
		
		if(count > 50){//超过50
			// Over the cap the size stays the same, and the oldest data.count entries at the front
			// are dropped.
			count -= data.count;
			info = new Book[count];
			// Example: 40 current and 20 new give 60, so count goes back to 40. books[20..40)
			// moves to the front, and the 20 new books fill slots 20 to 39.
			System.arraycopy(books, data.count, info, 0, books.length - data.count);
			System.arraycopy(data.books, 0, info, books.length - data.count , data.books.length);
			books = info;
			nP = data.nP;
			sP = data.sP;
			
		}else{//没超过50
			info = new Book[count];
			System.arraycopy(books, 0, info, 0, books.length);
			System.arraycopy(data.books, 0, info, books.length, data.books.length);
			books = info;
			nP = data.nP;
			sP = data.sP;
		}
		return this;
	}
}
