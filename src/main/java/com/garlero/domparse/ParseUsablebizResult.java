/*
 * Parses an XML reply into a UsablebizResult holding a result code, two threshold strings, a fee,
 * and two expiry dates. The expiry dates arrive as second-based timestamps and are stored as
 * yyyy-MM-dd strings. The parse runs in the constructor, after external entities and external DTD
 * loading are disabled where supported. Any other element name under the root is skipped.
 */
package com.garlero.domparse;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ParseUsablebizResult{
	private UsablebizResult usablebizResult;

	public ParseUsablebizResult(InputStream is) throws Exception{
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
		
		usablebizResult = new UsablebizResult();
		for (int i = 0; i < childList.getLength(); i++) {
			Node node = childList.item(i);
			if (Node.ELEMENT_NODE == node.getNodeType()) {
				if ("result".equals(node.getNodeName())) {
					String resultValue = node.getFirstChild().getNodeValue();
					int resultCode = Integer.parseInt(resultValue);
					usablebizResult.setResult(resultCode);
				}else if("threshold".equals(node.getNodeName())){
					// The threshold element goes to setThreshould and smsthreshold goes to
					// setSmsThreshould; both are stored as raw text.
					String smsThreshould = node.getFirstChild().getNodeValue();
					usablebizResult.setThreshould(smsThreshould);
				}else if("expiredate".equals(node.getNodeName())){
					String expiredate = (node.getFirstChild() == null) ? null : node.getFirstChild().getNodeValue();
					// A missing, empty or "0" value is stored as an empty string instead of a
					// date.
					if((expiredate == null) || (expiredate.length() <= 0) || (expiredate.equals("0"))){
						usablebizResult.setExpiredate("");
					} else {
						long expiredatel = Long.parseLong(expiredate);
						// One second is subtracted before formatting, so a timestamp at exactly
						// 00:00:00 shows as the day before; non-numeric text throws
						// NumberFormatException.
						usablebizResult.setExpiredate(formatTime(expiredatel - 1) );
					}
				}else if("fee".equals(node.getNodeName())){
					String fee = node.getFirstChild().getNodeValue();
					usablebizResult.setFee(fee);
				}else if("feeexpiredate".equals(node.getNodeName())){
					String feeexpiredate = (node.getFirstChild() == null) ? null : node.getFirstChild().getNodeValue();
					// Same rule as expiredate: null, empty or "0" becomes an empty string.
					if((feeexpiredate == null) || (feeexpiredate.length() <= 0) || (feeexpiredate.equals("0"))){
						usablebizResult.setFeeExpiredate("");
					} else {
						long feeexpiredatel = Long.parseLong(feeexpiredate);
						// Also formatted from one second earlier; for example, 86400 becomes
						// 86399, which is 1970-01-01 in UTC.
						usablebizResult.setFeeExpiredate(formatTime(feeexpiredatel - 1) );
					}
				}else if("smsthreshold".equals(node.getNodeName())){
					String  threshould= node.getFirstChild().getNodeValue();
					usablebizResult.setSmsThreshould(threshould);
				}
			}
		}
	}

	/**
	 * An unsupported feature is ignored, so parsing goes on without it.
	 */
	private static void disableFeature(DocumentBuilderFactory factory, String feature) {
		try {
			factory.setFeature(feature, false);
		} catch (ParserConfigurationException e) {
			// 解析器不支持该特性
		}
	}

	public UsablebizResult getUsablebizResult() {
		return usablebizResult;
	}
	
	// 秒级时间戳转为日期字符串
	private String formatTime(long time){
		// Seconds become milliseconds; time is a long, so the multiplication is done in long
		// arithmetic.
		Date date = new Date(1000*(time));
	    // A new formatter is made on each call, using the device's default locale and time zone,
	    // so the same timestamp can show a different date on devices in different zones.
	    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	    String dateStr = sdf.format(date);
	    return dateStr;
	}
}
