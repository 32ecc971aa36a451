package com.garlero.xmpp.utils;

/**
 * 出席包工具
 */
public class PresenceType
{
    /**
     * 取出席包XML中&lt;status&gt;的文本（好友请求的附言），没有时返回""
     */
    public static String getStatus(String presenceXml)
    {
        if (presenceXml == null)
            return "";
        int start = presenceXml.indexOf("<status>");
        int end = presenceXml.indexOf("</status>");
        if (start < 0 || end < start)
            return "";
        // Smack的toXML已转义文本，这里还原
        return presenceXml.substring(start + "<status>".length(), end).replace("&lt;", "<")
                .replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
    }
}
