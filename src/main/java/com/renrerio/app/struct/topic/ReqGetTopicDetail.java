/*
 * Request envelope pairing the shared request header with a topic-detail body.
 */
package com.renrerio.app.struct.topic;

import com.renrerio.app.struct.ReqHeader;

public class ReqGetTopicDetail {

	public ReqHeader reqhead;
	public ReqGetTopicDetailBody body;
}
