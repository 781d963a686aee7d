/*
 * Version details; every field, including versioncode and updatetime, is an unparsed string.
 */
package com.renrerio.app.struct.setting;

public class RsqUpdateVersionBody {

	public String versionname;
	public String versioncode;
	public String title;
	public String downloadurl;
	public String updatetime;
	public String content;
}
