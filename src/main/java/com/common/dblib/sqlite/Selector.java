package com.common.dblib.sqlite;

import java.util.ArrayList;
import java.util.List;

/**
 * The where clause of a query: conditions joined by "and", their values bound as parameters.
 */
public class Selector
{
	private StringBuilder mWhere = new StringBuilder();

	private List<String> mArgs = new ArrayList<String>();

	public static Selector create()
	{
		return new Selector();
	}

	/**
	 * @param column 字段名
	 * @param op 运算符, such as "=" or "<"
	 * @param value 值, a boolean as 1 or 0
	 */
	public Selector where(String column, String op, Object value)
	{
		if (mWhere.length() > 0)
		{
			mWhere.append(" and ");
		}
		mWhere.append(column).append(" ").append(op).append(" ?");
		if (value instanceof Boolean)
		{
			mArgs.add((Boolean) value ? "1" : "0");
		}
		else
		{
			mArgs.add(String.valueOf(value));
		}
		return this;
	}

	public String getWhere()
	{
		return mWhere.toString();
	}

	public String[] getArgs()
	{
		return mArgs.toArray(new String[mArgs.size()]);
	}
}
