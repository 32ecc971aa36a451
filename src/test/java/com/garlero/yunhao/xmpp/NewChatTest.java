package com.garlero.yunhao.xmpp;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.garlero.yh95013.R;
import com.garlero.yunhao.activitys.ChatActivity;
import com.garlero.yunhao.activitys.MessageActivity;
import com.garlero.yunhao.utils.CCUtil;

/** A new chat from the conversation list to a typed number. */
public class NewChatTest extends XmppCase
{
	@Test
	public void newChatToTypedNumber() throws Exception
	{
		String me = activate();
		mPeer = new Peer();
		mPeer.befriend(me);
		MessageActivity sessions = Robolectric.buildActivity(MessageActivity.class).setup().get();
		sessions.findViewById(R.id.img_session_create).performClick();
		ChatActivity chat = launch(nextStarted());

		((TextView) chat.findViewById(R.id.text_editor_history)).setText(CCUtil.getUNumber(mPeer.uid));
		((TextView) chat.findViewById(R.id.et_chat_edit_content)).setText("新消息");
		chat.findViewById(R.id.btn_chat_send_msg).performClick();
		mPeer.await("<message", "<body>新消息</body>");
		assertEquals(CCUtil.getUNumber(mPeer.uid), ChatTest.last(
				(ListView) chat.findViewById(R.id.lv_chat_message_list)).getNumber());
	}
}
