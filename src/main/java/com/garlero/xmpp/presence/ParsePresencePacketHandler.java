/*
 * SAX handler that collects online contacts from presence stanzas: startElement builds a
 * ContactEntity per presence element and keeps it only if it is online with a usable sender,
 * characters gathers text into a shared buffer, and endElement copies the text of a status element
 * into the last kept contact before clearing the buffer. Results are read through getUserNodeList
 * after parsing.
 */
package com.garlero.xmpp.presence;

import android.text.TextUtils;
import android.util.Log;

import com.garlero.xmpp.XMPPConfiguration;
import com.garlero.yunhao.entity.ContactEntity;
import com.garlero.yunhao.utils.CCUtil;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ParsePresencePacketHandler extends DefaultHandler
{

    private Vector<ContactEntity> userNodeList;
    private StringBuffer buffer;
    /**
     * Contact that the next status text belongs to; null while the current presence is being
     * skipped.
     */
    private ContactEntity currentNode;

    public Vector<ContactEntity> getUserNodeList()
    {
        return userNodeList;
    }

    public ParsePresencePacketHandler()
    {
        super();
        userNodeList = new Vector<ContactEntity>();
        buffer = new StringBuffer();
    }

    public void startDocument()
    {
        if (XMPPConfiguration.debuggerEnabled == true)
        {
            Log.d("==xx", "***开始解析***");
        }

    }

    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
        // Matching uses localName, which SAX fills in only when the parser reports namespace-aware
        // names.
        if (localName.equals("presence"))
        {
            // Cleared first so a status inside a skipped presence cannot overwrite the previous
            // contact's mood.
            currentNode = null;

            ContactEntity tempObject = new ContactEntity(ContactEntity.TYPE_XMPP);
            tempObject.setOnline(true); // 好友上线

            int count = attributes.getLength();
            for (int i = 0; i < count; i++)
            {
                if (attributes.getLocalName(i).equals("from"))
                {
                    String from = attributes.getValue(i); // from=zhang3@localhost/smack
                    String temp = CCUtil.getUNumber(from);
                    // A sender with no extractable number abandons the whole element: nothing is
                    // added and currentNode stays null.
                    if (TextUtils.isEmpty(temp))
                        return;
                    tempObject.setUNumber(temp);

                } else if (attributes.getLocalName(i).equals("type"))
                {
                    String type = attributes.getValue(i);
                    // Only the value unavailable marks the contact offline; any other type keeps
                    // it online.
                    if (type.equals("unavailable"))
                    {
                        tempObject.setOnline(false); // 好友下线
                    }
                }

            }

            // Offline contacts are never added, so the list holds only online presences.
            if (tempObject.isOnline())
            {
                userNodeList.addElement(tempObject);
                currentNode = tempObject;
            }
        }

    }

    public void characters(char[] ch, int start, int length) throws SAXException
    {
        buffer.append(ch, start, length);
    }

    public void endElement(String uri, String localName, String qName)
    {
        if (currentNode != null)
        {
            ContactEntity temp_obj = currentNode;
            if (localName.equals("status"))
            {
                // The buffer also holds whitespace that came after the previous end tag, which
                // trim removes.
                temp_obj.setNetMood(buffer.toString().trim());
            }
        }

        // Cleared after every element, so each status reads only the text since the last end tag.
        buffer.setLength(0);
    }

    public void endDocument()
    {
        if (XMPPConfiguration.debuggerEnabled == true)
        {
            Log.d("==xx", "****文件解析完毕****");
        }
    }

}
