package com.garlero.yh95013.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.garlero.yh95013.R;
import com.garlero.yunhao.CCApplication;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/**
 * Target of WeChat SDK callbacks: handleIntent in onCreate hands the incoming intent to onReq or
 * onResp on this activity.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 接受微信的反馈意见
		CCApplication.getApplication().api.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {

	}

	@Override
	public void onResp(BaseResp resp) {
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			Toast.makeText(this, R.string.errcode_success, Toast.LENGTH_LONG)
					.show();
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			Toast.makeText(this, R.string.errcode_cancel, Toast.LENGTH_LONG)
					.show();
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			Toast.makeText(this, R.string.errcode_deny, Toast.LENGTH_LONG)
					.show();
			break;
		default:
			Toast.makeText(this, R.string.errcode_unknown, Toast.LENGTH_LONG)
					.show();
			break;
		}
		// The activity only shows the result, so it closes after every response code, including
		// unknown ones.
		finish();
	}
}
