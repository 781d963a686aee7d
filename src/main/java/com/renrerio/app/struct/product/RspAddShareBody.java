/*
 * Share response body whose only field is shareid, held as a string.
 */
package com.renrerio.app.struct.product;

public class RspAddShareBody {

	public String shareid;
}
