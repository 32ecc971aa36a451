/*
 * Parses a cvttmessage XML string into a MessageContent inside the constructor, using a SAX reader
 * driven by ParseMessageContentXmlHandler. Any parser setup, parse or I/O error is printed, and
 * getContentXml then returns null. isCvttMessage is a separate check a caller can run before
 * parsing.
 */
package com.garlero.xmpp.content;

import android.util.Log;

import com.garlero.xmpp.XMPPConfiguration;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class ParseMessageContentXml {
    private String contentXml = "<cvttmessage version=\"1.0\">" +
            "<type>MSG_SMS</type>" +
            "<from name=\"from1\" uid=\"1112\" />" +
            "<to name=\"to1\" uid=\"1113\" />" +
            "<to name=\"to2\" uid=\"1114\" />" +
            "<to name=\"to3\" uid=\"1115\" />" +
            "<to name=\"to4\" uid=\"1116\" />" +
            "<content><![CDATA[  <!-- 这里是文本内容 -->  ]]></content>" +
            "<attachment><![CDATA[  <!-- 这里是附件内容，包含的富媒体信息和base64之后的poc -->  ]]></attachment>" +
            "<remark><![CDATA[ <!-- 这里是备注内容，目前有用的是作为传输短信状态报告使用 -->  ]]></remark>" +
            "<status>SUCCESS</status>" +
            "</cvttmessage>";

    MessageContent content;

    public ParseMessageContentXml(String contentxml)
    {
        content = parse(contentxml);
        // The null check is needed because parse returns null on any failure.
        if(XMPPConfiguration.debuggerEnabled && content != null){
            Log.d("ss", content.getContent());
            Log.d("sss", content.toCvttXml());
        }
    }

    public MessageContent getContentXml()
    {
        return content;
    }

    /**
     * Matches the text cvttmessage anywhere in the string, not only as the root element, so it is
     * only a quick pre-check. A null argument throws NullPointerException.
     */
    public boolean isCvttMessage(String xml)
    {
        if(xml.indexOf("cvttmessage") >= 0)
        {
            return true;
        }
        return false;
    }

    private MessageContent parse(String parseXml) {
        try {

            SAXParserFactory factory = SAXParserFactory.newInstance();
            // Namespace awareness makes the reader report localName, which is the name the handler
            // compares against.
            factory.setNamespaceAware(true);
            SAXParser parser = factory.newSAXParser();
            XMLReader xmlReader = parser.getXMLReader();
            // External entity resolution is switched off where supported. A reader that rejects
            // either feature still parses, using its default behavior.
            try {
                xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException e) {
                // the parser does not support turning these features off
            }
            ParseMessageContentXmlHandler handler = new ParseMessageContentXmlHandler();
            xmlReader.setContentHandler(handler);

            StringReader reader = new StringReader(parseXml);
            InputSource source = new InputSource(reader);

            xmlReader.parse(source);
            reader.close();

            // getMessageContent attaches the collected recipient list before returning.
            return  handler.getMessageContent();

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

}
