/*
 * Parses an XML reply into an OrderResult holding a numeric result code and the text of a paydata
 * element. The work is done in the constructor, so getOrderResult is ready once it returns.
 * External entities and external DTD loading are disabled first, where the parser supports it.
 */
package com.garlero.domparse;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class OrderResultParser{
	private OrderResult orderResult;

	public OrderResultParser(InputStream is) throws Exception{
		parse(is);
	}
	
	/**
	 * 使用dom方式解析xml
	 */
	private void parse(InputStream is) throws Exception{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		disableFeature(factory, "http://xml.org/sax/features/external-general-entities");
		disableFeature(factory, "http://xml.org/sax/features/external-parameter-entities");
		disableFeature(factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd");
		DocumentBuilder db = factory.newDocumentBuilder();
		Document document = db.parse(is);

		Element rootElement = document.getDocumentElement();
		NodeList childList = rootElement.getChildNodes();
		
		orderResult = new OrderResult();
		// Only the root's direct children are read; if a tag repeats, its last value wins.
		for (int i = 0; i < childList.getLength(); i++) {
			Node node = childList.item(i);
			if (Node.ELEMENT_NODE == node.getNodeType()) {
				if ("result".equals(node.getNodeName())) {
					// An empty result element has no first child and throws here, which aborts the
					// whole parse.
					String resultValue = node.getFirstChild().getNodeValue();
					int resultCode = Integer.parseInt(resultValue);
					orderResult.setResult(resultCode);
				} else if ("paydata".equals(node.getNodeName())) {
					// paydata must contain text, or this throws as well; the text is stored
					// exactly as read, with no trimming.
					String payData = node.getFirstChild().getNodeValue();
					orderResult.setOrder(payData);
				}
			}
		}
	}

	/**
	 * An unsupported feature is ignored, so the parse still runs.
	 */
	private static void disableFeature(DocumentBuilderFactory factory, String feature) {
		try {
			factory.setFeature(feature, false);
		} catch (ParserConfigurationException e) {
			// 解析器不支持该特性
		}
	}

	public OrderResult getOrderResult() {
		return orderResult;
	}
	
	
}
