package com.garlero.yunhao.xmpp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import com.garlero.yh95013.R;
import com.garlero.yunhao.activitys.ChatActivity;
import com.garlero.yunhao.activitys.MessageActivity;
import com.garlero.xmpp.content.MessageContent;
import com.garlero.xmpp.content.ParseMessageContentXml;
import com.garlero.yunhao.entity.MessageEntity;
import com.garlero.yunhao.utils.CCUtil;

/** Text both ways, delivery state, conversation list with unread count; voice both ways. */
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

	private static final byte[] VOICE = "#!AMR\n voice from the microphone".getBytes();

	/** The device's microphone: a stopped recording leaves sound in its file. */
	@Implements(MediaRecorder.class)
	public static class Mic extends ShadowMediaRecorder
	{
		@Implementation
		protected void stop()
		{
			super.stop();
			try (FileOutputStream out = new FileOutputStream(getOutputPath()))
			{
				out.write(VOICE);
			} catch (IOException e)
			{
				throw new IllegalStateException(e);
			}
		}
	}

	@Test
	@Config(shadows = Mic.class)
	public void voiceHoldToRecordSendAndPlayReceived() throws Exception
	{
		String me = activate();
		mPeer = new Peer();
		mPeer.befriend(me);
		String peerNumber = CCUtil.getUNumber(mPeer.uid);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		ChatActivity chat = launch(new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("number", peerNumber));
		final ListView messages = (ListView) chat.findViewById(R.id.lv_chat_message_list);

		// 按住说话，一秒后松开
		chat.findViewById(R.id.btn_chat_msg_poc).performClick();
		View record = chat.findViewById(R.id.btn_chat_record_audio);
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(600);
		record.dispatchTouchEvent(MotionEvent.obtain(0, 600, MotionEvent.ACTION_UP, 10, 10, 0));
		Message sent = (Message) mPeer.await("<message", "MSG_AUDIO");
		MessageContent voice = new ParseMessageContentXml(sent.getBody()).getContentXml();
		assertArrayEquals(VOICE, StringUtils.decodeBase64(voice.getAttachment()));
		assertEquals("1", voice.getAudioTime());
		assertEquals(peerNumber, voice.getToList().get(0).getUid());
		waitFor("voice row sent", () -> last(messages) != null && last(messages).getType() == MessageEntity.MESSAGE_AUDIO_SEND
				&& last(messages).getStatus() == MessageEntity.STATUS_SENT);

		// 对方发来语音：显示为未读语音，点击播放
		voice.setFromUid(mPeer.uid);
		voice.getToList().get(0).setUid(CCUtil.getUNumber(me));
		voice.setAudioTime("3");
		Message back = new Message(me + "@im.chat-host.example", Message.Type.chat);
		back.setBody(voice.toCvttXml());
		mPeer.conn.sendPacket(back);
		waitFor("voice row received", () -> last(messages).getType() == MessageEntity.MESSAGE_AUDIO_RECV);
		// 收到的语音存为文件，设备的播放器放得出它
		String path = last(messages).getContent();
		assertArrayEquals(VOICE, Files.readAllBytes(new File(path).toPath()));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(chat, Uri.parse("file://" + path)), new ShadowMediaPlayer.MediaInfo(3000, 0));
		View row = lastRow(messages);
		assertEquals("3''", ((TextView) row.findViewById(R.id.tv_chatting_content)).getText().toString());
		assertEquals(chat.getString(R.string.chatting_item_audio_unread), ((TextView) row.findViewById(R.id.tv_audio_markread)).getText().toString());
		row.findViewById(R.id.rl_message_body_layout).performClick();
		assertTrue(last(messages).isPlaying());
		assertEquals(View.VISIBLE, lastRow(messages).findViewById(R.id.iv_audio_play).getVisibility());
		assertEquals(chat.getString(R.string.chatting_item_audio_markread), ((TextView) lastRow(messages).findViewById(R.id.tv_audio_markread)).getText().toString());
	}

	static View lastRow(ListView list)
	{
		ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		return adapter.getView(adapter.getCount() - 1, null, list);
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
