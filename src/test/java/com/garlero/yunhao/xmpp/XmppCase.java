package com.garlero.yunhao.xmpp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.junit.After;
import org.junit.Before;

import com.garlero.common.EncryptUtil;
import com.garlero.xmpp.XMPPConfiguration;
import com.garlero.xmpp.XMPPManager;
import com.garlero.yunhao.AppTest;
import com.garlero.yunhao.data.PreferencesConfig;

import com.garlero.yunhao.http.PanInterfaceController;
import com.garlero.yunhao.observer.DataLogic;
import com.garlero.yunhao.utils.CCUtil;
import com.garlero.yunhao.observer.ThreadLogic;
import com.garlero.yunhao.xml.ResponeSendCodeResult;
import com.garlero.yunhao.xml.RegisterRsp;
import com.garlero.yunhao.xml.ResponseRegisterResult;

/**
 * Base of the XMPP tests: the app's user is activated through the web service with the app's own
 * ThreadLogic calls, and a second user, registered through the web service too, is played through Smack.
 */
public abstract class XmppCase extends AppTest
{
	protected Peer mPeer;

	@After
	public void stopPeer()
	{
		if (mPeer != null)
			mPeer.conn.disconnect();
	}

	/** Earlier tests leave the XMPPManager singleton signed in as their user: each test starts with a new one. */
	@Before
	@After
	public void stopXmpp() throws Exception
	{
		XMPPManager.getXMPPManager().stop();
		Field f = XMPPManager.class.getDeclaredField("mInstance");
		f.setAccessible(true);
		f.set(null, null);
	}

	/**
	 * As AppTest.waitFor, but the host's clock moves on too: the app's logic threads post delayed
	 * messages, which a paused clock would never reach.
	 */
	protected static void waitFor(String what, Callable<Boolean> condition) throws Exception
	{
		long end = System.currentTimeMillis() + 20000;
		while (true)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
			if (Boolean.TRUE.equals(condition.call()))
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(20);
		}
	}

	/** Activates the app's user (ThreadLogic 130, 135) and starts XMPP as the activation screen does (110). */
	protected static String activate(String phone) throws Exception
	{
		logIn(phone, "102", "reg");
		ThreadLogic.getInstance().sendMessage(110);
		return PreferencesConfig.getUserID();
	}

	protected static String activate() throws Exception
	{
		String uid = activate(newPhone());
		waitFor("online", () -> PreferencesConfig.isOnline());
		return uid;
	}

	/** The second user: registered through the web service, signed in with Smack. */
	protected static class Peer
	{
		public final String uid;
		public final String phone;
		public final String jid;
		public final XMPPConnection conn;
		public final List<Packet> got = new ArrayList<Packet>();

		public Peer() throws Exception
		{
			phone = newPhone();
			PanInterfaceController web = PanInterfaceController.getInstance();
			String sendId = new ResponeSendCodeResult(web.SendValidcode(phone)).getSendCodeRsp().getSendId();
			RegisterRsp rsp = new ResponseRegisterResult(web.registInterface(phone, "102", sendId, lastCode()))
					.getRegisterRsp();
			uid = rsp.getUid();
			jid = uid + "@" + XMPPConfiguration.XMPP_HOST;
			ConnectionConfiguration config = new ConnectionConfiguration(XMPPConfiguration.XMPP_HOST,
					XMPPConfiguration.XMPP_PORT, XMPPConfiguration.XMPP_HOST);
			config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
			config.setReconnectionAllowed(false);
			conn = new XMPPConnection(config);
			conn.connect();
			conn.addPacketListener(new PacketListener() {
				public void processPacket(Packet packet)
				{
					synchronized (got)
					{
						got.add(packet);
					}
				}
			}, new PacketFilter() {
				public boolean accept(Packet packet)
				{
					return true;
				}
			});
			conn.login(uid, EncryptUtil.MD5(uid + rsp.getRegtime().trim()).toUpperCase().substring(0, 16), "peer");
		}

		/** Answers the app's subscription request. */
		public void accept(String appUid) throws Exception
		{
			await("<presence", "type=\"subscribe\"", "from=\"" + appUid + "@");
			Presence subscribed = new Presence(Presence.Type.subscribed);
			subscribed.setTo(appUid + "@" + XMPPConfiguration.XMPP_HOST);
			conn.sendPacket(subscribed);
		}

		/** Asks the app's user for friendship and answers the app's request back: both see each other. */
		public void befriend(String appUid) throws Exception
		{
			conn.getRoster().createEntry(appUid + "@" + XMPPConfiguration.XMPP_HOST, null, null);
			accept(appUid);
			waitFor("friend in the app", () -> DataLogic.getInstance().getXMPPContact(CCUtil.getUNumber(uid)) != null);
		}

		/** Waits for a packet whose XML contains every given text. */
		public Packet await(final String... texts) throws Exception
		{
			final Packet[] found = new Packet[1];
			waitFor("packet with " + String.join(", ", texts), () -> {
				synchronized (got)
				{
					for (Packet p : got)
					{
						String xml = p.toXML();
						boolean all = true;
						for (String t : texts)
							all &= xml.contains(t);
						if (all)
						{
							found[0] = p;
							got.remove(p);
							return true;
						}
					}
				}
				return false;
			});
			return found[0];
		}
	}
}
