package com.garlero.yunhao.activitys;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.garlero.common.NetworkUtil;
import com.garlero.common.PublicUtil;
import com.garlero.yh95013.R;
import com.garlero.yunhao.data.PreferencesConfig;
import com.garlero.yunhao.observer.DataLogic;
import com.garlero.yunhao.xml.GetSmsAccessCodeRsp;

public class SmsSubscribeActivity extends BaseActivity implements View.OnClickListener{

	private TextView tvSmsOrderInfo;
	private String smsAccesscode = "";
	private String smsUpcontent = "";
	private String smsDowncontent = "";

	@Override
	protected int getContentView() {

		return R.layout.activity_setting_sms_order_recharge;
	}

	@Override
	protected void initView() {
		findViewById(R.id.calllog_activity_back).setOnClickListener(this);
		findViewById(R.id.btn_subscribe_service).setOnClickListener(this);
		tvSmsOrderInfo=(TextView)findViewById(R.id.sms_order_recharge_info);
		findViewById(R.id.btn_subscribe_service).setVisibility(View.GONE);
		findViewById(R.id.sms_order_recharge_info).setVisibility(View.GONE);
	}

	@Override
	protected void onStart() {
		smsAccesscode = PreferencesConfig.getString("config_sms_accesscode", "");
		smsUpcontent = PreferencesConfig.getString("config_sms_upcontent", "");
		smsDowncontent = PreferencesConfig.getString("config_sms_downcontent", "");
		if (TextUtils.isEmpty(smsAccesscode) || TextUtils.isEmpty(smsUpcontent)) {
			if (!NetworkUtil.isNetworkAvailable(SmsSubscribeActivity.this)) {
				closeProgressDialog();
				NetworkUtil.networkDialog(SmsSubscribeActivity.this);
			}
			else {
				showProgressDialog("", "正在获取短代信息，请稍候...");
				// 请求短代信息
				DataLogic.getInstance().sendMessageAtFirst(322);
			}
		} 
		else {
			smsDowncontent=smsDowncontent.replace("%n", "\n\n");
			tvSmsOrderInfo.setText(smsDowncontent);
			findViewById(R.id.btn_subscribe_service).setEnabled(true);
			findViewById(R.id.btn_subscribe_service).setVisibility(View.VISIBLE);
			findViewById(R.id.sms_order_recharge_info).setVisibility(View.VISIBLE);
		}
		super.onStart();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.calllog_activity_back:
			finish();
			break;
		case R.id.btn_subscribe_service:
			try {
				if (TextUtils.isEmpty(smsAccesscode) && TextUtils.isEmpty(smsUpcontent)) {
					PublicUtil.showToast(this, "网络异常，请重新加载发送指令", Toast.LENGTH_LONG);
				} else {
					Uri smsToUri = Uri.parse("smsto:" + smsAccesscode);
					Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
					intent.putExtra("sms_body", smsUpcontent);
					startActivity(intent);
				}
			} catch (Exception e) {
				PublicUtil.showToast(this, "抱歉，您没有发送短信功能", Toast.LENGTH_LONG);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void registerListener() {
		DataLogic.getInstance().addListener(this);
		
	}

	@Override
	public void unregisterListener() {
		DataLogic.getInstance().removeListener(this);
	}

	@Override
	public void handleDataEvent(Object sender, int code, Object data) {
		closeProgressDialog();
		switch (code) {
		// 获取短代信息成功
		case 323: {
			GetSmsAccessCodeRsp smsAccessCodeResult = (GetSmsAccessCodeRsp) data;
			if (smsAccessCodeResult != null) {

				findViewById(R.id.btn_subscribe_service).setEnabled(true);
				findViewById(R.id.btn_subscribe_service).setVisibility(View.VISIBLE);
				findViewById(R.id.sms_order_recharge_info).setVisibility(View.VISIBLE);

				PreferencesConfig.putString("config_sms_accesscode", smsAccessCodeResult.getAccessInfoList().firstElement().getAccesscode().trim());
				PreferencesConfig.putString("config_sms_upcontent", smsAccessCodeResult.getAccessInfoList().firstElement().getUpcontent().trim());
				PreferencesConfig.putString("config_sms_downcontent", smsAccessCodeResult.getAccessInfoList().firstElement().getDowncontent().trim());

				smsAccesscode = smsAccessCodeResult.getAccessInfoList().firstElement().getAccesscode().trim();
				smsUpcontent = smsAccessCodeResult.getAccessInfoList().firstElement().getUpcontent().trim();
				smsDowncontent = smsAccessCodeResult.getAccessInfoList().firstElement().getDowncontent().trim();
				smsDowncontent = smsDowncontent.replace("%n", "\n");
				tvSmsOrderInfo.setText(smsDowncontent);
			} 
			else {
				findViewById(R.id.btn_subscribe_service).setEnabled(false);
				PublicUtil.showTextDialog(this, null, "抱歉，获取短代信息失败!");
			}
		}
			break;
		// 获取短代信息出错
		case 324:
			String desc = (String) data;
			if (!TextUtils.isEmpty(desc)) {
				PublicUtil.showTextDialog(this, null, desc);
			} else {
				Toast.makeText(SmsSubscribeActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
			}
			findViewById(R.id.btn_subscribe_service).setEnabled(false);
			break;

		default:
			break;
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
