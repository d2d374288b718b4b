/*
 * Holds one page of book entries with category and paging numbers. init builds the array and
 * addList appends a later page.
 */
package com.elmevia.hxzts.data;

public class TProductListData {

	public Book[] books = null;
	public int count = 0;
	public int cId = 0;
	public int nP = 0;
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
	
	public TProductListData addList(TProductListData plData){
		// Only a null array hands back the incoming page unchanged; an empty but non-null array
		// still goes on to merge.
		if(books == null){
			return plData;
		}
		
		count += plData.count;
		
		// Example: 20 held and 20 incoming give 40 entries, old first; nP and sP are then taken
		// from the incoming page, while cId keeps its current value.
		Book[] info = new Book[count];
		System.arraycopy(books, 0, info, 0, books.length);
		System.arraycopy(plData.books, 0, info, books.length, plData.books.length);
		books = info;
		
		nP = plData.nP;
		sP = plData.sP;
		return this;
	}
}
