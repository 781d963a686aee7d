/*
 * Request body holding the page index as a string, not a number.
 */
package com.renrerio.app.struct.topic;

public class ReqGetTopicListBody {

	public String pageindex;
}
