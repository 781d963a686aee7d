/*
 * Add-comment response: an RspHeader plus an RspAddCommentBody that declares no fields.
 */
package com.renrerio.app.struct.product;

import com.renrerio.app.struct.RspHeader;

public class RspAddComment {

	public RspHeader rsphead;
	public RspAddCommentBody body;
}
