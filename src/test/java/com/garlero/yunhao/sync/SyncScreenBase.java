package com.garlero.yunhao.sync;

import android.app.Dialog;
import android.content.ContentResolver;
import android.view.View;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import com.garlero.yunhao.AppTest;
import com.ixletra.singlepim.SyncManager;

/** The backup screens' tests: a user activated through ThreadLogic's registration against the web-service stand-in. */
public abstract class SyncScreenBase extends AppTest
{
	protected String mPhone;

	@Before
	public void activate() throws Exception
	{
		// SyncManager keeps the first screen's syncers and context for the whole sandbox
		ReflectionHelpers.setStaticField(SyncManager.class, "syncManager", null);
		mPhone = newPhone();
		logIn(mPhone, "", "reg");
	}

	protected static ContentResolver resolver()
	{
		return RuntimeEnvironment.getApplication().getContentResolver();
	}

	/** The newest dialog's view with that id, clicked. */
	protected static void clickInDialog(int id)
	{
		Dialog d = ShadowDialog.getLatestDialog();
		View v = d.findViewById(id);
		v.performClick();
	}
}
