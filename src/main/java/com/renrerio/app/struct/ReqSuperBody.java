/*
 * Holds two long fields, sid and sysId, with no defaults or behaviour.
 */
package com.renrerio.app.struct;

public class ReqSuperBody {
	 public long sid;
	 public long sysId;
}
