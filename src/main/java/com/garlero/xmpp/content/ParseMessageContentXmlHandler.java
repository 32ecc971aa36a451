/*
 * SAX handler that builds one MessageContent from a cvttmessage document. Each to element becomes
 * a UserNode from its name and uid attributes, and the from element sets the sender. The text of
 * type, content, attachment, remark, status and audiotime is trimmed and stored when each element
 * ends. Text is gathered in a single buffer that every end tag clears. State is never reset, so
 * one instance serves one parse.
 */
package com.garlero.xmpp.content;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ParseMessageContentXmlHandler  extends DefaultHandler {
    private MessageContent messageContent =new MessageContent();
    private Vector<UserNode> userNodeList =new Vector<UserNode>();
    private StringBuffer buffer = new StringBuffer();

    public MessageContent getMessageContent()
    {
        // The same Vector is attached, so it holds every to element seen. A document with none
        // gives an empty list, not null.
        messageContent.setToList(userNodeList);
        return messageContent;
    }

    @Override
    public void startDocument() {
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        // Elements and attributes are matched by local name. A to element missing an attribute
        // still adds a node, with that field left unset.
        if (localName.equals("to")) {

            UserNode userNode =new UserNode();
            for (int i = 0; i < attributes.getLength(); i++) {
                if(attributes.getLocalName(i).equals("name"))
                {
                    userNode.setToname(attributes.getValue(i));
                }
                else  if(attributes.getLocalName(i).equals("uid"))
                {
                    userNode.setUid(attributes.getValue(i));
                }
            }

            userNodeList.addElement(userNode);
        }
        else if(localName.equals("from"))
        {
            for (int i = 0; i < attributes.getLength(); i++) {
                if(attributes.getLocalName(i).equals("name"))
                {
                    messageContent.setFromName(attributes.getValue(i));
                }
                else  if(attributes.getLocalName(i).equals("uid"))
                {
                    messageContent.setFromUid(attributes.getValue(i));
                }
            }
        }

    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        // SAX may deliver one text node in several chunks, so chunks are appended rather than
        // assigned.
        buffer.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        // Because the buffer is cleared at every end tag, it holds only text seen since the
        // previous end tag, and trim removes surrounding whitespace. Other element names just
        // clear the buffer.
        if (localName.equals("type")) {
            messageContent.setType(buffer.toString().trim());
        }
        else if (localName.equals("content")) {
            messageContent.setContent(buffer.toString().trim());
        }
        else if (localName.equals("attachment")) {
            messageContent.setAttachment(buffer.toString().trim());
        }
        else if (localName.equals("remark")) {
            messageContent.setRemark(buffer.toString().trim());
        }
        else if (localName.equals("status")) {
            messageContent.setStatus(buffer.toString().trim());
        }
        else if (localName.equals("audiotime")) {
            messageContent.setAudioTime(buffer.toString().trim());
        }

        buffer.setLength(0);
    }

    @Override
    public void endDocument() {
    }
}
