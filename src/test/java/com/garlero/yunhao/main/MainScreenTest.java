package com.garlero.yunhao.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.CallLog;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.LocalDate;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephonyManager;

import com.garlero.stub.Billing;
import com.garlero.yh95013.R;
import com.garlero.yunhao.AppTest;
import com.garlero.yunhao.activitys.CCActivity;
import com.garlero.yunhao.activitys.CallLogActivity;
import com.garlero.yunhao.activitys.ContactActivity;
import com.garlero.yunhao.activitys.MessageActivity;
import com.garlero.yunhao.activitys.MoreActivity;
import com.garlero.yunhao.activitys.PhoneActivity;
import com.garlero.yunhao.activitys.RechargeActivity;
import com.garlero.yunhao.adapter.ViewPagerAdapter;
import com.garlero.yunhao.data.PreferencesConfig;
import com.garlero.yunhao.entity.CallLogEntity;
import com.garlero.yunhao.entity.MessageEntity;
import com.garlero.yunhao.observer.DataLogic;
import com.garlero.yunhao.observer.ThreadLogic;
import com.garlero.yunhao.utils.CCUtil;

/** The main screen and its phone tab, reached as an activated user reaches it. */
public class MainScreenTest extends AppTest
{
	/** Registers a user through the app's own registration path (ThreadLogic 130, the SMS code, 135). */
	static void activate() throws Exception
	{
		logIn(newPhone(), "102", "reg");
		assertTrue(PreferencesConfig.isActivate());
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

	/** Types a number on the dial pad. */
	static void dial(Activity phone, String digits)
	{
		int[] keys = { R.id.d_zero, R.id.d_one, R.id.d_two, R.id.d_three, R.id.d_four, R.id.d_five, R.id.d_six,
				R.id.d_seven, R.id.d_eight, R.id.d_nine };
		for (char ch : digits.toCharArray())
		{
			phone.findViewById(keys[ch - '0']).performClick();
		}
	}

	/** The number of the call the app last asked the phone to place (ACTION_CALL), or null. */
	static String placedCall()
	{
		Intent intent;
		while ((intent = nextStarted()) != null)
		{
			if (Intent.ACTION_CALL.equals(intent.getAction()))
			{
				return intent.getData().getSchemeSpecificPart();
			}
		}
		return null;
	}

	/** The phone places the call: the outgoing-call broadcast, off hook, hung up. */
	static void phoneCalls(String number)
	{
		Intent out = new Intent(Intent.ACTION_NEW_OUTGOING_CALL);
		out.putExtra(Intent.EXTRA_PHONE_NUMBER, number);
		RuntimeEnvironment.getApplication().sendBroadcast(out);
		idle();
		ShadowTelephonyManager tm = shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(
				Context.TELEPHONY_SERVICE));
		tm.setCallState(TelephonyManager.CALL_STATE_OFFHOOK, null);
		tm.setCallState(TelephonyManager.CALL_STATE_IDLE, null);
		idle();
	}

	static Callable<Boolean> rows(final ListView list, final int n)
	{
		return new Callable<Boolean>() {
			public Boolean call() { return list.getAdapter() != null && list.getAdapter().getCount() == n; }
		};
	}

	/** The call-log page of the phone tab: 0 the service's, 1 the phone's. */
	static ListView page(Activity phone, int i)
	{
		View v = ((ViewPagerAdapter) ((ViewPager) phone.findViewById(R.id.viewpager_calllogs_lists)).getAdapter()).mViews.get(i);
		return v instanceof ListView ? (ListView) v : null;
	}

	static String rowText(ListView list, int pos, int id)
	{
		View row = list.getAdapter().getView(pos, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void dialAndFilter() throws Exception
	{
		CCActivity main = mainScreen();
		Activity phone = tab(main);
		TextView number = (TextView) phone.findViewById(R.id.textview_id);
		dial(phone, "1390000111");
		phone.findViewById(R.id.d_two).performClick();
		assertEquals("13900001112", number.getText().toString());
		phone.findViewById(R.id.btn_del_id).performClick();
		assertEquals("1390000111", number.getText().toString());
		phone.findViewById(R.id.btn_del_id).performLongClick();
		assertEquals("", number.getText().toString());

		// 本机呼叫
		dial(phone, "13900001111");
		phone.findViewById(R.id.phone_call).performClick();
		assertEquals("", number.getText().toString());
		assertEquals("13900001111", placedCall());
		phoneCalls("13900001111");
		dial(phone, "13800002222");
		phone.findViewById(R.id.phone_call).performClick();
		phoneCalls(placedCall());

		// 按号码筛选通话记录
		phone.findViewById(R.id.callrecord_title_second).performClick();
		ListView logs = page(phone, 1);
		waitFor("two phone logs", rows(logs, 2));
		dial(phone, "139");
		assertEquals(1, logs.getAdapter().getCount());
		assertEquals("13900001111", ((CallLogEntity) logs.getAdapter().getItem(0)).getNumber());

		// 未知号码：添加至通讯录
		dial(phone, "5");
		TextView add = (TextView) phone.findViewById(R.id.tv_addContact);
		assertEquals(View.VISIBLE, add.getVisibility());
		assertTrue(add.getText().toString().contains("1395"));
		add.performClick();
		Intent editor = nextStarted();
		assertEquals(Intent.ACTION_INSERT, editor.getAction());
		assertEquals("1395", editor.getStringExtra("phone"));
	}

	static void longPress(ListView list, int pos)
	{
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		list.getChildAt(pos).performLongClick();
		idle();
	}

	/** Long-presses a row and picks the menu entry with this text. */
	static void longPressMenu(ListView list, int pos, String entry)
	{
		longPress(list, pos);
		ListView items = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_listview_dialog);
		for (int i = 0; i < items.getAdapter().getCount(); i++)
		{
			if (entry.equals(items.getAdapter().getItem(i)))
			{
				items.performItemClick(null, i, i);
				idle();
				return;
			}
		}
		fail("no menu entry " + entry);
	}

	@Test
	public void serviceCallLoggedCalledBackAndDeleted() throws Exception
	{
		CCActivity main = mainScreen();
		Activity phone = tab(main);
		dial(phone, "13900001111");
		phone.findViewById(R.id.cc_call).performClick();
		String placed = placedCall();
		assertEquals("9501313900001111", placed);
		phoneCalls(placed);
		addCall(placed, CallLog.Calls.OUTGOING_TYPE);

		final Activity p = phone;
		waitFor("service call listed", new Callable<Boolean>() {
			public Boolean call() throws Exception { return page(p, 0) instanceof ListView && rows(page(p, 0), 1).call(); }
		});
		ListView logs = page(phone, 0);
		assertEquals(placed, ((CallLogEntity) logs.getAdapter().getItem(0)).getNumber());
		// 点击回拨
		logs.performItemClick(null, 0, 0);
		assertEquals(placed, placedCall());
		// 长按菜单：本机呼叫
		longPressMenu(logs, 0, phone.getString(R.string.local_call));
		assertEquals("13900001111", placedCall());
		// 长按菜单：删除
		longPressMenu(logs, 0, phone.getString(R.string.delete));
		confirm();
		waitFor("log deleted", new Callable<Boolean>() {
			public Boolean call() throws Exception { return page(p, 0) == null; }
		});
		assertEquals(0, callCount());
	}

	@Test
	public void oneNumbersHistory() throws Exception
	{
		CCActivity main = mainScreen();
		final Activity phone = tab(main);
		dial(phone, "13900001111");
		phone.findViewById(R.id.cc_call).performClick();
		String placed = placedCall();
		phoneCalls(placed);
		long now = System.currentTimeMillis();
		addCall(placed, CallLog.Calls.OUTGOING_TYPE, now);
		addCall(placed, CallLog.Calls.INCOMING_TYPE, now - 60000);
		addCall(placed, CallLog.Calls.MISSED_TYPE, now - 120000);
		addCall("13800002222", CallLog.Calls.INCOMING_TYPE, now - 180000);
		waitFor("service call listed", new Callable<Boolean>() {
			public Boolean call() throws Exception { return page(phone, 0) != null; }
		});

		// 长按菜单：通话记录详情
		longPressMenu(page(phone, 0), 0, phone.getString(R.string.calllog_info));
		CallLogActivity detail = launch(nextStarted());
		assertEquals(placed, ((TextView) detail.findViewById(R.id.tv_info_name)).getText().toString());
		ListView list = (ListView) detail.findViewById(R.id.calllog_list);
		waitFor("three calls", rows(list, 3));
		// 删除一条
		longPress(list, 1);
		confirm();
		waitFor("one deleted", rows(list, 2));
		waitFor("deleted in the call log", new Callable<Boolean>() {
			public Boolean call() { return callCount() == 3; }
		});
		// 清空该号码的通话记录
		assertTrue(menu(detail, R.string.menu_clear_calllog_list));
		confirm();
		waitFor("cleared", rows(list, 0));
		waitFor("cleared in the call log", new Callable<Boolean>() {
			public Boolean call() { return callCount() == 1; }
		});
	}

	@Test
	public void expiredNumberOffersRecharge() throws Exception
	{
		activate();
		Billing.expireOn(web().getAccountByPhone(PreferencesConfig.getUserPhone()), LocalDate.now().minusDays(1));
		ThreadLogic.getInstance().sendMessage(140);
		waitFor("expiry refreshed", new Callable<Boolean>() {
			public Boolean call() { return CCUtil.isExpire(); }
		});
		Robolectric.buildActivity(CCActivity.class).setup();
		idle();
		confirm();
		assertEquals(RechargeActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	static void addCall(String number, int type)
	{
		addCall(number, type, System.currentTimeMillis());
	}

	static void addCall(String number, int type, long date)
	{
		ContentValues cv = new ContentValues();
		cv.put(CallLog.Calls.NUMBER, number);
		cv.put(CallLog.Calls.TYPE, type);
		cv.put(CallLog.Calls.DATE, date);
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
