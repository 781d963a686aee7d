/*
 * Feedback request combining a ReqHeader with a ReqAddFeedBackBody holding the feedback data.
 */
package com.renrerio.app.struct.setting;

import com.renrerio.app.struct.ReqHeader;

public class ReqAddFeedBack {

	public ReqHeader reqhead;
	public ReqAddFeedBackBody body;
}
