package com.garlero.yunhao.xmpp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import java.util.List;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.IQ;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.garlero.yh95013.R;
import com.garlero.xmpp.XMPPConfiguration;
import com.garlero.yunhao.activitys.ActiveActivity;
import com.garlero.yunhao.activitys.DialogActivity;
import com.garlero.yunhao.data.PreferencesConfig;

/** A notification IQ from the server side is broadcast; a sign-in elsewhere opens DialogActivity. */
public class NotificationTest extends XmppCase
{
	@Test
	public void notificationBroadcastAndConflictOpensDialog() throws Exception
	{
		String me = activate();
		mPeer = new Peer();
		IQ notification = new IQ() {
			public String getChildElementXML()
			{
				return "<notification xmlns=\"androidpn:iq:notification\"><id>n1</id><apiKey>k1</apiKey>"
						+ "<title>系统通知</title><message>续费八折</message><uri>http://ws.example/</uri></notification>";
			}
		};
		notification.setType(IQ.Type.SET);
		notification.setTo(me + "@" + XMPPConfiguration.XMPP_HOST + "/" + XMPPConfiguration.XMPP_RESOURCE_NAME);
		mPeer.conn.sendPacket(notification);
		final List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		waitFor("notification broadcast", () -> sent.stream()
				.anyMatch(i -> "com.garlero.tocmessage.SHOW_NOTIFICATION".equals(i.getAction())));
		Intent shown = sent.stream().filter(i -> "com.garlero.tocmessage.SHOW_NOTIFICATION".equals(i.getAction()))
				.findFirst().get();
		assertEquals("系统通知", shown.getStringExtra("NOTIFICATION_TITLE"));
		assertEquals("续费八折", shown.getStringExtra("NOTIFICATION_MESSAGE"));

		// 同一账号在别处登录（同一资源）：本机被踢下线
		ConnectionConfiguration config = new ConnectionConfiguration(XMPPConfiguration.XMPP_HOST,
				XMPPConfiguration.XMPP_PORT, XMPPConfiguration.XMPP_HOST);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPConnection other = new XMPPConnection(config);
		other.connect();
		try
		{
			other.login(me, PreferencesConfig.getUserXMPPPassword(), XMPPConfiguration.XMPP_RESOURCE_NAME);
			final Intent[] started = new Intent[1];
			waitFor("kick dialog", () -> (started[0] = nextStarted()) != null);
			assertEquals(DialogActivity.class.getName(), started[0].getComponent().getClassName());
			launch(started[0]);
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertEquals(View.GONE, dialog.findViewById(R.id.et_warning_dialog_edittext).getVisibility());
			dialog.findViewById(R.id.btn_warning_dialog_ok).performClick();
			assertEquals(ActiveActivity.class.getName(), nextStarted().getComponent().getClassName());
		} finally
		{
			other.disconnect();
		}
	}
}
