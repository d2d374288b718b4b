/*
 * Callback that receives a TTopicClassData together with a timeout flag.
 */
package com.elmevia.hxzts.net.protocol;

import com.elmevia.hxzts.data.TTopicClassData;

public interface TopicClassCallback {
	
	public abstract void topicClassResponse(
			TTopicClassData TopicClassData, boolean isTimeOut);

}
