package com.garlero.yunhao.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.jivesoftware.smack.packet.Presence;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import com.garlero.yh95013.R;
import com.garlero.yunhao.activitys.ContactActivity;
import com.garlero.yunhao.entity.ContactEntity;
import com.garlero.yunhao.observer.DataLogic;
import com.garlero.yunhao.utils.CCUtil;

/** J16: add a friend by number with a remark, the other side accepts; edit the remark; delete the friend. */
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
		((TextView) input.findViewById(R.id.et_warning_dialog_edittext)).setText("张三");
		input.findViewById(R.id.btn_warning_dialog_ok).performClick();
		waitFor("remark shown", () -> "张三".equals(((ContactEntity) friends.getAdapter().getItem(0)).getRemark()));

		// 长按 → 删除好友
		contextMenu(contacts, friends);
		pick(ShadowDialog.getLatestDialog(), 0x07);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_warning_dialog_ok).performClick();
		mPeer.await("<presence", "type=\"unsubscribe", "from=\"" + me + "@");
		waitFor("friend gone", () -> friends.getAdapter().getCount() == 0);
		assertNull(DataLogic.getInstance().getXMPPContact(peerNumber));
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
