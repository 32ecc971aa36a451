/*
 * Parses SMS backup XML into a list of Sms objects, reading type, sender, body and dtime from each
 * item element. getSms wraps getSmsByXML, which uses XMLFunctions to split the input into item
 * blocks and read each field as a string, returning null when no item was parsed. SmsHandle is a
 * SAX handler that fills the same fields from element events, buffering character data between a
 * start tag and its end tag.
 */
package com.garlero.yunhao.sync;

import com.ixletra.singlepim.Sms;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SaxSmsService {

	/**
	 * Exceptions are printed, not thrown; the result is the parsed list, or null when no item was
	 * read.
	 */
	public static List<Sms> getSms(String inputString) {
		List<Sms> smsList = null;
		try {
			smsList = getSmsByXML(inputString);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return smsList;
	}

	private static List<Sms> getSmsByXML(String inputString) {
		List<Sms> smsList = new ArrayList<Sms>();
		try {
			// Each entry of smss is the content of one item element, from which the four child
			// values are read as strings.
			String[] smss = XMLFunctions.getXMLValues(inputString, "item");
			for (String sms : smss) {
				Sms msg = new Sms();
				// Non-numeric type or dtime text throws here, which ends the loop but keeps the
				// items already added.
				msg.type = Integer.valueOf(XMLFunctions.getXMLValue(sms, "type"));
				msg.address = XMLFunctions.getXMLValue(sms, "sender");
				msg.body = XMLFunctions.getXMLValue(sms, "body");
				msg.date = Long.valueOf(XMLFunctions.getXMLValue(sms, "dtime"));
				smsList.add(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// An empty list becomes null, so callers test for null instead of size zero; SmsRecover
		// stops paging on it.
		if(smsList == null || smsList.size() <= 0){
			smsList = null;
		}
		return smsList;
	}
	
	/**
	 * Only ampersands are escaped to &amp;; every other character is left unchanged.
	 */
	private static String replaceSpecialCharacter(String text){
		String temp = text.replace("&", "&amp;");
		return temp;
	}

	/**
	 * startElement creates an Sms for each item and clears the buffer, characters appends text
	 * while a tag is open, and endElement copies the buffer into the matching field, adding the
	 * Sms to smsList when item closes.
	 */
	private static class SmsHandle extends DefaultHandler {

		private List<Sms> smsList = new ArrayList<Sms>();
		private Sms sms;
		private String smsTag;
		private StringBuffer data = new StringBuffer();

		public SmsHandle() {
		}

		public List<Sms> getSms() {
			return smsList;
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			if ("item".equals(localName)) {
				sms = new Sms();
			}
			smsTag = localName;//记录标签
			data.delete(0, data.length());//清空数据
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			if ("item".equals(localName)) {
				smsList.add(sms);
				sms = null;
			} else if ("type".equals(localName)) {
				sms.type = Integer.valueOf(data.toString());
			} else if ("sender".equals(localName)) {
				sms.address = data.toString();
			} else if ("dtime".equals(localName)) {
				sms.date = Long.valueOf(data.toString());
			} else if ("body".equals(localName)) {
				// Only &gt; and &lt; are unescaped here. Other entities stay as the parser left
				// them.
				sms.body = data.toString().replaceAll("&gt;", ">").replaceAll("&lt;", "<");
			}
			// Clearing smsTag stops characters from buffering whitespace between elements until
			// the next start tag.
			smsTag = null;
		}

		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			if (smsTag != null) {
				data.append(ch, start, length);
			}
		}

	}
}
