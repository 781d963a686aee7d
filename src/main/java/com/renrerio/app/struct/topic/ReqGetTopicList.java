/*
 * Request envelope pairing the shared request header with a topic-list body.
 */
package com.renrerio.app.struct.topic;

import com.renrerio.app.struct.ReqHeader;

public class ReqGetTopicList {

	public ReqHeader reqhead;
	public ReqGetTopicListBody body;
}
