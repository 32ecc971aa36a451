package com.garlero.xmpp.presence;

import com.garlero.yunhao.entity.ContactEntity;

import java.io.StringReader;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * 解析出席包XML，得到在线的联系人列表
 */
public class ParsePresencePacketResult
{
    private Vector<ContactEntity> userLists = new Vector<ContactEntity>();

    public ParsePresencePacketResult(String xml)
    {
        try
        {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // 处理器按localName匹配，需开启命名空间
            factory.setNamespaceAware(true);
            SAXParser parser = factory.newSAXParser();
            XMLReader xmlReader = parser.getXMLReader();
            ParsePresencePacketHandler handler = new ParsePresencePacketHandler();
            xmlReader.setContentHandler(handler);
            xmlReader.parse(new InputSource(new StringReader(xml)));
            userLists = handler.getUserNodeList();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public Vector<ContactEntity> getUserLists()
    {
        return userLists;
    }
}
