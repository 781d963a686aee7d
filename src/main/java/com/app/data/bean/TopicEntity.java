/*
 * Stores a topic's id and its two cover image paths in table "Topic" at version 3. createEntity
 * builds one of these rows from a topic list item and turns the item's id into an int.
 */
package com.app.data.bean;

import com.common.dblib.annotation.Column;
import com.common.dblib.annotation.Id;
import com.common.dblib.annotation.Table;
import com.renrerio.app.struct.topic.RspGetTopicListItem;

@Table(name = "Topic", version = 3)
public class TopicEntity {
	public static final String COVER_SIMG = "coverSimg";
	public static final String COVER_BIMG = "coverbimg";
	public static final String TOPIC_ID = "topicid";
	@Id(strategy = 1)
	public int topicid;
	@Column
	public String coversimg;
	@Column
	public String coverbimg;

	/**
	 * 创建实体
	 */
	public static TopicEntity createEntity(RspGetTopicListItem item){
		TopicEntity entity = new TopicEntity();
		entity.coversimg = item.coversimg;
		entity.coverbimg = item.coverbimg;
		// Integer.valueOf throws NumberFormatException when topicid is null or not numeric; its
		// result is unboxed into the int key.
		entity.topicid = Integer.valueOf(item.topicid);
		return entity;

	}
}
