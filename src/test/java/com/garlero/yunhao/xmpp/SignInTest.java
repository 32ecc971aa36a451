package com.garlero.yunhao.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.garlero.yh95013.R;
import com.garlero.yunhao.activitys.MoreActivity;
import com.garlero.yunhao.data.PreferencesConfig;
import com.garlero.yunhao.observer.ThreadLogic;

/** Sign-in to XMPP after activation, keep-alive timer, online state on the More tab, sign-out when the network goes. */
public class SignInTest extends XmppCase
{
	@Test
	public void signsInAfterActivationAndShowsOnlineState() throws Exception
	{
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		final TextView title = (TextView) more.findViewById(R.id.tv_title_name);
		activate(newPhone());
		waitFor("online title", () -> "个人中心".equals(title.getText().toString()));

		// 对方看到在线状态：网络类型 + 心情
		mPeer = new Peer();
		mPeer.befriend(PreferencesConfig.getUserID());
		mPeer.await("<presence", "from=\"" + PreferencesConfig.getUserID() + "@", "<status>00");

		AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		assertNotNull(shadowOf(alarms).getNextScheduledAlarm());

		ThreadLogic.getInstance().sendMessage(112);
		waitFor("offline title", () -> "个人中心(离线)".equals(title.getText().toString()));
		assertEquals(false, PreferencesConfig.isOnline());
	}
}
