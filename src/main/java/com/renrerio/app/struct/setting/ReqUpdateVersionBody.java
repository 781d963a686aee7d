/*
 * Version-update request body whose single field, os, is held as a string.
 */
package com.renrerio.app.struct.setting;

public class ReqUpdateVersionBody {

	public String os;
}
