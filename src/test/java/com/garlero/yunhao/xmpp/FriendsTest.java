package com.garlero.yunhao.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import com.garlero.yh95013.R;
import com.garlero.yunhao.activitys.ChatActivity;
import com.garlero.yunhao.activitys.ContactActivity;
import com.garlero.yunhao.activitys.MessageActivity;
import com.garlero.yunhao.activitys.MorePageActivity;
import com.garlero.yunhao.data.PreferencesConfig;
import com.garlero.yunhao.entity.ContactEntity;
import com.garlero.yunhao.observer.DataLogic;
import com.garlero.yunhao.observer.ThreadLogic;
import com.garlero.yunhao.utils.CCUtil;

/**
 * Add a friend by number with a remark, the other side accepts; edit the remark; delete the friend.
 * The other side's request, with verification on, shows as a system message that the user accepts.
 */
public class FriendsTest extends XmppCase
{
	@Test
	public void addWithRemarkAcceptEditRemarkDelete() throws Exception
	{
		String me = activate();
		mPeer = new Peer();
		final String peerNumber = CCUtil.getUNumber(mPeer.uid);
		ContactActivity contacts = Robolectric.buildActivity(ContactActivity.class).setup().get();

		contacts.findViewById(R.id.iv_add_contact).performClick();
		pick(ShadowDialog.getLatestDialog(), 11); // 云友
		Dialog add = ShadowDialog.getLatestDialog();
		((TextView) add.findViewById(R.id.et_add_uid)).setText(peerNumber);
		((TextView) add.findViewById(R.id.et_add_xmpp_remark)).setText("我是老张");
		add.findViewById(R.id.btn_add_friend_dialog_ok).performClick();

		// 对方收到带附言的请求，同意并加回
		mPeer.await("<presence", "type=\"subscribe\"", "<status>我是老张</status>");
		Presence subscribed = new Presence(Presence.Type.subscribed);
		subscribed.setTo(me + "@im.chat-host.example");
		mPeer.conn.sendPacket(subscribed);
		mPeer.conn.getRoster().createEntry(me + "@im.chat-host.example", null, null);
		final ListView friends = ReflectionHelpers.getField(contacts, "mXmppListView");
		waitFor("friend listed", () -> friends.getAdapter().getCount() == 1
				&& peerNumber.equals(((ContactEntity) friends.getAdapter().getItem(0)).getUNumber()));

		// 长按 → 编辑备注
		contextMenu(contacts, friends);
		pick(ShadowDialog.getLatestDialog(), 0x0F);
		Dialog input = ShadowDialog.getLatestDialog();
		assertEquals(View.VISIBLE, input.findViewById(R.id.et_warning_dialog_edittext).getVisibility());
		((TextView) input.findViewById(R.id.et_warning_dialog_edittext)).setText("张三");
		input.findViewById(R.id.btn_warning_dialog_ok).performClick();
		waitFor("remark shown", () -> "张三".equals(((ContactEntity) friends.getAdapter().getItem(0)).getRemark()));

		// 重新登录：花名册条目没有名称，编辑过的备注仍在
		final ContactEntity edited = DataLogic.getInstance().getXMPPContact(peerNumber);
		ThreadLogic.getInstance().sendMessage(112);
		waitFor("offline", () -> !PreferencesConfig.isOnline());
		ThreadLogic.getInstance().sendMessage(110);
		waitFor("roster loaded again", () -> friends.getAdapter().getCount() == 1 && friends.getAdapter().getItem(0) != edited);
		assertEquals("张三", ((ContactEntity) friends.getAdapter().getItem(0)).getRemark());
		assertEquals("张三", DataLogic.getInstance().getXMPPContact(peerNumber).getRemark());

		// 长按 → 删除好友
		contextMenu(contacts, friends);
		pick(ShadowDialog.getLatestDialog(), 0x07);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_warning_dialog_ok).performClick();
		mPeer.await("<presence", "type=\"unsubscribe", "from=\"" + me + "@");
		waitFor("friend gone", () -> friends.getAdapter().getCount() == 0);
		assertNull(DataLogic.getInstance().getXMPPContact(peerNumber));
	}

	@Test
	public void requestFromOtherSideShownAndAccepted() throws Exception
	{
		String me = activate();
		mPeer = new Peer();
		// 设置：加好友需验证
		MorePageActivity setting = launch(new Intent(RuntimeEnvironment.getApplication(), MorePageActivity.class)
				.putExtra("SETTING_PAGE", MorePageActivity.PAGE_FRIEND_SETTING));
		((CheckBox) setting.findViewById(R.id.cb_friend_verify)).performClick();

		Presence ask = new Presence(Presence.Type.subscribe);
		ask.setTo(me + "@im.chat-host.example");
		ask.setStatus("我是小李");
		mPeer.conn.sendPacket(ask);
		MessageActivity sessions = Robolectric.buildActivity(MessageActivity.class).setup().get();
		final ListView sessionList = (ListView) sessions.findViewById(R.id.lv_session_list);
		waitFor("system message", () -> sessionList.getAdapter().getCount() == 1);
		sessionList.performItemClick(null, 0, 0);
		ChatActivity chat = launch(nextStarted());
		final ListView messages = (ListView) chat.findViewById(R.id.lv_chat_message_list);
		waitFor("request row", () -> ChatTest.last(messages) != null);
		View row = ChatTest.lastRow(messages);
		assertEquals("我是小李", ((TextView) row.findViewById(R.id.tv_chatting_system_remark)).getText().toString());
		assertEquals("同意", ((TextView) row.findViewById(R.id.tv_system_msg_btn)).getText().toString());

		// 同意：对方得到同意和加回的请求，双方互为好友
		row.findViewById(R.id.system_msg_tail_layout).performClick();
		mPeer.await("<presence", "type=\"subscribed\"", "from=\"" + me + "@");
		mPeer.accept(me);
		waitFor("friends", () -> DataLogic.getInstance().getXMPPContact(CCUtil.getUNumber(mPeer.uid)) != null
				&& mPeer.conn.getRoster().getEntry(me + "@im.chat-host.example").getType() == RosterPacket.ItemType.both);
		assertEquals("已同意", ((TextView) ChatTest.lastRow(messages).findViewById(R.id.tv_system_msg_btn)).getText().toString());
	}

	/** What a long press on the first row does. */
	private static void contextMenu(ContactActivity activity, ListView list)
	{
		View row = list.getAdapter().getView(0, null, list);
		activity.onCreateContextMenu(null, list, new AdapterView.AdapterContextMenuInfo(row, 0, 0));
	}

	/** Clicks the menu item with that id in a list dialog. */
	private static void pick(Dialog dialog, int itemId)
	{
		ListView menu = (ListView) dialog.findViewById(R.id.lv_listview_dialog);
		ListAdapter adapter = menu.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
		{
			if (adapter.getItemId(i) == itemId)
			{
				menu.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no menu item " + itemId);
	}
}
