package com.garlero.yunhao;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.garlero.yunhao.activitys.ActiveActivity;
import com.garlero.yunhao.activitys.StartActivity;

public class StartTest extends AppTest
{
	@Test
	public void freshInstallOpensActivation() throws Exception
	{
		Robolectric.buildActivity(StartActivity.class).setup();
		assertEquals(ActiveActivity.class.getName(), nextStarted().getComponent().getClassName());
	}
}
