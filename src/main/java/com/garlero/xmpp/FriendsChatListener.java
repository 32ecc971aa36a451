/*
 * Receives chat-created callbacks from the Smack chat manager and does nothing with them.
 */
package com.garlero.xmpp;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManagerListener;

public class FriendsChatListener implements ChatManagerListener {
    public void chatCreated(Chat chat, boolean createdLocally) {

    }
}
