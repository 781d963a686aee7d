/*
 * Report response pairing an RspHeader with a body type that declares no fields.
 */
package com.renrerio.app.struct.product;

import com.renrerio.app.struct.RspHeader;

public class RspAddReport {

	public RspHeader rsphead;
	public RspAddCommentBody body;
}
