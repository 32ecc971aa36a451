package com.garlero.yunhao.main;

import static com.garlero.yunhao.main.MainScreenTest.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.Intent;
import android.provider.CallLog;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import com.garlero.yh95013.R;
import com.garlero.yunhao.AppTest;
import com.garlero.yunhao.activitys.CCActivity;
import com.garlero.yunhao.activitys.ContactInfoActivity;
import com.garlero.yunhao.adapter.ViewPagerAdapter;
import com.garlero.yunhao.entity.CallLogEntity;
import com.garlero.yunhao.entity.ContactEntity;
import com.garlero.yunhao.view.RapidView;

/** The contacts tab and contact details; phone contacts come in through the contacts provider. */
public class ContactsTest extends AppTest
{
	/** A contact saved in the phone's contacts app: one batch of raw contact, name and number. */
	static void addContact(String name, String number) throws Exception
	{
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
				.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());
		ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
				.withValue(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
				.withValue(StructuredName.DISPLAY_NAME, name).build());
		ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
				.withValue(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
				.withValue(Phone.NUMBER, number).withValue(Phone.TYPE, Phone.TYPE_MOBILE).build());
		RuntimeEnvironment.getApplication().getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
	}

	/** The phone-contacts list of the contacts tab, once it is shown. */
	static ListView contactList(Activity contacts)
	{
		View page = ((ViewPagerAdapter) ((ViewPager) contacts.findViewById(R.id.viewpager_contact_lists)).getAdapter()).mViews.get(0);
		return (ListView) page.findViewById(R.id.lv_layout_listview);
	}

	static Activity contactsTab(CCActivity main) throws Exception
	{
		main.findViewById(R.id.main_navigationbar_contact).performClick();
		final Activity contacts = tab(main);
		waitFor("contacts list", new Callable<Boolean>() {
			public Boolean call() { return contactList(contacts) != null; }
		});
		return contacts;
	}

	static String name(ListView list, int pos)
	{
		return ((ContactEntity) list.getAdapter().getItem(pos)).getName();
	}

	@Test
	public void contactsInAtoZOrderAndSearched() throws Exception
	{
		CCActivity main = mainScreen();
		addContact("张三", "13900000003");
		addContact("Bob", "13900000002");
		addContact("李四", "13900000004");
		addContact("Alice", "13900000001");
		Activity contacts = contactsTab(main);
		final ListView list = contactList(contacts);
		waitFor("four contacts", rows(list, 4));
		String[] order = { "Alice", "Bob", "李四", "张三" };
		String[] heads = { "A", "B", "L", "Z" };
		for (int i = 0; i < 4; i++)
		{
			assertEquals(order[i], name(list, i));
			assertEquals(heads[i], rowText(list, i, R.id.tv_first_char_hint));
		}

		// 字母索引：按住 L 跳到李四
		RapidView index = (RapidView) contacts.findViewById(R.id.rapidview_img);
		index.layout(0, 0, 30, 540);
		long t = SystemClock.uptimeMillis();
		index.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 11 * 20 + 5, 0));
		TextView letter = (TextView) contacts.findViewById(R.id.textview_toast);
		assertEquals(View.VISIBLE, letter.getVisibility());
		assertEquals("L", letter.getText().toString());
		list.layout(0, 0, 480, 800);
		assertEquals(2, list.getSelectedItemPosition() < 0 ? list.getFirstVisiblePosition() : list.getSelectedItemPosition());
		index.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 10, 11 * 20 + 5, 0));
		assertEquals(View.GONE, letter.getVisibility());

		// 长按菜单：本机呼叫
		longPressMenu(list, 0, contacts.getString(R.string.contact_local_call));
		assertEquals("13900000001", placedCall());

		// 搜索
		EditText search = (EditText) contacts.findViewById(R.id.et_search_weight_input_keyword);
		search.setText("李");
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("李四", name(list, 0));
		search.setText("13900000002");
		assertEquals("Bob", name(list, 0));
		contacts.findViewById(R.id.btn_clear).performClick();
		assertEquals(4, list.getAdapter().getCount());
	}

	@Test
	public void contactDetailsActions() throws Exception
	{
		CCActivity main = mainScreen();
		addContact("李四", "13900000004");
		Activity contacts = contactsTab(main);
		ListView list = contactList(contacts);
		waitFor("contact listed", rows(list, 1));
		list.performItemClick(null, 0, 0);
		ContactInfoActivity info = launch(nextStarted());
		assertEquals("李四", ((TextView) info.findViewById(R.id.tv_userinfo_name)).getText().toString());
		assertEquals("13900000004", ((TextView) info.findViewById(R.id.tv_user_telephone)).getText().toString());
		assertEquals(View.GONE, info.findViewById(R.id.ll_contact_yunhao).getVisibility());

		// 拨打手机号码（默认云号呼叫）
		info.findViewById(R.id.ll_user_telephone).performClick();
		assertEquals("9501313900000004", placedCall());
		// 本机短信
		info.findViewById(R.id.iv_user_telephone_sms).performClick();
		Intent sms = nextStarted();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13900000004", sms.getDataString());
		// 邀请
		assertEquals(View.VISIBLE, info.findViewById(R.id.btn_userinfo_activity_yaoqing).getVisibility());
		info.findViewById(R.id.btn_userinfo_activity_yaoqing).performClick();
		Intent invite = nextStarted();
		assertEquals("smsto:13900000004", invite.getDataString());
		assertEquals(info.getString(R.string.setting_share_sms_content), invite.getStringExtra("sms_body"));
		// 返回
		info.findViewById(R.id.btn_userinfo_activity_back).performClick();
		assertTrue(info.isFinishing());
	}

	@Test
	public void providerChangesPickedUp() throws Exception
	{
		CCActivity main = mainScreen();
		addContact("Bob", "13900000002");
		Activity contacts = contactsTab(main);
		ListView list = contactList(contacts);
		waitFor("one contact", rows(list, 1));
		// 通讯录里新增联系人
		addContact("Alice", "13900000001");
		waitFor("new contact shown", rows(list, 2));
		assertEquals("Alice", name(list, 0));

		// 通话结束后系统写入通话记录，之前写入的记录也一并重新加载
		main.findViewById(R.id.main_navigationbar_calllog).performClick();
		Activity phone = main.getLocalActivityManager().getActivity("PhoneActivity");
		addCall("13800002222", CallLog.Calls.INCOMING_TYPE, System.currentTimeMillis() - 60000);
		phone.findViewById(R.id.callrecord_title_second).performClick();
		ListView logs = page(phone, 1);
		assertEquals(0, logs.getAdapter().getCount());
		dial(phone, "13900000001");
		phone.findViewById(R.id.phone_call).performClick();
		phoneCalls(placedCall());
		waitFor("call logged", rows(logs, 1));
		Thread.sleep(3100);
		addCall("13900000001", CallLog.Calls.OUTGOING_TYPE);
		waitFor("call log reloaded", rows(logs, 2));
		assertEquals("13800002222", ((CallLogEntity) logs.getAdapter().getItem(1)).getNumber());
		// 记录与联系人关联
		assertEquals("Alice", ((CallLogEntity) logs.getAdapter().getItem(0)).getContact().getName());
	}
}
