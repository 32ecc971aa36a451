package com.garlero.yunhao.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import com.garlero.stub.PimServerStub;
import com.garlero.stub.host.HostSetup;
import com.garlero.yunhao.AppTest;
import com.ixletra.singlepim.Account;
import com.ixletra.singlepim.BackupInfo;
import com.ixletra.singlepim.BusinessInfo;
import com.ixletra.singlepim.MaybePeopleInfo;
import com.ixletra.singlepim.ScheduleSync;
import com.ixletra.singlepim.SmsSync;
import com.ixletra.singlepim.SyncManager;

/** The library's calls that no app screen makes, as a caller of the library makes them. */
public class LibraryCallsTest extends AppTest
{
	private Context mContext;
	private ContentResolver mResolver;
	private SyncManager mManager;
	private String mUser;

	@Before
	public void init()
	{
		ReflectionHelpers.setStaticField(SyncManager.class, "syncManager", null);
		mContext = RuntimeEnvironment.getApplication();
		mResolver = mContext.getContentResolver();
		mUser = number();
		mManager = SyncManager.getInstance();
		assertTrue(mManager.init(false, mContext, account(mUser), "0", 10000000));
	}

	private static String number()
	{
		return "139" + (10000000 + (int) (System.nanoTime() % 89999999));
	}

	private static Account account(String user)
	{
		Account a = new Account();
		a.setUsername(user);
		a.setPassword("pw");
		a.setServer_sync_address("http://pim.example");
		a.setServer_sync_port("8010");
		a.setServer_web_address("http://pim.example");
		a.setDb_name("./contact");
		a.setAccount_name("aipim");
		return a;
	}

	@Test
	public void schedulesBackedUpListedAndRestored() throws Exception
	{
		long cal = android.content.ContentUris.parseId(mResolver.insert(Calendars.CONTENT_URI,
				ContactSyncTest.values(Calendars.ACCOUNT_NAME, "aipim", Calendars.CALENDAR_DISPLAY_NAME, "我的日历")));
		mResolver.insert(Events.CONTENT_URI, ContactSyncTest.values(Events.CALENDAR_ID, cal, Events.TITLE, "周会",
				Events.EVENT_LOCATION, "三楼", Events.DTSTART, 1700000000000L, Events.DTEND, 1700003600000L,
				Events.EVENT_TIMEZONE, "Asia/Shanghai"));
		ScheduleSync sync = mManager.getScheduleSync();
		assertEquals(1, sync.backupSchedules());
		mResolver.delete(Events.CONTENT_URI, null, null);
		List<BackupInfo> log = sync.getBackupLog();
		assertEquals(1, log.size());
		assertEquals(1, log.get(0).count);
		assertEquals(1, sync.restoreSchedules(log.get(0).id));
		Cursor c = mResolver.query(Events.CONTENT_URI, new String[] { Events.TITLE, Events.EVENT_LOCATION, Events.DTSTART },
				null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals("周会|三楼|1700000000000", c.getString(0) + "|" + c.getString(1) + "|" + c.getLong(2));
		c.close();
	}

	@Test
	public void smsSyncRecoverRestoresBackup() throws Exception
	{
		HostSetup.deliverSms("10086", "余额 <10 元 & 即将停机");
		SmsSync sync = mManager.getSmsSync();
		assertEquals(1, sync.backup());
		mResolver.delete(Uri.parse("content://sms"), null, null);
		List<BackupInfo> log = sync.getBackupLog();
		assertEquals(1, sync.recover(Integer.valueOf(log.get(0).id)));
		Cursor c = mResolver.query(Uri.parse("content://sms"), new String[] { "address", "body" }, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals("10086|余额 <10 元 & 即将停机", c.getString(0) + "|" + c.getString(1));
		c.close();
	}

	@Test
	public void registerLookUpAndDeleteUser() throws Exception
	{
		// 本用户的通讯录里有朋友的号码和公司
		String friend = number();
		long raw = android.content.ContentUris.parseId(mResolver.insert(RawContacts.CONTENT_URI,
				ContactSyncTest.values(RawContacts.ACCOUNT_NAME, "phone")));
		mResolver.insert(Data.CONTENT_URI, ContactSyncTest.values(Data.RAW_CONTACT_ID, raw, Data.MIMETYPE,
				Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, friend, Phone.TYPE, Phone.TYPE_MOBILE));
		mResolver.insert(Data.CONTENT_URI, ContactSyncTest.values(Data.RAW_CONTACT_ID, raw, Data.MIMETYPE,
				Organization.CONTENT_ITEM_TYPE, Organization.COMPANY, "云号科技"));
		assertEquals(2, mManager.getContactsSync().backupContact(null));

		assertEquals(1, mManager.registerAccount(friend, "pw", friend, "", "http://pim.example", "朋友", mContext));
		assertTrue(PimServerStub.store().hasUser(friend));
		mManager.init(false, mContext, account(friend), "0", 10000000);
		List<MaybePeopleInfo> likely = mManager.getLikelyFriendsInfo(null);
		assertEquals(1, likely.size());
		assertEquals(mUser, likely.get(0).phone);
		List<BusinessInfo> business = mManager.getBusinessInfo(friend + "|" + mUser);
		// 商务信息一条，两个号码都是备份用户
		assertEquals(3, business.size());
		assertEquals(friend + " 云号科技", business.get(0).phone + " " + business.get(0).name);
		assertEquals(friend + " " + mUser, business.get(1).phone + " " + business.get(2).phone);

		assertEquals(1, mManager.deleteUser(friend, "pw", friend));
		assertFalse(PimServerStub.store().hasUser(friend));
	}
}
