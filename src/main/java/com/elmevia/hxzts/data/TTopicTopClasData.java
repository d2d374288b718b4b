/*
 * Holds two independent lists, topic entries and broadcast entries, each with its own count.
 * initTopicInfo and initBroadCast each size and fill one list, so either can be set up without the
 * other. An array not yet set up stays null.
 */
package com.elmevia.hxzts.data;

public class TTopicTopClasData {
	
	public TopicInfo[] topicInfos = null;
	public int topicInfoCount = 0;
	
	public BroadCast[] broadCasts = null;
	public int broadCastCount = 0;
	
	public class TopicInfo{
		public String id = "";
		public String topicName = "";
		public String cover = "";
		public String type = "";
		public String httpUrl = "";
		public String brief = "";
		public String productID = "";
	}
	
	public class BroadCast{
		public String id = "";
		/**
		 * The field is spelled titile, and any code that reads or writes it must use that
		 * spelling.
		 */
		public String titile = "";
	}
	
	public TTopicTopClasData(){
		
	}
	
	public void initTopicInfo(int c){
		topicInfoCount = c;
		topicInfos = new TopicInfo[c];
		for(int i = 0; i < c; i++)
			topicInfos[i] = new TopicInfo();
	}
	
	public void initBroadCast(int c){
		broadCastCount = c;
		broadCasts = new BroadCast[c];
		for(int i = 0; i < c; i++)
			broadCasts[i] = new BroadCast();
	}
}
