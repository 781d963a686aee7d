/*
 * Request body holding one topic id, kept as a string.
 */
package com.renrerio.app.struct.topic;

public class ReqGetTopicDetailBody {

	public String topicid;
}
