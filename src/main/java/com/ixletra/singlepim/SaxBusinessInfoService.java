package com.ixletra.singlepim;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 解析号码的商务信息 &lt;item&gt;&lt;phone/&gt;&lt;name/&gt;&lt;/item&gt;
 */
public class SaxBusinessInfoService {

	public static List<BusinessInfo> getBusinessInfos(InputStream in) throws Exception {
		String xml = readAll(in);
		List<BusinessInfo> list = new ArrayList<BusinessInfo>();
		for (String item : XMLFunctions.getXMLValues(xml, "item")) {
			BusinessInfo bi = new BusinessInfo();
			bi.phone = XMLFunctions.getXMLValue(item, "phone");
			bi.name = XMLFunctions.getXMLValue(item, "name");
			list.add(bi);
		}
		return list;
	}

	static String readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return new String(out.toByteArray(), "UTF-8");
	}
}
