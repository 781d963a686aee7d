/*
 * Body pairing messagecount, held as a string, with messagelist of RsqMessageListBodyItem entries.
 */
package com.renrerio.app.struct.my;

import java.util.List;

public class RsqMessageListBody {

	public String messagecount;
	public List<RsqMessageListBodyItem> messagelist;
}
