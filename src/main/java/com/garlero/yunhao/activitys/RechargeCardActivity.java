/*
 * Collects a prepaid card's number and password and submits them as an order for one package. The
 * launching screen passes the carrier page key and the package id as extras. initView uses the
 * page key to pick the title, the tip and payWay. onClick checks the input and the network, and
 * requestOrder posts message 420 through the DataLogic singleton. Replies reach handleDataEvent
 * while the activity is a DataLogic listener; on id 435 a dialog asks the user to confirm, then
 * the activity returns RechargeCardResultCode and finishes.
 */
package com.garlero.yunhao.activitys;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garlero.common.NetworkUtil;
import com.garlero.common.PublicUtil;
import com.garlero.yh95013.R;
import com.garlero.yunhao.data.PreferencesConfig;
import com.garlero.yunhao.observer.DataLogic;
import com.garlero.yunhao.view.CustomDialog;

import java.util.HashMap;

public class RechargeCardActivity extends BaseActivity implements
		OnClickListener {

	public static final int RechargeCardRequestCode = 100;
	public static final int RechargeCardResultCode = 100;

	public static final String PAGE = "RECHARGE_CARD_PAGE";// 使用本类的页面标记
	public static final String PACKAGE_ID = "RECHARGE_CARD_PACKAGEID";// 充值套餐id
	// 值
	public static final String PAGE_MOBILE = "RECHARGE_CARD_MOBILE";// 移动充值卡
	public static final String PAGE_UNICOM = "RECHARGE_CARD_UNICOM";// 联通充值卡
	public static final String PAGE_TELECOM = "RECHARGE_CARD_TELCOM";// 电信充值卡

	// 控件
	private TextView titleTV;
	private TextView tipsTV;
	private EditText rechargeCardNoEt;
	private EditText rechargeCardPassEt;

	private String page;
	private String packageId;
	
	/**
	 * Carrier code sent as the payWay parameter: "60", "61" or "62" from the page key; it stays
	 * null when the key matches none of the three.
	 */
	private String payWay;

	@Override
	protected int getContentView() {
		return R.layout.activity_setting_recharge_card_pay;
	}

	@Override
	protected void initView() {

		findViewById(R.id.rechargecard_activity_back).setOnClickListener(this);
		findViewById(R.id.btn_recharge_card_pay_submit).setOnClickListener(
				this);

		titleTV = (TextView) findViewById(R.id.rechargecard_title_name);
		tipsTV = (TextView) findViewById(R.id.recharge_card_pay_tips);
		rechargeCardNoEt = (EditText) findViewById(R.id.recharge_card_no_tv);
		rechargeCardPassEt = (EditText) findViewById(R.id.recharge_card_pass_tv);

		Intent intent = this.getIntent();
		page = intent.getStringExtra(PAGE);
		packageId = intent.getStringExtra(PACKAGE_ID);

		if (page.equals(PAGE_MOBILE)) {
			titleTV.setText(R.string.rechargecard_mobile);
			tipsTV.setText(R.string.rechargecard_mobile_tip);
			payWay = "60";
		} else if (page.equals(PAGE_UNICOM)) {
			titleTV.setText(R.string.rechargecard_unicom);
			tipsTV.setText(R.string.rechargecard_unicom_tip);
			payWay = "61";
		} else if (page.equals(PAGE_TELECOM)) {
			titleTV.setText(R.string.rechargecard_telecom);
			tipsTV.setText(R.string.rechargecard_telecom_tip);
			payWay = "62";
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rechargecard_activity_back:// 点击返回
			finish();
			break;

		case R.id.btn_recharge_card_pay_submit:
			// 提交，进入充值请求
			String cardNo = rechargeCardNoEt.getText().toString().trim();
			String cardPass = rechargeCardPassEt.getText().toString().trim();
			// Both fields are trimmed first, so input of only spaces counts as empty and shows the
			// prompt instead of sending.
			if (TextUtils.isEmpty(cardNo)) {
				PublicUtil.showToast(this, "请输入充值卡卡号", Toast.LENGTH_LONG);
				break;
			}
			if (TextUtils.isEmpty(cardPass)) {
				PublicUtil.showToast(this, "请输入充值卡密码", Toast.LENGTH_LONG);
				break;
			}
			// The order is sent only after both fields pass and a network is available, with
			// number and password joined by a comma: number 123 and password 456 become "123,456".
			if (!NetworkUtil.isNetworkAvailable(this)) {
				NetworkUtil.networkDialog(this);
				break;
			}
			// 发送请求
			requestOrder(packageId, 413, cardNo + "," + cardPass);
			break;
		}
	}

	/**
	 * Builds the order map from the stored user id and phone, the arguments and the payWay chosen
	 * in initView, then shows a progress dialog and hands message 420 to DataLogic; the result
	 * arrives later in handleDataEvent.
	 */
	public void requestOrder(String packageId, int payMehtod, String cardInfo) {

		String uid = PreferencesConfig.getUserID();
		String phone = PreferencesConfig.getUserPhone();

		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("uid", uid);
		param.put("packetId", packageId);
		param.put("phone", phone);
		param.put("payMethod", payMehtod);
		param.put("payType", "3");// 充值卡
		param.put("payWay", payWay);
		param.put("cardInfo", cardInfo);

		showProgressDialog(null, "正在验证充值卡信息，请稍侯...");
		DataLogic.getInstance().sendMessageAtFirst(420, param);
	}

	@Override
	public void handleDataEvent(Object sender, int dataId, Object obj) {
		// The progress dialog is closed for every incoming event id, not just 421 and 435.
		this.closeProgressDialog();
		switch (dataId) {
		case 421:// 充值卡支付失败
			PublicUtil.showToast(this, "支付失败。", Toast.LENGTH_LONG);
			break;
		case 435:// 充值卡支付成功

			CustomDialog.createWarningDialog(
					this,
					true,
					getString(R.string.dialog_title_warning),
					"系统正在为您充值，请稍后查询！",
					true,
					null,
					new OnClickListener() {
						public void onClick(View v) {

							// Message 134 is queued to DataLogic before RechargeCardResultCode is
							// set with an empty intent, so the calling screen learns that the
							// payment was accepted.
							DataLogic.getInstance().sendMessageAtFront(134);
							// 充值成功，
							Intent intent = new Intent();
							setResult(RechargeCardResultCode, intent);
							finish();
						}
					}, false, null, null);
			break;
		default:
			break;
		}
	}

	@Override
	public void registerListener() {
		// Without this subscription handleDataEvent never gets the 421/435 replies, and it is the
		// only place here that closes the progress dialog.
		DataLogic.getInstance().addListener(this);
	}

	@Override
	public void unregisterListener() {
		DataLogic.getInstance().removeListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
