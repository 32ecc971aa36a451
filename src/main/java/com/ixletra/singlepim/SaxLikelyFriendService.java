package com.ixletra.singlepim;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 解析可能认识的人 &lt;item&gt;&lt;phone/&gt;&lt;name/&gt;&lt;/item&gt;
 */
public class SaxLikelyFriendService {

	public static List<MaybePeopleInfo> getLikelyFriend(InputStream in) throws Exception {
		String xml = SaxBusinessInfoService.readAll(in);
		List<MaybePeopleInfo> list = new ArrayList<MaybePeopleInfo>();
		for (String item : XMLFunctions.getXMLValues(xml, "item")) {
			MaybePeopleInfo mp = new MaybePeopleInfo();
			mp.phone = XMLFunctions.getXMLValue(item, "phone");
			mp.name = XMLFunctions.getXMLValue(item, "name");
			list.add(mp);
		}
		return list;
	}
}
