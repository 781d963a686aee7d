/*
 * Request body carrying only userid, held as a string, for the count request.
 */
package com.renrerio.app.struct.my;

public class ReqGetUnReadmsgCountBody {

	public String userid;
}
