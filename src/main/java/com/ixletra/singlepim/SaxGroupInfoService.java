package com.ixletra.singlepim;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析分组同步的返回
 */
public class SaxGroupInfoService {

	/**
	 * @return 分组操作列表，不会为null
	 */
	public static List<GroupInfo> getGroupInfo(String xml) {
		List<GroupInfo> list = new ArrayList<GroupInfo>();
		for (String g : XMLFunctions.getXMLValues(xml, "group")) {
			GroupInfo gi = new GroupInfo();
			gi.setType(XMLFunctions.getXMLValue(g, "type"));
			gi.setGuid(XMLFunctions.getXMLValue(g, "guid"));
			gi.setLuid(XMLFunctions.getXMLValue(g, "luid"));
			gi.setGname(XMLFunctions.getXMLValue(g, "gname"));
			gi.setVersion(XMLFunctions.getXMLValue(g, "version"));
			if (gi.getType() != null) {
				list.add(gi);
			}
		}
		return list;
	}
}
