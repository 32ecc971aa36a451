/*
 * Turns a recharge package list response into GetRechargePackageElement objects. Each PackageInfo
 * start tag appends a new element, and the end tag of each known field element stores its trimmed
 * text on the newest element. parse runs the SAX pass through ParseXmlBaseHandler.parserXml, and
 * getRechargePackageInfo returns the collected vector.
 */
package com.garlero.yunhao.xml;

import com.garlero.yunhao.utils.Logger;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ParseResponseGetRechargeListHandler extends ParseXmlBaseHandler
{
	private static final String TAG = "ParseResponseGetRechargeListHandler";
	/**
	 * Holds the text of the element now open, built across possibly several characters calls and
	 * emptied at every end tag.
	 */
	private StringBuffer buffer = new StringBuffer();
	private Vector<GetRechargePackageElement> result = new  Vector<GetRechargePackageElement>();
	
	public ParseResponseGetRechargeListHandler() 
	{
	}
	
	public Vector<GetRechargePackageElement> getRechargePackageInfo()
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
		// Tags are matched by local name and exact case: PackageInfo here, and all-lowercase names
		// for the field elements below.
		if(localName.equals("PackageInfo"))
		{
			Logger.i(TAG, "package info" + localName);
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
		// Field values always go to the most recently started PackageInfo, even for a field tag
		// that appears after that PackageInfo has closed. Field tags seen before the first
		// PackageInfo are dropped, because the list is still empty.
		if(result.size() > 0)
		{
			GetRechargePackageElement object = result.lastElement();
			if(localName.equals("packageid"))
			{
				// For example, <PackageInfo><packageid> 12 </packageid></PackageInfo> gives
				// packageId "12", since trim strips the surrounding whitespace.
				object.setPackageId(buffer.toString().trim());
				
			}
			else if(localName.equals("packagename"))
			{
				object.setPackageName(buffer.toString().trim());
			}
			else if(localName.equals("listprice"))
			{
				object.setListPrice(buffer.toString().trim());
			}
			else if(localName.equals("sellprice"))
			{
				object.setSellPrice(buffer.toString().trim());
			}
			else if(localName.equals("ispromotions"))
			{
				object.setIspromotions(buffer.toString().trim());
				
			}
			else if(localName.equals("addtime"))
			{
				object.setAddtime(buffer.toString().trim());
				
			}
			else if(localName.equals("endtime"))
			{
				object.setEndtime(buffer.toString().trim());
			}
			else if(localName.equals("overtime"))
			{
				object.setOvertime(buffer.toString().trim());
			}
			else if(localName.equals("paymonth"))
			{
				object.setPayMonth(buffer.toString().trim());
			}
			else if(localName.equals("remark"))
			{
				object.setRemark(buffer.toString().trim());
			}
			else if(localName.equals("packagemark"))
			{
				object.setPackagemark(buffer.toString().trim());
			}
		}
		// Cleared after every end tag, matched or not, so the text of one element never leaks into
		// the next.
		buffer.setLength(0);
  	}
	

	@Override
	public void endDocument() throws SAXException 
	{
		super.endDocument();
	}
	
	/**
	 * True when parsing finishes, or when the string is null or empty and nothing is parsed. On an
	 * exception it prints the trace and returns false, and the vector keeps whatever elements were
	 * read before the failure.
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
