package com.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.app.AppTestBase;

import java.util.Calendar;

import org.junit.Test;

public class UtilRulesTest extends AppTestBase
{
	/** The lists pass server times in seconds: recent ones read as relative, old ones as a date. */
	@Test
	public void displayTimeTakesSeconds()
	{
		long now = System.currentTimeMillis() / 1000;
		assertEquals("刚刚", DateUtil.getDisplayTime(now - 10, true, true));
		assertEquals("5分钟前", DateUtil.getDisplayTime(now - 5 * 60 - 10, true, true));
		Calendar c = Calendar.getInstance();
		c.set(2020, Calendar.JANUARY, 2, 3, 4, 0);
		assertEquals("2020-01-02 03:04", DateUtil.getDisplayTime(c.getTimeInMillis() / 1000, true, true));
	}

	/** Login, register and phone check accept only 11-digit numbers starting 13..19. */
	@Test
	public void mobileNumbers()
	{
		assertTrue(StringUtils.isMobileNO("13812345678"));
		assertTrue(StringUtils.isMobileNO("19912345678"));
		assertFalse(StringUtils.isMobileNO("12812345678"));
		assertFalse(StringUtils.isMobileNO("1381234567"));
		assertFalse(StringUtils.isMobileNO("138123456789"));
		assertFalse(StringUtils.isMobileNO(""));
	}
}
