/*
 * Response body whose count field is a string, so numeric use needs parsing.
 */
package com.renrerio.app.struct.my;

public class RsqGetUnReadmsgCountBody {

	public String count;
}
