/*
 * Parses a presence XML string by handing it to ParsePresencePacketResult and returning that
 * object's user list.
 */
package com.garlero.xmpp.presence;

import com.garlero.yunhao.entity.ContactEntity;

import java.util.Vector;

public class ParsePresencePacket
{
    public static Vector<ContactEntity> getPresenceLists(String xml)
    {
        ParsePresencePacketResult presencePacketResult = new ParsePresencePacketResult(xml);
        return presencePacketResult.getUserLists();

    }
}
