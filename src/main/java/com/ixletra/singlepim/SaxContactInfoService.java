package com.ixletra.singlepim;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析下载的联系人。联系人数据未做XML转义，按字符串查找标签。
 */
public class SaxContactInfoService {

	public static DownLoadContactInfo getDownLoadContactInfo(String xml) {
		DownLoadContactInfo info = new DownLoadContactInfo();
		String data = xml;
		int contactStart = xml.indexOf("<" + Contact.CONTACT + ">");
		String head = contactStart < 0 ? xml : xml.substring(0, contactStart);
		String total = XMLFunctions.getXMLValue(head, Contact.TOTALCOUNT);
		info.setTotalcount(total == null ? "0" : total.trim());
		String lastkey = XMLFunctions.getXMLValue(head, Contact.LASTKEY);
		info.setLastkey(lastkey == null ? null : lastkey.trim());
		List<ContactInfo> list = new ArrayList<ContactInfo>();
		for (String c : XMLFunctions.getXMLValues(data, Contact.CONTACT)) {
			list.add(getContactInfo(c));
		}
		info.setContactList(list);
		return info;
	}

	private static ContactInfo getContactInfo(String c) {
		ContactInfo ci = new ContactInfo();
		ci.setGuid(XMLFunctions.getXMLValue(c, Contact.GUID));
		ci.setFirst_name(XMLFunctions.getXMLValue(c, Contact.FIRST_NAME));
		ci.setMiddle_name(XMLFunctions.getXMLValue(c, Contact.MIDDLE_NAME));
		ci.setLast_name(XMLFunctions.getXMLValue(c, Contact.LAST_NAME));
		ci.setDisplay_name(XMLFunctions.getXMLValue(c, Contact.DISPLAY_NAME));
		ci.setBirthday(XMLFunctions.getXMLValue(c, Contact.BIRTHDAY));
		ci.setBody(XMLFunctions.getXMLValue(c, Contact.BODY));
		ci.setCompany(XMLFunctions.getXMLValue(c, Contact.COMPANY));
		ci.setDepartment(XMLFunctions.getXMLValue(c, Contact.DEPARTMENT));
		ci.setJob_title(XMLFunctions.getXMLValue(c, Contact.JOB_TITLE));
		ci.setGroup(XMLFunctions.getXMLValue(c, Contact.GROUP));
		ci.setHomeFax(XMLFunctions.getXMLValue(c, Contact.HOMEFAX));
		ci.setBusFax(XMLFunctions.getXMLValue(c, Contact.BUSFAX));
		ci.setOtherPhone(XMLFunctions.getXMLValue(c, Contact.OTHERPHONE));
		ci.setEmail(getList(c, Contact.EMAIL));
		ci.setHomeTel(getList(c, Contact.HOMETEL));
		ci.setMobile(getList(c, Contact.MOBILE));
		ci.setBusTel(getList(c, Contact.BUSTEL));
		ci.setWebPages(getList(c, Contact.WEBPAGES));
		ci.setHomeAddress(getAddress(c, Contact.HOMEADDRESS));
		ci.setWorkAddress(getAddress(c, Contact.WORKADDRESS));
		ci.setOtherAddress(getAddress(c, Contact.OTHERADDRESS));
		return ci;
	}

	private static List<String> getList(String c, String tag) {
		String[] outer = XMLFunctions.getXMLValues(c, tag);
		if (outer.length == 0) {
			return null;
		}
		List<String> list = new ArrayList<String>();
		for (String o : outer) {
			for (String v : XMLFunctions.getXMLValues(o, Contact.V)) {
				list.add(XMLFunctions.decode(v));
			}
		}
		return list;
	}

	private static ContactInfo.Address getAddress(String c, String tag) {
		String[] a = XMLFunctions.getXMLValues(c, tag);
		if (a.length == 0) {
			return null;
		}
		ContactInfo.Address address = new ContactInfo.Address();
		address.street = XMLFunctions.getXMLValue(a[0], Contact.STREET);
		address.city = XMLFunctions.getXMLValue(a[0], Contact.CITY);
		address.state = XMLFunctions.getXMLValue(a[0], Contact.STATE);
		address.postalCode = XMLFunctions.getXMLValue(a[0], Contact.PoSTALCODE);
		address.country = XMLFunctions.getXMLValue(a[0], Contact.COUNTRY);
		return address;
	}
}
