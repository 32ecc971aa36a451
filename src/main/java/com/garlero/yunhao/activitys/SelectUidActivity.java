/*
 * Lets a newly registering user pick an account number, either a free one from a short normal list
 * or a special one bought through a package, and pay for it. Three pages share one list and one
 * set of buttons: changePage swaps the layout and asks ThreadLogic for list data, and
 * handleDataEvent fills the adapter when the data arrives. A payment goes first to ThreadLogic to
 * lock the number with a pay method. A lock reply with state 1 is handed to DataLogic as message
 * 420, whose order replies launch Alipay or UnionPay. Their results come back through payHandler
 * and onActivityResult, and on success back2Login stores the number, posts
 * WHAT_REGISTER_SELECTED_OVER and finishes.
 */
package com.garlero.yunhao.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garlero.common.NetworkUtil;
import com.garlero.common.PublicUtil;
import com.garlero.yh95013.R;
import com.garlero.yunhao.CCApplication;
import com.garlero.yunhao.alipay.MobileSecurePayHelper;
import com.garlero.yunhao.alipay.MobileSecurePayer;
import com.garlero.yunhao.alipay.ResultChecker;
import com.garlero.yunhao.data.PreferencesConfig;
import com.garlero.yunhao.observer.DataLogic;
import com.garlero.yunhao.observer.ThreadLogic;
import com.garlero.yunhao.statistics.AnalysisDataController;
import com.garlero.yunhao.utils.CCUtil;
import com.garlero.yunhao.utils.PayUtil;
import com.garlero.yunhao.view.CustomDialog;
import com.garlero.yunhao.xml.CreateRechargeOrderRsp;
import com.garlero.yunhao.xml.GeneralParseXml;
import com.garlero.yunhao.xml.GetRechargePackageElement;
import com.upomp.pay.Star_Upomp_Pay;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

@SuppressWarnings("rawtypes")
public class SelectUidActivity extends BaseActivity implements View.OnClickListener {
	private String TAG = "SelectUidActivity";
	/**
	 * The page values are consecutive, so onKeyDown can step back one page with mPage - 1.
	 */
	private static final int PAGE1 = 0;
	private static final int PAGE2 = 1;
	private static final int PAGE3 = 2;

	/**
	 * Current page; it picks the meaning of mBtnAliPay in onClick and how UidListAdapter draws
	 * each row.
	 */
	private int mPage = PAGE1;

	private ImageButton mBtnAliPay;// 确定支付宝按钮
	private ImageButton mBtnUpompPay;// 银联按钮
	private ImageButton mBtnQuaip;// 快钱支付按钮
	private ImageView mUidTips;
	private ImageButton mGetSpecialUid;// 获取靓号按钮
	private TextView mContentTitle;// 标题
	private ListView uidListView;
	private UidListAdapter uidListAdapter;
	private View mMainLayout;
	private View mUidLayout;
	private View mAboutLayout;
	private View mContentTitleLayout;
	/**
	 * Number being registered; it comes from the lockedUid extra or from the checked list row, and
	 * every lock and payment request sends it.
	 */
	private String selectedUid;
	/**
	 * Taken once from the launching intent's registerPhone extra and sent with every lock request.
	 */
	private String registerPhone;
    private String packageId;
	private boolean ClickFlag = true;
	private MobileSecurePayHelper mspHelper;
	private boolean isQmoneyPay;
	String qmoneyOrderInfo = "";

	/**
	 * Created lazily by changePage and reused; handleDataEvent dismisses it when list data
	 * arrives.
	 */
	private CustomDialog mLoadingDialog;
	/**
	 * Set to null after any of its buttons is handled, so a later click on a stale view does
	 * nothing.
	 */
	private CustomDialog mLockedUidDialog;

	public Star_Upomp_Pay star;// 银联支付
	/**
	 * Package that payments are made for; PAGE3 sets it from the checked row, lockUidAlert sets it
	 * from the intent, and PAGE2 clears it.
	 */
	private GetRechargePackageElement mPackageElement;

	@Override
	protected int getContentView() {
		return R.layout.activity_select_uid;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent lets later getIntent() calls, such as the packageElement
		// lookup in lockUidAlert, read the newest extras.
		setIntent(intent);
	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	@Override
	protected void initView() {
		setTitleText(getString(R.string.activity_title_select_uid));
		setTitleBtnLeft(R.drawable.icon_title_btn_back_selector);
		findViewById(R.id.btn_title_left).setOnClickListener(this);
		uidListView = (ListView) findViewById(R.id.lv_select_uid);
		uidListAdapter = new UidListAdapter(this);
		uidListView.setAdapter(uidListAdapter);
		uidListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		uidListView.setItemChecked(0, true);
		uidListView.setOnItemClickListener(itemClickListener);

		mAboutLayout = findViewById(R.id.ll_about_uid);
		mContentTitleLayout = findViewById(R.id.layout_title_select_uid);
		mContentTitle = (TextView) findViewById(R.id.tv_title_select_uid);
		mContentTitle.setText(R.string.layout_title_normal_uid);

		mBtnAliPay = (ImageButton) findViewById(R.id.btn_uid_alipay);
		mBtnAliPay.setOnClickListener(this);

		mBtnUpompPay = (ImageButton) findViewById(R.id.btn_uid_upomp);
		mBtnUpompPay.setOnClickListener(this);

		mBtnQuaip = (ImageButton) findViewById(R.id.btn_uid_kuaip);
		mBtnQuaip.setOnClickListener(this);

		mGetSpecialUid = (ImageButton) findViewById(R.id.btn_get_special_uid);
		mGetSpecialUid.setOnClickListener(this);

		mUidTips = (ImageView) findViewById(R.id.img_uid_tips);
		mMainLayout = findViewById(R.id.rl_main_layout);
		mUidLayout = findViewById(R.id.rl_uid_list_layout);

		// Both extras are read once here; when no lockedUid is passed, lockUidAlert shows nothing
		// and the user picks a number from the list.
		registerPhone = getIntent().getStringExtra("registerPhone");
		selectedUid = getIntent().getStringExtra("lockedUid");
		lockUidAlert(selectedUid, false);

		// The list request is asynchronous; handleDataEvent fills the adapter and enables the
		// buttons once the reply arrives.
		getSpecialUid(0, 5);
		changePage(PAGE1);
		mspHelper = new MobileSecurePayHelper(this);

	}

	/**
	 * 显示已锁定靓号的支付选择对话框
	 * @param selectUid
	 * @param isCancel
	 */
	private void lockUidAlert(String selectUid, boolean isCancel) {
		if (!TextUtils.isEmpty(selectUid)) {
			// A locked number is only usable together with the package it was locked under, so the
			// package comes from the same intent.
			mPackageElement = (GetRechargePackageElement) getIntent()
					.getSerializableExtra("packageElement");
			String uid = getString(R.string.tips_locked_uid);
			mLockedUidDialog = new CustomDialog(this, R.layout.layout_locked_uid_dialog);
			TextView tips = (TextView) mLockedUidDialog.getCustomView()
					.findViewById(R.id.tv_uid_content);
			// Fills the {locked_uid} placeholder of the string resource with the actual number,
			// e.g. a number 888 yields the tip text with 888 in that spot.
			uid = uid.replace("{locked_uid}", selectedUid);
			tips.setText(uid);
			
			View view = mLockedUidDialog.getCustomView();
			view.findViewById(R.id.btn_locked_uid_alipay)
					.setOnClickListener(this);
			view.findViewById(R.id.btn_locked_uid_upomp)
					.setOnClickListener(this);
			view.findViewById(R.id.btn_locked_uid_kuaip)
					.setOnClickListener(this);
			view.findViewById(R.id.btn_locked_uid_again)
					.setOnClickListener(this);
			mLockedUidDialog.setCanceledOnTouchOutside(false);
			// initView passes false, so neither the back key nor a touch outside closes the
			// dialog; only its four buttons do, through onClick.
			mLockedUidDialog.setCancelable(isCancel);
			mLockedUidDialog.show();
		}
	}
	
	/**
	 * 快钱下单请求
	 */
	private void qmoneyRequestOrder(String packetId) {
		showProgressDialog(null, "\u4e0d\u8981\u7740\u6025,\u4f11\u606f\u4f11\u606f");
		// payMethod 410 marks the 快钱 path; apart from the method code, these parameters match
		// those sent by aliPay and upompPay.
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("uid", selectedUid);
		param.put("packetId", packetId);
		param.put("phone", registerPhone);
		param.put("payMethod", 410);// 快钱
		param.put("payType", "1");
		param.put("state", "1");
		ThreadLogic.getInstance().sendMessage(ThreadLogic.WHAT_REGISTER_LOCK_SPECIAL_UID, param);
	}

	@SuppressWarnings("unchecked")
	private void aliPay(String packetId) {
		isQmoneyPay = false;
		boolean isMobile_spExist = mspHelper.detectMobile_sp();
		// The order request is sent only when the helper reports the Alipay component as present;
		// otherwise this method shows nothing and sends nothing.
		if (isMobile_spExist) {
			showProgressDialog(null, "\u4e0d\u8981\u7740\u6025,\u4f11\u606f\u4f11\u606f");
			HashMap<String, Object> alipayParam = new HashMap<String, Object>();
			alipayParam.put("uid", selectedUid);
			alipayParam.put("packetId", packetId);
			alipayParam.put("phone", registerPhone);
			alipayParam.put("payMethod", 411);// 支付宝
			alipayParam.put("payType", "1");
			alipayParam.put("state", "1");
			ThreadLogic.getInstance().sendMessage(ThreadLogic.WHAT_REGISTER_LOCK_SPECIAL_UID, alipayParam);
		}
	}

	@SuppressWarnings("unchecked")
	private void upompPay(String packetId) {
		isQmoneyPay = false;
		showProgressDialog(null, "\u4e0d\u8981\u7740\u6025,\u4f11\u606f\u4f11\u606f");
		// Same lock request as aliPay, with pay method 412, and without a component check because
		// UnionPay runs through Star_Upomp_Pay.
		HashMap<String, Object> upompParam = new HashMap<String, Object>();
		upompParam.put("uid", selectedUid);
		upompParam.put("packetId", packetId);
		upompParam.put("phone", registerPhone);
		upompParam.put("payMethod", 412);// 银联
		upompParam.put("payType", "1");
		upompParam.put("state", "1");
		ThreadLogic.getInstance().sendMessage(ThreadLogic.WHAT_REGISTER_LOCK_SPECIAL_UID, upompParam);
	}

	/**
	 * 锁定靓号
	 */
	@SuppressWarnings("unchecked")
	private void lockSpecialUid(String state) {
		// Lock request without pay method or package; back2Login calls it with state 2 after a
		// successful payment.
		Map map = new HashMap(2);
		map.put("phone", registerPhone);
		map.put("uid", selectedUid);
		map.put("state", state);
		ThreadLogic.getInstance().sendMessage(ThreadLogic.WHAT_REGISTER_LOCK_SPECIAL_UID, map);
	}

	/**
	 * 请求uid列表
	 */
	@SuppressWarnings("unchecked")
	private void getSpecialUid(int type, int count) {
		// type 0 asks for the normal list; changePage PAGE3 passes a package id as the type to
		// list that package's numbers.
		Map map = new HashMap(2);
		map.put("type", type);
		map.put("count", count);
		ThreadLogic.getInstance()
				.sendMessage(ThreadLogic.WHAT_REGISTER_GET_SPECIAL_UID_LIST, map);
	}

	/**
	 * @see com.garlero.yunhao.activitys.BaseActivity#handleDataEvent(java.lang.Object,
	 *      int, java.lang.Object)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void handleDataEvent(Object sender, int dataId, Object obj) {
		// Events are told apart by sender first, since ThreadLogic and DataLogic message ids are
		// separate spaces.
		if (sender == ThreadLogic.getInstance()) {
			switch (dataId) {
			case ThreadLogic.WHAT_REGISTER_GET_UID_TYPE_LIST:
			// Package lists and number lists share one handler because both fill the same adapter.
			case ThreadLogic.WHAT_REGISTER_GET_SPECIAL_UID_LIST:
				if (mLoadingDialog != null ) {
					mLoadingDialog.dismiss();
				}
				if (obj == null) {
					PublicUtil.showTextDialog(this, "\u63d0\u793a", "\u62b1\u6b49\uff0c\u83b7\u53d6\u53f7\u7801\u5931\u8d25!");
				} else {
					uidListAdapter.setData((Vector<GetRechargePackageElement>) obj);
					uidListView.setItemChecked(0, true);
					// changePage disabled the four buttons; they come back only when the reply
					// holds at least one row, so an empty list leaves them inert.
					if (uidListAdapter.getCount() > 0) {
						mGetSpecialUid.setClickable(true);
						mBtnAliPay.setClickable(true);
						mBtnUpompPay.setClickable(true);
						mBtnQuaip.setClickable(true);
					}
				}
				break;
			case ThreadLogic.WHAT_REGISTER_LOCK_SPECIAL_UID:
				closeProgressDialog();// 关闭加载框
				if (null != obj) {
					Map<String, String> map = (Map<String, String>) obj;
					// The reply map's state must be a numeric string, or parseInt throws; any
					// state other than 1 only closes the progress dialog.
					int state = Integer.parseInt(
							map.get("state"));
					if (state == 1) {
						showProgressDialog(null, "\u6b63\u5728\u542f\u52a8\u5b89\u5168\u652f\u4ed8\u63d2\u4ef6\uff0c\u8bf7\u7a0d\u4faf...");
						// The whole lock reply map is forwarded to DataLogic as message 420, ahead
						// of its queued messages; its answers arrive as 421, 440, 441 or 442
						// below.
						DataLogic.getInstance().sendMessageAtFirst(
								420, obj);
					}
				} else {
					PublicUtil.showTextDialog(this, null,
							getString(R.string.lock_uid_error));
				}
				break;
			case ThreadLogic.WHAT_REGISTER_LOCK_SPECIAL_UID_RESULT:
				closeProgressDialog();
				if (obj != null) {
					final String strDes = (String) obj;
					if (!TextUtils.isEmpty(strDes)) {
						// The dialog's only button finishes the activity, so a non-empty result
						// text ends this screen.
						CustomDialog.createWarningDialog(SelectUidActivity.this, true, "\u63d0\u793a", strDes, true, "\u786e\u5b9a",
		                        new View.OnClickListener() {
		
		                            @Override
		                            public void onClick(View v) {
		                            	finish();
		                            }
		                        },
		                        false, null, null);
					}
				}
				break;
			default:
				break;
			}
		} else if (sender == DataLogic.getInstance()) {
			// Every DataLogic reply closes the progress dialog before its case runs.
			closeProgressDialog();
			switch (dataId) {
			case 421: {
				String desc = (String) obj;
				if (!TextUtils.isEmpty(desc)) {
					PublicUtil.showTextDialog(this, null, desc);
				} else {
					PublicUtil.showTextDialog(this, null,
							getString(R.string.net_error));
				}
				break;
			}
			case 440: {
				// A null order reply shows the order failure text.
				if (null == obj) {
					PublicUtil.showTextDialog(this, null,
							getString(R.string.req_order_fail));
				} else {
					CreateRechargeOrderRsp payOrder = (CreateRechargeOrderRsp) obj;
					payOrder.getOrderid();
				}
				break;
			}
			case 441: {// 支付宝请求成功
				CreateRechargeOrderRsp response = (CreateRechargeOrderRsp) obj;
				try {					
					String outTradeNo = response.getOrderid();
					// 创建订单信息
					String orderInfo = PayUtil.getOrderInfo(outTradeNo, "95013" + selectedUid,
							mPackageElement.getPackageId(),
							mPackageElement.getSellPrice());
					// 签名方式
					String signType = PayUtil.getSignType();

					// 调用签名接口获取签名结果
					String strsign = PayUtil.sign(signType, orderInfo);
					// The single-argument encode uses the platform default charset; the encoded
					// signature is then quoted into the final info string.
					strsign = URLEncoder.encode(strsign);
					// 最终签名字符串
					String info = orderInfo + "&sign=\""
							+ strsign + "\"&" + PayUtil.getSignType();

					MobileSecurePayer msp = new MobileSecurePayer();
					// payHandler receives the Alipay result as message what 1; if pay returns
					// false the handler is not armed by this call.
					boolean bRet = msp.pay(info, payHandler,
							1, this);
					if (bRet) {
						closeProgressDialog();
					}
				} catch (Exception e) {
					Toast.makeText(SelectUidActivity.this,
							R.string.remote_call_failed, Toast.LENGTH_SHORT)
							.show();
				}
				break;
			}
			case 442: {// 银联支付请求成功
				CreateRechargeOrderRsp response = (CreateRechargeOrderRsp) obj;
				// The UnionPay reply carries a launch payload; its result returns through
				// onActivityResult.
				String LanchPay = response.getPostUrl();
				try {
					star = new Star_Upomp_Pay();
					star.start_upomp_pay(SelectUidActivity.this, LanchPay);

				} catch (Exception e) {
					Toast.makeText(SelectUidActivity.this,
							R.string.remote_call_failed, Toast.LENGTH_SHORT)
							.show();
				}
				break;
			}
			default:
				break;
			}
		}
	}

	@Override
	public void registerListener() {
		// Events arrive only between these two calls, so the BaseActivity lifecycle owning them
		// decides when replies are seen.
		ThreadLogic.getInstance().addListener(this);
		DataLogic.getInstance().addListener(this);
	}

	@Override
	public void unregisterListener() {
		ThreadLogic.getInstance().removeListener(this);
		DataLogic.getInstance().removeListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_get_special_uid:// 获取靓号
			// This button is shown only on PAGE1, and it opens the special package list when the
			// network is up.
			if (mPage==PAGE1) {
				if (!NetworkUtil.isNetworkAvailable(this)) {
					NetworkUtil.networkDialog(this);
				} else {
					changePage(PAGE2);
				}
			}
			break;

		case R.id.btn_uid_alipay:// 支付宝支付
			if (mPage == PAGE1) {
				// Presses that isFastDoubleClick(800) flags are dropped, so one pick produces a
				// single back2Login.
				if (!PublicUtil.isFastDoubleClick(800)) {
					if (NetworkUtil.isNetworkAvailable(this)) {
						// On PAGE1 the button confirms a free number: no payment runs,
						// back2Login("reg") just stores and reports it.
						selectedUid = uidListAdapter.getItem(
								uidListView.getCheckedItemPosition()).getUid();
						back2Login("reg");
					} else {
						NetworkUtil.networkDialog(this);
					}
				}
			} else if (mPage == PAGE2) {// 跳转到确认页面
				// On PAGE2 the same button opens the checked package, whose numbers PAGE3 then
				// loads.
				if (!NetworkUtil.isNetworkAvailable(this)) {
					NetworkUtil.networkDialog(this);
				} else {
					changePage(PAGE3);
				}
			} else if (mPage == PAGE3) {// 跳转到支付页面
				// The checked position is range-checked because clearChoices in changePage may
				// leave no row checked.
				if (uidListView.getCheckedItemPosition() >= 0
						&& uidListView.getCheckedItemPosition() < uidListAdapter
								.getCount()) {
					if (!NetworkUtil.isNetworkAvailable(this)) {
						NetworkUtil.networkDialog(this);
					} else {
						selectedUid = uidListAdapter.getItem(
								uidListView.getCheckedItemPosition())
								.getUid();
						// On PAGE3 the package chosen on PAGE2 is paid for with the selected
						// number through Alipay.
						aliPay(mPackageElement.getPackageId());
					}
				}
			}
			break;

		case R.id.btn_uid_upomp:// 银联支付
			if (uidListView.getCheckedItemPosition() >= 0
					&& uidListView.getCheckedItemPosition() < uidListAdapter
							.getCount()) {
				selectedUid = uidListAdapter.getItem(
						uidListView.getCheckedItemPosition()).getUid();
				if (!NetworkUtil.isNetworkAvailable(this)) {
					NetworkUtil.networkDialog(this);
				} else {
					upompPay(mPackageElement.getPackageId());
				}
			}
			break;

		case R.id.btn_uid_kuaip:// 快钱
			if (uidListView.getCheckedItemPosition() >= 0
					&& uidListView.getCheckedItemPosition() < uidListAdapter
							.getCount()) {
				selectedUid = uidListAdapter.getItem(
						uidListView.getCheckedItemPosition()).getUid();
				// The locked-dialog path can run without a package, so both values are checked
				// before ordering.
				if (mPackageElement == null || selectedUid == null) {
					PublicUtil.showToast(this, "\u83b7\u53d6\u5957\u9910\u5931\u8d25\uff01", Toast.LENGTH_SHORT);
					return;
				}
				qmoneyRequestOrder(mPackageElement.getPackageId());
            }
			break;

		case R.id.btn_title_left:// 返回
			// A synthetic back event makes the title button follow the same page-stepping rule as
			// the hardware back key.
			onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(
					KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			break;

		case R.id.btn_warning_dialog_ok:// 跳转到无线网设置
			// Opens the system network settings through PublicUtil.
			PublicUtil.jump2NetworkSetting(SelectUidActivity.this);
			break;
		case R.id.btn_locked_uid_alipay:
			// The null check also guards against a second click after the dialog was already
			// handled.
			if (mLockedUidDialog != null) {
				mLockedUidDialog.dismiss();
				mLockedUidDialog = null;
				if (NetworkUtil.isNetworkAvailable(this)) {
					aliPay(mPackageElement.getPackageId());
				} else {
					NetworkUtil.networkDialog(this);
				}
			}			
			break;
		case R.id.btn_locked_uid_upomp:
			if (mLockedUidDialog != null) {
				mLockedUidDialog.dismiss();
				mLockedUidDialog = null;
				if (NetworkUtil.isNetworkAvailable(this)) {
					upompPay(mPackageElement.getPackageId());
				} else {
					NetworkUtil.networkDialog(this);
				}
			}	
			break;
		case R.id.btn_locked_uid_kuaip:
			if (mLockedUidDialog != null) {
				mLockedUidDialog.dismiss();
				mLockedUidDialog = null;
				qmoneyRequestOrder(mPackageElement.getPackageId());
			}				
			break;
		case R.id.btn_locked_uid_again:
			if (mLockedUidDialog != null) {
				mLockedUidDialog.dismiss();
				mLockedUidDialog = null;
			}	
			break;
		default:
			break;
		}

	}

	// 返回键触发布局改变
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back consumes the event on every page: PAGE1 clears the list and closes, the others step
		// back one page.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mPage == PAGE1) {
				uidListAdapter.setData(new Vector<GetRechargePackageElement>());
				finish();
			} else {
				// Going back reruns changePage, so PAGE2 re-requests the package list and clears
				// mPackageElement.
				changePage(mPage - 1);
			}
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	@SuppressWarnings("unchecked")
	private void back2Login(String isReg) {
		// Without a network nothing is stored and the activity stays open, so the user can retry.
		if (!NetworkUtil.isNetworkAvailable(this)) {
			NetworkUtil.networkDialog(this);
		} else {
			// The number is saved before the message is posted, so listeners of
			// WHAT_REGISTER_SELECTED_OVER can read it from preferences.
			PreferencesConfig.putString("user_id", selectedUid);
			PreferencesConfig.putString("user_number",
					CCUtil.getUNumber(selectedUid));
			Map map = new HashMap(3);
			// Only "login", the paid path from payHandler and onActivityResult, locks the number
			// with state 2, posts registration info and adds the prettyNum flag; "reg" just
			// reports the free number.
			if (isReg.equals("login")) {
				lockSpecialUid("2");
				AnalysisDataController
						.postRegInfo(CCApplication.getApplication());
				map.put("prettyNum", "prettyNumber");
			}
			map.put("uid", selectedUid);
			map.put("isReg", isReg);

			// finish() always follows in this branch, so the receiver of this message continues
			// the flow.
			ThreadLogic.getInstance().sendMessage(ThreadLogic.WHAT_REGISTER_SELECTED_OVER, map);
			finish();
		}
	}

	/**
	 * 切换页面
	 */
	private void changePage(int page) {
		
		//加载对话框
		if (mLoadingDialog == null) {
			// Built once and shown on every page change; the list reply dismisses it.
			mLoadingDialog = CustomDialog.createProcessDialog(SelectUidActivity.this, null,
                "\u6b63\u5728\u52aa\u529b\u4e3a\u60a8\u52a0\u8f7d...", false, null, null, false, true);
		}
		
		mLoadingDialog.show();
		// All pay and fetch buttons are disabled until the new list arrives, to stop clicks on
		// rows from the previous page.
		mGetSpecialUid.setClickable(false);
		mBtnAliPay.setClickable(false);
		mBtnUpompPay.setClickable(false);
		mBtnQuaip.setClickable(false);
		int payImgRes;
		switch (page) {
		case PAGE1://普通靓号抢购
			setTitleText(getString(R.string.activity_title_select_uid));
			uidListAdapter.setData(new Vector<GetRechargePackageElement>());
			// Clears the old rows, then reloads five normal numbers (type 0).
			getSpecialUid(0, 5);
			mMainLayout.setPadding(30, 30, 30, 30);
			mMainLayout.setBackgroundColor(getResources().getColor(
					android.R.color.white));
			mUidLayout.setBackgroundResource(R.drawable.normal_uid_list_bg);
			mAboutLayout.setVisibility(View.VISIBLE);
			mContentTitleLayout.setVisibility(View.VISIBLE);
			mContentTitle.setVisibility(View.VISIBLE);
			mContentTitle.setText(R.string.layout_title_normal_uid);
			mGetSpecialUid.setVisibility(View.VISIBLE);
			mUidTips.setVisibility(View.GONE);
			payImgRes = R.drawable.btn_select_uid_ok_selector;
			mBtnAliPay.setImageResource(payImgRes);
			mBtnUpompPay.setVisibility(View.GONE);
			mBtnQuaip.setVisibility(View.GONE);
			break;
		case PAGE2://特殊靓号抢购
			// The special path starts from packages, so mPackageElement is cleared and must be
			// picked again before PAGE3.
			ThreadLogic.getInstance().sendMessage(ThreadLogic.WHAT_REGISTER_GET_UID_TYPE_LIST);
			uidListAdapter.setData(new Vector<GetRechargePackageElement>());
			mPackageElement = null;
			setTitleText(getString(R.string.layout_title_special_uid));
			mMainLayout.setPadding(0, 0, 0, 50);
			mMainLayout.setBackgroundColor(getResources().getColor(
					R.color.select_uid_main_bg));
			mUidLayout.setBackgroundResource(R.drawable.uid_special_bg);
			mAboutLayout.setVisibility(View.GONE);
			mContentTitleLayout.setVisibility(View.GONE);
			mContentTitle.setVisibility(View.GONE);
			mGetSpecialUid.setVisibility(View.GONE);
			mUidTips.setVisibility(View.VISIBLE);
			payImgRes = R.drawable.btn_get_special_uid_selector;
			
			mBtnAliPay.setImageResource(payImgRes);
			
			mBtnQuaip.setVisibility(View.GONE);
			mBtnUpompPay.setVisibility(View.GONE);
			break;
		case PAGE3://
			// PAGE3 changes nothing unless a valid package row is checked.
			if (uidListView.getCheckedItemPosition() >= 0
					&& uidListView.getCheckedItemPosition() < uidListAdapter
							.getCount()) {
				// The package must be read before setData empties the list, since getItem reads
				// the current rows.
				mPackageElement = uidListAdapter.getItem(uidListView
						.getCheckedItemPosition());
				if (mPackageElement != null) {
					setTitleText(mPackageElement.getPackagename());
					uidListAdapter
							.setData(new Vector<GetRechargePackageElement>());
					String packageId = mPackageElement.getPackageId();
					if (!TextUtils.isEmpty(packageId)) {
						// The package id is parsed as the list type, e.g. id "12" requests up to
						// 100 numbers of type 12; an empty id sends no request.
						getSpecialUid(Integer.parseInt(packageId), 100);
					}
					mMainLayout.setPadding(50, 50, 50, 50);
					mMainLayout.setBackgroundColor(getResources().getColor(
							R.color.select_uid_main_bg));
					mAboutLayout.setVisibility(View.GONE);
					mContentTitleLayout.setVisibility(View.GONE);
					mContentTitle.setVisibility(View.GONE);
					payImgRes = R.drawable.btn_alipay_selector;
					mBtnAliPay.setImageResource(payImgRes);
					mBtnUpompPay.setVisibility(View.VISIBLE);
					mBtnQuaip.setVisibility(View.GONE);
					mUidTips.setVisibility(View.INVISIBLE);
				}
			}
			break;
		}
		// Choices are cleared for every page; the list reply then checks row 0 again.
		uidListView.clearChoices();
		mPage = page;
	}

	/**
	 * 列表项单选
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The adapter draws its check mark from getCheckedItemPosition, so this call alone
			// moves the mark.
			uidListView.setItemChecked(position, true); // 改变列表项选择的状态
		}
	};

	/**
	 * 支付宝支付结果处理
	 */
	private Handler payHandler = new Handler() {

		@SuppressWarnings("unused")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every handler message closes the progress dialog before its result is read.
			closeProgressDialog();
			switch (msg.what) {
			case 1: {// 支付返回
				String strRet = (String) msg.obj;
				try {
					Log.v(TAG, strRet);
					// Takes the text between "resultStatus={" and the next "}", e.g.
					// "resultStatus={9000};memo={}" yields "9000"; with no closing brace,
					// substring throws and the catch shows failure.
					String tradeStatus = "resultStatus={";
					int imemoStart = strRet.indexOf("resultStatus=");
					imemoStart += tradeStatus.length();
					int imemoEnd = strRet.indexOf("}", imemoStart);
					tradeStatus = strRet.substring(imemoStart, imemoEnd);

					ResultChecker resultChecker = new ResultChecker(strRet);
					// The status is used only when checkSign returns something other than 1.
					int retVal = resultChecker.checkSign();
					// 验签失败，交易结果数据被篡改，商户应按切实情况考虑交易情况，如：查询交易结果，核对交易金额等
					if (retVal == 1) {
						PublicUtil.showTextDialog(SelectUidActivity.this, null,
								"\u60a8\u7684\u8ba2\u5355\u4fe1\u606f\u5df2\u88ab\u975e\u6cd5\u7be1\u6539");
					} else {
						// Only status 9000 counts as paid and calls back2Login("login"); any other
						// value shows the failure text.
						if (tradeStatus.equals("9000")) {
							back2Login("login");
						} else {
							PublicUtil.showTextDialog(SelectUidActivity.this, "\u63d0\u793a", "\u652f\u4ed8\u5931\u8d25");
						}
					}
				} catch (Exception e) {
					// Parse or check errors are reported as a failed payment, and the raw result
					// is logged when logging is enabled.
					e.printStackTrace();
					PublicUtil.showTextDialog(SelectUidActivity.this, "\u63d0\u793a", "\u652f\u4ed8\u5931\u8d25");
					if (PreferencesConfig.LOG_ENABLE) {
						Log.v(TAG, strRet);
					}
				}

				break;
			}					
			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other result codes are ignored here.
		if (resultCode == 2001) {// 银联支付返回
			String tradeStatus = "";
			if (null != data) {
				byte[] xml = data.getExtras().getByteArray("xml");
				try {
					// Reads respCode from the UTF-8 xml extra; a missing extra or parse error
					// leaves tradeStatus empty, which counts as failure.
					tradeStatus = GeneralParseXml.getRegexParameter(new String(
							xml, "utf-8"), "respCode");
				} catch (Exception e) {
				}
			}
			// Only respCode 0000 counts as paid.
			if (tradeStatus.equals("0000")) {
				back2Login("login");
			} else {
				PublicUtil.showTextDialog(this, null, "\u652f\u4ed8\u5931\u8d25\u3002");
			}
		}
	}

	/**
	 * @ClassName: UidListAdapter 
	 * @Description: ListView适配器 
	 */
	public class UidListAdapter extends BaseAdapter {
		private Context context;
		/**
		 * Replaced wholesale by setData, not copied, so callers must not reuse a vector they
		 * passed in.
		 */
		private Vector<GetRechargePackageElement> mList;

		/**
		 * 构造函数
		 */
		public UidListAdapter(Context c) {
			context = c;
			mList = new Vector<GetRechargePackageElement>();
		}

		/**
		 * 构造函数
		 */
		public UidListAdapter(Context c, Vector<GetRechargePackageElement> list) {
			context = c;
			mList = list;
		}

		public void setData(Vector<GetRechargePackageElement> list) {
			// Notifying here makes the ListView rebind, so each page change and reply redraws rows
			// with the current mPage.
			mList = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public GetRechargePackageElement getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are positions, so they change whenever setData swaps the list.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			/* 没有可复用的视图时新建列表项 */
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.adapter_special_item, null);
			}
			TextView packageName = (TextView) convertView
					.findViewById(R.id.tv_special_uid_package_name);
			TextView sellPrice = (TextView) convertView
					.findViewById(R.id.tv_special_uid_price);
			TextView remark = (TextView) convertView
					.findViewById(R.id.tv_special_uid_remark);
			ImageView sel = (ImageView) convertView
					.findViewById(R.id.rb_uid_mark);
			View divider = convertView.findViewById(R.id.view_divider);
			// Each row is redrawn from mPage, so one adapter serves all three pages.
			divider.setBackgroundResource(mPage==PAGE1 ? R.drawable.divider_normal_uid
					: R.drawable.divider_special_list);

			GetRechargePackageElement element = mList.get(position);
			if (element != null) {
				// PAGE1 and PAGE3 rows hold numbers shown with the 95013 prefix; PAGE2 rows hold
				// packages with name, price and remark.
				if (PublicUtil.inSet(mPage, new int[]{PAGE1, PAGE3})) {
					sellPrice.setVisibility(View.GONE);
					remark.setVisibility(View.GONE);
					packageName
							.setText("95013" + element.getUid());
				} else {
					sellPrice.setVisibility(View.VISIBLE);
					remark.setVisibility(View.VISIBLE);
					packageName.setText(element.getPackagename());

					sellPrice.setText("\uffe5" + element.getSellPrice() + "\u5143");
					remark.setText(element.getRemark());
				}

				int pos = uidListView.getCheckedItemPosition();
				// A row gets the checked image only when its position equals the list's checked
				// position; otherwise it gets the unchecked one.
				sel.setBackgroundResource(pos == position ? R.drawable.single_choice_checked : R.drawable.single_choice_uncheck);				
			}
			return convertView; 
		}
	}

}
