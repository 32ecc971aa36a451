package com.garlero.xmpp;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import com.garlero.common.AlarmUtil;
import com.garlero.xmpp.content.MessageContent;
import com.garlero.xmpp.content.ParseMessageContentXml;
import com.garlero.xmpp.presence.ParsePresencePacket;
import com.garlero.xmpp.utils.NetworkType;
import com.garlero.yunhao.CCApplication;
import com.garlero.yunhao.data.DbHelper;
import com.garlero.yunhao.data.PreferencesConfig;
import com.garlero.yunhao.entity.ContactEntity;
import com.garlero.yunhao.entity.MessageEntity;
import com.garlero.yunhao.observer.DataLogic;
import com.garlero.yunhao.observer.ThreadLogic;
import com.garlero.yunhao.utils.CCUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.packet.VCard;
import org.xmlpull.v1.XmlPullParser;

/**
 * XMPP管理：连接、登录、心跳、花名册、消息与名片。方法不抛出受检异常，失败时返回false/null。
 */
public class XMPPManager
{
	private static final String LOGTAG = "XMPPManager";
	// 消息回执（XEP-0184）
	private static final String RECEIPTS_NAMESPACE = "urn:xmpp:receipts";
	// 名片中保存心情的字段
	private static final String VCARD_MOOD = "DESC";

	private static XMPPManager mInstance;

	private XMPPConnectionAdapter mConnectionAdapter;
	private boolean mStarted = false;
	private boolean mReady = false;
	private boolean mContactsLoaded = false;
	private boolean mContactsUpdated = false;
	private ArrayList<ContactEntity> mXMPPContacts = new ArrayList<ContactEntity>();
	private final Set<String> mPresenceUsers = new HashSet<String>();
	private PowerManager.WakeLock mWakeLock;

	private final FriendsRosterListener mRosterListener = new FriendsRosterListener(this);
	private final PersistentConnectionListener mConnectionListener = new PersistentConnectionListener(this);
	private final NotificationPacketListener mNotificationListener = new NotificationPacketListener(this);

	public static synchronized XMPPManager getXMPPManager()
	{
		if (mInstance == null)
		{
			mInstance = new XMPPManager();
		}
		return mInstance;
	}

	private XMPPManager()
	{
		ProviderManager.getInstance().addIQProvider(NotificationIQ.ELEMENT_NAME, NotificationIQ.NAMESPACE,
				new NotificationIQProvider());
		ProviderManager.getInstance().addExtensionProvider("received", RECEIPTS_NAMESPACE, new PacketExtensionProvider() {
			@Override
			public PacketExtension parseExtension(XmlPullParser parser) throws Exception
			{
				DefaultPacketExtension received = new DefaultPacketExtension("received", RECEIPTS_NAMESPACE);
				received.setValue("id", parser.getAttributeValue("", "id"));
				while (!(parser.next() == XmlPullParser.END_TAG && "received".equals(parser.getName())))
				{
				}
				return received;
			}
		});
		// 手动处理好友请求（XMPPConnectionAdapter.SubscribePacketListener）
		Roster.setDefaultSubscriptionMode(Roster.SubscriptionMode.manual);
	}

	/**
	 * 读取账号，启动服务，登录并开始心跳
	 */
	public void start()
	{
		XMPPConfiguration.setUserName(CCUtil.getXMPPID(PreferencesConfig.getUserID()));
		XMPPConfiguration.setPsd(PreferencesConfig.getUserXMPPPassword());
		mStarted = true;
		Context context = CCApplication.getApplication();
		context.startService(new Intent(context, IMService.class));
		ThreadLogic.getInstance().sendMessage(ThreadLogic.WHAT_START_LOGIN_XMPP);
		runTimer(XMPPConfiguration.PING_PERIOD);
	}

	public void reStart()
	{
		stop();
		start();
	}

	public void stop()
	{
		runTimer(0);
		disconnect();
		wakeLock(false);
		mReady = false;
		mStarted = false;
	}

	/**
	 * 连接服务器，未启动时不连接
	 */
	public synchronized boolean connect()
	{
		if (!mStarted)
			return false;
		try
		{
			if (mConnectionAdapter == null)
			{
				ConnectionConfiguration config = new ConnectionConfiguration(XMPPConfiguration.XMPP_HOST,
						XMPPConfiguration.XMPP_PORT, XMPPConfiguration.XMPP_HOST);
				config.setSecurityMode(XMPPConfiguration.useSecurityMode ? ConnectionConfiguration.SecurityMode.enabled
						: ConnectionConfiguration.SecurityMode.disabled);
				config.setCompressionEnabled(XMPPConfiguration.useCompression);
				config.setDebuggerEnabled(XMPPConfiguration.debuggerEnabled);
				// 断线重连由心跳与网络恢复（ThreadLogic 101）负责
				config.setReconnectionAllowed(false);
				mConnectionAdapter = new XMPPConnectionAdapter(config, XMPPConfiguration.getUserName(),
						XMPPConfiguration.getPassWord(), XMPPConfiguration.XMPP_RESOURCE_NAME);
			}
			mConnectionAdapter.connect();
			return mConnectionAdapter.isConnected();
		} catch (Exception e)
		{
			Log.w(LOGTAG, "connect failed", e);
			return false;
		}
	}

	public synchronized void disconnect()
	{
		if (mConnectionAdapter != null)
			mConnectionAdapter.disconnect();
		setOffline();
	}

	public synchronized void disconnectSync()
	{
		if (mConnectionAdapter != null)
			mConnectionAdapter.disconnectSync();
		setOffline();
	}

	private void setOffline()
	{
		XMPPConfiguration.setXMPPStatus(XMPPConfiguration.XMPP_STATUS_AWAY);
		if (PreferencesConfig.isOnline())
		{
			PreferencesConfig.setOnline(false);
			DataLogic.getInstance().sendMessage(DataLogic.WHAT_UPDATE_MY_STATUS);
		}
	}

	/**
	 * 是否已完成过一次完整登录
	 */
	public boolean isReady()
	{
		return mReady;
	}

	/**
	 * 登录。loadContacts为true时登录后加载全部联系人，否则由花名册监听逐个更新
	 */
	public synchronized void login(boolean loadContacts)
	{
		boolean logined = false;
		try
		{
			if (mConnectionAdapter != null && mConnectionAdapter.isConnected())
			{
				// 监听须在登录前加入，登录时服务器即推送花名册、出席与离线消息
				addListeners(mConnectionAdapter.getXMPPConnectionAnyway());
				logined = mConnectionAdapter.login(XMPPConfiguration.getUserName(), XMPPConfiguration.getPassWord());
			}
		} catch (Exception e)
		{
			Log.w(LOGTAG, "login failed", e);
		}
		if (!logined)
		{
			ThreadLogic.getInstance().sendMessage(ThreadLogic.WHAT_XMPP_LOGIN_FAILED, 412);
			return;
		}
		// 状态：网络类型 + 心情
		mConnectionAdapter.changeStatus(XMPPConfiguration.XMPP_STATUS_AVAILABLE,
				NetworkType.getNetworkType(CCApplication.getApplication()) + PreferencesConfig.getUserMood());
		XMPPConfiguration.setXMPPStatus(XMPPConfiguration.XMPP_STATUS_AVAILABLE);
		XMPPConfiguration.pingMsgId = "";
		XMPPConfiguration.lostPingPackegcount = 0;
		PreferencesConfig.setOnline(true);
		mReady = true;
		DataLogic.getInstance().sendMessage(DataLogic.WHAT_UPDATE_MY_STATUS);
		if (loadContacts)
			DataLogic.getInstance().sendMessage(DataLogic.WHAT_UPDATE_CONTACTS);
		ThreadLogic.getInstance().sendMessage(ThreadLogic.WHAT_XMPP_LOGIN_SUCCESS);
	}

	public void reLogin()
	{
		login(false);
	}

	private void addListeners(XMPPConnection connection)
	{
		synchronized (mPresenceUsers)
		{
			mPresenceUsers.clear();
		}
		Roster roster = connection.getRoster();
		roster.setSubscriptionMode(Roster.SubscriptionMode.manual);
		roster.removeRosterListener(mRosterListener);
		roster.addRosterListener(mRosterListener);
		connection.removeConnectionListener(mConnectionListener);
		connection.addConnectionListener(mConnectionListener);
		connection.addPacketListener(mNotificationListener, new PacketTypeFilter(NotificationIQ.class));
		connection.addPacketListener(mMessageListener, new PacketTypeFilter(Message.class));
		connection.addPacketListener(mPresenceListener, new PacketTypeFilter(Presence.class));
		connection.addPacketListener(mPingListener, new PacketFilter() {
			@Override
			public boolean accept(Packet packet)
			{
				return packet instanceof IQ && TextUtils.equals(packet.getPacketID(), XMPPConfiguration.pingMsgId);
			}
		});
	}

	/**
	 * 心跳：已登录时发ping，连续多次无应答或未登录时重新连接登录
	 */
	public void keepAlive()
	{
		XMPPConnection connection = getConnection();
		if (connection == null || (!TextUtils.isEmpty(XMPPConfiguration.pingMsgId)
				&& ++XMPPConfiguration.lostPingPackegcount >= XMPPConfiguration.MAX_LOST_PACKAGE_COUNT))
		{
			XMPPConfiguration.pingMsgId = "";
			XMPPConfiguration.lostPingPackegcount = 0;
			ThreadLogic.getInstance().sendMessage(ThreadLogic.WHAT_RESTART_LOGIN);
		} else
		{
			IQ ping = new IQ() {
				@Override
				public String getChildElementXML()
				{
					return "<ping xmlns=\"urn:xmpp:ping\"/>";
				}
			};
			ping.setType(IQ.Type.GET);
			ping.setTo(XMPPConfiguration.XMPP_HOST);
			if (TextUtils.isEmpty(XMPPConfiguration.pingMsgId))
				XMPPConfiguration.pingMsgId = ping.getPacketID();
			else
				ping.setPacketID(XMPPConfiguration.pingMsgId);
			connection.sendPacket(ping);
		}
		runTimer(XMPPConfiguration.PING_PERIOD);
	}

	public synchronized void wakeLock(boolean acquire)
	{
		if (mWakeLock == null)
		{
			PowerManager pm = (PowerManager) CCApplication.getApplication().getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LOGTAG);
			mWakeLock.setReferenceCounted(false);
		}
		if (acquire)
			mWakeLock.acquire();
		else if (mWakeLock.isHeld())
			mWakeLock.release();
	}

	/**
	 * 定时唤醒XMPPTimerReceiver，seconds不大于0时只取消
	 */
	public void runTimer(int seconds)
	{
		AlarmUtil.alarm(null, seconds, XMPPTimerReceiver.class);
	}

	public XMPPConnectionAdapter getConnectionAdapter()
	{
		return mConnectionAdapter;
	}

	/**
	 * 已登录的连接，未登录时为null
	 */
	private XMPPConnection getConnection()
	{
		return mConnectionAdapter == null ? null : mConnectionAdapter.getXMPPConnection();
	}

	public RosterEntry getRosterEntry(String jid)
	{
		XMPPConnection connection = getConnection();
		if (connection == null || TextUtils.isEmpty(jid))
			return null;
		return connection.getRoster().getEntry(StringUtils.parseBareAddress(jid));
	}

	public Presence getUserPresence(String jid)
	{
		XMPPConnection connection = getConnection();
		if (connection == null || TextUtils.isEmpty(jid))
			return new Presence(Presence.Type.unavailable);
		return connection.getRoster().getPresence(jid);
	}

	public void addContact(String xmppId)
	{
		addContact(xmppId, null);
	}

	/**
	 * 添加好友：附言作为订阅请求的status，先于花名册条目发出
	 */
	public void addContact(String xmppId, String remark)
	{
		XMPPConnection connection = getConnection();
		if (connection == null || TextUtils.isEmpty(xmppId))
			return;
		String jid = xmppId + "@" + XMPPConfiguration.XMPP_HOST;
		try
		{
			if (!TextUtils.isEmpty(remark))
			{
				Presence subscribe = new Presence(Presence.Type.subscribe);
				subscribe.setTo(jid);
				subscribe.setStatus(remark);
				connection.sendPacket(subscribe);
			}
			connection.getRoster().createEntry(jid, null, null);
		} catch (Exception e)
		{
			Log.w(LOGTAG, "addContact failed", e);
		}
	}

	public void deleteContact(String jid)
	{
		XMPPConnection connection = getConnection();
		RosterEntry entry = getRosterEntry(jid);
		if (connection == null || entry == null)
			return;
		try
		{
			connection.getRoster().removeEntry(entry);
		} catch (Exception e)
		{
			Log.w(LOGTAG, "deleteContact failed", e);
		}
	}

	public void reloadRoster()
	{
		XMPPConnection connection = getConnection();
		if (connection != null)
			connection.getRoster().reload();
	}

	/**
	 * 由花名册生成好友列表（双向订阅的条目），登录后即使没有好友也算已加载；花名册条目无名称时沿用本地保存的备注
	 */
	public synchronized void loadXMPPContacts()
	{
		XMPPConnection connection = getConnection();
		if (connection == null)
		{
			mContactsLoaded = false;
			return;
		}
		Roster roster = connection.getRoster();
		String selfUNumber = PreferencesConfig.getUserNumber();
		ArrayList<ContactEntity> contacts = new ArrayList<ContactEntity>();
		HashMap<String, String> storedRemarks = new HashMap<String, String>();
		for (ContactEntity stored : DbHelper.getInstance().loadXMPPContacts())
			storedRemarks.put(stored.getUNumber(), stored.getRemark());
		for (RosterEntry entry : roster.getEntries())
		{
			String uNumber = CCUtil.getUNumber(entry.getUser());
			if (!RosterPacket.ItemType.both.equals(entry.getType()) || TextUtils.isEmpty(uNumber)
					|| TextUtils.equals(selfUNumber, uNumber))
				continue;
			ContactEntity contact = new ContactEntity(ContactEntity.TYPE_XMPP);
			contact.setXMPPURI(entry.getUser());
			contact.setUNumber(uNumber);
			contact.setRemark(TextUtils.isEmpty(entry.getName()) ? storedRemarks.get(uNumber) : entry.getName());
			Presence presence = roster.getPresence(entry.getUser());
			contact.setOnline(presence.isAvailable());
			if (presence.isAvailable())
				contact.setNetMood(presence.getStatus());
			contacts.add(contact);
		}
		mXMPPContacts = contacts;
		mContactsLoaded = true;
		mContactsUpdated = false;
	}

	public boolean isContactsLoaded()
	{
		return mContactsLoaded;
	}

	public ArrayList<ContactEntity> getXMPPContacts(boolean copy)
	{
		return copy ? new ArrayList<ContactEntity>(mXMPPContacts) : mXMPPContacts;
	}

	public void updateXMPPContacts()
	{
		for (ContactEntity contact : new ArrayList<ContactEntity>(mXMPPContacts))
		{
			if (updateXMPPInfo(contact))
				contact.setUpdated(true);
		}
		mContactsUpdated = true;
	}

	public boolean isContactsUpdated()
	{
		return mContactsUpdated;
	}

	/**
	 * 从好友名片取昵称、头像、心情
	 */
	public boolean updateXMPPInfo(ContactEntity contact)
	{
		XMPPConnection connection = getConnection();
		if (connection == null || contact == null || TextUtils.isEmpty(contact.getUNumber()))
			return false;
		try
		{
			VCard vCard = new VCard();
			vCard.load(connection, CCUtil.getXMPPID(contact.getUNumber()) + "@" + XMPPConfiguration.XMPP_HOST);
			if (!TextUtils.isEmpty(vCard.getNickName()))
				contact.setNickname(vCard.getNickName());
			if (vCard.getField(VCARD_MOOD) != null)
				contact.setMood(vCard.getField(VCARD_MOOD));
			byte[] avatar = vCard.getAvatar();
			if (avatar != null && avatar.length > 0)
			{
				File file = new File(CCApplication.getApplication().getFilesDir(), "portrait_" + contact.getUNumber());
				writeFile(file, avatar);
				contact.setPhotoURL(file.getAbsolutePath());
			}
			return true;
		} catch (Exception e)
		{
			Log.w(LOGTAG, "updateXMPPInfo failed", e);
			return false;
		}
	}

	/**
	 * 修改自己的名片，参数为null的项不变；avatar为base64
	 */
	public boolean setNicknameAvatarMood(String nickname, String avatar, String mood)
	{
		XMPPConnection connection = getConnection();
		if (connection == null)
			return false;
		VCard vCard = new VCard();
		try
		{
			vCard.load(connection);
		} catch (Exception e)
		{
			XMPPError error = e instanceof XMPPException ? ((XMPPException) e).getXMPPError() : null;
			if (error == null || !XMPPError.Condition.item_not_found.toString().equals(error.getCondition()))
			{
				Log.w(LOGTAG, "setNicknameAvatarMood load failed", e);
				return false;
			}
			// 还没有名片
		}
		try
		{
			if (nickname != null)
				vCard.setNickName(nickname);
			if (avatar != null)
				vCard.setAvatar(StringUtils.decodeBase64(avatar));
			if (mood != null)
				vCard.setField(VCARD_MOOD, mood);
			vCard.save(connection);
			return true;
		} catch (Exception e)
		{
			Log.w(LOGTAG, "setNicknameAvatarMood failed", e);
			return false;
		}
	}

	/**
	 * 发送聊天消息，包ID即消息ID，失败返回null。对方回执经DataLogic 258报告
	 */
	public String sendChatMessage(String to, String body, MessageEntity msg)
	{
		XMPPConnection connection = getConnection();
		if (connection == null || TextUtils.isEmpty(to))
			return null;
		Message message = new Message(to, Message.Type.chat);
		message.setPacketID(msg.getID());
		message.setBody(body);
		message.addExtension(new DefaultPacketExtension("request", RECEIPTS_NAMESPACE));
		connection.sendPacket(message);
		IMService.map.put(message.getPacketID(), message);
		return message.getPacketID();
	}

	private static void writeFile(File file, byte[] data) throws Exception
	{
		FileOutputStream out = new FileOutputStream(file);
		try
		{
			out.write(data);
		} finally
		{
			out.close();
		}
	}

	private void postSendReport(String packetId, String status)
	{
		IMService.map.remove(packetId);
		HashMap<String, String> report = new HashMap<String, String>(2);
		report.put("packetid", packetId);
		report.put("send_status", status);
		DataLogic.getInstance().sendMessageDeley(DataLogic.WHAT_SEND_MESSAGE_REPORT, report, 0L);
	}

	/**
	 * 收到消息：回执转为发送报告，其余转为MessageEntity交DataLogic 259
	 */
	private final PacketListener mMessageListener = new PacketListener() {
		private long mLastTime = 0;

		@Override
		public void processPacket(Packet packet)
		{
			Message message = (Message) packet;
			PacketExtension received = message.getExtension("received", RECEIPTS_NAMESPACE);
			if (received instanceof DefaultPacketExtension)
			{
				postSendReport(((DefaultPacketExtension) received).getValue("id"), "0");
				return;
			}
			String body = message.getBody();
			if (message.getType() == Message.Type.error || TextUtils.isEmpty(body))
				return;
			if (message.getExtension("request", RECEIPTS_NAMESPACE) != null && message.getPacketID() != null)
			{
				final String id = message.getPacketID();
				Message ack = new Message(message.getFrom(), message.getType());
				ack.addExtension(new PacketExtension() {
					public String getElementName()
					{
						return "received";
					}

					public String getNamespace()
					{
						return RECEIPTS_NAMESPACE;
					}

					public String toXML()
					{
						return "<received xmlns=\"" + RECEIPTS_NAMESPACE + "\" id=\"" + StringUtils.escapeForXML(id) + "\"/>";
					}
				});
				XMPPConnection connection = getConnection();
				if (connection != null)
					connection.sendPacket(ack);
			}

			long curTime;
			synchronized (this)
			{
				curTime = Math.max(System.currentTimeMillis(), mLastTime + 1);
				mLastTime = curTime;
			}
			MessageEntity newMsg = new MessageEntity();
			newMsg.setID(String.valueOf(curTime));
			newMsg.setTime(curTime);
			newMsg.setNumber(CCUtil.getUNumber(message.getFrom()));
			newMsg.setType(MessageEntity.MESSAGE_IM_RECV);
			newMsg.setContent(body);
			newMsg.setNewCount(1);
			newMsg.setStatus(MessageEntity.STATUS_UNREAD);
			MessageContent content = body.indexOf("cvttmessage") >= 0 ? new ParseMessageContentXml(body).getContentXml() : null;
			if (content != null)
			{
				if (MessageContent.MSG_TYPE_SMS_REPORT.equals(content.getType()))
				{
					// 短信状态报告：remark为所报告短信的ID，status为状态
					postSendReport(content.getRemark(), content.getStatus());
					return;
				}
				newMsg.setContent(content.getContent());
				if (MessageContent.MSG_TYPE_SMS.equals(content.getType()))
				{
					newMsg.setType(MessageEntity.MESSAGE_SMS_RECV);
					if (!TextUtils.isEmpty(content.getFromUid()))
						newMsg.setNumber(content.getFromUid());
				} else if (MessageContent.MSG_TYPE_AUDIO.equals(content.getType()))
				{
					boolean ivr = MessageContent.SMS_TO_IVR.equals(StringUtils.parseBareAddress(message.getFrom()));
					try
					{
						File file = new File(CCApplication.getApplication().getFilesDir(), "audio_" + curTime + ".amr");
						writeFile(file, StringUtils.decodeBase64(content.getAttachment()));
						newMsg.setContent(file.getAbsolutePath());
						newMsg.setType(ivr ? MessageEntity.MESSAGE_AUDIO_IVR_RECV : MessageEntity.MESSAGE_AUDIO_RECV);
						newMsg.setDuration(Integer.parseInt(content.getAudioTime().trim()));
					} catch (Exception e)
					{
						Log.w(LOGTAG, "audio message", e);
					}
				}
			}
			DataLogic.getInstance().sendMessageDeley(DataLogic.WHAT_RECV_NEW_MESSAGE, newMsg, 0L);
		}
	};

	/**
	 * 联系人出席：每次登录后某联系人的第一个出席包报114，其后报115
	 */
	private final PacketListener mPresenceListener = new PacketListener() {
		@Override
		public void processPacket(Packet packet)
		{
			Presence presence = (Presence) packet;
			Presence.Type type = presence.getType();
			if (type != Presence.Type.available && type != Presence.Type.unavailable)
				return;
			boolean first;
			synchronized (mPresenceUsers)
			{
				first = mPresenceUsers.add(StringUtils.parseBareAddress(presence.getFrom()));
			}
			Vector<ContactEntity> contacts = first ? ParsePresencePacket.getPresenceLists(presence.toXML()) : null;
			if (contacts != null && contacts.size() > 0)
				DataLogic.getInstance().sendMessageDeley(DataLogic.WHAT_PRESENCE_FRIST_CHANGED, contacts, 0L);
			else
				DataLogic.getInstance().sendMessageDeley(DataLogic.WHAT_PRESENCE_CHANGED, presence, 0L);
		}
	};

	/**
	 * ping应答
	 */
	private final PacketListener mPingListener = new PacketListener() {
		@Override
		public void processPacket(Packet packet)
		{
			XMPPConfiguration.pingMsgId = "";
			XMPPConfiguration.lostPingPackegcount = 0;
		}
	};
}
