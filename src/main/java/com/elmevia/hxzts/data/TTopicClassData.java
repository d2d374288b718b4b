/*
 * Holds topic entries. topicInfos stays null until init runs, which sets count and fills every
 * slot with an empty TopicInfo.
 */
package com.elmevia.hxzts.data;

public class TTopicClassData {
	
	public TopicInfo[] topicInfos = null;
	public int count = 0;
	
	public class TopicInfo{
		public String id = "";
		public String topicName = "";
		public String cover = "";
		public String type = "";
		public String httpUrl = "";
		public String brief = "";
	}
	
	public TTopicClassData(){
		
	}
	
	public void init(int c){
		count = c;
		topicInfos = new TopicInfo[c];
		for(int i = 0; i < c; i++)
			topicInfos[i] = new TopicInfo();
	}
}
