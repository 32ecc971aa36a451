/*
 * Parses an SMS access code list response into AccessInfoElement objects. Each accessinfo start
 * tag appends an element, and the accesscode, upcontent and downcontent end tags set trimmed text
 * on the newest one. parse drives the SAX pass through ParseXmlBaseHandler.parserXml, and
 * getAccessList returns the vector.
 */
package com.garlero.yunhao.xml;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ParseResponseGetSmsAccessCodeListHandler extends ParseXmlBaseHandler
{
	private static final String TAG = "ParseResponseGetSmsAccessCodeListHandler";
	
	/**
	 * Accumulates character chunks for the open element and is reset at each end tag.
	 */
	private StringBuffer buffer = new StringBuffer();
	private Vector<AccessInfoElement> result = new  Vector<AccessInfoElement>();
	
	public ParseResponseGetSmsAccessCodeListHandler() 
	{
	}
	
	public Vector<AccessInfoElement> getAccessList()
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
		super.startElement(uri, localName, qName, attributes);
		if(localName.equals("accessinfo"))
		{
			AccessInfoElement object = new AccessInfoElement();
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
		// Without an accessinfo started yet, the list is empty and field tags are ignored.
		// Otherwise the values land on the last element added.
		if(result.size() > 0)
		{
			AccessInfoElement object = result.lastElement();
			if(localName.equals("accesscode"))
			{
				object.setAccesscode(buffer.toString().trim());
				
			}
			else if(localName.equals("upcontent"))
			{
				object.setUpcontent(buffer.toString().trim());
			}
			else if(localName.equals("downcontent"))
			{
				object.setDowncontent(buffer.toString().trim());
			}
		}
		// Reset on every end tag, including unmatched ones, so each field's text starts empty.
		buffer.setLength(0);
  	}
	

	@Override
	public void endDocument() throws SAXException 
	{
		super.endDocument();
	}
	
	/**
	 * Returns false only when parserXml throws; a null or empty string returns true with an empty
	 * list.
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
