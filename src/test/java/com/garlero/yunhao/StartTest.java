package com.garlero.yunhao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import com.garlero.common.CrashHandler;
import com.garlero.yh95013.R;
import com.garlero.yunhao.activitys.ActiveActivity;
import com.garlero.yunhao.activitys.CCActivity;
import com.garlero.yunhao.activitys.LoadingPageActivity;
import com.garlero.yunhao.activitys.StartActivity;
import com.garlero.yunhao.activitys.UserGuideActivity;
import com.garlero.yunhao.data.PreferencesConfig;

/** Launch routes, update check, crash reports. */
public class StartTest extends AppTest
{
	/** Starts the app from the launcher and returns the screen StartActivity opens. */
	private static Intent start() throws Exception
	{
		Robolectric.buildActivity(StartActivity.class).setup();
		return nextStarted();
	}

	/** Swipes to the guide's last page and taps its button; returns the screen it opens. */
	private static Intent finishGuide(Intent guide) throws Exception
	{
		assertEquals(UserGuideActivity.class.getName(), guide.getComponent().getClassName());
		UserGuideActivity activity = launch(guide);
		((ViewPager) activity.findViewById(R.id.viewpager_user_guide)).setCurrentItem(3, false);
		waitFor("last page", () -> activity.findViewById(R.id.btn_user_guider_end) != null);
		activity.findViewById(R.id.btn_user_guider_end).performClick();
		return nextStarted();
	}

	@Test
	public void freshInstallOpensGuideThenActivation() throws Exception
	{
		assertEquals(ActiveActivity.class.getName(), finishGuide(start()).getComponent().getClassName());
		assertEquals(PreferencesConfig.getVersionExceptChannel(), PreferencesConfig.getString("config_old_app_version", ""));
	}

	@Test
	public void activatedOpensMainScreenAndPostsLogin() throws Exception
	{
		ActivationTest.activate("13812340101");
		PreferencesConfig.putString("config_old_app_version", PreferencesConfig.getVersionExceptChannel());
		Intent loading = start();
		assertEquals(LoadingPageActivity.class.getName(), loading.getComponent().getClassName());
		launch(loading);
		assertEquals(CCActivity.class.getName(), nextStarted().getComponent().getClassName());
		String uid = PreferencesConfig.getUserID();
		waitFor("login statistics", () -> ActivationTest.statistics("1", uid) > 0);
	}

	@Test
	public void versionChangedShowsGuideThenMainScreen() throws Exception
	{
		ActivationTest.activate("13812340102");
		PreferencesConfig.putString("config_old_app_version", "2.1");
		assertEquals(LoadingPageActivity.class.getName(), finishGuide(start()).getComponent().getClassName());
	}

	@Test
	public void newVersionOffered() throws Exception
	{
		Intent main = ActivationTest.activate("13812340103");
		main.removeExtra("tips");
		web().publishVersion("9.9.9", "http://ws.example:8095/yh95013.apk", false, "新版本：通话更清晰");
		try
		{
			launch(main);
			waitFor("update dialog", () -> ActivationTest.dialogSays("新版本：通话更清晰"));
		}
		finally
		{
			web().publishVersion("0", "", false, "");
		}
	}

	@Test
	public void crashReportSentAtNextStart() throws Exception
	{
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		// offline: the report is kept
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
				new IllegalStateException("测试崩溃"));
		shadowOf(cm).setActiveNetworkInfo(network);
		assertTrue("the app exits after the crash", ShadowProcess.wasKilled(android.os.Process.myPid()));

		// what the next start runs
		CrashHandler.getInstance().checkUnsendReport();
		waitFor("crash report", () -> {
			for (Map<String, String> report : web().getCrashReports())
			{
				if (report.get("content").contains("测试崩溃"))
				{
					return true;
				}
			}
			return false;
		});
		waitFor("report file removed", () -> RuntimeEnvironment.getApplication().getFilesDir().list((dir, name) -> name.endsWith(".cr")).length == 0);
	}
}
