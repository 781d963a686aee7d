/*
 * Paging and search fields for the list, all held as strings, including pagesize and pageindex.
 */
package com.renrerio.app.struct.share;

public class ReqGetShareListBody {

	public String userid;
	public String pagesize;
	public String pageindex;
	public String searchtype;
	public String searchid;
}
