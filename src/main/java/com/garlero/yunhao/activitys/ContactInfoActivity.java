/*
 * Shows details for one contact passed as the contact extra: name, remark, portrait, cloud and
 * phone numbers, online state and an invite button. initView binds views and listeners, stores the
 * contact in both the instance field and the static mCurrentContact, and initData fills the screen
 * and, for contacts with a cloud number, asks DataLogic to refresh that user's info. When
 * DataLogic answers with event 120 for the same cloud number, the contact is swapped and name,
 * remark and portrait are redrawn. Taps call, text or invite; a send-ok message starts a 60-second
 * countdown on the invite button, and onDestroy drops pending messages and the timer.
 */
package com.garlero.yunhao.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garlero.common.PublicUtil;
import com.garlero.yh95013.R;
import com.garlero.yunhao.data.PreferencesConfig;
import com.garlero.yunhao.entity.ContactEntity;
import com.garlero.yunhao.observer.DataLogic;
import com.garlero.yunhao.utils.CCUtil;
import com.garlero.yunhao.utils.Logger;

public class ContactInfoActivity extends BaseActivity {

	private static final String TAG = "ContactInfoActivity";

	public static final String CONTACT_NUMBER = "contactNumber";
	public static final String CONTACT_ID = "contactId";
	public static final String CONTACT_OBJ = "contactObj";

	public static final String COME_FROM = "comeFrom";
	public static final String COME_FROM_CALL_RECORD = "callRecord";

	private Button btn_inivte;
	private CountDownTimer mTimer;
	private ImageView iv_contactPortrait, iv_yuhaoSms, iv_phoneSms,
			iv_contactState;
	private TextView tv_userName, tv_userYunhao, tv_userPhone, tv_remark;

	private LinearLayout ll_yunhao, ll_phone, ll_contactYuhao, ll_contactPhone;
	private LinearLayout userinfo_remark;

	/**
	 * Holds the portrait set by the most recent updateContactInfo call.
	 */
	private Bitmap mPortrait;

	/**
	 * Records the number chosen by the latest call or text click.
	 */
	private String currentCallNumber;
	/**
	 * Public and static, so it holds the contact of the screen shown last. It is replaced in
	 * initView, in onResume and by a matching 120 event.
	 */
	public static ContactEntity mCurrentContact;

	/**
	 * Per-screen copy of the contact, used to restore the static field in onResume and to match
	 * event 120.
	 */
	private ContactEntity mContact;

	/**
	 * Message code that starts the invite countdown in myHandler.
	 */
	private static final int WHAT_SEND_OK = 52;

	@Override
	protected int getContentView() {
		return R.layout.activity_user_info;
	}

	@Override
	protected void initView() {
		userinfo_remark = (LinearLayout) findViewById(R.id.userinfo_remark_lay);
		ll_contactPhone = (LinearLayout) findViewById(R.id.ll_contact_telephone);
		ll_contactYuhao = (LinearLayout) findViewById(R.id.ll_contact_yunhao);
		ll_phone = (LinearLayout) findViewById(R.id.ll_user_telephone);
		ll_yunhao = (LinearLayout) findViewById(R.id.ll_user_yuhao);
		tv_remark = (TextView) findViewById(R.id.tv_userinfo_remark);
		tv_userName = (TextView) findViewById(R.id.tv_userinfo_name);
		tv_userPhone = (TextView) findViewById(R.id.tv_user_telephone);
		tv_userYunhao = (TextView) findViewById(R.id.tv_user_yunhao);
		btn_inivte = (Button) findViewById(R.id.btn_userinfo_activity_yaoqing);
		iv_phoneSms = (ImageView) findViewById(R.id.iv_user_telephone_sms);
		iv_yuhaoSms = (ImageView) findViewById(R.id.iv_user_yuhao_sms);
		iv_contactState = (ImageView) findViewById(R.id.img_contact_state);
		iv_contactPortrait = (ImageView) findViewById(R.id.img_userinfo_portrait);

		findViewById(R.id.btn_userinfo_activity_back).setOnClickListener(
				mOnClickListener);

		ll_phone.setOnClickListener(mOnClickListener);
		ll_yunhao.setOnClickListener(mOnClickListener);
		iv_phoneSms.setOnClickListener(mOnClickListener);
		iv_yuhaoSms.setOnClickListener(mOnClickListener);
		btn_inivte.setOnClickListener(mOnClickListener);

		// The same object goes into both fields, so the static field can later be compared with
		// mContact by reference.
		mCurrentContact = (ContactEntity) getIntent().getSerializableExtra(
				"contact");
		mContact = mCurrentContact;
		initData();
	}

	private void initData() {
		// A missing contact shows a toast and finishes; the rest of initData is skipped.
		if (mCurrentContact == null) {
			Toast.makeText(ContactInfoActivity.this, "没有该联系人",
					Toast.LENGTH_SHORT).show();
			finish();
		} else {
			updateContactInfo();
			if (mCurrentContact.hasUNumber()) {
				iv_contactState.setVisibility(View.VISIBLE);
				if (mCurrentContact.isOnline()) {
					iv_contactState.setImageResource(R.drawable.network_unknow);
				} else {
					iv_contactState
							.setImageResource(R.drawable.network_unknow_offline);
				}
				ll_contactYuhao.setVisibility(View.VISIBLE);
				String uNumber = mCurrentContact.getUNumber();
				// Cloud numbers are always shown with the prefix; e.g. 1234 is shown as 950131234,
				// while 950131234 is shown unchanged.
				if (uNumber.startsWith("95013")) { // 是云号
					tv_userYunhao.setText(uNumber);
				} else {
					tv_userYunhao.setText("95013" + uNumber);
				}
			} else {
				ll_contactYuhao.setVisibility(View.GONE);
			}

			String pNumber = mCurrentContact.getPNumber();
			if (!TextUtils.isEmpty(pNumber)) { // 你手机通信录中的手机号
				tv_userPhone.setText(pNumber);
				// The row stays visible with its number, but the SMS icon is hidden when CCUtil
				// rejects the number as a phone number.
				if (!CCUtil.isPhoneNumber(pNumber)) {
					iv_phoneSms.setVisibility(View.GONE);
				}
			} else {
				ll_contactPhone.setVisibility(View.GONE);
			}

			// A contact whose number equals this literal never shows the invite button.
			if ("950130000".equals(mCurrentContact.getNumber())) {
				btn_inivte.setVisibility(View.GONE);
			} else {
				// Invite shows only for phone contacts without a cloud number whose number passes
				// isPhoneNumber; contacts with both numbers keep the layout's default visibility.
				if (mCurrentContact.hasPNumber()) { // 是手机联系人
					// 没有云号码时，只有手机号码有效才显示邀请按钮
					if (!mCurrentContact.hasUNumber()) {
						btn_inivte.setVisibility(CCUtil.isPhoneNumber(mCurrentContact.getPNumber())
								? View.VISIBLE : View.GONE);
					}
				} else {
					btn_inivte.setVisibility(View.GONE);
				}
			}

			// The answer to this request arrives later as event 120 and is applied in
			// handleDataEvent.
			if (mCurrentContact.hasUNumber()) {
				// 查询云号码用户信息
				DataLogic.getInstance().sendMessageDeley(DataLogic.WHAT_UPDATE_CONTACT_INFO,
						mCurrentContact.getUNumber(), 0L);
			}
		}
	}

	private void updateContactInfo() {
		// Reads mContact rather than the static field, so the screen reflects its own latest
		// contact even if another screen replaced mCurrentContact.
		String name = mContact.getName();
		String remark = mContact.getRemark();
		tv_userName.setText(name);
		// A null or empty remark hides the whole remark row.
		if (remark == null || "".equals(remark)) {
			userinfo_remark.setVisibility(View.GONE);
		} else {
			userinfo_remark.setVisibility(View.VISIBLE);
			tv_remark.setText(remark);
		}

		mPortrait = mContact.getPhoto();
		// A null photo leaves the previously shown image in place.
		if (mPortrait != null) {
			iv_contactPortrait.setImageBitmap(mPortrait);
		}
	}

	private void call(String number, boolean isCC) {
		// Only the empty string triggers the toast; any other value is handed to CCUtil.
		if ("".equals(number)) {
			Toast.makeText(ContactInfoActivity.this, "号码为空", Toast.LENGTH_SHORT)
					.show();
		} else {
			int callType = PreferencesConfig.getCallType();
			// isCC forces the first dialling mode; otherwise callType 1 from preferences selects
			// it, e.g. the phone row with callType 0 passes false.
			if (isCC || callType == 1) {
				CCUtil.CallPhone(ContactInfoActivity.this, number, true);
			} else {
				CCUtil.CallPhone(ContactInfoActivity.this, number, false);
			}
		}
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_userinfo_activity_back:
				finish();
				break;
			case R.id.ll_user_telephone: // 拨打手机号码
				// Click handlers read the static contact, which onResume has pointed back at this
				// screen's contact.
				currentCallNumber = mCurrentContact.getPNumber();
				Logger.i(TAG, "this is onclice contact number="
						+ currentCallNumber);
				call(currentCallNumber, false);
				break;
			case R.id.iv_user_telephone_sms:
				// isFastDoubleClick(800L) filters taps that follow the previous one too closely,
				// so one tap opens one SMS screen.
				if (!PublicUtil.isFastDoubleClick(800L)) {
					currentCallNumber = mCurrentContact.getPNumber();
					PublicUtil.sendLocalSms(ContactInfoActivity.this,
							currentCallNumber, null);
				}
				break;
			case R.id.iv_user_yuhao_sms:
				if (!PublicUtil.isFastDoubleClick(800L)) {
					currentCallNumber = mCurrentContact.getUNumber();
					// Opens ChatActivity with the contact and sendSmsMode 1.
					sendMsg(1);
				}
				break;
			case R.id.ll_user_yuhao: // 拨打云号码
				currentCallNumber = mCurrentContact.getUNumber();
				call(currentCallNumber, true);
				break;
			case R.id.btn_userinfo_activity_yaoqing: // 邀请
				PublicUtil.sendLocalSms(
						ContactInfoActivity.this,
						mCurrentContact.getPNumber(),
						ContactInfoActivity.this
								.getString(R.string.setting_share_sms_content));
				break;
			default:
				break;
			}
		}
	};

	// 短信发送
	private class sendSmsThread extends Thread {
		/**
		 * Compared with YQSY to decide whether the countdown changes the invite button.
		 */
		private String type;
		private String number;

		public sendSmsThread(String type, String number) {
			this.type = type;
			this.number = number;
		}

		@Override
		public void run() {
			// Both the message to myHandler and the runnable posted to getHandler show the toast
			// and start a countdown, and each assigns mTimer.
			myHandler.sendMessage(myHandler.obtainMessage(WHAT_SEND_OK, type));
			ContactInfoActivity.this.getHandler().post(new Runnable() {

				@Override
				public void run() {
					PublicUtil.showToast(ContactInfoActivity.this,
							R.string.invite_send_ok, Toast.LENGTH_LONG);

					// Ticks every 1000 over 60000; e.g. 45000 remaining shows 45 秒后可用, and
					// onFinish restores the label, background and clickability.
					mTimer = new CountDownTimer(60000L, 1000L) {

						@Override
						public void onTick(long millisUntilFinished) {
							if (type.equals("YQSY")) {
								btn_inivte.setClickable(false);
								btn_inivte.setText(millisUntilFinished / 1000L
										+ " 秒后可用");
								btn_inivte
										.setBackgroundResource(R.drawable.voice_rcd_btn_disable);
							}
						}

						@Override
						public void onFinish() {
							if (type.equals("YQSY")) {
								btn_inivte.setText(R.string.invite_friend_apply);
								btn_inivte
										.setBackgroundResource(R.drawable.btn_green_bg);
								btn_inivte.setClickable(true);
							}

						}
					}.start();
				}
			});

		}
	}

	// 短信发送倒计时
	final Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// The handler is created during construction of the activity, so the toast and timer
			// start on the UI thread.
			case WHAT_SEND_OK:
				PublicUtil.showToast(ContactInfoActivity.this,
						R.string.invite_send_ok, Toast.LENGTH_LONG);
				// The message object carries the type string that selects whether the button is
				// updated.
				final String type = (String) msg.obj;
				mTimer = new CountDownTimer(60000L, 1000L) {

					@Override
					public void onTick(long millisUntilFinished) {
						if (type.equals("YQSY")) {
							btn_inivte.setClickable(false);
							btn_inivte.setText(millisUntilFinished / 1000L
									+ " 秒后可用");
							btn_inivte
									.setBackgroundResource(R.drawable.voice_rcd_btn_disable);
						}
					}

					@Override
					public void onFinish() {
						if (type.equals("YQSY")) {
							btn_inivte.setText(R.string.invite_friend_apply);
							btn_inivte
									.setBackgroundResource(R.drawable.btn_green_bg);
							btn_inivte.setClickable(true);
						}

					}
				}.start();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * sendMode travels to ChatActivity as the sendSmsMode extra.
	 */
	public void sendMsg(int sendMode) {
		Intent intent = new Intent(ContactInfoActivity.this, ChatActivity.class);
		intent.putExtra("contact", mCurrentContact);
		intent.putExtra("sendSmsMode", sendMode);
		this.startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Makes the static field point at this screen's contact again when it returns to the
		// foreground.
		mCurrentContact = mContact;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dropping queued messages stops a countdown starting after destroy, and cancelling the
		// timer stops ticks updating the button.
		myHandler.removeCallbacksAndMessages(null);
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	@Override
	public void handleDataEvent(Object sender, int dataId, Object obj) {
		if (sender == DataLogic.getInstance()) {
			switch (dataId) {
			case 120: // 联系人信息已更新
				if (obj != null) {
					ContactEntity contact = (ContactEntity) obj;
					// Matches the event to this screen by cloud number.
					if (mContact.getUNumber().equals(
							contact.getUNumber())) { // 是当前打开的用户记录
						// 更新联系人信息
						if (mCurrentContact == mContact) {
							mCurrentContact = contact;
						}
						mContact = contact;
						updateContactInfo();
					}
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void registerListener() {
		// Pairs with unregisterListener so event 120 reaches handleDataEvent only while
		// registered.
		DataLogic.getInstance().addListener(this);
	}

	@Override
	public void unregisterListener() {
		DataLogic.getInstance().removeListener(this);
	}
}
