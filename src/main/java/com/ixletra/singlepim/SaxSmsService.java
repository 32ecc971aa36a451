/*
 * Builds a list of Sms records from a string by pulling out each item entry with XMLFunctions and
 * reading its type, sender, body and dtime values. getSms wraps getSmsByXML and returns null when
 * nothing could be read. The nested SAX handler fills the same fields from element events,
 * collecting text in a shared buffer.
 */
package com.ixletra.singlepim;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SaxSmsService {

	/**
	 * Callers must check for null, because an input with no readable items gives null rather than
	 * an empty list.
	 */
	public static List<Sms> getSms(String patchPath) {
		List<Sms> smsList = null;
		try {
			smsList=getSmsByXML(patchPath);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return smsList;
	}
	private static List<Sms> getSmsByXML(String xml) {
		String[] smss;
		List<Sms> result = new ArrayList<Sms>();
		try {
			// An exception here ends parsing and leaves result empty.
			smss = XMLFunctions.getXMLValues(xml, "item");
			 for (String sms : smss) {
				 Sms msg=new Sms();
				 // A non-numeric type or dtime skips only that item; the remaining items are
				 // still parsed.
				 try {
					 msg.type=Integer.valueOf(XMLFunctions.getXMLValue(sms,"type"));
					 msg.address=XMLFunctions.getXMLValue(sms,"sender");
					 msg.body=XMLFunctions.getXMLValue(sms, "body");
					 msg.date=Long.valueOf(XMLFunctions.getXMLValue(sms, "dtime"));
					 result.add(msg);
				 } catch (NumberFormatException e) {
					 e.printStackTrace();
				 }
			 }
		} catch (Exception e) {
			e.printStackTrace();
		}
		// An empty list becomes null.
		if(result==null||result.size()<=0){
			result=null;
		}
        return result;
    }

	private static String replaceSpecialCharacter(String str) {
		String str1 = str.replace("&", "&amp;");
		return str1;
	}

	/**
	 * sms解析器
	 */
	private static class SmsHandle extends DefaultHandler {

		private List<Sms> smsList = new ArrayList<Sms>();
		private Sms sms;
		private String smsTag;
		private StringBuffer data = new StringBuffer();

		public List<Sms> getSms() {
			return smsList;
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			// A new Sms starts at each item, and endElement adds it to smsList when the item
			// closes.
			if ("item".equals(localName)) {
				sms = new Sms();
			}
			smsTag = localName;
			// Clearing the buffer at each start tag keeps only the text of the latest element for
			// endElement.
			data.delete(0, data.length());
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			if ("item".equals(localName)) {
				smsList.add(sms);
				sms = null;
			} else if ("type".equals(localName)) {
				// Non-numeric text here throws NumberFormatException out of the handler.
				sms.type = Integer.valueOf(data.toString());
			} else if ("sender".equals(localName)) {
				sms.address = data.toString();
			} else if ("dtime".equals(localName)) {
				sms.date = Long.valueOf(data.toString());
			} else if ("body".equals(localName)) {
				sms.body = data.toString();
			}
			// Text that follows an end tag is not collected until the next start tag.
			smsTag = null;
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {

			if (smsTag != null) {
				data.append(ch, start, length);
			}
		}

	}
}
