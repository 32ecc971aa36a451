/*
 * Start of the backup library's demo screen on the Robolectric host (README: mvn -q process-test-classes
 * surefire:test@demo-screen-test -Dtest=DemoStart). Written as a Robolectric test class that runs in the
 * demo's own resource package, not a test: it installs the host setup, starts the PIM server stand-in,
 * launches TestActivity, prints the texts it shows (surefire keeps them in
 * target/surefire-reports/com.garlero.stub.host.DemoStart-output.txt) and draws it into target/demo-screen.png.
 */
package com.garlero.stub.host;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.garlero.stub.PimServerStub;
import com.ixletra.singlepim.TestActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DemoStart {

	@Test
	public void start() throws Exception {
		HostSetup.install();
		PimServerStub.start();
		Activity activity = Robolectric.buildActivity(TestActivity.class).setup().visible().get();
		View root = activity.getWindow().getDecorView();
		System.out.println("TestActivity:");
		print(root);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target", "demo-screen.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen: " + png.getAbsolutePath());
	}

	private static void print(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("  [" + ((TextView) v).getText() + "]");
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
