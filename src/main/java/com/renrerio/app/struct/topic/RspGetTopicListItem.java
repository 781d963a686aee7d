/*
 * One topic of a list response: its id plus the coversimg and coverbimg strings.
 */
package com.renrerio.app.struct.topic;

public class RspGetTopicListItem {

	public String topicid;
	public String coversimg;
	public String coverbimg;
}
