/*
 * Response header where cmd, seq and svrcode start at zero and errmsg starts as non-null text.
 */
package com.renrerio.app.struct;

public class RspHeader {
	public int cmd = 0;
	public int seq = 0;
	public int svrcode = 0;
	public String errmsg = "";
}
