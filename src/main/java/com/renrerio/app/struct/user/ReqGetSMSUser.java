/*
 * Request envelope pairing the shared request header with an SMS-user body.
 */
package com.renrerio.app.struct.user;

import com.renrerio.app.struct.ReqHeader;

public class ReqGetSMSUser {

	public ReqHeader reqhead;
	public ReqGetSMSUserBody body;
}
