/*
 * Wraps one Smack XMPPConnection and provides the connect, login, presence and disconnect steps
 * the rest of the client uses. It also reacts to packets and events that arrive on that
 * connection. The expected order is connect, then login. Login refuses a link that is not
 * connected and registers the client's service-discovery features before authenticating. Only
 * after a successful login does it add the subscription-request listener and the connection
 * listener, then probe the server for PEP support. Presence updates remember the last status text,
 * mode and priority so later calls can leave them out.
 */
package com.garlero.xmpp;

import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.garlero.xmpp.pep.PepSubManager;
import com.garlero.xmpp.utils.PresenceType;
import com.garlero.xmpp.utils.Status;
import com.garlero.yunhao.observer.DataLogic;
import com.garlero.yunhao.observer.ThreadLogic;
import com.garlero.yunhao.utils.CCUtil;

import java.util.HashMap;
import java.util.Iterator;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smackx.ServiceDiscoveryManager;
import org.jivesoftware.smackx.packet.DiscoverInfo;

public class XMPPConnectionAdapter {
    private static final String LOGTAG ="XMPPConnectionAdapter";
    /**
     * Bounds applied to every priority before it is sent: a requested 200 goes out as 128, and
     * -300 goes out as -128.
     */
    private static final int SMACK_PRIORITY_MIN = -128;
    private static final int SMACK_PRIORITY_MAX = 128;
    private final SubscribePacketListener mSubscribePacketListener = new SubscribePacketListener();


    private ConnectionListener mConListener;
    private XMPPConnection mAdaptee;
    private PepSubManager mPepManager;
    /**
     * Last status code whose mode Status could map. It starts at 0 and is reused when a later call
     * passes a status with no mode.
     */
    private int mPreviousMode;
    /**
     * Priority reused by changeStatus. It stays 0 until changeStatusAndPriority has run once.
     */
    private int mPreviousPriority;
    /**
     * Last non-null status text. It is null until one is given, so early presences may carry no
     * text.
     */
    private String mPreviousStatus;

    private String mResource;

    /**
     * The login and password arguments are not kept; they must be passed again to login. Only the
     * resource is stored, and login uses it when authenticating.
     */
    public XMPPConnectionAdapter(XMPPConnection con, String login, String password,
                                 String resource) {
        this.mAdaptee = con;
        this.mResource = resource;
    }

    public XMPPConnectionAdapter(ConnectionConfiguration config, String login,
                                 String password, String resource) {
        this(new XMPPConnection(config), login, password, resource);
    }

    /**
     * Returns the connection only while it is both connected and authenticated, otherwise null.
     * getXMPPConnectionAnyway returns it regardless of state.
     */
    public XMPPConnection getXMPPConnection() {
        if (!(mAdaptee.isAuthenticated() && mAdaptee.isConnected()))
            return null;
        return mAdaptee;
    }

    public XMPPConnection getXMPPConnectionAnyway() {
        return mAdaptee;
    }

    public boolean isConnected() {
        if (mAdaptee == null)
            return false;
        return mAdaptee.isConnected();
    }

    public boolean isConnectionValid() {
        if (mAdaptee == null || !(mAdaptee.isAuthenticated() && mAdaptee.isConnected()))
            return false;
        return true;
    }

    /**
     * Does nothing when already connected, so repeated calls do not reconnect. A failed attempt
     * surfaces as XMPPException.
     */
    public void connect() throws RemoteException, XMPPException {
        if (mAdaptee.isConnected()) {
            return;
        }
        mAdaptee.connect();
        return;
    }

    public boolean login(String userName, String password) throws RemoteException, XMPPException {
        // Returns false instead of connecting, so connect must have succeeded first. An already
        // authenticated session returns true without logging in again or adding listeners a second
        // time.
        if (mAdaptee == null ||!mAdaptee.isConnected()) {
            return false;
        }
        if (mAdaptee.isAuthenticated()) {
            return true;
        }

        // Runs before authentication so the discovery manager already holds the client's features
        // when the session starts.
        initFeatures();

        mAdaptee.login(userName, password, this.mResource);
        // Listeners are added only after a successful login; a false return leaves nothing
        // registered.
        if (!mAdaptee.isAuthenticated()) {
            return false;
        } else {
            // Lets through only presence packets of type subscribe, so mSubscribePacketListener
            // sees contact requests and nothing else.
            PacketFilter filter = new PacketFilter() {
                @Override
                public boolean accept(org.jivesoftware.smack.packet.Packet packet) {
                    if (packet instanceof Presence) {
                        Presence pres = (Presence) packet;
                        if (pres.getType() == Presence.Type.subscribe) {
                            return true;
                        }
                    }

                    return false;
                }
            };
            mAdaptee.addPacketListener(mSubscribePacketListener, filter);

            mConListener = (ConnectionListener) new ConnectionListenerAdapter();
            mAdaptee.addConnectionListener(mConListener);
            // Runs after the listeners are in place. If discovery fails it only logs a warning,
            // and login still returns true.
            discoverServerFeatures();
            return true;
        }
    }

    /**
     * Builds an available presence and sends it. A null msg reuses mPreviousStatus, and priority
     * is clamped and then stored. Example: after an earlier call with text "busy", calling
     * changeStatusAndPriority(s, null, 300) sends text "busy" with priority 128, and later
     * changeStatus calls keep 128.
     */
    public void changeStatusAndPriority(int status, String msg, int priority) {
        Presence presence = new Presence(Presence.Type.available);
        if (msg != null) {
            presence.setStatus(msg);
            mPreviousStatus = msg;
        } else {
            presence.setStatus(mPreviousStatus);
        }
        Presence.Mode mode = Status.getPresenceModeFromStatus(status);
        // If the status has no mode, fall back to the previous mode

        if (mode != null) {
            presence.setMode(mode);
            mPreviousMode = status;
        } else {
            presence.setMode(Status.getPresenceModeFromStatus(mPreviousMode));
        }
        if (priority < SMACK_PRIORITY_MIN) {
            priority = SMACK_PRIORITY_MIN;
        }
        if (priority > SMACK_PRIORITY_MAX) {
            priority = SMACK_PRIORITY_MAX;
        }

        mPreviousPriority = priority;
        presence.setPriority(priority);

        // Sent on mAdaptee directly; this method makes no connected or authenticated check.
        mAdaptee.sendPacket(presence);
    }

    public void changeStatus(int status, String msg) {
        // Passes the stored priority so a status change does not reset it.
        changeStatusAndPriority(status, msg, mPreviousPriority);
    }

    public String getPreviousStatus() {
        return mPreviousStatus;
    }

    public int getPreviousMode() {
        return mPreviousMode;
    }

    /**
     * Returns true in every path, including when there is nothing to disconnect, so the result
     * does not tell whether a disconnect took place.
     */
    public boolean disconnect() {
        if (mAdaptee == null || !mAdaptee.isConnected()) {
            return true;
        }
        if (XMPPConfiguration.debuggerEnabled)
            Log.d(LOGTAG, "before mAdaptee.disconnect();");
        mAdaptee.disconnect();
        if (XMPPConfiguration.debuggerEnabled)
            Log.d(LOGTAG, "after mAdaptee.disconnect();");
        return true;
    }

    /**
     * Same steps as disconnect, and it also returns true in every path.
     */
    public boolean disconnectSync()
    {
        if (mAdaptee == null || !mAdaptee.isConnected()) {
            return true;
        }
        if (XMPPConfiguration.debuggerEnabled)
            Log.d(LOGTAG, "before mAdaptee.disconnect();");
        mAdaptee.disconnect();
        if (XMPPConfiguration.debuggerEnabled)
            Log.d(LOGTAG, "after mAdaptee.disconnect();");
        return true;
    }

    public XMPPConnection getAdaptee() {
        return mAdaptee;
    }

    public boolean isAuthentificated() {
        if (mAdaptee == null) {
            return false;
        }
        return mAdaptee.isAuthenticated();
    }

    /*
     * Client capabilities advertised through service discovery
     */
    private void initFeatures() {
        // These identity setters are static, so the name and type apply to every connection in the
        // process, not only mAdaptee.
        ServiceDiscoveryManager.setIdentityName("Toc");
        ServiceDiscoveryManager.setIdentityType("phone");

        ServiceDiscoveryManager sdm = ServiceDiscoveryManager.getInstanceFor(mAdaptee);
        // A manager is created only when none is attached yet, so a later login reuses the
        // existing one.
        if (sdm == null)
            sdm = new ServiceDiscoveryManager(mAdaptee);
        // Advertises disco info and entity capabilities, avatar and nickname data with their
        // notify variants, then ping and delivery receipts.
        sdm.addFeature("http://jabber.org/protocol/disco#info");
        sdm.addFeature("http://jabber.org/protocol/caps");

        sdm.addFeature("urn:xmpp:avatar:metadata");
        sdm.addFeature("urn:xmpp:avatar:metadata+notify");
        sdm.addFeature("urn:xmpp:avatar:data");
        sdm.addFeature("http://jabber.org/protocol/nick");
        sdm.addFeature("http://jabber.org/protocol/nick+notify");

        // register ping
        sdm.addFeature("urn:xmpp:ping");
        sdm.addFeature("urn:xmpp:receipts");
    }

    private void discoverServerFeatures() {
        try {
            ServiceDiscoveryManager sdm = ServiceDiscoveryManager.getInstanceFor(mAdaptee);

            // Queries the identities of the server's own service name. A pubsub identity of type
            // pep turns on PEP handling.
            DiscoverInfo info = sdm.discoverInfo(mAdaptee.getServiceName());
            Iterator<DiscoverInfo.Identity> it = info.getIdentities();

            while (it.hasNext()) {
                DiscoverInfo.Identity identity = it.next();
                if ("pubsub".equals(identity.getCategory()) && "pep".equals(identity.getType())) {
                    initPEP();
                }
            }
        } catch (XMPPException e) {
            Log.w(LOGTAG, "Unable to discover server features", e);
        }
    }

    private void initPEP() {
        if (XMPPConfiguration.debuggerEnabled)
            Log.d(LOGTAG, "Pep enabled");
        // Stored in mPepManager. It stays null when the server lists no PEP identity or discovery
        // fails.
        mPepManager = new PepSubManager(mAdaptee);

    }

    /**
     * Connection events are logged here. A stream error that ends this sign-in because the account
     * signed in elsewhere stops XMPP (ThreadLogic 113) and reports the kick (ThreadLogic 125).
     */
    private class ConnectionListenerAdapter implements ConnectionListener {
        public ConnectionListenerAdapter() {
        }

        @Override
        public void connectionClosed() {
            if (XMPPConfiguration.debuggerEnabled)
                Log.d(LOGTAG, "closing connection");
        }

        @Override
        public void connectionClosedOnError(Exception exception) {
            if (XMPPConfiguration.debuggerEnabled)
                Log.d(LOGTAG, "connectionClosedOnError" + exception.getLocalizedMessage());
            // Smack 3.2.1 keeps only the last child name of a stream error, so the server's
            // conflict ("Replaced by new connection") arrives as "stream:error (text)"; any stream
            // error that carries a text is taken for it.
            String error = String.valueOf(exception.getMessage());
            if (error.contains("Replaced by new connection") || error.contains("conflict") || error.contains("stream:error (text)")) {
                Log.d(LOGTAG, "connectionClosedOnError" + exception.getLocalizedMessage());
                // Stop is posted before the kick report.
                ThreadLogic.getInstance().sendMessage(ThreadLogic.WHAT_STOP_XMPP);
                ThreadLogic.getInstance().sendMessage(ThreadLogic.WHAT_USER_KICK);
            }
        }

        public void connectionFailed(String errstr) {
            if (XMPPConfiguration.debuggerEnabled)
                Log.d(LOGTAG, "Connection Failed");
        }

        @Override
        public void reconnectingIn(int arg0) {
            if (XMPPConfiguration.debuggerEnabled)
                Log.d(LOGTAG, "reconnectingIn");
        }

        @Override
        public void reconnectionFailed(Exception arg0) {
            if (XMPPConfiguration.debuggerEnabled)
                Log.d(LOGTAG, "reconnectionFailed");
        }

        @Override
        public void reconnectionSuccessful() {
            if (XMPPConfiguration.debuggerEnabled)
                Log.d(LOGTAG, "reconnectionSuccessful");

            PacketFilter filter = new PacketFilter() {
                @Override
                public boolean accept(org.jivesoftware.smack.packet.Packet packet) {
                    if (packet instanceof Presence) {
                        Presence pres = (Presence) packet;
                        if (pres.getType() == Presence.Type.subscribe) {
                            return true;
                        }
                    }

                    return false;
                }
            };

        }

    }

    /**
     * Handles each subscribe presence let through by the filter in login, and chooses the reply
     * from the type of the sender's roster entry.
     */
    private class SubscribePacketListener implements PacketListener {

        public SubscribePacketListener(){

        }

        @Override
        public void processPacket(Packet packet) {
            String from = packet.getFrom();
            // The remark is read from the packet XML by PresenceType. An empty sender or remark is
            // left out of params, so the receiver must allow either key to be missing.
            String strRemark = PresenceType.getStatus(packet.toXML());
            HashMap<String, String> params = new HashMap<String, String>(2);
            if (!TextUtils.isEmpty(from)) {
                params.put("from", from);
            }
            if (!TextUtils.isEmpty(strRemark)) {
                params.put("remark", strRemark);
            }

            RosterEntry entry =  XMPPManager.getXMPPManager().getRosterEntry(from);
            // Unknown sender, or no subscription in either direction: the request goes to
            // DataLogic as an add-contact message after 100 ms, and no reply is sent here.
            if(entry == null||entry.getType().equals(RosterPacket.ItemType.none))
            {
                DataLogic.getInstance().sendMessageDeley(DataLogic.WHAT_RECV_ADD_CONTACT_MESSAGE, params, 100L);
            }
            else if(entry.getType().equals(RosterPacket.ItemType.to))
            {
               // Type to means this user already receives the sender's presence, so the request is
               // accepted at once and the roster is left unchanged.
               Presence newp = new Presence(Presence.Type.subscribed);
                newp.setTo(from);
                // The from address is built from the configured user name and host, not read from
                // the connection.
                newp.setFrom(XMPPConfiguration.getUserName()+"@"+XMPPConfiguration.XMPP_HOST);
                XMPPManager.getXMPPManager().getConnectionAdapter().getXMPPConnection()
                        .sendPacket(newp);
            }
            else
            {
                // Any other type, such as from, both or remove, accepts the request. It also adds
                // the sender through XMPPManager, using the id that CCUtil.getXMPPID returns for
                // the address.
                Presence newp = new Presence(Presence.Type.subscribed);
                newp.setTo(from);
                newp.setFrom(XMPPConfiguration.getUserName()+"@"+XMPPConfiguration.XMPP_HOST);
                XMPPManager.getXMPPManager().getConnectionAdapter().getXMPPConnection()
                        .sendPacket(newp);

                String xmppId =CCUtil.getXMPPID(from);
                XMPPManager.getXMPPManager().addContact(xmppId);
            }



        }
    }
}
