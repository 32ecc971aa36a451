/*
 * The start command (README "Start"): runs the app on the Robolectric host with the in-process stand-ins
 * (HostApplication; Prosody must run), launches StartActivity and follows the activities it starts, as a
 * user would (the guide is swiped to its end), to the screen it settles on. It prints that screen's
 * visible texts, with those of any dialog over it, and writes target/app-start.png. A fresh install
 * settles on activation; with -Dstart.phone=<phone> it first activates that phone (types it, gets the
 * code by SMS from the web-service stand-in, takes the first free number) and settles on the main screen.
 * Not a test: surefire's default includes leave it out, it runs only when named with -Dtest=AppStart.
 */
package com.garlero.stub.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import com.garlero.yh95013.R;
import com.garlero.yunhao.activitys.ActiveActivity;
import com.garlero.yunhao.activitys.SelectUidActivity;
import com.garlero.yunhao.activitys.StartActivity;
import com.garlero.yunhao.activitys.UserGuideActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		String phone = System.getProperty("start.phone", "");
		Activity screen = Robolectric.buildActivity(StartActivity.class).setup().get();
		Intent next = nextStarted(5);
		while (next != null) {
			Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			screen = Robolectric.buildActivity(cls, next).setup().get();
			int wait = 3;
			if (screen instanceof UserGuideActivity) {
				((ViewPager) screen.findViewById(R.id.viewpager_user_guide)).setCurrentItem(3, false);
				idle(1);
				screen.findViewById(R.id.btn_user_guider_end).performClick();
			} else if (screen instanceof ActiveActivity && !phone.isEmpty()) {
				((EditText) screen.findViewById(R.id.et_register_number)).setText(phone);
				screen.findViewById(R.id.btn_login).performClick();
				wait = 40;
			} else if (screen instanceof SelectUidActivity) {
				ListView numbers = (ListView) screen.findViewById(R.id.lv_select_uid);
				for (int i = 0; i < 100 && numbers.getCount() == 0; i++) {
					idle(0.1);
				}
				screen.findViewById(R.id.btn_uid_alipay).performClick();
				wait = 40;
			}
			next = nextStarted(wait);
		}
		idle(2);

		System.out.println("== " + screen.getClass().getSimpleName());
		printTexts(screen.getWindow().getDecorView());
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				System.out.println("== dialog");
				printTexts(dialog.getWindow().getDecorView());
			}
		}
		File png = drawPng(screen, "target/app-start.png");
		System.out.println("== " + png.getAbsolutePath());
	}

	/** Draws the activity's window at the screen's size into the given PNG file. */
	static File drawPng(Activity screen, String path) throws IOException {
		View decor = screen.getWindow().getDecorView();
		DisplayMetrics size = screen.getResources().getDisplayMetrics();
		decor.measure(View.MeasureSpec.makeMeasureSpec(size.widthPixels, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(size.heightPixels, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, size.widthPixels, size.heightPixels);
		Bitmap bitmap = Bitmap.createBitmap(size.widthPixels, size.heightPixels, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File(path);
		try (OutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return png;
	}

	/** Lets the app's threads and the main looper run for about the given seconds. */
	private static void idle(double seconds) throws InterruptedException {
		long end = System.currentTimeMillis() + (long) (seconds * 1000);
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
	}

	/** The next activity the app starts within the given seconds, or null. */
	private static Intent nextStarted(int seconds) throws InterruptedException {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (System.currentTimeMillis() < end) {
			idle(0);
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				return next;
			}
		}
		return null;
	}

	/** Prints the view's visible texts (a hint where the text is empty), one a line. */
	static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
			if (shown != null && shown.length() > 0) {
				System.out.println(shown.toString().replace("\n", " / "));
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
