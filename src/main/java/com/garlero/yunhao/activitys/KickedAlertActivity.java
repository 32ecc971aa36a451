/*
 * Shows a warning as soon as it is created: the account has signed in on another device, and the
 * password should be changed if the user did not do that. Confirming starts ActiveActivity with
 * the extra autoLogin set to false.
 */
package com.garlero.yunhao.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garlero.yh95013.R;
import com.garlero.yunhao.view.CustomDialog;

/**
 * 提示继续登录画面，
 *
 */
public class KickedAlertActivity extends Activity implements View.OnClickListener {

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View.OnClickListener goListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("autoLogin", false);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                intent.setClass(KickedAlertActivity.this, ActiveActivity.class);
                startActivity(intent);
                // finish() removes this alert, so going back from ActiveActivity does not return
                // to it.
                finish();
            }
        };
        CustomDialog.showWarningDialog(this, "提示", "您的云号账户已在其他设备登录，如不是本人操作请及时修改密码。",
                getString(R.string.sure), goListener);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
