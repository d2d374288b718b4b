package com.elmevia.hxzts.data;

public class TMyBuyData {

	public MyBuy[] myBuy = null;
	public int count = 0;
	public int nowPage = 0;
	public int sumPage = 0;
	
	public class MyBuy{
		public String bookId = "";
		public String bookName = "";
		public String time = "";
		public String coverUrl = "";
		public String state = "";
	}
	
	/**
	 * Sets count to c and creates c empty entries in myBuy.
	 */
	public void init(int c){
		count = c;
		myBuy = new MyBuy[c];
		for(int i = 0; i < c; i++)
			myBuy[i] = new MyBuy();
	}
}
