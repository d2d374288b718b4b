/*
 * Holds one page of search results with page and total counters. init builds empty entries and
 * addList appends later pages.
 */
package com.elmevia.hxzts.data;

public class TSearchResultData {

	public class BookInfo{
		public String id = "";
		public String cover = "";
		public String title = "";
		public String author = "";
		public String announcer = "";
		public String state = "";
		public String brief = "";
	}
	
	public BookInfo[] bookInfos = null;
	public int count = 0;
	public int sumPage = 0;
	public int nowPage = 0;
	public int sumCount = 0;
	public boolean isResult = false;
	
	public void init(int c){
		count = c;
		bookInfos = new BookInfo[c];
		for(int i = 0; i < c; i++)
			bookInfos[i] = new BookInfo();
	}
	
	public TSearchResultData addList(TSearchResultData sData){
		// With no array yet, the incoming page is returned as it is.
		if(bookInfos == null){
			return sData;
		}
		
		count += sData.count;
		
		// Example: 10 held and 8 incoming give 18 entries, old first. nowPage and sumPage come
		// from the incoming page, while sumCount and isResult keep their current values.
		BookInfo[] info = new BookInfo[count];
		System.arraycopy(bookInfos, 0, info, 0, bookInfos.length);
		System.arraycopy(sData.bookInfos, 0, info, bookInfos.length, sData.bookInfos.length);
		bookInfos = info;
		
		nowPage = sData.nowPage;
		sumPage = sData.sumPage;
		return this;
	}
}
