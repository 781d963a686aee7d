/*
 * Topic record of a detail response; all ten fields, URLs and images included, are plain strings.
 */
package com.renrerio.app.struct.topic;

public class RspGetTopicDetailBodyTopic {

	public String title;
	public String flowerdes;
	public String note;
	public String authorname;
	public String authorhead;
	public String medal;
	public String saleurl;
	public String videourl;
	public String videothumb;
	public String departimg;
}
