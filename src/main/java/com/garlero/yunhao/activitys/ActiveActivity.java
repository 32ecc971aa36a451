/*
 * Binds a phone number through an SMS code, first automatically and then by hand if that fails.
 * btnLogin's tag selects the mode. In automatic mode (1) the code is requested and a Timer polls
 * until an intercepted code and a sendId both exist; mHandler then sends message 131 to
 * ThreadLogic. In manual mode (2), which showVerifyView switches to, the typed code is sent
 * instead. Replies come back through handleDataEvent: a verified code leads to loginCloudCC, then
 * WHAT_REGISTER_CLOUDCC, then setting the default uid, and finally go2MainActivity. A locked-uid
 * reply may instead retry or open SelectUidActivity. Both paths share registerPhone, validCode,
 * codeSendId, interceptVerifyCode, retryCount and mLoadingDialog.
 */
package com.garlero.yunhao.activitys;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.garlero.common.NetworkUtil;
import com.garlero.common.PublicUtil;
import com.garlero.yh95013.R;
import com.garlero.yunhao.data.PreferencesConfig;
import com.garlero.yunhao.entity.MessageEntity;
import com.garlero.yunhao.observer.SmsContentObserver;
import com.garlero.yunhao.observer.ThreadLogic;
import com.garlero.yunhao.utils.CCUtil;
import com.garlero.yunhao.view.CustomDialog;
import com.garlero.yunhao.xml.GetLockedUIDParser;
import com.garlero.yunhao.xml.GetLockedUIDResult;
import com.garlero.yunhao.xml.GetRechargePackageElement;
import com.garlero.yunhao.xml.RegisterRsp;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 新注册页面（绑定手机）
 */
public class ActiveActivity extends BaseActivity implements View.OnClickListener {
	private final static String TAG = "ActiveActivity";

	private EditText phoneEt, smsCodeEt;
	private Button btnGetCodeAgain, btnLogin;
	private CustomDialog mLoadingDialog;
	private ImageView imgFlagPhone, imgFlagVerificationCode, imgLoading;
	private String registerPhone;
	private LinearLayout rlalert;

	private static final int MENU_ITEM_QUIT = Menu.FIRST + 9;
	private static final int AUTOMATUC_lOGIN_START = 3;
	private static final int AUTOMATUC_lOGIN_END = 4;
	private AnimationDrawable mVoipAnim;
	private LinearLayout lrVerifcationCode;
	/**
	 * Values stored as btnLogin's tag; phoneMatcher and codeMatcher switch on the literals 1 and
	 * 2, so these two constants must keep those values.
	 */
	private static final int AUTOMATIC_LOGIN_FLAG = 1;
	private static final int INPUTVALIDATION_LOGIN_FLAG = 2;
	public static final int RESULT_CODE_SELECT_UID = 50;
	public static final String LOGIN_TYPE_LOGIN = "login";
	public static final String LOGIN_TYPE_REG = "reg";
	// 控制验证码
	private String validCode;
	/**
	 * Volatile because it is written on the main thread in handleDataEvent and read on the polling
	 * Timer's thread.
	 */
	private volatile String codeSendId;
	private MyCount codeTimer;
	private boolean changeTextFlag = true;
	private String prettyNum;
	private Timer timer;
	/**
	 * Seconds left for the automatic poll; decremented only on the Timer thread and reset to 15
	 * before each automatic attempt.
	 */
	private volatile int countTimer = 15;
	/**
	 * Filled only while verifyViewFlag is true, that is, in automatic mode; manual mode writes the
	 * code into smsCodeEt instead.
	 */
	private volatile String interceptVerifyCode;// 自动截取到的验证码
	private SmsContentObserver mSmsobserver = new SmsContentObserver(new Handler());// 监听短信接受改变
	/**
	 * Static, so it is shared by every instance. It is set to 3 before each login, and each
	 * state-2 locked-uid reply tests it before decrementing. Starting at 3, the values 3, 2 and 1
	 * each schedule a retry, and the fourth reply, which sees 0, shows the retry dialog.
	 */
	private static int retryCount = 0;
	/**
	 * Assigned "automaticlogin" only in mHandler when the automatic path fires; loginCloudCC and
	 * the CloudCC reply read it to choose which code to send and which dialog text to show.
	 */
	private String automaticLogin;

	@Override
	protected int getContentView() {
		return R.layout.activity_activate_telephone;
	}

	@Override
	protected void initView() {
		setTitleText(getString(R.string.activsecond));
		btnLogin = (Button) findViewById(R.id.btn_login);
		btnGetCodeAgain = (Button) findViewById(R.id.btn_get_code_again);
		phoneEt = (EditText) findViewById(R.id.et_register_number);
		smsCodeEt = (EditText) findViewById(R.id.et_verification_code);
		imgFlagPhone = (ImageView) findViewById(R.id.img_flag_number);
		imgFlagVerificationCode = (ImageView) findViewById(R.id.img_flag_verification_code);
		lrVerifcationCode = (LinearLayout) findViewById(R.id.lrVerifcationCode);
		rlalert = (LinearLayout) findViewById(R.id.rl_alert);
		// 标记手机号
		btnLogin.setTag(AUTOMATIC_LOGIN_FLAG);
		phoneEt.addTextChangedListener(phoneMatcher);
		smsCodeEt.addTextChangedListener(codeMatcher);
		phoneEt.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
		smsCodeEt.setOnClickListener(this);
		btnGetCodeAgain.setOnClickListener(this);
		// Stays disabled until phoneMatcher sees a valid 11-digit number.
		setGetCodeBtnEnable(false, null);
	}

	@Override
	protected void onResume() {
		// 打开软键盘
		getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// 手机号获取焦点
				PublicUtil.showKeyBoard(ActiveActivity.this, phoneEt);
			}
		}, 1000);

		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Drops the SMS observer that getVerificationCode may have registered for the automatic
		// path.
		getContentResolver().unregisterContentObserver(mSmsobserver);
		super.onDestroy();
	}

	@Override
	public void handleDataEvent(Object sender, int dataId, Object obj) {
		if (sender == ThreadLogic.getInstance()) {
			switch (dataId) {

			// Reply to a code request: a map with verifyFlag, result, sendId and desc.
			case ThreadLogic.WHAT_REGISTER_VERIFICATION_CODE_GET: {
				if (obj == null) {
					// 断网或网络超时
					if (verifyViewFlag()) {
						showVerifyView();
					} else {
						CustomDialog.createWarningDialog(ActiveActivity.this,
								false, null, getString(R.string.server_exception),
								true, null, null, false, null, null);
					}
					return;
				}

				Map<String, String> map = (Map<String, String>) obj;
				String flagStr = map.get("verifyFlag");
				String resultStr = map.get("result");
				// In automatic mode a "0" result stores the sendId the polling timer waits for;
				// any other result gives up and switches to manual entry.
				if ("automaticVerifyRsp".equals(flagStr)) {
					if (resultStr.equals("0")) {
						codeSendId = map.get("sendId");
					} else {
						showVerifyView();
						return;
					}
				} else if ("inputVerifyRsp".equals(flagStr)) {
					if (resultStr.equals("0")) {
						codeSendId = map.get("sendId");
						PublicUtil.showToast(this, R.string.code_send_ok,
								Toast.LENGTH_SHORT);
						break;
					} else if (resultStr.equals("110407")) {
						setGetCodeBtnEnable(false, getResources().getString(
								R.string.get_verify_code));
						if (codeTimer != null) {
							codeTimer.cancel();
						}
					}

					String desc = map.get("desc");
					if (desc.length() == 0) {
						PublicUtil.showToast(this, R.string.getcode_error,
								Toast.LENGTH_SHORT);
					} else {
						PublicUtil.showToast(this, desc, Toast.LENGTH_SHORT);
					}

				}
				break;
			}

			// Reply to code verification (message 131). On "0" retryCount is reset and login
			// proceeds with the default uid and type. The "logins" key equals "loadingLogin" only
			// when mHandler sent the request, and in that case the dialog text is left as it is.
			case 131: {
				if (obj == null) {
					hidingProgressDialog();
					// 断网或网络超时
					if (verifyViewFlag()) {
						showVerifyView();
					} else {
						CustomDialog.createWarningDialog(ActiveActivity.this,
								false, null, getString(R.string.server_exception),
								true, null, null, false, null, null);
					}
					return;
				}
				Map<String, String> maps = (Map<String, String>) obj;
				String result = maps.get("result");
				String login = maps.get("logins");
				if (result.equals("0")) {
					if (!"loadingLogin".equals(login)) {
						updateDialogMessage(getString(R.string.activatting));
					}
					retryCount = 3;
					loginCloudCC();
				} else {
					hidingProgressDialog();
					if (verifyViewFlag()) {
						showVerifyView();
					} else {
						// Clears the wrong code and its check mark before the error dialog, so
						// codeMatcher disables the next button.
						smsCodeEt.setText("");
						imgFlagVerificationCode.setVisibility(View.INVISIBLE);
						CustomDialog.createWarningDialog(this, true,
								getString(R.string.code_faild),
								getString(R.string.error_code), true,
								getString(R.string.sure), null, false, null,
								null);
					}
				}
				break;
			}

			case ThreadLogic.WHAT_REGISTER_SERVER_ERROR: {
				// 断网或者网络超时
				if (verifyViewFlag()) {
					showVerifyView();
				} else {
					CustomDialog.createWarningDialog(this, false, null,
							getString(R.string.server_exception), true, null,
							null, false, null, null);
				}
				break;
			}

			// Reply to loginCloudCC, carrying a RegisterRsp.
			case ThreadLogic.WHAT_REGISTER_CLOUDCC: {
				if (obj == null) {
					hidingProgressDialog();
					// 断网或网络超时
					if (verifyViewFlag()) {
						showVerifyView();
					} else {
						CustomDialog.createWarningDialog(this, false, null,
								getString(R.string.server_exception), true, null,
								null, false, null, null);
					}
					return;
				}
				RegisterRsp registerRsp = (RegisterRsp) obj;

				int result = registerRsp.getCode();
				String resultDesc = registerRsp.getDesc();
				// On success any pending registerRunnable retry is removed, so a scheduled retry
				// cannot start a second login.
				if (result == 0) {
					if (!"automaticlogin".equals(automaticLogin)) {
						updateDialogMessage(getString(R.string.activatting));
					}
					ThreadLogic.getInstance().sendMessage(ThreadLogic.WHAT_REGISTER_SET_DEFAULT_UID, registerRsp);
					getHandler().removeCallbacks(registerRunnable);
				}
				else if (result == 103401) {
					updateDialogMessage(getString(R.string.activatting));
					ThreadLogic.getInstance().sendMessage(ThreadLogic.WHAT_REGISTER_GET_LOCKED_UID, registerPhone);
				}
				else if (result == 103405) {
					updateDialogMessage(getString(R.string.activatting));
					loginCloudCC("102", LOGIN_TYPE_REG);
				} else {
					hidingProgressDialog();
					if (verifyViewFlag()) {
						showVerifyView();
					} else {

						if (!TextUtils.isEmpty(resultDesc)) {
							PublicUtil.showTextDialog(this,
									getString(R.string.dialog_title_warning),
									resultDesc);
						} else {
							PublicUtil.showTextDialog(this,
									getString(R.string.dialog_title_warning),
									getString(R.string.activate_failed));
						}
					}
				}
				break;
			}

			// Final step: a map holding an Integer "result" and the RegisterRsp. Both success and
			// failure go to the main screen; only success may carry tips.
			case ThreadLogic.WHAT_REGISTER_SET_DEFAULT_UID: {
				hidingProgressDialog();
				if (obj == null) {
					if (verifyViewFlag()) {
						showVerifyView();
					} else {
						CustomDialog.createWarningDialog(this, false, null,
								getString(R.string.server_exception), true, null,
								null, false, null, null);
					}
					return;
				}

				Map<String, Object> maps = (Map<String, Object>) obj;
				int resultcode = (Integer) maps.get("result");
				RegisterRsp resultRegister = (RegisterRsp) maps
						.get("registerRsp");
				Log.v(TAG, resultRegister.toString());
				if (resultcode == 0) {
					String tips = null;
					// Tips are built only for a "reg" activation or a first use. The {phone} and
					// {uid} placeholders are filled, and the uid gets the "95013" prefix.
					if (resultRegister.getActivekind().equals("reg")
							|| PreferencesConfig.isFirstUse()) {
						tips = getString(R.string.register_succed_tip);
						tips = tips.replace("{phone}",
								PreferencesConfig.getUserPhone());
						tips = tips.replace("{uid}", "95013"
								+ PreferencesConfig.getUserID());

						// 过期时间
						String expiretime = PreferencesConfig.getExpireTime();
						if (!TextUtils.isEmpty(expiretime)
								&& !"".equals(expiretime)) {
							SimpleDateFormat formatin = new SimpleDateFormat(
									"yyyy-MM-dd");
							Date indate = null;
							String expiredate = expiretime;
							// Parsing with yyyy-MM-dd reads only the start of the string, so a
							// value with a time after the date is cut to its date part. If parsing
							// fails the raw string is kept.
							try {
								indate = formatin.parse(expiretime);
								expiredate = formatin.format(indate);
							} catch (ParseException e) {
								e.printStackTrace();
							}

							int ishwotime = PreferencesConfig.getInt(
									"ishwotime", -1);
							// The expiry line is added only when preference ishwotime is 1 or case
							// 144 has set prettyNum.
							if (ishwotime == 1 || !TextUtils.isEmpty(prettyNum)) {
								tips += getString(R.string.user_expire_time);
								tips = tips.replace("{expiretime}", expiredate);
							}
						}

					}
					go2MainActivity(tips);

				} else {// 登陆失败
					go2MainActivity(null);
				}
				break;
			}

			// An SMS event. The code is the first run of digits in the text and is used only when
			// it is exactly 6 digits long; for example, "code 482913, valid 5 min" gives 482913.
			case ThreadLogic.WHAT_REGISTER_VERIFICATION_CODE_SMS: {

				MessageEntity entry = (MessageEntity) obj;
				if (obj != null) {
					String messageContent = entry.getContent();
					String code = parseVerificationCode(messageContent);
					if (!TextUtils.isEmpty(code) && code.length() == 6) {
						if (verifyViewFlag()) {
							interceptVerifyCode = code;
						} else {
							// Focus is taken first because codeMatcher, fired by setText, enables
							// the next button only while the field is focused; the lines after
							// that then decide by sendId alone.
							smsCodeEtFocus();
							smsCodeEt.setText(code);
							if (TextUtils.isEmpty(codeSendId)) {
								setNextBtnEnable(false);
							} else {
								setNextBtnEnable(true);
							}
						}

					}
				}
				break;
			}
			// Reply to the locked-uid query. If the uid is empty or PublicUtil.notInSet puts the
			// state outside 1 to 3, SelectUidActivity opens with only the phone. State 1 also
			// passes a package element and the locked uid. State 2 retries loginCloudCC after 2
			// seconds until retryCount runs out. State 3 offers a retry dialog.
			case ThreadLogic.WHAT_REGISTER_GET_LOCKED_UID: {
				if (obj == null) {
					hidingProgressDialog();
					// 断网或网络超时
					if (verifyViewFlag()) {
						showVerifyView();
					} else {
						CustomDialog.createWarningDialog(this, false, null,
								getString(R.string.server_exception), true, null,
								null, false, null, null);
					}
					return;
				}
				Intent intent = new Intent(ActiveActivity.this,
						SelectUidActivity.class);
				intent.putExtra("registerPhone", registerPhone);
				GetLockedUIDResult resp = ((GetLockedUIDParser) obj).getRsp();
				String uid = resp.getUID();
				int registerStatus = resp.getState();

				if (TextUtils.isEmpty(uid)
						|| PublicUtil.notInSet(registerStatus, new int[] { 1, 2,
								3 })) {
					hidingProgressDialog();
					startActivity(intent);
				} else if (registerStatus == 1) {
					hidingProgressDialog();
					GetRechargePackageElement rechargePackageElement = new GetRechargePackageElement();
					rechargePackageElement.setPackageId(resp.getPackageID());
					rechargePackageElement.setSellPrice(resp.getMoney());
					rechargePackageElement.setPayMonth(resp.getPayMonth());
					intent.putExtra("packageElement", rechargePackageElement);
					intent.putExtra("lockedUid", uid);
					startActivity(intent);
				} else if (registerStatus == 2) {
					if (retryCount-- <= 0) {
						hidingProgressDialog();
						CustomDialog.createWarningDialog(this, true,
								getString(R.string.dialog_title_warning),
								getString(R.string.register_failing_retry),
								true, "重试", new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										retryCount = 3;
										loginCloudCC();
									}
								}, true, null, null, false);
					} else {
						// Retries go through registerRunnable so the CloudCC success branch can
						// cancel a pending one.
						getHandler().postDelayed(registerRunnable, 2000);
					}
					return;
				} else if (registerStatus == 3) {
					CustomDialog.createWarningDialog(this, true,
							getString(R.string.dialog_title_warning),
							getString(R.string.register_failing_contacts_service),
							true, getString(R.string.retry),
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									retryCount = 3;
									loginCloudCC();
								}
							}, true, null, null, false);
					return;
				}

				break;
			}

			// Message 144 carries prettyNum, uid and isReg. Setting "fresh" on this activity's
			// intent makes loginCloudCC show the pay-status text for a login-type call.
			case 144: {
				if (obj != null) {
					Map<String, String> map = (Map<String, String>) obj;
					prettyNum = map.get("prettyNum");
					getIntent().putExtra("fresh", true);
					loginCloudCC(map.get("uid"), map.get("isReg"));
					retryCount = 3;
				}
				break;
			}
			}
		}
	}

	@Override
	public void registerListener() {
		// Adds this activity as a ThreadLogic listener so its replies reach handleDataEvent.
		ThreadLogic.getInstance().addListener(this);
	}

	@Override
	public void unregisterListener() {
		ThreadLogic.getInstance().removeListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_get_code_again:// 重新获取验证码
			// Clearing changeTextFlag keeps phoneMatcher from re-enabling the button until
			// MyCount.onFinish sets it again; the countdown is 30 seconds in 1-second ticks.
			changeTextFlag = false;
			smsCodeEt.setText("");
			imgFlagVerificationCode.setVisibility(View.INVISIBLE);
			getVerificationCode("enterlogin", true);
			codeTimer = new MyCount(30000, 1000);
			codeTimer.start();
			break;
		case R.id.btn_login:
			if (!NetworkUtil.isNetworkAvailable(this)) {
				NetworkUtil.networkDialog(this);
				return;
			}
			// The tag picks the mode: 1 is automatic interception, 2 is typed-code entry.
			int intValue = (Integer) btnLogin.getTag();
			switch (intValue) {
			case AUTOMATIC_LOGIN_FLAG:
				if (TextUtils.isEmpty(registerPhone)) {
					PublicUtil.showToast(this, "手机号不能为空！", Toast.LENGTH_SHORT);
				} else if (!CCUtil.isPhone(registerPhone)) {
					PublicUtil.showToast(this, "请输入正确的手机号！", Toast.LENGTH_SHORT);
				} else {
					// The automatic path uses the animated loading dialog and passes false, which
					// registers the SMS observer and skips the toast.
					showLoadingDialog();
					// 获取验证码
					getVerificationCode("autoLogin", false);
					// Polls once a second on the Timer's own thread, for about countTimer seconds
					// (15 for each attempt). Work is handed to mHandler because it touches views. Both the
					// intercepted code and the sendId must be present before the automatic login
					// starts.
					try {
						// 设置定时任务，执行时按照时间间隔循环的执行
						countTimer = 15;
						// Kept in a local so the task can cancel its own timer, and in the timer
						// field so the loading dialog's back key can cancel it. The first run is
						// at 0 s with countTimer 15; if nothing arrives, the run at about 15 s
						// sees 0 and sends AUTOMATUC_lOGIN_END.
						final Timer pollTimer = new Timer();
						timer = pollTimer;
						pollTimer.schedule(new TimerTask() {
							@Override
							public void run() { // 每一定时间执行一次
								if (countTimer > 0) {
									if (!TextUtils.isEmpty(interceptVerifyCode)
											&& !TextUtils.isEmpty(codeSendId)) {

										mHandler.sendMessage(mHandler
												.obtainMessage(
														AUTOMATUC_lOGIN_START,
														interceptVerifyCode));
										pollTimer.cancel();
									}
									countTimer--;
								} else {
									mHandler.sendEmptyMessage(AUTOMATUC_lOGIN_END);
									pollTimer.cancel();
								}

							}
						}, 0, 1000);// 一秒钟轮询一次
					} catch (Exception e) {
						showVerifyView();
					}
				}
				break;

			case INPUTVALIDATION_LOGIN_FLAG:
				// The "login" extra defaults to true; when it is false, the code is handed
				// unverified to SelectUidActivity together with the phone and sendId.
				if (getIntent().getBooleanExtra("login", true)) {
					if (TextUtils.isEmpty(registerPhone)) {
						PublicUtil.showToast(this, "手机号不能为空！", Toast.LENGTH_SHORT);
					} else if (!CCUtil.isPhone(registerPhone)) {
						PublicUtil.showToast(this, "请输入正确的手机号！", Toast.LENGTH_SHORT);
					} else if (TextUtils.isEmpty(validCode)) {
						PublicUtil.showToast(this, "验证码不能为空！", Toast.LENGTH_SHORT);
					} else if (validCode.length() != 6) {
						PublicUtil.showToast(this, "验证码不正确！", Toast.LENGTH_SHORT);

					} else {
						// The dialog is shown before the sendId check and hidden again if the
						// check fails.
						showProgressDialog(getString(R.string.activatting));
						if (TextUtils.isEmpty(codeSendId)) {// 重新获取验证码
							hidingProgressDialog();
							PublicUtil.showToast(this, "请重新获取验证码",
									Toast.LENGTH_LONG);
							setGetCodeBtnEnable(true, getResources().getString(
									R.string.get_verify_code));
							if (codeTimer != null) {
								codeTimer.cancel();
							}
							return;
						}
						Map<String, String> maps = new HashMap<String, String>(3);
						maps.put("phoneNumber", registerPhone);
						maps.put("validCode", validCode);
						maps.put("sendId", codeSendId);
						ThreadLogic.getInstance().sendMessage(131, maps);
					}
				} else {
					Intent intent = new Intent(this, SelectUidActivity.class);
					intent.putExtra("registerPhone", registerPhone);
					intent.putExtra("validCode", validCode);
					intent.putExtra("sendId", codeSendId);
					startActivity(intent);
				}

				break;
			}

			break;

		default:
			break;
		}
	}

	/**
	 * A plain login with the fixed uid "102"; used after a verified code and for retries.
	 */
	private void loginCloudCC() {
		loginCloudCC("102", LOGIN_TYPE_LOGIN);
	}

	/**
	 * Builds the WHAT_REGISTER_CLOUDCC request. A registration sends the sendId and a code: the
	 * intercepted one in automatic mode, otherwise the typed one. A login sends empty strings for
	 * both. The dialog text shows registering, pay status (when "fresh" is set) or activating, and
	 * the automatic path keeps its text for a login.
	 */
	private void loginCloudCC(String uid, String logintype) {
		Map<String, String> maps = new HashMap<String, String>(4);
		maps.put("isReg", logintype);
		maps.put("phoneNumber", registerPhone);

		if (logintype.equals(LOGIN_TYPE_REG)) {
			updateDialogMessage(getString(R.string.registting));
			if ("automaticlogin".equals(automaticLogin)) {
				maps.put("validCode", interceptVerifyCode);
			} else {
				maps.put("validCode", validCode);
			}
			maps.put("sendId", codeSendId);
		} else {
			if (getIntent().getBooleanExtra("fresh", false)) {
				updateDialogMessage(getString(R.string.register_get_pay_status));
			} else if (!"automaticlogin".equals(automaticLogin)) {
				updateDialogMessage(getString(R.string.activatting));
			}
			maps.put("validCode", "");
			maps.put("sendId", "");
		}

		maps.put("uid", uid);
		ThreadLogic.getInstance().sendMessage(ThreadLogic.WHAT_REGISTER_CLOUDCC, maps);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean tag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// When opened with login=false, back closes this screen directly instead of using the
			// base handling.
			if (!getIntent().getBooleanExtra("login", true)) {
				finish();
				return tag;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	// 界面右上角的菜单
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		menu.add(0, MENU_ITEM_QUIT, 0, R.string.menu_exit).setIcon(
				R.drawable.menu_exit);
		return true;
	}

	// 右上角菜单事件
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_ITEM_QUIT:
			CustomDialog.createWarningDialog(ActiveActivity.this, true,
					getString(R.string.dialog_title_warning), "确定退出云号？", true,
					null, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
							// Queued at the front of ThreadLogic's messages after this screen
							// finishes.
							ThreadLogic.getInstance().sendMessageAtFront(122);
						}
					}, true, null, null);
			break;
		default:
			break;
		}
		return true;
	}

	// -------------------------------------------------------------------------
	// 显示dialog
	public void showLoadingDialog() {
		// Created once and reused while mLoadingDialog is non-null; hidingProgressDialog nulls it,
		// so the next call builds a new one.
		if (mLoadingDialog == null) {
			mLoadingDialog = new CustomDialog(this,
					R.layout.activity_login_loading);
			imgLoading = (ImageView) mLoadingDialog.getCustomView()
					.findViewById(R.id.iv_loading);
			mVoipAnim = (AnimationDrawable) imgLoading.getDrawable();
		}
		mLoadingDialog.show();
		// Posted so the animation starts after the dialog's view is shown.
		imgLoading.post(new Runnable() {
			@Override
			public void run() {
				mVoipAnim.start();
			}
		});

		mLoadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
								 KeyEvent event) {
				try {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						// Acts only on the first back event, not on repeats. It stops polling, the
						// animation and the dialog, and consumes the key, which leaves the screen
						// in automatic mode.
						if (event.getRepeatCount() == 0) {
							if (timer != null) {
								timer.cancel();
								timer = null;
							}

							if (mVoipAnim != null) {
								mVoipAnim.stop();
								mVoipAnim = null;
							}
							if (mLoadingDialog != null) {
								mLoadingDialog.cancel();
								mLoadingDialog = null;
							}
							return true;
						}
					}
				} catch (Exception e) {

				}
				return false;
			}
		});
	}

	/**
	 * 进度条
	 * */
	private void showProgressDialog(String message) {
		// If the animated loading dialog already exists it is shown again as it is, and message is
		// not applied.
		if (mLoadingDialog == null) {
			mLoadingDialog = CustomDialog.createProcessDialog(this, null,
					message, false, null, null, false, true);
		}
		mLoadingDialog.show();
	}

	/**
	 * 更改进度条内容
	 * */
	private void updateDialogMessage(String message) {
		if (mLoadingDialog == null) {
			mLoadingDialog = CustomDialog.createProcessDialog(this, null,
					message, false, null, null, false, true);
			mLoadingDialog.show();
		} else {
			// Changes the existing dialog's text in place instead of creating a second dialog.
			mLoadingDialog.setTextView(R.id.tv_loading_dialog_content, message);
		}
	}

	/**
	 * 隐藏进度条
	 * */
	private void hidingProgressDialog() {
		// Nulls both references so later show calls start fresh; exceptions while cancelling are
		// ignored.
		try {
			if (mLoadingDialog != null) {
				if (mVoipAnim != null) {
					mVoipAnim.stop();
					mVoipAnim = null;
				}
				mLoadingDialog.cancel();
				mLoadingDialog = null;
			}
		} catch (Exception e) {
		}
	}

	// 设置获取验证码是否可点击
	private void setGetCodeBtnEnable(boolean enable, String text) {
		btnGetCodeAgain.setEnabled(enable);
		btnGetCodeAgain.setClickable(enable);
		// A null or empty text leaves the current label, such as the countdown, unchanged.
		if (!TextUtils.isEmpty(text)) {
			btnGetCodeAgain.setText(text);
		}
	}

	// 设置开通按钮可点进
	private void setNextBtnEnable(boolean enable) {
		btnLogin.setEnabled(enable);
		btnLogin.setClickable(enable);
	}

	TextWatcher phoneMatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
		}

		// On every phone edit the code field is cleared (which fires codeMatcher) and the get-code
		// button disabled, and then both are re-evaluated for the current mode. An empty code
		// takes codeMatcher's branch that does not read registerPhone, so that branch does not
		// need the number updated first.
		@Override
		public void afterTextChanged(Editable s) {
			smsCodeEt.setText("");
			setGetCodeBtnEnable(false, null);

			registerPhone = phoneEt.getText().toString().trim();
			int flag = (Integer) btnLogin.getTag();
			switch (flag) {
			case 1:// 自动登陆
				if (registerPhone.length() == 11) {
					if (CCUtil.isPhone(registerPhone)) {
						imgFlagPhone.setVisibility(View.VISIBLE);
						imgFlagPhone.setImageResource(R.drawable.number_check_ok);
						setGetCodeBtnEnable(true, null);
					} else {
						imgFlagPhone.setVisibility(View.VISIBLE);
						imgFlagPhone.setImageResource(R.drawable.number_check_wrong);
						setGetCodeBtnEnable(false, null);
					}

				} else {
					imgFlagPhone.setVisibility(View.INVISIBLE);
					setGetCodeBtnEnable(false, null);
				}
				break;
			case 2:// 手动登陆
				if (registerPhone.length() == 11) {
					if (CCUtil.isPhone(registerPhone)) {
						imgFlagPhone.setVisibility(View.VISIBLE);
						imgFlagPhone.setImageResource(R.drawable.number_check_ok);
						// While the resend countdown runs, changeTextFlag is false and a valid
						// number still leaves the get-code button disabled.
						if (changeTextFlag) {
							setGetCodeBtnEnable(true, null);
						} else {
							setGetCodeBtnEnable(false, null);
						}
						String validCode = smsCodeEt.getText().toString().trim();
						// 是否符合开通条件
						if (TextUtils.isEmpty(validCode) || (validCode.length() != 6)
								|| TextUtils.isEmpty(codeSendId)) {
							setNextBtnEnable(false);
						} else {
							setNextBtnEnable(true);
						}
					} else {
						imgFlagPhone.setVisibility(View.VISIBLE);
						imgFlagPhone.setImageResource(R.drawable.number_check_wrong);
						setGetCodeBtnEnable(false, null);
						setNextBtnEnable(false);
					}
				} else {
					imgFlagPhone.setVisibility(View.INVISIBLE);
					setGetCodeBtnEnable(false, null);
					setNextBtnEnable(false);
				}
				break;

			}

		}
	};

	TextWatcher codeMatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			validCode = smsCodeEt.getText().toString().trim();
			// 仅在手动登陆时判断
			int intvalue = (Integer) btnLogin.getTag();
			if (intvalue == 2) {
				if (!TextUtils.isEmpty(validCode) && validCode.length() == 6) {
					imgFlagVerificationCode.setVisibility(View.VISIBLE);
					if (TextUtils.isEmpty(codeSendId)
							|| !smsCodeEt.isFocused()
							|| registerPhone.length() != 11
							|| !CCUtil.isPhone(registerPhone)) {
						setNextBtnEnable(false);
					} else {
						setNextBtnEnable(true);
					}
				} else {
					imgFlagVerificationCode.setVisibility(View.INVISIBLE);
					setNextBtnEnable(false);
				}

			}
		}
	};

	// 取短信中第一串连续数字
	private String parseVerificationCode(String message) {
		// Returns the first digit run or "" when there is none; the caller's length check rejects
		// both "" and runs of other lengths.
		Pattern continuousNumberPattern = Pattern.compile("\\d+");
		Matcher m = continuousNumberPattern.matcher(message);
		String dynamicPassword = "";
		if (m.find()) {
			dynamicPassword = m.group(0);
		}
		return dynamicPassword;
	}

	public void smsCodeEtFocus() {
		smsCodeEt.setFocusable(true);
		smsCodeEt.setFocusableInTouchMode(true);
		smsCodeEt.requestFocus();
	}

	/**
	 * Countdown for the resend button. A tick at 29500 ms shows the label followed by "(29)s",
	 * since integer division drops the rest. onFinish re-enables the button only for a valid
	 * 11-digit number.
	 */
	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			changeTextFlag = true;
			if (!TextUtils.isEmpty(registerPhone)
					&& (registerPhone.length() == 11)
					&& CCUtil.isPhone(registerPhone)) {
				setGetCodeBtnEnable(true, getResources().getString(
						R.string.get_verify_code));
			} else {
				setGetCodeBtnEnable(false, getResources().getString(
						R.string.get_verify_code));
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			setGetCodeBtnEnable(
					false,
					getResources().getString(R.string.reget_verify_code) + "("
							+ millisUntilFinished / 1000 + ")s");
		}
	}

	/**
	 * A field initialised when the activity is built, so it delivers on the main thread; the Timer
	 * task uses it to reach the views. START sends a 131 verification marked "loadingLogin" and
	 * flags the automatic login; END falls back to manual entry.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case AUTOMATUC_lOGIN_START:
				String verifyCode = (String) msg.obj;
				Map<String, String> maps = new HashMap<String, String>(4);
				maps.put("phoneNumber", registerPhone);
				maps.put("validCode", verifyCode);
				maps.put("sendId", codeSendId);
				maps.put("logins", "loadingLogin");
				automaticLogin = "automaticlogin";
				ThreadLogic.getInstance().sendMessage(131, maps);
				break;
			case AUTOMATUC_lOGIN_END:
				showVerifyView();
				break;
			}
		}
	};
	/**
	 * Delayed retry of a plain login, scheduled on a state-2 locked-uid reply and removed once
	 * CloudCC succeeds.
	 */
	private Runnable registerRunnable = new Runnable() {
		@Override
		public void run() {
			loginCloudCC();
		}
	};

	/**
	 * Stops listening for SMS, sends WHAT_START_XMPP to ThreadLogic, opens CCActivity with
	 * optional tips and finishes this screen.
	 */
	private void go2MainActivity(String tips) {
		getContentResolver().unregisterContentObserver(mSmsobserver);
		ThreadLogic.getInstance().sendMessage(ThreadLogic.WHAT_START_XMPP);
		Intent intent = new Intent(ActiveActivity.this, CCActivity.class);
		if (!TextUtils.isEmpty(tips)) {
			intent.putExtra("tips", tips);
		}
		startActivity(intent);
		finish();
	}

	private void getVerificationCode(String str, boolean flag) {
		if (flag) {
			PublicUtil.showToast(this, R.string.gettingcode,
					Toast.LENGTH_SHORT);
		} else {
			getContentResolver().unregisterContentObserver(mSmsobserver);
			getContentResolver().registerContentObserver(
					Uri.parse("content://sms/"), true, mSmsobserver);
		}
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("phone", registerPhone);
		maps.put("flag", str);
		ThreadLogic.getInstance().sendMessage(ThreadLogic.WHAT_REGISTER_VERIFICATION_CODE_GET, maps);
	}

	/**
	 * Switches for good to manual entry. It hides any dialog, shows the code row and resend
	 * button, and sets tag 2. Next stays disabled unless a sendId and a 6-character code are
	 * already present.
	 */
	private void showVerifyView() {
		hidingProgressDialog();
		setTitleText(getString(R.string.phoneVerification));
		lrVerifcationCode.setVisibility(View.VISIBLE);
		btnGetCodeAgain.setVisibility(View.VISIBLE);
		rlalert.setVisibility(View.VISIBLE);
		btnLogin.setTag(INPUTVALIDATION_LOGIN_FLAG);
		btnLogin.setText(R.string.next_step);
		smsCodeEtFocus();
		String validCode = smsCodeEt.getText().toString();
		if (TextUtils.isEmpty(codeSendId)
				|| TextUtils.isEmpty(validCode)
				|| validCode.length() != 6) {
			setNextBtnEnable(false);
		} else {
			setNextBtnEnable(true);
		}
	}

	/**
	 * True only while both the code row and the resend button are GONE. showVerifyView makes them
	 * VISIBLE and nothing here hides them again, so once it turns false it stays false.
	 */
	public boolean verifyViewFlag() {
		return lrVerifcationCode.getVisibility() == View.GONE
				&& btnGetCodeAgain.getVisibility() == View.GONE;
	}
}
