/*
 * Response envelope pairing the shared response header with a topic-detail body.
 */
package com.renrerio.app.struct.topic;

import com.renrerio.app.struct.RspHeader;

public class RspGetTopicDetail {

	public RspHeader rsphead;
	public RspGetTopicDetailBody body;
}
