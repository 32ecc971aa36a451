package com.ixletra.singlepim;

import java.util.ArrayList;
import java.util.List;

/**
 * 按字符串查找XML标签的简单工具（不要求整段XML合法）
 */
public class XMLFunctions {

	/**
	 * 取所有&lt;tag&gt;...&lt;/tag&gt;的内部XML
	 * 
	 * @return 没有时为空数组
	 */
	public static String[] getXMLValues(String xml, String tag) {
		List<String> values = new ArrayList<String>();
		if (xml == null || tag == null) {
			return new String[0];
		}
		String open = "<" + tag + ">";
		String close = "</" + tag + ">";
		int from = 0;
		while (true) {
			int start = xml.indexOf(open, from);
			if (start < 0) {
				break;
			}
			int end = xml.indexOf(close, start + open.length());
			if (end < 0) {
				break;
			}
			values.add(xml.substring(start + open.length(), end));
			from = end + close.length();
		}
		return values.toArray(new String[values.size()]);
	}

	/**
	 * 取第一个&lt;tag&gt;的文本（已解码实体）
	 * 
	 * @return 没有时为null
	 */
	public static String getXMLValue(String xml, String tag) {
		String[] values = getXMLValues(xml, tag);
		if (values.length == 0) {
			return null;
		}
		return decode(values[0]);
	}

	static String decode(String s) {
		if (s.indexOf('&') < 0) {
			return s;
		}
		StringBuilder sb = new StringBuilder();
		int i = 0;
		while (i < s.length()) {
			char c = s.charAt(i);
			int semi = c == '&' ? s.indexOf(';', i) : -1;
			if (semi > i && semi - i <= 10) {
				String ent = s.substring(i + 1, semi);
				String rep = null;
				if (ent.equals("lt")) {
					rep = "<";
				} else if (ent.equals("gt")) {
					rep = ">";
				} else if (ent.equals("amp")) {
					rep = "&";
				} else if (ent.equals("quot")) {
					rep = "\"";
				} else if (ent.equals("apos")) {
					rep = "'";
				} else if (ent.startsWith("#")) {
					try {
						int cp = ent.startsWith("#x") ? Integer.parseInt(ent.substring(2), 16) : Integer.parseInt(ent.substring(1));
						rep = new String(Character.toChars(cp));
					} catch (Exception e) {
						rep = null;
					}
				}
				if (rep != null) {
					sb.append(rep);
					i = semi + 1;
					continue;
				}
			}
			sb.append(c);
			i++;
		}
		return sb.toString();
	}
}
