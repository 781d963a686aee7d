/*
 * Delete-share request combining a ReqHeader with a ReqDeleteShareBody that names the share.
 */
package com.renrerio.app.struct.product;

import com.renrerio.app.struct.ReqHeader;

public class ReqDeleteShare {

	public ReqHeader reqhead;
	public ReqDeleteShareBody body;
}
