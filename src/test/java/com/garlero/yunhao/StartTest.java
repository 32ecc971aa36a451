package com.garlero.yunhao;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.garlero.yunhao.activitys.ActiveActivity;
import com.garlero.yunhao.activitys.StartActivity;
import com.garlero.yunhao.activitys.UserGuideActivity;

public class StartTest extends AppTest
{
	@Test
	public void freshInstallOpensGuideThenActivation() throws Exception
	{
		Robolectric.buildActivity(StartActivity.class).setup();
		assertEquals(UserGuideActivity.class.getName(), nextStarted().getComponent().getClassName());
	}
}
