/*
 * Response envelope pairing the shared response header with a topic-list body.
 */
package com.renrerio.app.struct.topic;

import com.renrerio.app.struct.RspHeader;

public class RspGetTopicList {

	public RspHeader rsphead;
	public RspGetTopicListBody body;
}
