/*
 * Parses an XML reply into one CashResult, reading a numeric result code and an optional cash list
 * split on "|" from the root element's direct children. All parsing runs inside the constructor,
 * so getCashResult is ready once construction returns. Any parse or number error comes out of the
 * constructor instead. External general entities, external parameter entities and external DTD
 * loading are switched off before the builder is created.
 */
package com.garlero.domparse;

import android.text.TextUtils;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CashResultParser{
	/**
	 * Created by parse just before the child loop; a failed parse throws from the constructor, so
	 * no instance is handed out.
	 */
	private CashResult cashResult;
	
	public CashResultParser(InputStream is) throws Exception{
		parse(is);
	}
	
	
	/**
	 * 使用dom方式解析xml
	 */
	private void parse(InputStream is) throws Exception{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Features must be set before newDocumentBuilder, because the builder takes the factory's
		// settings at the moment it is created.
		disableFeature(factory, "http://xml.org/sax/features/external-general-entities");
		disableFeature(factory, "http://xml.org/sax/features/external-parameter-entities");
		disableFeature(factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd");
		DocumentBuilder db = factory.newDocumentBuilder();
		Document document = db.parse(is);

		Element rootElement = document.getDocumentElement();
		NodeList childList = rootElement.getChildNodes();
		
		cashResult = new CashResult();
		// Only direct children of the root are read, nested elements are skipped, and a repeated
		// tag overwrites the earlier value.
		for (int i = 0; i < childList.getLength(); i++) {
			Node node = childList.item(i);
			if (Node.ELEMENT_NODE == node.getNodeType()) {
				if ("result".equals(node.getNodeName())) {
					// An empty result element has no first child, so this call throws; non-numeric
					// text throws NumberFormatException.
					String resultValue = node.getFirstChild().getNodeValue();
					int resultCode = Integer.parseInt(resultValue);
					cashResult.setResult(resultCode);
				} else if ("cash".equals(node.getNodeName())) {
					String cashString = node.getFirstChild() == null ? null : node.getFirstChild().getNodeValue();
					// A missing or empty cash element leaves the cash list unset on the
					// CashResult.
					if(!TextUtils.isEmpty(cashString)){
						// 以"|"分隔的多项
						String[]  cashArray = cashString.split("\\|");
						ArrayList<String> cashList = new ArrayList<String>();
						for (String cash : cashArray) {
							cashList.add(cash);
						}
						
						cashResult.setCashList(cashList);
					}
				}
			}
		}
	}

	/**
	 * A parser that lacks a feature is left as it is, so parsing still goes ahead without that
	 * setting.
	 */
	private static void disableFeature(DocumentBuilderFactory factory, String feature) {
		try {
			factory.setFeature(feature, false);
		} catch (ParserConfigurationException e) {
			// 解析器不支持该特性
		}
	}

	public CashResult getCashResult() {
		return cashResult;
	}
	
	
}
