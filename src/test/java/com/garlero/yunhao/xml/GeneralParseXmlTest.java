package com.garlero.yunhao.xml;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GeneralParseXmlTest
{
	@Test
	public void readsFirstElementTextUnescapedAndEmptyWhenMissing()
	{
		String xml = "<response><result><code>0</code></result><posturl> http://h/p?a=1&amp;b=&lt;2&gt; </posturl><code>9</code></response>";
		assertEquals("http://h/p?a=1&b=<2>", GeneralParseXml.getRegexParameter(xml, "posturl"));
		assertEquals("0", GeneralParseXml.getRegexParameter(xml, "code"));
		assertEquals("", GeneralParseXml.getRegexParameter(xml, "uid"));
		assertEquals("", GeneralParseXml.getRegexParameter(null, "uid"));
		assertEquals("<code>0</code>", GeneralParseXml.getresult(xml));
		assertEquals("plain", GeneralParseXml.getresult("plain"));
	}

	@Test
	public void strToIntGivesMinusOneForMissingOrBadValues()
	{
		assertEquals(103401, GeneralParseXml.strToInt(" 103401 "));
		assertEquals(-1, GeneralParseXml.strToInt(""));
		assertEquals(-1, GeneralParseXml.strToInt(null));
		assertEquals(-1, GeneralParseXml.strToInt("x1"));
	}
}
