package com.garlero.yunhao.xml;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base of the reply parsers. Replies are small XML documents; a value is the text of the first
 * element with the given name, and the status block is the first &lt;result&gt; element.
 */
public class GeneralParseXml
{
	public static String getRegexParameter(String xml, String name)
	{
		if (xml == null || name == null)
		{
			return "";
		}
		Matcher m = Pattern.compile("<" + Pattern.quote(name) + "(\\s[^>]*)?>(.*?)</" + Pattern.quote(name) + ">",
				Pattern.DOTALL).matcher(xml);
		if (!m.find())
		{
			return "";
		}
		return m.group(2).trim().replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&apos;", "'").replace("&amp;", "&");
	}

	public static int strToInt(String value)
	{
		try
		{
			return Integer.parseInt(value.trim());
		}
		catch (Exception e)
		{
			return -1;
		}
	}

	static String getresult(String xml)
	{
		Matcher m = Pattern.compile("<result(\\s[^>]*)?>(.*?)</result>", Pattern.DOTALL).matcher(xml == null ? "" : xml);
		return m.find() ? m.group(2) : xml;
	}

	/** Code, description and status of a reply. */
	public static class ResponseResult
	{
		private int code;
		private String desc;
		private String status;

		public void setCode(int code)
		{
			this.code = code;
		}

		public int getCode()
		{
			return code;
		}

		public void setDesc(String desc)
		{
			this.desc = desc;
		}

		public String getDesc()
		{
			return desc;
		}

		public void setStatus(String status)
		{
			this.status = status;
		}
	}
}
