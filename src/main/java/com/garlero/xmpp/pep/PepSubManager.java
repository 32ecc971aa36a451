package com.garlero.xmpp.pep;

import org.jivesoftware.smack.XMPPConnection;

/**
 * PEP订阅管理，服务器支持PEP时创建。
 */
public class PepSubManager
{
    public PepSubManager(XMPPConnection connection)
    {
    }
}
