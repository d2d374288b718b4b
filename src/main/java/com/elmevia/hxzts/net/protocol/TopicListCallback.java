/*
 * Receives the parsed list, or null, along with whether the request timed out.
 */
package com.elmevia.hxzts.net.protocol;

import com.elmevia.hxzts.data.TTopicListData;

public interface TopicListCallback
{
	/**
	 * 话题列表回调接口
	 * @param tTopicListData
	 * @param isTimeOut
	 */
	public void topicListResponse(TTopicListData tTopicListData,
			boolean isTimeOut);

}
