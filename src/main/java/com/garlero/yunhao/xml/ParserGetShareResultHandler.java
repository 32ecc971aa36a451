/*
 * Parses a share or mission result response into RspShareResultElement objects. Each missioninfo
 * start tag appends an element, and the uid, missiontarget, missionstate, addtime and endtime end
 * tags store trimmed text on the newest one. parse runs the SAX pass via
 * ParseXmlBaseHandler.parserXml, and getShareResultInfo returns the vector.
 */
package com.garlero.yunhao.xml;

import com.garlero.yunhao.utils.Logger;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ParserGetShareResultHandler extends ParseXmlBaseHandler
{
	private static final String TAG = "ParserGetShareResultHandler";

	/**
	 * Collects the text of the current element across split characters calls and is emptied at
	 * each end tag.
	 */
	private StringBuffer buffer = new StringBuffer();
	private Vector<RspShareResultElement> result = new  Vector<RspShareResultElement>();
	
	public ParserGetShareResultHandler() 
	{
	}
	
	public Vector<RspShareResultElement> getShareResultInfo()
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
		// Matched by exact local name, so a differently cased tag would start no element.
		if(localName.equals("missioninfo"))
		{
			Logger.i(TAG, "package info" + localName);
			RspShareResultElement object = new RspShareResultElement();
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
		// Field tags before the first missioninfo are ignored. Later ones always update the last
		// element, so <missioninfo><uid>7</uid></missioninfo> yields uid "7".
		if(result.size() > 0)
		{
			RspShareResultElement object = result.lastElement();
			if(localName.equals("uid"))
			{
				object.setUid(buffer.toString().trim());
			}
			else if(localName.equals("missiontarget"))
			{
				object.setMissiontarget(buffer.toString().trim());
			}
			else if(localName.equals("missionstate"))
			{
				object.setMissionstate(buffer.toString().trim());
			}
			else if(localName.equals("addtime"))
			{
				object.setAddtime(buffer.toString().trim());
			}
			else if(localName.equals("endtime"))
			{
				object.setEndtime(buffer.toString().trim());
			}
		}
		// Cleared for every end tag, so whitespace or text from enclosing elements isn't carried
		// into the next field.
		buffer.setLength(0);
  	}
	

	@Override
	public void endDocument() throws SAXException 
	{
		super.endDocument();
	}
	
	/**
	 * True on completion or for a null or empty string. False, after printing the trace, if the
	 * parse throws.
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
