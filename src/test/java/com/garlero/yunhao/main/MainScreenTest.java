package com.garlero.yunhao.main;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Looper;
import android.provider.CallLog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import com.garlero.yh95013.R;
import com.garlero.yunhao.activitys.ContactActivity;
import com.garlero.yunhao.activitys.MessageActivity;
import com.garlero.yunhao.activitys.MoreActivity;
import com.garlero.yunhao.activitys.PhoneActivity;
import com.garlero.yunhao.entity.MessageEntity;
import com.garlero.yunhao.observer.DataLogic;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.garlero.yunhao.AppTest;
import com.garlero.yunhao.activitys.CCActivity;
import com.garlero.yunhao.data.PreferencesConfig;
import com.garlero.yunhao.observer.DataEventListener;
import com.garlero.yunhao.observer.ThreadLogic;

public class MainScreenTest extends AppTest
{
	private static final String PHONE = "13800138006";

	/** Registers a user through the app's own registration path (ThreadLogic 130, the SMS code, 135). */
	static void activate() throws Exception
	{
		final Map<Integer, Object> events = new HashMap<Integer, Object>();
		DataEventListener l = new DataEventListener() {
			public void notifyEvent(Object source, int dataId, Object obj) {
				synchronized (events) { events.put(dataId, obj); }
			}
		};
		ThreadLogic.getInstance().addListener(l);
		HashMap<String, String> get = new HashMap<String, String>();
		get.put("phone", PHONE);
		get.put("flag", "enterlogin");
		ThreadLogic.getInstance().sendMessage(130, get);
		waitFor("code sent", has(events, 130));
		String sendId = ((Map<String, String>) events.get(130)).get("sendId");
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Uri.parse("content://sms/inbox"),
				new String[] { "body" }, null, null, "_id DESC");
		c.moveToFirst();
		Matcher m = Pattern.compile("\\d{6}").matcher(c.getString(0));
		c.close();
		m.find();
		HashMap<String, String> reg = new HashMap<String, String>();
		reg.put("isReg", "reg");
		reg.put("phoneNumber", PHONE);
		reg.put("validCode", m.group());
		reg.put("sendId", sendId);
		reg.put("uid", "102");
		ThreadLogic.getInstance().sendMessage(135, reg);
		waitFor("registered", has(events, 135));
		ThreadLogic.getInstance().removeListener(l);
		assertTrue(PreferencesConfig.isActivate());
	}

	static Callable<Boolean> has(final Map<Integer, Object> events, final int what)
	{
		return new Callable<Boolean>() {
			public Boolean call() { synchronized (events) { return events.containsKey(what); } }
		};
	}

	/** The main screen as an activated user reaches it (ActiveActivity's go2MainActivity: 110, then CCActivity). */
	static CCActivity mainScreen() throws Exception
	{
		activate();
		ThreadLogic.getInstance().sendMessage(110);
		CCActivity main = Robolectric.buildActivity(CCActivity.class).setup().visible().get();
		idle();
		return main;
	}

	static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Activity tab(CCActivity main)
	{
		return main.getLocalActivityManager().getCurrentActivity();
	}

	/** Opens the options menu of the screen and picks the item with this title; false if it is not offered. */
	static boolean menu(Activity act, int title)
	{
		RoboMenu menu = new RoboMenu(act);
		act.onCreateOptionsMenu(menu);
		act.onPrepareOptionsMenu(menu);
		String text = act.getString(title);
		for (int i = 0; i < menu.size(); i++)
		{
			if (text.equals(String.valueOf(menu.getItem(i).getTitle())))
			{
				act.onOptionsItemSelected(menu.getItem(i));
				idle();
				return true;
			}
		}
		return false;
	}

	/** Clicks the OK button of the warning dialog on top. */
	static void confirm()
	{
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_warning_dialog_ok).performClick();
		idle();
	}

	static void receiveMessage(String from, String body)
	{
		MessageEntity msg = new MessageEntity();
		long now = System.currentTimeMillis();
		msg.setID(String.valueOf(now));
		msg.setTime(now);
		msg.setNumber(from);
		msg.setType(MessageEntity.MESSAGE_IM_RECV);
		msg.setContent(body);
		msg.setNewCount(1);
		msg.setStatus(MessageEntity.STATUS_UNREAD);
		DataLogic.getInstance().sendMessageDeley(DataLogic.WHAT_RECV_NEW_MESSAGE, msg, 0L);
	}

	@Test
	public void tabsBadgeAndMenu() throws Exception
	{
		final CCActivity main = mainScreen();
		assertTrue(tab(main) instanceof PhoneActivity);
		main.findViewById(R.id.main_navigationbar_contact).performClick();
		assertTrue(tab(main) instanceof ContactActivity);
		main.findViewById(R.id.main_navigationbar_setting).performClick();
		assertTrue(tab(main) instanceof MoreActivity);
		main.findViewById(R.id.main_navigationbar_chatlist).performClick();
		assertTrue(tab(main) instanceof MessageActivity);

		// 未读消息角标
		final TextView badge = (TextView) main.findViewById(R.id.iv_unread_msg);
		receiveMessage("9501310000099", "你好");
		waitFor("badge", new Callable<Boolean>() {
			public Boolean call() { return badge.getVisibility() == View.VISIBLE && "1".equals(badge.getText().toString()); }
		});
		// 全部标为已读
		assertTrue(menu(main, R.string.menu_mark_message_read));
		waitFor("badge cleared", new Callable<Boolean>() {
			public Boolean call() { return badge.getVisibility() == View.GONE; }
		});
		assertFalse(menu(main, R.string.menu_mark_message_read));
		// 清空会话
		final ListView sessions = (ListView) tab(main).findViewById(R.id.lv_session_list);
		waitFor("session listed", new Callable<Boolean>() {
			public Boolean call() { return sessions.getAdapter().getCount() == 1; }
		});
		assertTrue(menu(main, R.string.menu_clear_session_list));
		confirm();
		waitFor("sessions cleared", new Callable<Boolean>() {
			public Boolean call() { return sessions.getAdapter().getCount() == 0; }
		});

		// 清空通话记录
		addCall("13900001111", CallLog.Calls.OUTGOING_TYPE);
		main.findViewById(R.id.main_navigationbar_calllog).performClick();
		assertFalse(menu(main, R.string.menu_clear_session_list));
		assertTrue(menu(main, R.string.menu_clear_calllog_list));
		confirm();
		waitFor("call log cleared", new Callable<Boolean>() {
			public Boolean call() { return callCount() == 0; }
		});

		// 退出
		assertTrue(menu(main, R.string.menu_exit));
		confirm();
		assertTrue(main.isFinishing());
	}

	static void addCall(String number, int type)
	{
		ContentValues cv = new ContentValues();
		cv.put(CallLog.Calls.NUMBER, number);
		cv.put(CallLog.Calls.TYPE, type);
		cv.put(CallLog.Calls.DATE, System.currentTimeMillis());
		cv.put(CallLog.Calls.DURATION, 30);
		RuntimeEnvironment.getApplication().getContentResolver().insert(CallLog.Calls.CONTENT_URI, cv);
	}

	static int callCount()
	{
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}
}
