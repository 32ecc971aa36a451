package com.garlero.xmpp;

import org.jivesoftware.smack.packet.IQ;

/**
 * 推送通知IQ：&lt;notification xmlns="androidpn:iq:notification"&gt;
 */
public class NotificationIQ extends IQ
{
    public static final String ELEMENT_NAME = "notification";
    public static final String NAMESPACE = "androidpn:iq:notification";

    private String id;
    private String apiKey;
    private String title;
    private String message;
    private String uri;

    @Override
    public String getChildElementXML()
    {
        StringBuilder buf = new StringBuilder();
        buf.append("<").append(ELEMENT_NAME).append(" xmlns=\"").append(NAMESPACE).append("\">");
        appendElement(buf, "id", id);
        appendElement(buf, "apiKey", apiKey);
        appendElement(buf, "title", title);
        appendElement(buf, "message", message);
        appendElement(buf, "uri", uri);
        buf.append("</").append(ELEMENT_NAME).append(">");
        return buf.toString();
    }

    private void appendElement(StringBuilder buf, String name, String value)
    {
        if (value != null)
        {
            buf.append("<").append(name).append(">")
                    .append(org.jivesoftware.smack.util.StringUtils.escapeForXML(value))
                    .append("</").append(name).append(">");
        }
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getApiKey()
    {
        return apiKey;
    }

    public void setApiKey(String apiKey)
    {
        this.apiKey = apiKey;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getMessage()
    {
        return message;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    public String getUri()
    {
        return uri;
    }

    public void setUri(String uri)
    {
        this.uri = uri;
    }
}
