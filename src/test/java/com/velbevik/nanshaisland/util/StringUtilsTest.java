/*
 * Checks the date, distance and duration formats and the empty, numeric and email checks of
 * StringUtils on fixed inputs.
 */
package com.velbevik.nanshaisland.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

/** 日期, 距离, 时长的格式和登录注册用的校验规则 */
public class StringUtilsTest {

	@Test
	public void formatsAndValidationRules() {
		// GregorianCalendar uses the default time zone, so the expected strings hold only if
		// StringUtils formats in that same zone.
		long ms = new GregorianCalendar(2015, Calendar.JANUARY, 2, 8, 5).getTimeInMillis();
		assertEquals("2015-01-02", StringUtils.parseDate(ms));
		assertEquals("2015-01-02 08:05", StringUtils.parseTime(ms));

		assertEquals("999米", StringUtils.parseDistance(999));
		assertEquals("1.0公里", StringUtils.parseDistance(1000));
		// 12345 metres gives 12.3 km with one decimal place, while anything below 1000 stays in
		// metres.
		assertEquals("12.3公里", StringUtils.parseDistance(12345));
		// 359 seconds show as 5 minutes, so leftover seconds are dropped; whole hours still print
		// 0 minutes.
		assertEquals("5分钟", StringUtils.parseDuration(5 * 60 + 59));
		assertEquals("2小时0分钟", StringUtils.parseDuration(2 * 3600));

		assertTrue(StringUtils.isEmpty(null));
		assertTrue(StringUtils.isEmpty("  "));
		assertFalse(StringUtils.isEmpty("a"));
		assertTrue(StringUtils.isNumeric("13800138000"));
		assertFalse(StringUtils.isNumeric("1380013800a"));
		assertFalse(StringUtils.isNumeric(""));
		assertTrue(StringUtils.isEmail("nan.sha+1@mail.example.com"));
		assertFalse(StringUtils.isEmail("nansha@mail"));
		assertFalse(StringUtils.isEmail("@mail.com"));
		assertFalse(StringUtils.isEmail("nan sha@mail.com"));
	}
}
