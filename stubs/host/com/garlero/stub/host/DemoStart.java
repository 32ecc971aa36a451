/*
 * Start of the backup library's demo screen on the Robolectric host (README: mvn -q process-test-classes
 * surefire:test@demo-screen-test -Dtest=DemoStart). Written as a Robolectric test class that runs in the
 * demo's own resource package, not a test: it installs the host setup, starts the PIM server stand-in,
 * launches TestActivity, prints the texts it shows (surefire keeps them in
 * target/surefire-reports/com.garlero.stub.host.DemoStart-output.txt) and draws it into target/demo-screen.png.
 */
package com.garlero.stub.host;

import android.app.Activity;

import java.io.File;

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
		System.out.println("TestActivity:");
		AppStart.printTexts(activity.getWindow().getDecorView());
		File png = AppStart.drawPng(activity, "target/demo-screen.png");
		System.out.println("screen: " + png.getAbsolutePath());
	}
}
