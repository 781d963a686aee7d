/*
 * Like request combining a ReqHeader with a ReqSendLikeShareBody holding the like data.
 */
package com.renrerio.app.struct.product;

import com.renrerio.app.struct.ReqHeader;

public class ReqSendLikeShare {

	public ReqHeader reqhead;
	public ReqSendLikeShareBody body;
}
