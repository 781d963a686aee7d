/*
 * Topic-detail response body: one topic record plus lists of goods and share items.
 */
package com.renrerio.app.struct.topic;

import java.util.List;

public class RspGetTopicDetailBody {

	public RspGetTopicDetailBodyTopic topic;
	public List<RspGetTopicDetailBodyGoods> goodslist;
	public List<RspGetTopicDetailBodyShareListItem> sharelist;
}
