/*
 * Shared base for the SAX response handlers. parserXml builds a namespace-aware reader, feeds it
 * an in-memory string and sends its events to the given handler. Each subclass implements parse by
 * calling parserXml on itself.
 */
package com.garlero.yunhao.xml;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public abstract class ParseXmlBaseHandler extends DefaultHandler
{

	public static void parserXml(ParseXmlBaseHandler baseHandler,String xmlString) throws Exception
	{
		// A null or empty input returns at once with no callbacks, so the handler's result stays
		// empty and no exception is raised.
		if(xmlString == null || xmlString.length() == 0)
		{
			return;
		}
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// Namespace awareness makes the reader fill localName, which is the name every subclass
		// compares tags against.
		factory.setNamespaceAware(true);
		SAXParser parser = factory.newSAXParser();
		XMLReader xmlReader = parser.getXMLReader();
		// keep external entities out of the parsed response where the reader allows it
		try
		{
			xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch (SAXException e)
		{
			// A reader that lacks these features throws a SAXException subclass. It is printed
			// here and parsing continues with the reader's defaults.
			e.printStackTrace();
		}
		xmlReader.setContentHandler(baseHandler);
		StringReader read = new StringReader(xmlString);
		InputSource source = new InputSource(read);
		// Malformed input makes parse throw, and the exception goes to the caller. close below
		// runs only when parse returns normally.
		xmlReader.parse(source);
		
		read.close();
	}
	
	/**
	 * Implementations report whether parsing completed without an exception.
	 */
	public abstract boolean parse(String xmlString);
	
}
