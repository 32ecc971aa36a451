/*
 * Handles incoming XMPP packets and, for NotificationIQ packets in the notification namespace,
 * sends an app-wide broadcast with the notification's id, API key, title, message and URI as
 * extras.
 */
package com.garlero.xmpp;

import android.content.Intent;
import android.util.Log;

import com.garlero.yunhao.CCApplication;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

/**
 * 数据包监听
 */
public class NotificationPacketListener implements PacketListener
{
    
    private static final String LOGTAG = "NotificationPacketListener";
    
    private final XMPPManager xmppManager;
    
    public NotificationPacketListener(XMPPManager xmppManager)
    {
        this.xmppManager = xmppManager;
    }
    
    public void processPacket(Packet packet)
    {
        if (XMPPConfiguration.debuggerEnabled)
        {
            Log.d(LOGTAG, "NotificationPacketListener.processPacket()...");
            Log.d(LOGTAG, "packet.toXML()=" + packet.toXML());
        }
        // Packets of any other type are ignored.
        if (packet instanceof NotificationIQ)
        {
            NotificationIQ notification = (NotificationIQ) packet;
            // This is a substring check on the child element's XML, so any packet whose XML
            // contains the namespace text passes.
            if (notification.getChildElementXML().contains("androidpn:iq:notification"))
            {
                String notificationId = notification.getId();
                String notificationApiKey = notification.getApiKey();
                String notificationTitle = notification.getTitle();
                String notificationMessage = notification.getMessage();
                String notificationUri = notification.getUri();
                
                // Show the notification
                Intent intent = new Intent("com.garlero.tocmessage.SHOW_NOTIFICATION");
                intent.putExtra("NOTIFICATION_ID", notificationId);
                intent.putExtra("NOTIFICATION_API_KEY", notificationApiKey);
                intent.putExtra("NOTIFICATION_TITLE", notificationTitle);
                intent.putExtra("NOTIFICATION_MESSAGE", notificationMessage);
                intent.putExtra("NOTIFICATION_URI", notificationUri);
                // Sent through the application context, so it does not depend on any activity
                // being open.
                CCApplication.getApplication().sendBroadcast(intent);
            }
        }
    }
    
}
