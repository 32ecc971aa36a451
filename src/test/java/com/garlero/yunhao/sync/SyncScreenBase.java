package com.garlero.yunhao.sync;

import android.app.Dialog;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import com.garlero.yunhao.AppTest;
import com.garlero.yunhao.observer.DataEventListener;
import com.garlero.yunhao.observer.ThreadLogic;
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
		mPhone = "139" + (10000000 + (int) (System.nanoTime() % 89999999));
		final Map<Integer, Object> events = new ConcurrentHashMap<Integer, Object>();
		DataEventListener l = new DataEventListener()
		{
			public void notifyEvent(Object source, int dataId, Object obj)
			{
				events.put(dataId, obj == null ? "" : obj);
			}
		};
		ThreadLogic logic = ThreadLogic.getInstance();
		logic.addListener(l);
		HashMap<String, String> get = new HashMap<String, String>();
		get.put("phone", mPhone);
		get.put("flag", "enterlogin");
		logic.sendMessage(ThreadLogic.WHAT_REGISTER_VERIFICATION_CODE_GET, get);
		waitFor("verification code", has(events, ThreadLogic.WHAT_REGISTER_VERIFICATION_CODE_GET));
		Map<?, ?> sent = (Map<?, ?>) events.get(ThreadLogic.WHAT_REGISTER_VERIFICATION_CODE_GET);
		Map<String, String> reg = new HashMap<String, String>();
		reg.put("phoneNumber", mPhone);
		reg.put("validCode", lastCode());
		reg.put("sendId", (String) sent.get("sendId"));
		reg.put("uid", "");
		reg.put("isReg", "reg");
		logic.sendMessage(ThreadLogic.WHAT_REGISTER_CLOUDCC, reg);
		waitFor("activation", has(events, ThreadLogic.WHAT_REGISTER_CLOUDCC));
		logic.removeListener(l);
	}

	private static Callable<Boolean> has(final Map<Integer, Object> events, final int what)
	{
		return new Callable<Boolean>()
		{
			public Boolean call()
			{
				return events.containsKey(what);
			}
		};
	}

	/** The code in the newest SMS of the inbox, as the user reads it. */
	private static String lastCode()
	{
		Cursor c = resolver().query(Uri.parse("content://sms/inbox"), new String[] { "body" }, null, null, "_id desc");
		c.moveToFirst();
		Matcher m = Pattern.compile("\\d{6}").matcher(c.getString(0));
		c.close();
		m.find();
		return m.group();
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
