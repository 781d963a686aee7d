/*
 * Add-comment request combining a ReqHeader with a ReqAddCommentBody holding the comment data.
 */
package com.renrerio.app.struct.product;

import com.renrerio.app.struct.ReqHeader;

public class ReqAddComment {

	public ReqHeader reqhead;
	public ReqAddCommentBody body;
}
