/*
 * List body; totalcount and pagecount are strings, and sharelist holds the items of the page.
 */
package com.renrerio.app.struct.share;

import java.util.List;

public class RspGetShareListBody {

	public String totalcount;
	public String pagecount;
	public List<RspGetShareListBodyItem> sharelist;
}
