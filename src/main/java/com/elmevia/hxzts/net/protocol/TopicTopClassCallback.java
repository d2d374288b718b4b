/*
 * Receives the parsed topic-page top data, or null, with a flag saying whether the request timed
 * out.
 */
package com.elmevia.hxzts.net.protocol;

import com.elmevia.hxzts.data.TTopicTopClasData;

public interface TopicTopClassCallback
{
	/**
	 * 话题页顶部接口回调
	 * @param tTopicTopClassData
	 * @param isTimeOut
	 */
	public void topicTopResponse(TTopicTopClasData tTopicTopClassData,
			boolean isTimeOut);

}
