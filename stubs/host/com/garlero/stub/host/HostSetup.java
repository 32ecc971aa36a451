/*
 * Host setup for runs on Robolectric (tests and the start command call install() inside the sandbox):
 * registers the stand-ins for the system content providers (contacts, SMS/MMS, call log, calendar),
 * makes a connected WIFI network the active one, and turns off the aconfig flag
 * sandboxActivitySdkBasedContext that LocalActivityManager trips over on SDK 35. deliverSms() puts an
 * incoming message into the SMS stand-in's inbox, as the phone's radio would.
 */
package com.garlero.stub.host;

import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

public class HostSetup {

	public static void install() {
		Robolectric.setupContentProvider(HostContactsProvider.class, HostContactsProvider.AUTHORITY);
		HostSmsProvider sms = Robolectric.setupContentProvider(HostSmsProvider.class, "sms");
		ShadowContentResolver.registerProviderInternal("mms-sms", sms);
		Robolectric.setupContentProvider(HostCallLogProvider.class, "call_log");
		Robolectric.setupContentProvider(HostCalendarProvider.class, "com.android.calendar");

		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf(cm).setActiveNetworkInfo(wifi);

		setSandboxFlagOff();
	}

	/** Flags.FEATURE_FLAGS = FakeFeatureFlagsImpl(FeatureFlagsImpl) with sandboxActivitySdkBasedContext off. */
	private static void setSandboxFlagOff() {
		try {
			Class<?> flags = Class.forName("com.android.sdksandbox.flags.Flags");
			Class<?> featureFlags = Class.forName("com.android.sdksandbox.flags.FeatureFlags");
			Object impl = Class.forName("com.android.sdksandbox.flags.FeatureFlagsImpl").getConstructor().newInstance();
			Object fake = Class.forName("com.android.sdksandbox.flags.FakeFeatureFlagsImpl").getConstructor(featureFlags)
					.newInstance(impl);
			String name = (String) flags.getField("FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT").get(null);
			fake.getClass().getMethod("setFlag", String.class, boolean.class).invoke(fake, name, false);
			Field f = flags.getDeclaredField("FEATURE_FLAGS");
			f.setAccessible(true);
			f.set(null, fake);
		} catch (Exception e) {
			throw new IllegalStateException("cannot set the sandbox flag", e);
		}
	}

	/** An incoming SMS lands in the inbox; observers of content://sms are told. */
	public static Uri deliverSms(String from, String body) {
		ContentValues cv = new ContentValues();
		cv.put("address", from);
		cv.put("body", body);
		cv.put("type", 1);
		cv.put("read", 0);
		cv.put("date", System.currentTimeMillis());
		return RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://sms/inbox"), cv);
	}
}
