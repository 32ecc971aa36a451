package com.garlero.yunhao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Calendar;

import org.junit.Test;

import com.garlero.common.EncryptUtil;
import com.garlero.common.PublicUtil;
import com.garlero.stub.WebServiceStub;
import com.garlero.yunhao.adapter.CallLogsAdapter;
import com.garlero.yunhao.http.MD5;
import com.garlero.yunhao.utils.CCUtil;

/** Rules of the shared classes that the jobs rest on. */
public class SharedRulesTest
{
	@Test
	public void activationPhoneCheck()
	{
		assertTrue(CCUtil.isPhone("13812345678"));
		assertFalse(CCUtil.isPhone("23812345678"));
		assertFalse(CCUtil.isPhone("1381234567"));
		assertFalse(CCUtil.isPhone(""));
		assertTrue(PublicUtil.isMobilePhone("+86 138 1234 5678"));
		assertFalse(PublicUtil.isMobilePhone("02112345678"));
	}

	@Test
	public void prefixesRemoved()
	{
		assertEquals("13812345678", PublicUtil.dealWithPrefix("+8613812345678"));
		assertEquals("13812345678", PublicUtil.dealWithPrefix("0086-13812345678"));
		assertEquals("13812345678", PublicUtil.dealWithPrefix("8613812345678"));
		assertEquals("13812345678", PublicUtil.dealWithPrefix("1795113812345678"));
		assertEquals("13812345678", PublicUtil.dealWithPrefix("138 1234 5678"));
		// a mobile that starts like an IP prefix, and a fixed line after 86, stay whole
		assertEquals("17951234567", PublicUtil.dealWithPrefix("17951234567"));
		assertEquals("862112345678", PublicUtil.dealWithPrefix("862112345678"));
	}

	@Test
	public void callLogDayBuckets()
	{
		Calendar now = Calendar.getInstance();
		now.set(2024, Calendar.MARCH, 10, 0, 0, 30);
		Calendar time = (Calendar) now.clone();
		time.set(Calendar.SECOND, 0);
		assertEquals(0, PublicUtil.getDateDiff(now.getTimeInMillis(), time.getTimeInMillis()));
		time.add(Calendar.SECOND, -1);
		assertEquals(1, PublicUtil.getDateDiff(now.getTimeInMillis(), time.getTimeInMillis()));
		time.add(Calendar.HOUR_OF_DAY, -24);
		assertEquals(2, PublicUtil.getDateDiff(now.getTimeInMillis(), time.getTimeInMillis()));
		// the call list shows a call of the same day last year by its date
		Calendar lastYear = Calendar.getInstance();
		lastYear.add(Calendar.YEAR, -1);
		assertEquals((lastYear.get(Calendar.MONTH) + 1) + "-" + lastYear.get(Calendar.DAY_OF_MONTH),
				CallLogsAdapter.getDisplayTime(lastYear.getTimeInMillis()));
	}

	@Test
	public void md5IsPaddedLowerHex() throws Exception
	{
		// "abc" has the byte 0x01, written "01"
		assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.MD5_32("abc"));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", EncryptUtil.MD5("abc"));
		assertEquals("88703fcc5e5ce4f2780da206ecdb4f0c", MD5.MD5_32("云号"));
	}

	@Test
	public void friendsDesMatchesServer() throws Exception
	{
		String friends = "9501310000001$13812345678$3|9501310000002$13912345678$3";
		Method serverDes = WebServiceStub.class.getDeclaredMethod("desEncode", String.class);
		serverDes.setAccessible(true);
		String coded = (String) serverDes.invoke(null, friends);
		assertEquals(friends, EncryptUtil.desDecode(coded));
		assertEquals(coded, EncryptUtil.desEncode(friends));
	}
}
