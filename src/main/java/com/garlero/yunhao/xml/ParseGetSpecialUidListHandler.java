/*
 * Collects the text of each uid element in an XML string into a list with one
 * GetRechargePackageElement per uid, where only the uid is filled in. parse passes this handler to
 * ParseXmlBaseHandler.parserXml, whose SAX reader then calls startElement, characters and
 * endElement in document order. getResponseList returns the list built in result.
 */
package com.garlero.yunhao.xml;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ParseGetSpecialUidListHandler extends ParseXmlBaseHandler
{
	/**
	 * SAX may split one text run over several characters calls, so the chunks are appended here
	 * and the buffer is cleared at every end tag.
	 */
	private StringBuffer buffer = new StringBuffer();
	private Vector<GetRechargePackageElement> result = new  Vector<GetRechargePackageElement>();
	
	public ParseGetSpecialUidListHandler()
	{

	}
	
	public Vector<GetRechargePackageElement> getResponseList()
	{
		return result;
	}
	
	@Override
	public void startDocument() 
	{
	}
	@Override
	public void startElement(String uri, String localName, String qName,Attributes attributes) throws SAXException 
	{
		if(localName.equals("uid"))
		{
			GetRechargePackageElement object = new GetRechargePackageElement();
			result.addElement(object);
		}
	}
	@Override
	public void characters(char[] ch, int offset, int length)
			throws SAXException 
	{
		buffer.append(ch, offset, length);
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
	{
		// The size check skips end tags that come before any uid has started, so lastElement is
		// never called on an empty vector, which would throw.
		if(result.size() > 0)
		{
			GetRechargePackageElement object = result.lastElement();
			if(localName.equals("uid"))
			{
				object.setUid(buffer.toString().trim());
			}
		}

		buffer.setLength(0);
	}

	@Override
	public void endDocument() 
	{
	}
	
	/**
	 * Returns true when parsing completes, and also for a null or empty string, which parserXml
	 * skips and which leaves the list empty. Any exception is printed and gives false.
	 */
	public boolean parse(String xmlString)
	{
		try
		{
			ParseXmlBaseHandler.parserXml(this,xmlString);
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}
}
