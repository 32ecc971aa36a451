package com.ixletra.singlepim;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析备份列表 &lt;data&gt;&lt;backup&gt;&lt;backupid/&gt;&lt;time/&gt;&lt;count/&gt;&lt;/backup&gt;...&lt;/data&gt;
 */
public class SaxBackupInfoService {

	/**
	 * @return 备份列表（按服务端顺序，最早的在前），没有备份时为空列表
	 */
	public static List<BackupInfo> getBackupInfos(InputStream in) throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		SAXParser parser = factory.newSAXParser();
		BackupInfoHandler handler = new BackupInfoHandler();
		parser.parse(in, handler);
		return handler.list;
	}

	private static class BackupInfoHandler extends DefaultHandler {

		private List<BackupInfo> list = new ArrayList<BackupInfo>();
		private BackupInfo info;
		private StringBuilder text = new StringBuilder();

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			text.setLength(0);
			if ("backup".equals(localName)) {
				info = new BackupInfo();
			}
		}

		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			text.append(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			if (info == null) {
				return;
			}
			String value = text.toString().trim();
			if ("backupid".equals(localName)) {
				info.id = value;
			} else if ("time".equals(localName)) {
				info.time = value;
			} else if ("count".equals(localName)) {
				info.count = value.length() == 0 ? 0 : Integer.parseInt(value);
			} else if ("backup".equals(localName)) {
				list.add(info);
				info = null;
			}
			text.setLength(0);
		}
	}
}
