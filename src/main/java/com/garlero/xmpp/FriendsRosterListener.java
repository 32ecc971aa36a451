/*
 * Reacts to Smack roster changes by posting delayed messages through DataLogic: code 110 for
 * entries with a both-way subscription, and code 111 for other entries that match an already known
 * XMPP contact. Each callback splits a batch into one call per address and then handles one
 * address. It ignores the user's own number and any address with no number. presenceChanged only
 * sets the static isStart flag.
 */
package com.garlero.xmpp;

import android.text.TextUtils;
import android.util.Log;

import com.garlero.yunhao.data.PreferencesConfig;
import com.garlero.yunhao.entity.ContactEntity;
import com.garlero.yunhao.observer.DataLogic;
import com.garlero.yunhao.utils.CCUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;

public class FriendsRosterListener implements RosterListener {

	private Presence presenceSave;
	private XMPPManager myXMPPManager;
	/**
	 * Static, so it is shared by all instances; the constructor resets it to false and the first
	 * presence callback sets it to true.
	 */
	public static boolean isStart = false;
	
	public FriendsRosterListener(XMPPManager xmpp) {
		myXMPPManager = xmpp;
		FriendsRosterListener.isStart = false;
	}
	@Override
	public void entriesAdded(Collection<String> addresses) {
		// 每个地址逐一处理
		if (addresses.size() > 1) {
			for (String address : addresses) {
				entriesAdded(Collections.singleton(address));
			}
			return;
		}
		// With an empty collection the loop does not run and userUri stays an empty string.
		String userUri = "";
		Iterator<String> iterator = addresses.iterator();
		while(iterator.hasNext()) {
			userUri = iterator.next();
			break;
		}
		
		String selfUNumber = PreferencesConfig.getUserNumber();
		String uNumber = CCUtil.getUNumber(userUri);
		// The address's number is compared with the stored user number, so the user's own roster
		// entry is never acted on.
		if(TextUtils.isEmpty(uNumber) || TextUtils.equals(selfUNumber, uNumber)) {
			return;
		}
		// If the roster has no entry for this address, nothing is posted.
		RosterEntry rosterEntry = myXMPPManager.getRosterEntry(userUri);
		if(null != rosterEntry) {
			if (XMPPConfiguration.debuggerEnabled) {
				Log.d("entriesAdded", rosterEntry.toString());
			}

			// Subscription type both posts 110; any other type posts 111, but only if DataLogic
			// already knows the contact.
			if(rosterEntry.getType().equals(RosterPacket.ItemType.both)) {
				if (XMPPConfiguration.debuggerEnabled) {
					Log.d("entriesAdded", "Add friend:"+userUri);
				}
				// A delay of 0L queues the message with no wait.
				DataLogic.getInstance().sendMessageDeley(110, userUri, 0L);
			} else {
				ContactEntity contactEntity = DataLogic.getInstance().getXMPPContact(uNumber);
				if(null != contactEntity ) {
					if (XMPPConfiguration.debuggerEnabled) {
						Log.d("entriesDeleted","Del friend:"+userUri);
					}
					DataLogic.getInstance().sendMessageDeley(111, userUri, 0L);
					System.out.println("Presence changed: entriesDeleted");
				}
			}
		}
	}

	@Override
	public void entriesDeleted(Collection<String> addresses) {
		// 每个地址逐一处理
		if (addresses.size() > 1) {
			for (String address : addresses) {
				entriesDeleted(Collections.singleton(address));
			}
			return;
		}
		String userUri = "";
		Iterator<String> iterator = addresses.iterator();
		while(iterator.hasNext()) {
			userUri = iterator.next();
			break;
		}
		
		String selfUNumber = PreferencesConfig.getUserNumber();
		String uNumber = CCUtil.getUNumber(userUri);
		if(TextUtils.isEmpty(uNumber) || TextUtils.equals(selfUNumber, uNumber)) {
			return;
		}
		// No roster lookup is done here; a deletion posts 111 whenever the contact is known
		// locally.
		ContactEntity contactEntity = DataLogic.getInstance().getXMPPContact(uNumber);
		if(null != contactEntity ) {
			if (XMPPConfiguration.debuggerEnabled) {
				Log.d("entriesDeleted","Del friend:"+userUri);
			}
			DataLogic.getInstance().sendMessageDeley(111, userUri, 0L);
			System.out.println("Presence changed: entriesDeleted");
		}
	}

	@Override
	public void entriesUpdated(Collection<String> addresses) {
		// 每个地址逐一处理
		if (addresses.size() > 1) {
			for (String address : addresses) {
				entriesUpdated(Collections.singleton(address));
			}
			return;
		}
		String userUri = "";
		Iterator<String> iterator = addresses.iterator();
		while(iterator.hasNext()) {
			userUri = iterator.next();
			break;
		}
		
		String selfUNumber = PreferencesConfig.getUserNumber();
		String uNumber = CCUtil.getUNumber(userUri);
		if(TextUtils.isEmpty(uNumber) || TextUtils.equals(selfUNumber, uNumber)) {
			return;
		}
		RosterEntry rosterEntry = myXMPPManager.getRosterEntry(userUri);
		if(null != rosterEntry) {
			// Same decision as entriesAdded with the branches swapped: a type other than both with
			// a known contact gives 111, and both gives 110.
			if(!rosterEntry.getType().equals(RosterPacket.ItemType.both)) {
				ContactEntity contactEntity = DataLogic.getInstance().getXMPPContact(uNumber);
				if(null != contactEntity ) {
					if (XMPPConfiguration.debuggerEnabled) {
						Log.d("entriesDeleted","Del friend:"+userUri);
					}
					DataLogic.getInstance().sendMessageDeley(111, userUri, 0L);
					System.out.println("Presence changed: entriesDeleted");
				}
			} else {
				if (XMPPConfiguration.debuggerEnabled) {
					Log.d("entriesAdded", "Add friend:"+userUri);
				}
				DataLogic.getInstance().sendMessageDeley(110, userUri, 0L);
				System.out.println("Presence changed: entriesUpdated");
			}
		}
	}

	@Override
	public void presenceChanged(Presence presence) {
		// Set before the debug check, so it changes whether or not logging is on.
		isStart = true;
		if (XMPPConfiguration.debuggerEnabled) {
	        Log.i(getClass().getName(), "presenceChanged : "+ presence.getFrom()+"---isAvailable="+presence.isAvailable());
	      }
	}

}
