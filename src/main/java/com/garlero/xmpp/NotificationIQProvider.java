package com.garlero.xmpp;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 解析推送通知IQ
 */
public class NotificationIQProvider implements IQProvider
{
    @Override
    public IQ parseIQ(XmlPullParser parser) throws Exception
    {
        NotificationIQ notification = new NotificationIQ();
        for (boolean done = false; !done;)
        {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG)
            {
                String name = parser.getName();
                if ("id".equals(name))
                    notification.setId(parser.nextText());
                else if ("apiKey".equals(name))
                    notification.setApiKey(parser.nextText());
                else if ("title".equals(name))
                    notification.setTitle(parser.nextText());
                else if ("message".equals(name))
                    notification.setMessage(parser.nextText());
                else if ("uri".equals(name))
                    notification.setUri(parser.nextText());
            } else if (eventType == XmlPullParser.END_TAG && NotificationIQ.ELEMENT_NAME.equals(parser.getName()))
            {
                done = true;
            }
        }
        return notification;
    }
}
