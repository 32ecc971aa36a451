package com.garlero.yunhao.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.widget.TextView;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.garlero.stub.PimServerStub;
import com.garlero.yh95013.R;
import com.garlero.yunhao.activitys.ContactSyncActivity;

/** Contacts with their groups backed up, listed, restored; cloud count; sync. */
public class ContactSyncTest extends SyncScreenBase
{
	@Test
	public void backupListRestoreWithGroup() throws Exception
	{
		long group = rowId(resolver().insert(Groups.CONTENT_URI, values(Groups.TITLE, "同事")));
		long raw = rowId(resolver().insert(RawContacts.CONTENT_URI, values(RawContacts.ACCOUNT_NAME, "phone")));
		resolver().insert(Data.CONTENT_URI, values(Data.RAW_CONTACT_ID, raw, Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE,
				StructuredName.GIVEN_NAME, "安", StructuredName.FAMILY_NAME, "李"));
		resolver().insert(Data.CONTENT_URI, values(Data.RAW_CONTACT_ID, raw, Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE,
				Phone.NUMBER, "13800000001", Phone.TYPE, Phone.TYPE_MOBILE));
		resolver().insert(Data.CONTENT_URI, values(Data.RAW_CONTACT_ID, raw, Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE,
				GroupMembership.GROUP_ROW_ID, group));

		final ContactSyncActivity a = Robolectric.buildActivity(ContactSyncActivity.class).setup().get();
		final TextView local = (TextView) a.findViewById(R.id.local_contact_count_tv);
		final TextView cloud = (TextView) a.findViewById(R.id.cloud_contact_count_tv);
		waitFor("counts", text(cloud, "0", local, "1"));

		a.findViewById(R.id.contact_upload_layout).performClick();
		waitFor("backup", text(cloud, "1", local, "1"));
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("联系人备份成功"));
		assertEquals(1, PimServerStub.store().contactBackups(mPhone).size());

		resolver().delete(RawContacts.CONTENT_URI, null, null);
		resolver().delete(Groups.CONTENT_URI, null, null);
		a.findViewById(R.id.contact_download_layout).performClick();
		waitFor("backup list", new Callable<Boolean>()
		{
			public Boolean call()
			{
				return ShadowDialog.getLatestDialog() != null
						&& ShadowDialog.getLatestDialog().findViewById(R.id.lv_listview_dialog) != null;
			}
		});
		clickInDialog(R.id.btn_listview_dialog_ok);
		waitFor("restore", new Callable<Boolean>()
		{
			public Boolean call()
			{
				String t = ShadowToast.getTextOfLatestToast();
				return t != null && t.startsWith("联系人恢复成功") && "1".equals(local.getText().toString());
			}
		});
		Cursor c = resolver().query(Data.CONTENT_URI, new String[] { Data.DATA1 }, Data.MIMETYPE + "=?",
				new String[] { Phone.CONTENT_ITEM_TYPE }, null);
		assertTrue(c.moveToFirst());
		assertEquals("13800000001", c.getString(0));
		c.close();
		c = resolver().query(Data.CONTENT_URI, new String[] { Data.DATA1 }, Data.MIMETYPE + "=?",
				new String[] { GroupMembership.CONTENT_ITEM_TYPE }, null);
		assertTrue(c.moveToFirst());
		long newGroup = c.getLong(0);
		c.close();
		c = resolver().query(Groups.CONTENT_URI, new String[] { Groups.TITLE }, Groups._ID + "=" + newGroup, null, null);
		assertTrue(c.moveToFirst());
		assertEquals("同事", c.getString(0));
		c.close();
	}

	@Test
	public void syncSendsGroupsAndReportsState() throws Exception
	{
		resolver().insert(Groups.CONTENT_URI, values(Groups.TITLE, "家人"));
		ContactSyncActivity a = Robolectric.buildActivity(ContactSyncActivity.class).setup().get();
		final TextView type = (TextView) a.findViewById(R.id.operate_type_tv);
		a.findViewById(R.id.contact_sync_layout).performClick();
		waitFor("sync", new Callable<Boolean>()
		{
			public Boolean call()
			{
				return "联系人同步".equals(type.getText().toString());
			}
		});
		// 本机同步引擎不可用：只同步分组，状态停在初始化
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().matches("初始化.*0条数据"));
		assertEquals(Arrays.asList("家人"), PimServerStub.store().groupNames(mPhone));
	}

	private static long rowId(Uri u)
	{
		return android.content.ContentUris.parseId(u);
	}

	static ContentValues values(Object... kv)
	{
		ContentValues cv = new ContentValues();
		for (int i = 0; i < kv.length; i += 2)
		{
			cv.put((String) kv[i], String.valueOf(kv[i + 1]));
		}
		return cv;
	}

	static Callable<Boolean> text(final TextView a, final String av, final TextView b, final String bv)
	{
		return new Callable<Boolean>()
		{
			public Boolean call()
			{
				return av.equals(a.getText().toString()) && bv.equals(b.getText().toString());
			}
		};
	}
}
