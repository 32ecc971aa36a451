/*
 * Splash screen that supplies activity_loading as its content layout. initView immediately starts
 * CCActivity and finishes. Its data and listener hooks are empty.
 */
package com.garlero.yunhao.activitys;

import android.content.Intent;

import com.garlero.yh95013.R;

/**
 * 加载页面，启动后直接进入 CCActivity
 */
public class LoadingPageActivity extends BaseActivity {
    private static final String TAG = "LoadingPageActivity";

    @Override
    protected int getContentView() {
        return R.layout.activity_loading;
    }

    @Override
    protected void initView() {
        Intent intent = new Intent(this, CCActivity.class);
        startActivity(intent);
        // Finishing keeps this page off the back stack, so going back from CCActivity does not
        // return here.
        finish();
    }

    @Override
    public void handleDataEvent(Object sender, int dataId, Object obj) {
    }

    @Override
    public void registerListener() {

    }

    @Override
    public void unregisterListener() {
    }



}
