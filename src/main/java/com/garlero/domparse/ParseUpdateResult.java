/*
 * Parses an update-check XML reply into an UpdateResult holding a result code, a forced flag as an
 * integer, a version name, a download URL and a description. The parse runs in the constructor.
 * External entities are not switched off with features. Instead, an entity resolver answers every
 * external reference with empty input.
 */
package com.garlero.domparse;

import android.text.TextUtils;

import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class ParseUpdateResult{
	private UpdateResult updateresult;

	public ParseUpdateResult(InputStream is) throws Exception{
		parse(is);
	}
	
	
	/**
	 * 使用dom方式解析xml
	 */
	private void parse(InputStream is) throws Exception{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = factory.newDocumentBuilder();
		// The resolver must be set before parse; every public or system id resolves to an empty
		// reader, so no outside content is fetched.
		db.setEntityResolver(new EntityResolver() {
			@Override
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		Document document = db.parse(is);

		Element rootElement = document.getDocumentElement();
		NodeList childList = rootElement.getChildNodes();
		
		updateresult = new UpdateResult();
		for (int i = 0; i < childList.getLength(); i++) {
			Node node = childList.item(i);
			if (Node.ELEMENT_NODE == node.getNodeType()) {
				if ("result".equals(node.getNodeName())) {
					// result, forced, version and url each need text: an empty element has no
					// first child and throws, which fails the whole parse.
					String resultValue = node.getFirstChild().getNodeValue();
					int resultCode = Integer.parseInt(resultValue);
					updateresult.setResult(resultCode);
				}else if ("forced".equals(node.getNodeName())) {
					String force = node.getFirstChild().getNodeValue();
					// forced must be an integer; non-numeric text throws NumberFormatException.
					int forceNum  = Integer.parseInt(force);
					updateresult.setForced(forceNum);
				}else if ("version".equals(node.getNodeName())) {
					String versionName = node.getFirstChild().getNodeValue();
					updateresult.setVersion(versionName);
				}else if ("url".equals(node.getNodeName())) {
					String url = node.getFirstChild().getNodeValue();
					updateresult.setUrl(url);
				}else if ("desc".equals(node.getNodeName())) {
					String desc = node.getFirstChild() == null ? null : node.getFirstChild().getNodeValue();
					// A missing or empty desc is skipped, so the description stays unset.
					if(TextUtils.isEmpty(desc)){
						continue;
					}
					StringBuffer sb = new StringBuffer();
					sb.append("更新信息:");
					// Items are split on "#" and each goes on its own line after the label; "Fix
					// crash#Faster start" becomes the label, then "\nFix crash", then "\nFaster
					// start".
					String[] descArray = desc.split("#");
					for (String s : descArray) {
						sb.append("\n");
						sb.append(s);
					}
					updateresult.setDesc(sb.toString());
				}
			}
		}
	}

	public UpdateResult getUpdateResult() {
		return updateresult;
	}
	
}
