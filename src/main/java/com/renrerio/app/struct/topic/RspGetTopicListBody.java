/*
 * Topic-list response body holding the list of returned topic items.
 */
package com.renrerio.app.struct.topic;

import java.util.List;

public class RspGetTopicListBody {

	public List<RspGetTopicListItem> topics;
}
