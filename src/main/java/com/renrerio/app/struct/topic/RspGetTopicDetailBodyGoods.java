/*
 * One goods entry of a topic-detail response: image and description strings.
 */
package com.renrerio.app.struct.topic;

public class RspGetTopicDetailBodyGoods {

	public String goodsimg;
	public String goodsdes;
}
