package com.garlero.yunhao.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.net.Uri;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.garlero.stub.PimServerStub;
import com.garlero.stub.host.HostSetup;
import com.garlero.yh95013.R;
import com.garlero.yunhao.activitys.SmsSyncActivity;

/** No SMS backup yet offers one; SMS backed up, listed and restored. */
public class SmsSyncTest extends SyncScreenBase
{
	@Test
	public void noBackupOffersBackupThenRestore() throws Exception
	{
		HostSetup.deliverSms("10086", "明天见\n好的");
		SmsSyncActivity a = Robolectric.buildActivity(SmsSyncActivity.class).setup().get();
		final TextView count = (TextView) a.findViewById(R.id.sms_count_tv);
		waitFor("sms count", shows(count, "2"));

		a.findViewById(R.id.sms_download_layout).performClick();
		waitFor("no backup dialog", dialogWith(R.id.tv_warning_dialog_content));
		assertEquals("云端没有短信备份数据", ((TextView) ShadowDialog.getLatestDialog()
				.findViewById(R.id.tv_warning_dialog_content)).getText().toString());
		clickInDialog(R.id.btn_warning_dialog_ok);
		waitFor("backup", toast("短信备份成功"));
		assertEquals(2, PimServerStub.store().smsBackups(mPhone).get(0).items.size());

		resolver().delete(Uri.parse("content://sms"), null, null);
		a.findViewById(R.id.sms_download_layout).performClick();
		waitFor("backup list", dialogWith(R.id.lv_listview_dialog));
		clickInDialog(R.id.btn_listview_dialog_ok);
		waitFor("restore", toast("短信恢复成功"));
		waitFor("restored count", shows(count, "2"));
		Cursor c = resolver().query(Uri.parse("content://sms"), new String[] { "body" }, "address = '10086'", null, null);
		assertTrue(c.moveToFirst());
		assertEquals("明天见\n好的", c.getString(0));
		c.close();
	}

	static Callable<Boolean> shows(final TextView v, final String text)
	{
		return new Callable<Boolean>()
		{
			public Boolean call()
			{
				return text.equals(v.getText().toString());
			}
		};
	}

	static Callable<Boolean> toast(final String text)
	{
		return new Callable<Boolean>()
		{
			public Boolean call()
			{
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		};
	}

	static Callable<Boolean> dialogWith(final int id)
	{
		return new Callable<Boolean>()
		{
			public Boolean call()
			{
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
						&& ShadowDialog.getLatestDialog().findViewById(id) != null;
			}
		};
	}
}
