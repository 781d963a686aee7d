/*
 * Feedback body with userid, version, equipment and content, all held as strings.
 */
package com.renrerio.app.struct.setting;

public class ReqAddFeedBackBody {

	public String userid;
	public String version;
	public String equipment;
	public String content;
}
