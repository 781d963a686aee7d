/*
 * Wraps a single RspHeader field, rsphead, which stays null until it is assigned.
 */
package com.renrerio.app.struct;

public class RspSuper {
	public RspHeader rsphead;
}
