/*
 * Detail body; haveliked is an int here, while list items hold haveliked as a string.
 */
package com.renrerio.app.struct.share;

import java.util.List;

public class RspGetShareDetailBody {

	public int haveliked;
	public RspGetShareDetailBodyContent share;
	public List<RspGetShareDetailBodyLikeItem> userlist;
	public List<RspGetShareDetailBodyComment> commentlist;
}
