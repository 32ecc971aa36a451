package com.garlero.yunhao.xml;

import java.util.HashMap;
import java.util.Vector;

import org.xml.sax.Attributes;

/**
 * 常见问题列表: 每个 question 元素一条, 取其 title 与 answer。
 */
public class QuestionListHandler extends ParseXmlBaseHandler
{
	private Vector<HashMap<String, String>> questionList = new Vector<HashMap<String, String>>();
	private HashMap<String, String> question;
	private StringBuilder text = new StringBuilder();

	@Override
	public boolean parse(String xmlString)
	{
		try
		{
			parserXml(this, xmlString);
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
	{
		text.setLength(0);
		if ("question".equals(localName))
		{
			question = new HashMap<String, String>();
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
	{
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
	{
		if (question == null)
		{
			return;
		}
		if ("question".equals(localName))
		{
			questionList.add(question);
			question = null;
		}
		else
		{
			question.put(localName, text.toString().trim());
		}
	}

	public Vector<HashMap<String, String>> getQuestionList()
	{
		return questionList;
	}
}
