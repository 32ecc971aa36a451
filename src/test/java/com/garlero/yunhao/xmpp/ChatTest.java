package com.garlero.yunhao.xmpp;

import static org.junit.Assert.assertEquals;

import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.PacketExtension;
import org.junit.Test;
import org.robolectric.Robolectric;

import com.garlero.yh95013.R;
import com.garlero.yunhao.activitys.ChatActivity;
import com.garlero.yunhao.activitys.MessageActivity;
import com.garlero.yunhao.entity.MessageEntity;
import com.garlero.yunhao.utils.CCUtil;

/** J17: text both ways, delivery state, conversation list with unread count. */
public class ChatTest extends XmppCase
{
	@Test
	public void textBothWaysWithDeliveryAndUnreadCount() throws Exception
	{
		String me = activate();
		mPeer = new Peer();
		mPeer.befriend(me);
		MessageActivity sessions = Robolectric.buildActivity(MessageActivity.class).setup().get();
		final ListView sessionList = (ListView) sessions.findViewById(R.id.lv_session_list);

		Message hello = new Message(me + "@im.chat-host.example", Message.Type.chat);
		hello.setBody("你好，在吗？");
		mPeer.conn.sendPacket(hello);
		waitFor("conversation row", () -> sessionList.getChildCount() > 0 || sessionList.getAdapter().getCount() > 0
				&& row(sessionList, R.id.tv_history_new_msg) != null);
		assertEquals("你好，在吗？", row(sessionList, R.id.tv_history_final_content).getText().toString());
		assertEquals("1", row(sessionList, R.id.tv_history_new_msg).getText().toString());

		sessionList.performItemClick(null, 0, 0);
		ChatActivity chat = launch(nextStarted());
		final ListView messages = (ListView) chat.findViewById(R.id.lv_chat_message_list);
		waitFor("history", () -> last(messages) != null && "你好，在吗？".equals(last(messages).getContent()));

		((TextView) chat.findViewById(R.id.et_chat_edit_content)).setText("在的");
		chat.findViewById(R.id.btn_chat_send_msg).performClick();
		final Message got = (Message) mPeer.await("<message", "<body>在的</body>");
		assertEquals(CCUtil.getUNumber(mPeer.uid), CCUtil.getUNumber(got.getTo()));
		// 对方回执（XEP-0184）：发送中 → 已送达
		assertEquals(MessageEntity.STATUS_SENT, last(messages).getStatus());
		Message receipt = new Message(got.getFrom(), Message.Type.chat);
		receipt.addExtension(new PacketExtension() {
			public String getElementName() { return "received"; }
			public String getNamespace() { return "urn:xmpp:receipts"; }
			public String toXML() { return "<received xmlns=\"urn:xmpp:receipts\" id=\"" + got.getPacketID() + "\"/>"; }
		});
		mPeer.conn.sendPacket(receipt);
		waitFor("delivered", () -> last(messages).getStatus() == MessageEntity.STATUS_SUCCESS);
		assertEquals("在的", last(messages).getContent());
	}

	static MessageEntity last(ListView list)
	{
		ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		return adapter.getCount() == 0 ? null : (MessageEntity) adapter.getItem(adapter.getCount() - 1);
	}

	private static TextView row(ListView list, int id)
	{
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		return list.getChildCount() == 0 ? null : (TextView) list.getChildAt(0).findViewById(id);
	}
}
