package com.garlero.yunhao.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.widget.RadioGroup;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import com.garlero.stub.PimServerStub;
import com.garlero.stub.host.HostSetup;
import com.ixletra.singlepim.R;
import com.ixletra.singlepim.SyncManager;
import com.ixletra.singlepim.TestActivity;

/** The library's demo screen in its own resource package, its buttons against the PIM stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TestActivityDemoScreenTest
{
	private TestActivity mActivity;
	private ContentResolver mResolver;

	@Before
	public void start() throws Exception
	{
		HostSetup.install();
		PimServerStub.start();
		ReflectionHelpers.setStaticField(SyncManager.class, "syncManager", null);
		mResolver = RuntimeEnvironment.getApplication().getContentResolver();
		mActivity = Robolectric.buildActivity(TestActivity.class).setup().get();
	}

	@Test
	public void insertBackupAndRestoreThroughDialog() throws Exception
	{
		mActivity.findViewById(R.id.btn1).performClick();
		waitFor("test contact", rows(Data.MIMETYPE + "='" + Im.CONTENT_ITEM_TYPE + "' AND " + Data.DATA1 + "='1123123'", 1));
		int before = PimServerStub.store().contactBackups("demo_user").size();

		mActivity.findViewById(R.id.btn3).performClick();
		waitFor("backup", new Callable<Boolean>()
		{
			public Boolean call()
			{
				return PimServerStub.store().contactBackups("demo_user").size() == before + 1
						&& !ShadowDialog.getLatestDialog().isShowing();
			}
		});

		mResolver.delete(RawContacts.CONTENT_URI, null, null);
		mActivity.findViewById(R.id.btn4).performClick();
		waitFor("backup chooser", alert("选择要还原的备份资料"));
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		RadioGroup rg = (RadioGroup) chooser.findViewById(R.id.rg1);
		assertEquals(before + 1, rg.getChildCount());
		rg.getChildAt(rg.getChildCount() - 1).performClick();
		chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("restore result", alert("提示"));
		assertTrue(message(), message().endsWith("同步成功"));
		// 备份格式不含即时通讯号：测试联系人恢复为一个未命名的空联系人，其编号报给服务器
		Cursor c = mResolver.query(RawContacts.CONTENT_URI, new String[] { RawContacts.CONTACT_ID }, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals(1, c.getCount());
		assertTrue(PimServerStub.store().contactMapping("demo_user").containsValue(c.getString(0)));
		c.close();
	}

	@Test
	public void syncShowsResult() throws Exception
	{
		mActivity.findViewById(R.id.btn).performClick();
		waitFor("sync result", alert("提示"));
		// 本机同步引擎不可用：状态停在初始化，计数为0
		assertTrue(message(), message().contains("同步状态：初始化\n当前已发送的联系人个数:0"));
	}

	private static String message()
	{
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	private static Callable<Boolean> alert(final String title)
	{
		return new Callable<Boolean>()
		{
			public Boolean call()
			{
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				return d != null && d.isShowing() && title.equals(String.valueOf(shadowOf(d).getTitle()));
			}
		};
	}

	private Callable<Boolean> rows(final String selection, final int n)
	{
		return new Callable<Boolean>()
		{
			public Boolean call()
			{
				Cursor c = mResolver.query(Data.CONTENT_URI, new String[] { Data._ID }, selection, null, null);
				int count = c.getCount();
				c.close();
				return count == n;
			}
		};
	}

	private static void waitFor(String what, Callable<Boolean> condition) throws Exception
	{
		long end = System.currentTimeMillis() + 15000;
		while (!Boolean.TRUE.equals(condition.call()))
		{
			if (System.currentTimeMillis() > end)
			{
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
