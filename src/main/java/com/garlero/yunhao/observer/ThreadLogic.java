/*
 * Runs app background work on a dedicated HandlerThread. Each message posted to mHandler is
 * dispatched by its what code in handleLogicMessage, which drives the XMPP connection manager,
 * calls the HTTP interface controller for verification code, activation, UID and expiry requests,
 * and stores results in PreferencesConfig. Outcomes reach listeners through notifyDataEvent, and
 * codes with no branch of their own are forwarded unchanged. All branches run one at a time on the
 * same thread, so handlers never overlap, except where a branch starts its own login thread. The
 * constructor starts the thread and registers itself as the shared instance that getInstance
 * returns.
 */
package com.garlero.yunhao.observer;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.garlero.common.EncryptUtil;
import com.garlero.common.ULogUtil;
import com.garlero.xmpp.XMPPManager;
import com.garlero.yunhao.CCApplication;
import com.garlero.yunhao.data.PreferencesConfig;
import com.garlero.yunhao.http.PanInterfaceController;
import com.garlero.yunhao.statistics.AnalysisDataController;
import com.garlero.yunhao.utils.CCUtil;
import com.garlero.yunhao.xml.CheckCodeRsp;
import com.garlero.yunhao.xml.ExpireDateRsp;
import com.garlero.yunhao.xml.GetLockedUIDParser;
import com.garlero.yunhao.xml.GetRechargePackageRsp;
import com.garlero.yunhao.xml.RegisterRsp;
import com.garlero.yunhao.xml.ResponeCheckCodeResult;
import com.garlero.yunhao.xml.ResponeExpireDateResult;
import com.garlero.yunhao.xml.ResponeGetRechargePackageResult;
import com.garlero.yunhao.xml.ResponeGetSpecialUidListResult;
import com.garlero.yunhao.xml.ResponeSendCodeResult;
import com.garlero.yunhao.xml.ResponseParser;
import com.garlero.yunhao.xml.ResponseRegisterResult;
import com.garlero.yunhao.xml.SendCodeRsp;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class ThreadLogic extends DataObservable {

	private static final String TAG = "ThreadLogic";

	private final HandlerThread mHandlerThread = new HandlerThread(
			getClass().getSimpleName());

	/**
	 * Notified after an expiry refresh returns result 103901, once the stored preferences have
	 * been wiped.
	 */
	public static final int WHAT_ERROR_UID = 99;
	public static final int WHAT_RESTART = 100;

	public static final int WHAT_RESTART_LOGIN = 101;
	// 维持xmpp服务器
	public static final int WHAT_KEEPALIVE_XMPP = 102;

	// xmpp登录成功
	public static final int WHAT_XMPP_LOGIN_SUCCESS = 105;
	// xmpp登录失败
	public static final int WHAT_XMPP_LOGIN_FAILED = 104;
	public static final int WHAT_KEEPALIVE_SIP = 103;
	public static final int WHAT_START_LOGIN_XMPP = 106;
	public static final int WHAT_RESTART_LOGIN_XMPP = 107;
	public static final int WHAT_START_XMPP = 110;
	public static final int WHAT_RESTART_XMPP = 111;
	// 停止服务
	public static final int WHAT_STOP = 112;
	public static final int WHAT_STOP_XMPP = 113;
	public static final int WHAT_RESTART_TIMER = 115;
	public static final int WHAT_RESTART_XMPPTIMER = 116;
	public static final int WHAT_USER_OFFLINE = 123;
	// 用户主动退出
	public static final int WHAT_USER_QUIT = 122;
	// 用户被踢
	public static final int WHAT_USER_KICK = 125;
	public static final int WHAT_XMPP_STATUE_CHANGED = 127;
	// 用户注册与激活
	public static final int WHAT_REGISTER_VERIFICATION_CODE_GET = 130;
	// 验证码校验
	public static final int WHAT_REGISTER_VERIFICATION_CODE_CHECK = 131;
	/**
	 * Shares the value 131 with WHAT_REGISTER_VERIFICATION_CODE_CHECK, so a message carrying this
	 * code is handled by the check-code branch.
	 */
	public static final int WHAT_REGISTER_GET_VERIFICATION_CODE_SUCCESS = 131;
	public static final int WHAT_REGISTER_GET_VERIFICATION_CODE_FAILED = 132;
	public static final int WHAT_REGISTER_SERVER_ERROR = 133;
	public static final int WHAT_REGISTER_VERIFICATION_CODE = 134;
	public static final int WHAT_REGISTER_CLOUDCC = 135;
	public static final int WHAT_REGISTER_SET_DEFAULT_UID = 136;
	public static final int WHAT_REGISTER_VERIFICATION_CODE_SMS = 137;
	// 获取UID数量类型
	public static final int WHAT_REGISTER_GET_UID_TYPE_LIST = 138;
	// 获取指定数量UID列表
	public static final int WHAT_REGISTER_GET_SPECIAL_UID_LIST = 139;
	// 刷新过期时间
	public static final int WHAT_REFRESH_EXPIRE_TIME = 140;
	// lock special UID;
	public static final int WHAT_REGISTER_GET_LOCKED_UID = 142;

	public static final int WHAT_REGISTER_LOCK_SPECIAL_UID = 143;

	public static final int WHAT_REGISTER_SELECTED_OVER = 144;

	public static final int WHAT_REGISTER_LOCK_SPECIAL_UID_RESULT = 145;
	public static final int WHAT_CALL_STATE_RINGING = 150;

	public static final int HTTP_GET_ACCOUNT_INFO = 120;

	public static final int HTTP_CHANGE_PWD = 121;

	/**
	 * Assigned only at the end of the constructor. If the constructor is called again, this field
	 * is replaced by the new instance, which has a second running thread.
	 */
	private static ThreadLogic mLogic;

	/**
	 * Needs no assignment here, because the constructor stores itself in mLogic. Later calls
	 * return that instance.
	 */
	public static ThreadLogic getInstance() {
		if (mLogic == null) {
			new ThreadLogic();
		}
		return mLogic;
	}

	public ThreadLogic() {
		super();
		mHandlerThread.start();
		// Bound to the HandlerThread's looper, so handleLogicMessage and every network call it
		// makes run off the caller's thread.
		mHandler = new Handler(mHandlerThread.getLooper()) {

			@Override
			public void handleMessage(Message msg) {
				// Any exception from a branch is logged and swallowed here, so the looper survives
				// and later messages are still handled. Listeners get no event in that case.
				try {
					if (PreferencesConfig.LOG_ENABLE)
						Log.d(TAG, "handleMessage what = " + msg.what);
					handleLogicMessage(msg);
				} catch (Exception e) {
					Log.e(e.getMessage(), TAG+" mHandler msg.what : "
							+ msg.what + " ====" + e.toString());
				}
			}
		};
		// Set last, after the handler exists, so getInstance never hands out an instance that
		// cannot accept messages yet.
		mLogic = this;
	}

	/**
	 * Listeners are cleared before the looper is quit, so no event from work still in progress
	 * reaches them. quit drops pending messages. mLogic still points to this instance afterwards.
	 */
	public void quitLogic() {
		clearListener();
		mHandlerThread.quit();
	}

	/**
	 * 处理
	 * 
	 * @param msg
	 */
	public void handleLogicMessage(Message msg) {
		switch (msg.what) {
		case WHAT_RESTART: {
			// restart xmpp
			ULogUtil.logXMPPDebugInfo("ThreadLogic:WHAT_RESTART...");
			XMPPManager.getXMPPManager().reStart();
			break;
		}
		case WHAT_RESTART_LOGIN: {
			ULogUtil.logXMPPDebugInfo("ThreadLogic:WHAT_RESTART_LOGIN...");
			// Disconnects synchronously before reconnecting, so the new connection does not
			// overlap the old one. If connect fails, nothing is reported.
			XMPPManager.getXMPPManager().disconnectSync();
			if(XMPPManager.getXMPPManager().connect()){
				// Login runs on a separate thread so this looper can keep processing messages. A
				// session that is already ready is re-logged in; otherwise a full login is made.
				new Thread() {
					public void run() {
						if (XMPPManager.getXMPPManager().isReady()) {
							XMPPManager.getXMPPManager().reLogin();
						} else {

							XMPPManager.getXMPPManager().login(true);
						}
					};
				}.start();
			}
			break;
		}
		// keep XMPP alive, then release the wake lock.
		case WHAT_KEEPALIVE_XMPP:
			XMPPManager.getXMPPManager().keepAlive();
			// Releases the wake lock only after keepAlive returns, so the device stays awake for
			// the whole keep-alive exchange.
			XMPPManager.getXMPPManager().wakeLock(false);
			break;
		case WHAT_START_LOGIN_XMPP: {
			if (XMPPManager.getXMPPManager().connect()) {
				new Thread() {
					@Override
					public void run() {
						XMPPManager.getXMPPManager().login(true);
					}
				}.start();
			} else {
				// When the connection cannot be opened, a login-failed code is sent with 411 as
				// its value.
				this.sendMessage(WHAT_XMPP_LOGIN_FAILED, 411);
			}
			break;
		}
		case WHAT_START_XMPP: {
			XMPPManager.getXMPPManager().start();
			break;
		}
		case WHAT_RESTART_XMPP:
			XMPPManager.getXMPPManager().reStart();
			break;
		case WHAT_STOP_XMPP:
			XMPPManager.getXMPPManager().stop();
			break;
		case WHAT_STOP: {
			ULogUtil.logXMPPDebugInfo("ThreadLogic:WHAT_STOP...");
			XMPPManager.getXMPPManager().stop();
			break;
		}
		case WHAT_RESTART_TIMER: {
			ULogUtil.logXMPPDebugInfo("ThreadLogic:WHAT_RESTART_TIMER...");
			// Restarts the XMPP timer with the value 180, the same as WHAT_RESTART_XMPPTIMER. Only
			// the debug log differs.
			XMPPManager.getXMPPManager().runTimer(180);
			break;
		}
		case WHAT_RESTART_XMPPTIMER: {
			XMPPManager.getXMPPManager().runTimer(180);
			break;
		}
		case WHAT_USER_QUIT: {
			CCApplication.getApplication().doExit(true);
			break;
		}
		case WHAT_USER_KICK: {
			CCApplication.getApplication().onUserKick();
			break;
		}
		// 获取注册验证码（包括自动登录重发验证码/用户输入手机号码登录/注册 获取验证码）
		case WHAT_REGISTER_VERIFICATION_CODE_GET: {
			// Expects a map with "phone" and "flag". Without one, no request is sent and nothing
			// is notified.
			if (msg.obj != null) {
				HashMap<String, String> verificationMap = (HashMap<String, String>) msg.obj;

				String registerPhone = verificationMap.get("phone");
				
				String flag = verificationMap.get("flag");
				String xmlRespone = null;
				try {
					xmlRespone = PanInterfaceController.getInstance()
							.SendValidcode(registerPhone);

					ResponeSendCodeResult resultXml = new ResponeSendCodeResult(
							xmlRespone);
					SendCodeRsp sendRespone = resultXml.getSendCodeRsp();
					Map<String, String> sendMap = new HashMap<String, String>(2);
					int sendResult = sendRespone.getResult();
					sendMap.put("result", String.valueOf(sendResult));
					// Reply map example: result 0 gives {result:"0", sendId:…}. Any other result,
					// such as 1, gives {result:"1", desc:…}.
					if (sendResult == 0) {

						sendMap.put("sendId", sendRespone.getSendId());
					} else {

						sendMap.put("desc", sendRespone.getDesc());
					}

					// The request is sent for any flag, but listeners are told only for
					// "autoLogin" or "enterlogin". Each tags the reply with its own verifyFlag.
					if ("autoLogin".equals(flag)) {// 自动获取验证码flag

						sendMap.put("verifyFlag", "automaticVerifyRsp");
						notifyDataEvent(WHAT_REGISTER_VERIFICATION_CODE_GET,
								sendMap);

					} else if ("enterlogin".equals(flag)) {// 用户制定登录手机号flag

						sendMap.put("verifyFlag", "inputVerifyRsp");
						notifyDataEvent(WHAT_REGISTER_VERIFICATION_CODE_GET,
								sendMap);
					}

				} catch (Exception e1) {
					e1.printStackTrace();
					notifyDataEvent(WHAT_REGISTER_SERVER_ERROR, null);
				}
			}
			break;
		}
            // 用于校验验证码
		case WHAT_REGISTER_VERIFICATION_CODE_CHECK: {

			// return leaves handleLogicMessage entirely, which here has the same effect as break
			// because nothing follows the switch.
			if (msg.obj == null) {
				notifyDataEvent(WHAT_REGISTER_SERVER_ERROR, null);
				return;
			}
			
			try {
				Map<String, String> map = (Map<String, String>) msg.obj;

				String phone = map.get("phoneNumber");
				String valid = map.get("validCode");
				String sendId = map.get("sendId");

				String loging = map.get("logins");
				

				String xmlRespone = null;
				// The caller's map is reused as the reply, so every input is read before it is
				// cleared. "logins" is copied back so the listener can tell which flow asked.
				map.clear();
					xmlRespone = PanInterfaceController.getInstance()
							.CheckCode(phone, valid, sendId);
				CheckCodeRsp checkRespone = ((ResponeCheckCodeResult) new ResponeCheckCodeResult(
						xmlRespone)).getcheckCodeRsp();
				map.put("result", String.valueOf(checkRespone.getResult()));
				map.put("desc", checkRespone.getDesc());
				map.put("logins",loging);

				notifyDataEvent(WHAT_REGISTER_VERIFICATION_CODE_CHECK, map);
			} catch (Exception e1) {
				e1.printStackTrace();
				notifyDataEvent(WHAT_REGISTER_SERVER_ERROR, null);

			}
			
			break;

		}

		// 用于激活云号
		case WHAT_REGISTER_CLOUDCC: {

			if (msg.obj == null) {
				notifyDataEvent(WHAT_REGISTER_SERVER_ERROR, null);
				return;
			}
			try {
			Map<String, String> map = (Map<String, String>) msg.obj;

			String phone = map.get("phoneNumber");
			String valid = map.get("validCode");
			String sendId = map.get("sendId");
			String uid = map.get("uid");
			String isReg = map.get("isReg");
			String xmlRespone = null;

				// "reg" registers the chosen uid with the code. Any other value logs in by phone
				// and code. A missing isReg throws and is reported as a server error.
				if (isReg.equals("reg"))
					xmlRespone = PanInterfaceController.getInstance()
							.registInterface(phone, uid, sendId, valid);
				else
					xmlRespone = PanInterfaceController.getInstance()
							.loginByPhone(phone, valid);
				if (xmlRespone != null) {
					RegisterRsp registerRsp = ((ResponseRegisterResult) new ResponseRegisterResult(
							xmlRespone)).getRegisterRsp();
					if (registerRsp != null) {

						// The phone is saved whenever a response parses, even if the server
						// rejects the request.
						PreferencesConfig.putString("user_phone", phone);						
						if (registerRsp.getCode() == 0) {
							uid = registerRsp.getUid();
							PreferencesConfig.putBoolean("Activate", true);
							// The XMPP password is derived as MD5 of uid followed by the trimmed
							// registration time, upper-cased, keeping only the first 16
							// characters. A 32-character hex digest becomes its first half. A
							// shorter result makes substring throw, which ends up as a server
							// error.
							String pwd = EncryptUtil.MD5(
									registerRsp.getUid()
											+ registerRsp.getRegtime().trim())
									.toUpperCase();
							pwd = pwd.substring(0, 16);
							PreferencesConfig.putString("user_id", registerRsp.getUid());
							PreferencesConfig.putString("user_number",
										CCUtil.getUNumber(registerRsp.getUid()));
							PreferencesConfig
										.putString("user_xmpp_password", pwd);
							
							//存下UID
							PreferencesConfig.putString("SecondPhone",
									registerRsp.getUid());
							PreferencesConfig.putString("Regtime",
									registerRsp.getRegtime());
							PreferencesConfig.putString("ProductId",
									registerRsp.getProductid());
							PreferencesConfig.putString("activekind",
									registerRsp.getActivekind());
							PreferencesConfig.putString("Regmodule",
									 registerRsp.getRegmodule());
							PreferencesConfig
									.setExpireTime(registerRsp.getExpiretime());
							PreferencesConfig.putInt("ishwotime", registerRsp.getShowExpireTime());
							String kind = registerRsp.getActivekind();
							AnalysisDataController.postActviveInfo(CCApplication.getApplication());
							
							// A null activekind throws here after the preferences are already
							// written, so listeners see a server error although the account data
							// was saved.
							if (kind.equals("reg")) {
								AnalysisDataController.postRegInfo(CCApplication.getApplication());
							} 

						}

						// The response is passed on whatever its code, so listeners check getCode
						// themselves.
						notifyDataEvent(WHAT_REGISTER_CLOUDCC, registerRsp);
					} else {
						notifyDataEvent(WHAT_REGISTER_SERVER_ERROR, null);
					}
				} else {
					notifyDataEvent(WHAT_REGISTER_SERVER_ERROR, null);
				}

			} catch (Exception e1) {
				e1.printStackTrace();
				notifyDataEvent(WHAT_REGISTER_SERVER_ERROR, null);
			}

			break;
		}
		case WHAT_REGISTER_SET_DEFAULT_UID: {
			if (msg.obj == null) {
				notifyDataEvent(WHAT_REGISTER_SERVER_ERROR, null);
				return;
			}
			try {
				// The message object must be a RegisterRsp, such as one from
				// WHAT_REGISTER_CLOUDCC. A different type fails the cast and becomes a server
				// error.
				RegisterRsp userinfo = ((RegisterRsp) msg.obj);
				String uid = userinfo.getUid();
				CheckCodeRsp defalutUidRsp = null;
				if (!TextUtils.isEmpty(uid)) {
					String strGetuid = PanInterfaceController.getInstance()
							.setDefaultUidInterface(uid,
									PreferencesConfig.getUserPhone());
					defalutUidRsp = ((ResponeCheckCodeResult) new ResponeCheckCodeResult(
							strGetuid)).getcheckCodeRsp();
					// Account fields are stored only when the server accepts the new default uid.
					// The password uses the same MD5 derivation as activation.
					if (defalutUidRsp != null && defalutUidRsp.getResult() == 0) {

						String putPwd = EncryptUtil.MD5(
								userinfo.getUid() + userinfo.getRegtime().trim())
								.toUpperCase();
						
						putPwd = putPwd.substring(0, 16);
						
						PreferencesConfig.putString("user_id",
								userinfo.getUid());
						PreferencesConfig.putString("user_xmpp_password", putPwd);
						PreferencesConfig.putString("SecondPhone",
								userinfo.getUid());
						PreferencesConfig.putString("Regtime",
								userinfo.getRegtime());
						PreferencesConfig.putString("ProductId",
								userinfo.getProductid());
						PreferencesConfig.putString("activekind",
								userinfo.getActivekind());
						PreferencesConfig.putString("Regmodule",
								userinfo.getRegmodule());
						PreferencesConfig.setExpireTime(userinfo
								.getExpiretime());
					}
					Map<String, Object> map = new HashMap<String, Object>(2);
					// The result is reported even when it is non-zero. If the response did not
					// parse, this line throws and a server error is sent instead.
					map.put("result", defalutUidRsp.getResult());
					map.put("registerRsp", userinfo);
					notifyDataEvent(WHAT_REGISTER_SET_DEFAULT_UID, map);
				} else {
					notifyDataEvent(WHAT_REGISTER_SERVER_ERROR, null);
				}
			} catch (Exception e1) {
				e1.printStackTrace();
				notifyDataEvent(WHAT_REGISTER_SERVER_ERROR, null);
			}

			break;
		}
		// 用于获取具体的条目
		case WHAT_REGISTER_GET_UID_TYPE_LIST: {
			String xmlRespone=null;
			try {
				// Any non-zero code, or a failure, gives listeners a null list rather than a
				// server-error event.
				xmlRespone = PanInterfaceController.getInstance().getRechargeListInterface(2);
				GetRechargePackageRsp rechargePkgRsp = ((ResponeGetRechargePackageResult) new ResponeGetRechargePackageResult(
						xmlRespone)).getRechargePkg();
					if (rechargePkgRsp.getCode() == 0) {
						notifyDataEvent(WHAT_REGISTER_GET_UID_TYPE_LIST,
								rechargePkgRsp.getResponseList());
					} else {
						notifyDataEvent(WHAT_REGISTER_GET_UID_TYPE_LIST, null);

					}
				
			} catch (Exception e1) {
				e1.printStackTrace();
				notifyDataEvent(WHAT_REGISTER_GET_UID_TYPE_LIST, null);

			}
			break;
		}
		// 根据条目获取指定的几个号码
		case WHAT_REGISTER_GET_SPECIAL_UID_LIST: {
			if (msg.obj == null) {
				return;
			}
			// These casts and unboxings run outside the try. A missing "type" or "count" throws
			// into the handler's catch, and listeners get no event.
			Map<String, Integer> pramMap = (Map<String, Integer>) msg.obj;
			int uidType = pramMap.get("type");
			int uidCount = pramMap.get("count");
			String xmlRespone=null;
			try {
				xmlRespone = PanInterfaceController.getInstance().getSpecialUidList(uidType, uidCount);
				GetRechargePackageRsp rechargePkgRsp = ((ResponeGetSpecialUidListResult) new ResponeGetSpecialUidListResult(
						xmlRespone)).getPkgResponse();	
					if (rechargePkgRsp.getCode() == 0) {
						notifyDataEvent(WHAT_REGISTER_GET_SPECIAL_UID_LIST,
								rechargePkgRsp.getResponseList());
					} else {
						notifyDataEvent(WHAT_REGISTER_GET_SPECIAL_UID_LIST, null);
					}
				
			} catch (Exception e1) {
				e1.printStackTrace();
				notifyDataEvent(WHAT_REGISTER_GET_SPECIAL_UID_LIST, null);
			}
			break;
		}
		case WHAT_REFRESH_EXPIRE_TIME: {
				String json_data = null;
				try {
					json_data = PanInterfaceController.getInstance().getExpireDate(PreferencesConfig.getUserID());
					ResponeExpireDateResult expireDataS = new ResponeExpireDateResult(json_data);
					ExpireDateRsp ret = expireDataS.getRsp();
					// On result 0, the expiry date, show-expiry flag and newbie flag are cached,
					// and the date string is sent to listeners.
					if ((ret!=null)&&(ret.getResult() == 0)) {
						String strData = ret.getExpireDate();
						
						int isnewbie = ret.getIsnewbie();//是否是新用户标志位
						
						PreferencesConfig.setExpireTime(strData);//缓存过期时间
						PreferencesConfig.putInt("is_show_expire_time", ret.getShowExpireTime());//是否显示过期时间
						PreferencesConfig.putInt("config_is_new_bie", isnewbie);
						notifyDataEvent(WHAT_REFRESH_EXPIRE_TIME, strData);
					} else {
						
						//云号信息不正确
						if (ret.getResult() == 103901) {
							//清除sp  
							PreferencesConfig.clearSharedPreferences();
							// Written after the clear so that the upgrade marker survives the
							// wipe.
							PreferencesConfig.putString("config_old_app_version", PreferencesConfig.getVersionExceptChannel());//缓存升级标志
							notifyDataEvent(WHAT_ERROR_UID, null);
						}
						
					}
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			
			break;
		}
		case WHAT_REGISTER_GET_LOCKED_UID: {

			if (msg.obj != null) {

				try {
					// The parsed object is passed as is, and a failure sends null instead.
					String phone = (String) msg.obj;
					GetLockedUIDParser parser = PanInterfaceController
							.getInstance().getLockSpecialUid(phone);
					notifyDataEvent(WHAT_REGISTER_GET_LOCKED_UID,
							parser);
				} catch (Exception e) {

					e.printStackTrace();
					notifyDataEvent(WHAT_REGISTER_GET_LOCKED_UID, null);
				}

			}

			break;
		}

		case WHAT_REGISTER_LOCK_SPECIAL_UID: {
			if (msg.obj != null) {

				try {

					Map<String, String> temp = ((Map<String, String>) msg.obj);
					String phone = temp.get("phone");
					String uid = temp.get("uid");
					// A non-numeric or missing "state" throws NumberFormatException, which is
					// reported as a null result.
					int statu = Integer.parseInt(temp.get("state"));
					String result = PanInterfaceController.getInstance()
							.lockSpecialUid(uid, phone, statu);
					ResponseParser p = new ResponseParser(result);
					// Code 0 echoes the request map back. Code 103133 sends the server's
					// description under a separate event. Any other code sends null.
					if (p.getRsp().getCode() == 0) {

						notifyDataEvent(WHAT_REGISTER_LOCK_SPECIAL_UID,
								temp);
					} else {
						if (p.getRsp().getCode() == 103133) {
							notifyDataEvent(
									WHAT_REGISTER_LOCK_SPECIAL_UID_RESULT,
									p.getRsp().getDesc());
						} else {
							{

								notifyDataEvent(
										WHAT_REGISTER_LOCK_SPECIAL_UID, null);
							}
						}

					}

				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
					notifyDataEvent(
							WHAT_REGISTER_LOCK_SPECIAL_UID, null);
				} catch (Exception e) {
					e.printStackTrace();
					notifyDataEvent(WHAT_REGISTER_LOCK_SPECIAL_UID,
							null);
				}
			}
			break;
		}

		default: {
			// Codes without their own branch, such as XMPP login results, are delivered to
			// listeners unchanged from this thread.
			notifyDataEvent(msg.what, msg.obj);
			break;
		}
		}
	}
}
