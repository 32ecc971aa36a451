package com.garlero.yunhao.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garlero.yunhao.data.PreferencesConfig;
import com.garlero.yunhao.statistics.AnalysisDataController;

/**
 * 启动页面
 */
public class StartActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    AnalysisDataController.postDeviceInfo(this, getWindowManager());
		if (PreferencesConfig.isVersionChanged()) {
			startActivity(new Intent(this, UserGuideActivity.class));
			finish();
		} else {
			if (PreferencesConfig.isActivate()) {
				startActivity(new Intent(this, LoadingPageActivity.class));
				AnalysisDataController.postLoginInfo(this);
				AnalysisDataController.postCallLog(this);
			} else {
				startActivity(new Intent(this, ActiveActivity.class));
			}
			finish();
		}
		
	}
}
