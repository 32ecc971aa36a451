package com.garlero.xmpp.utils;

import com.garlero.xmpp.XMPPConfiguration;

import org.jivesoftware.smack.packet.Presence;

/**
 * 应用状态码与XMPP出席模式的对应
 */
public class Status
{
    /**
     * 未知状态码返回null
     */
    public static Presence.Mode getPresenceModeFromStatus(int status)
    {
        switch (status)
        {
            case XMPPConfiguration.XMPP_STATUS_AVAILABLE:
                return Presence.Mode.available;
            case XMPPConfiguration.XMPP_STATUS_AWAY:
                return Presence.Mode.away;
            default:
                return null;
        }
    }
}
