/*
 * Request header carrying the integers cmd and seq, both starting at zero.
 */
package com.renrerio.app.struct;

public class ReqHeader {
	public int cmd = 0;
	public int seq = 0;
}
