package com.garlero.yunhao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.garlero.stub.WebServiceStub;
import com.garlero.stub.host.HostApplication;
import com.garlero.yunhao.data.DataConfig;
import com.garlero.yunhao.observer.DataEventListener;
import com.garlero.yunhao.observer.ThreadLogic;
import com.garlero.yunhao.xml.RegisterRsp;

/**
 * Base of the app's tests: the app runs on the Robolectric host with the stand-ins (HostApplication),
 * and each test waits for the app's worker threads through the main looper.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public abstract class AppTest
{
	private static final Random RANDOM = new Random();

	protected static WebServiceStub web()
	{
		return HostApplication.webService();
	}

	/** Runs the main looper until the condition holds (the app's logic threads post back to it). */
	protected static void waitFor(String what, Callable<Boolean> condition) throws Exception
	{
		long end = System.currentTimeMillis() + 15000;
		while (true)
		{
			shadowOf(Looper.getMainLooper()).idle();
			if (Boolean.TRUE.equals(condition.call()))
			{
				return;
			}
			if (System.currentTimeMillis() > end)
			{
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}

	/** The next activity the app started, or null. */
	protected static Intent nextStarted()
	{
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Starts the activity that the intent names, as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T launch(Intent intent) throws Exception
	{
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** A new phone number for each activation: the web service sends one number only five codes a day. */
	protected static String newPhone()
	{
		return "139" + String.format("%08d", RANDOM.nextInt(100000000));
	}

	/** The code of the newest verification SMS in the inbox, as the user reads it. */
	protected static String lastCode()
	{
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Uri.parse("content://sms/inbox"),
				new String[] { "body" }, "address = ?", new String[] { DataConfig.VERIFICATION_CODE_NUMBER }, "_id desc");
		try
		{
			c.moveToFirst();
			Matcher m = Pattern.compile("\\d{6}").matcher(c.getString(0));
			m.find();
			return m.group();
		} finally
		{
			c.close();
		}
	}

	/** Sends a ThreadLogic request as the app does and waits for the event with its id; returns the event's data. */
	protected static Object call(final int what, Object param) throws Exception
	{
		final Map<Integer, Object> events = Collections.synchronizedMap(new HashMap<Integer, Object>());
		DataEventListener listener = new DataEventListener() {
			public void notifyEvent(Object source, int id, Object obj)
			{
				events.put(id, obj);
			}
		};
		ThreadLogic.getInstance().addListener(listener);
		try
		{
			ThreadLogic.getInstance().sendMessage(what, param);
			waitFor("ThreadLogic " + what, () -> events.containsKey(what));
			return events.get(what);
		} finally
		{
			ThreadLogic.getInstance().removeListener(listener);
		}
	}

	/** Login or registration as ActiveActivity does it: code by SMS (130 "enterlogin"), then 135; returns the reply. */
	protected static RegisterRsp logIn(String phone, String uid, String isReg) throws Exception
	{
		Map<String, String> send = new HashMap<String, String>();
		send.put("phone", phone);
		send.put("flag", "enterlogin");
		@SuppressWarnings("unchecked")
		Map<String, String> sent = (Map<String, String>) call(130, send);
		Map<String, String> login = new HashMap<String, String>();
		login.put("phoneNumber", phone);
		login.put("validCode", lastCode());
		login.put("sendId", sent.get("sendId"));
		login.put("uid", uid);
		login.put("isReg", isReg);
		return (RegisterRsp) call(135, login);
	}
}
