/*
 * Gives the app one store for settings and account data, kept in a single private
 * SharedPreferences file opened through the application object from CCApplication, so callers
 * never pass a Context. Key names are public string constants shared with the rest of the program.
 * Typed put and get helpers wrap the store, and named getters such as getUserPhone or isFirstUse
 * fix a key and its default. Each write opens its own editor and commits synchronously, so the
 * value can be read as soon as the call returns. A few helpers derive values, such as the short
 * sign name and the sync password built from the stored phone.
 */
package com.garlero.yunhao.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.garlero.common.EncryptUtil;
import com.garlero.common.PublicUtil;
import com.garlero.yh95013.R;
import com.garlero.yunhao.CCApplication;
import com.garlero.yunhao.utils.Logger;
import com.weibo.sdk.android.Oauth2AccessToken;

public class PreferencesConfig {
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";

	public static final boolean IS_REMOVE_SHARE_TOKEN = false;
	public static final boolean IS_OPEN_IVR = false;
	public static final boolean ENABLED_UMENG_FLAG = false; // 是否开启友盟
	/**
	 * Unlike the flags above it, this one is not final, so it can be switched while the app runs.
	 */
	public static boolean LOG_ENABLE = false; // 是否打印日志
	public static final String packagename = "packagename";

	public static final int APP_VERSIONCODE = 1;
	/**
	 * Evaluated once, when the class is first loaded. It is separate from getVersion, which
	 * returns a fixed literal.
	 */
	public static final String APP_VERSION = PublicUtil.getAppFullVersionName();

	/** 是否已经显示过免费呼叫提示 */
	public static final String CONFIG_SHOW_FREE_CALL_POP = "show_free_call_tip";

	public static final String CONFIG_CALL_LOG_ID = "user_call_store_log_id";
	public static final String CONFIG_IVR_WARN_TIPS = "ivr_warn_tips";

	/** 存储使用该软件的次数 */
	public static final String CONFIG_USE_COUNT = "config_use_count";
	/**
	 * Every key lives in this one file. Renaming it would leave values saved under the old name
	 * unreachable.
	 */
	private static final String SHARED_PREFERENCES_NAME = "cloudcc_share_preferences";

	public static final String CONFIG_USER_SINAWEIBO_UID = "user_sina_weibo_uid";
	public static final String CONFIG_USER_SINAWEIBO_TOKEN = "user_sina_weibo_token";
	public static final String CONFIG_USER_SINAWEIBO_EXPIRED = "user_sina_weibo_expired";
	public static final String CONFIG_USER_SINA_FOLLOWED = "user_sina_weibo_followed";

	public static final String ISDISPLAY_SMS_BACKUPS = "sms_backups";
	public static final String ISDISPLAY_CONTACT_BACKUPS = "contact_backups";
	

	public static final String CONFIG_USER_TENCENT_TOKEN = "tencent_oauth_token";
	public static final String CONFIG_USER_TENCENT_TOKEN_SECRET = "tencent_oauth_token_secret";
	public static final String CONFIG_USER_TENCENT_FOLLOWED = "user_tencent_weibo_followed";

	public static final String CONFIG_LOGINED = "config_logined";
	public static final String CONFIG_USER_ID = "user_id";
	public static final String CONFIG_USER_NICKNAME = "user_nickname";

	public static final String CONFIG_LOGIN_USERNAME = "login_username";
	public static final String CONFIG_USER_PASSWORD = "user_password";
	public static final String CONFIG_USER_PASSWORD_MD5 = "user_password_md5";
	public static final String CONFIG_USER_XMPP_PASSWORD = "user_xmpp_password";

	public static final String CONFIG_USER_PHONE = "user_phone";
	public static final String CONFIG_USER_NUMBER = "user_number";

	public final static String CALL_MOTHOD_PROMPT = "callMethodPrompt";

	public static final String CONFIG_FIRST_USE = "user_first_use";
	public static final String CONFIG_USER_SYNC_PASSWORD = "user_sync_password";

	/*
	 * 上次操作联系人的时间（删除、上传、备份），值为Long
	 */
	public final static String LAST_CONTACT_OPERATE_TIME = "last_contact_time";
	/*
	 * 上次操作联系人的类型（删除、上传、备份），值为String
	 */
	public final static String LAST_CONTACT_OPERATE_TYPE = "last_contact_type";
	/*
	 * 上次操作短信的时间（删除、上传、备份），值为String
	 */
	public final static String LAST_SMS_OPERATE_TIME = "last_sms_time";

	/*
	 * 上次操作短信的类型（删除、上传、备份），值为String
	 */
	public final static String LAST_SMS_OPERATE_TYPE = "last_sms_type";

	/*
	 * 上次上传好友的时间，值为Long
	 */
	public final static String CONFIG_UPLOAD_FRIEND_TIME = "upload_friend_datatime";

	/* 接单短信 */

	public static final String CONFIG_SMS_ACCESS_CODE = "config_sms_accesscode";
	public static final String CONFIG_SMS_ACCESS_UP_CONTENT = "config_sms_upcontent";
	public static final String CONFIG_SMS_ACCESS_DOWN_CONTENT = "config_sms_downcontent";

	public static final String CONFIG_MSG_TRANSFER_TEXTMSG = "config_msg_transfer_txtmsg";
	/* app 封装版本接口，接口信息配置 */
	public static final String CONFIG_SYSTEM_CONTACT = "Fisrt_Contact";
	public static final String CONFIG_SYSTEM_PRODUCTID = "ProductId";
	public static final String CONFIG_SYSTEM_ACTIVE_KIND = "activekind";
	public static final String CONFIG_SYSTEM_ACTIVATE = "Activate";
	public static final String CONFIG_SYSTEM_REGTIME = "Regtime";
	public static final String CONFIG_SYSTEM_FIRST_USE = "FisrtUse";
	public static final String CONFIG_SYSTEM_SECOND_PHONE = "SecondPhone";

	/**
	 * Holds an int, either CALL_TYPE_LOCAL or CALL_TYPE_CC. getCallType falls back to CALL_TYPE_CC
	 * when nothing has been stored.
	 */
	public static final String CONFIG_CALL_TYPE = "CallType";
	/** CALL_TYPE_LOCAL 终端呼叫 */
	public static final int CALL_TYPE_LOCAL = 0;
	/** CALL_TYPE_CC 云呼叫 */
	public static final int CALL_TYPE_CC = 1;

	public static final String DialSound = "DialSound";
	public static final String Dialshock = "Dialshock";
	public static final String TotalMessage = "TotalMessage";
	public static final String ExpireTime = "ExpireTime";
	public static final String Regmodule = "Regmodule";
	public static final String SmsAccount = "SmsAccount";

	public static final String CONFIG_OLD_APP_VERSION = "config_old_app_version";

	/* 是否第一次登录 */
	public static final String CONFIG_IS_NEW_BIE = "config_is_new_bie";
	/* app版本更新额外参数配置 */

	public static final String VERSION_UPDATE_ISSHOW = "IsShow";
	public static final String VERSION_NEW_FLAG = "isNew";

	/* 昵称和提交手机信息配置 */
	public static final String CONFIG_IS_POST_DEVICEINFO = "config_is_post_device_info";

	public static final String CONFIG_USER_INVITEFRI_SIGN = "config_user_sign";
	public static final String CONFIG_USER_ONLINE = "user_is_online";
	public static final String CONFIG_USER_MOOD = "user_mood";
	/************************* 云号开头前缀 *******************************/
	public static String CCPrefix1 = "95013";
	public static String CCPrefix2 = "095013";
	public static final String CONFIG_USER_PORTRAIT_URI = "user_portrait_uri";

	private static SharedPreferences getSharedPreferences(Context context) {
		// MODE_PRIVATE keeps the file readable only by this app's own process user.
		return context.getSharedPreferences(SHARED_PREFERENCES_NAME,
				Context.MODE_PRIVATE);
	}

	private static SharedPreferences getSharedPreferences() {
		// Requires CCApplication.getApplication() to return a live context, so these helpers only
		// work once the application object exists.
		return getSharedPreferences(CCApplication.getApplication());
	}

	public static void putInt(String key, int value) {
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		editor.putInt(key, value);
		// commit writes to storage before returning and blocks the calling thread until it
		// finishes. Its boolean result is not checked.
		editor.commit();
	}

	public static void putLong(String key, long value) {
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		editor.putLong(key, value);
		editor.commit();
	}

	public static void putString(String key, String value) {
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		editor.putString(key, value);
		editor.commit();
	}

	public static void putBoolean(String key, boolean value) {
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public static int getInt(String key, int defaultValue) {
		return getSharedPreferences().getInt(key, defaultValue);
	}

	/**
	 * This overload takes a long default and reads with getLong, so it behaves exactly like
	 * getLong. A call such as getInt(key, 0L) resolves here rather than to the int version.
	 */
	public static long getInt(String key, long defaultValue) {
		return getSharedPreferences().getLong(key, defaultValue);
	}

	public static long getLong(String key, long defaultValue) {
		return getSharedPreferences().getLong(key, defaultValue);
	}

	public static String getString(String key, String defaultValue) {
		return getSharedPreferences().getString(key, defaultValue);
	}

	public static boolean getBoolean(String key, boolean defaultValue) {
		return getSharedPreferences().getBoolean(key, defaultValue);
	}

	public static String getUserNumber() {
		// The user getters below all default to an empty string, so callers test for emptiness
		// rather than null.
		return getSharedPreferences().getString(CONFIG_USER_NUMBER, "");
	}

	public static String getUserPassword() {
		return getSharedPreferences().getString(CONFIG_USER_PASSWORD, "");
	}

	public static String getUserPasswordMD5() {
		return getSharedPreferences().getString(CONFIG_USER_PASSWORD_MD5, "");
	}

	public static String getUserPhone() {
		return getSharedPreferences().getString(CONFIG_USER_PHONE, "");
	}

	public static String getUserNickname() {
		return getSharedPreferences().getString(CONFIG_USER_NICKNAME, "");
	}

	public static String getUserMood() {
		return getSharedPreferences().getString(CONFIG_USER_MOOD, "");
	}

	public static String getUserID() {
		return getSharedPreferences().getString(CONFIG_USER_ID, "");
	}

	public static void setOnline(boolean on) {
		putBoolean(CONFIG_USER_ONLINE, on);
	}

	public static boolean isOnline() {
		// Defaults to offline when the flag was never written.
		return getBoolean(CONFIG_USER_ONLINE, false);
	}

	public static String getSignName() {
		// Picks the first non-empty source and cuts it to four chars. For example, sign "ABCDEF"
		// gives "ABCD". No sign with nickname "Li" gives "Li". If both are empty, the app's yunhao
		// string resource is used.
		String result = "";
		String sign = getString(CONFIG_USER_INVITEFRI_SIGN, "");
		String nickname = getUserNickname();
		if (!TextUtils.isEmpty(sign)) {
			result = sign;
		} else if (!TextUtils.isEmpty(nickname)) {
			result = nickname;
		}

		// The cut counts UTF-16 chars, not bytes, so four Chinese characters survive intact.
		if (result.length() > 4) {
			result = result.substring(0, 4);
		}

		if (TextUtils.isEmpty(result)) {
			result = CCApplication.getApplication().getString(R.string.yunhao);
		}

		return result;
	}

	public static String getVersion() {
		// This literal is fixed in code and does not follow APP_VERSION.
		return "2.2.1.3";
	}

	public static String getVersionExceptChannel() {
		// The same version without its last segment. isVersionChanged compares the stored version
		// against this value.
		return "2.2.1";
	}

	/**
	 * 获得使用应用的次数
	 */
	public static int getUseCount() {
		// Returns 0 until setUseCount has been called.
		return getInt(CONFIG_USE_COUNT, 0);
	}

	public static void setUseCount(int count) {
		// Overwrites the stored count. Incrementing means reading with getUseCount and then
		// writing, which are two separate steps.
		putInt(CONFIG_USE_COUNT, count);
	}

	public static String getUserXMPPPassword() {
		return getSharedPreferences().getString(CONFIG_USER_XMPP_PASSWORD, "");
	}

	/** 判断是否已激活 */
	public static boolean isActivate() {
		// An install counts as not activated until something stores true under
		// CONFIG_SYSTEM_ACTIVATE.
		return getBoolean(CONFIG_SYSTEM_ACTIVATE, false);
	}

	public static String getRegtime() {
		return getString(CONFIG_SYSTEM_REGTIME, "");
	}

	public static String getProductId() {
		return getString(CONFIG_SYSTEM_PRODUCTID, "");
	}

	public static String getActivekind() {
		return getString(CONFIG_SYSTEM_ACTIVE_KIND, "");
	}

	// 如果当前版本和上次版本不同，则提示升级，
	public static boolean isVersionChanged() {
		// An empty or missing stored version counts as changed. For example, stored "2.2.1"
		// returns false, while "2.2.0" returns true. Nothing here writes the key, so a caller must
		// store the new version under CONFIG_OLD_APP_VERSION or this keeps returning true.
		String oldVersion = getString(CONFIG_OLD_APP_VERSION, "");
		if (TextUtils.isEmpty(oldVersion)) {
			return true;
		} else {
			return !oldVersion.equals(getVersionExceptChannel());
		}
	}

	/** 判断是否已运行过 */
	public static boolean isFirstUse() {
		// Defaults to true, so a fresh install, or a store wiped by clearSharedPreferences,
		// reports first use.
		return getBoolean(CONFIG_SYSTEM_FIRST_USE, true);
	}

	public static boolean isFirstContact() {
		// Also defaults to true until something stores false under CONFIG_SYSTEM_CONTACT.
		return getBoolean(CONFIG_SYSTEM_CONTACT, true);
	}

	public static boolean isShowUpdate() {
		// The update prompt is shown by default until something stores false under IsShow.
		return getBoolean(VERSION_UPDATE_ISSHOW, true);
	}

	public static int getCallType() {
		// With no stored value, calls default to the cloud type.
		return getInt(CONFIG_CALL_TYPE, PreferencesConfig.CALL_TYPE_CC);
	}

	public static boolean getDialSound() {
		// Both dial feedback options default to off.
		return getBoolean(DialSound, false);
	}

	public static boolean getDialshock() {
		return getBoolean(Dialshock, false);
	}

	public static String getPackagename() {
		return getString(packagename, "");
	}

	public static void setExpireTime(String expiretime) {
		putString(ExpireTime, expiretime);
	}

	public static String getExpireTime() {
		// The expiry is kept as a string, exactly as passed to setExpireTime, and is never parsed
		// here.
		return getString(ExpireTime, "");
	}

	public static String getRegmodule() {
		return getString(Regmodule, "");
	}

	public static String getTotalMessage() {
		return getString(TotalMessage, "");
	}

	public static String getSmsAccount() {
		return getString(SmsAccount, "");
	}

	/** 根据手机号设置默认同步密码 */
	public static String getSyncPswd() {
		// The result depends only on the stored phone, so the same phone always gives the same
		// sync password. It is the MD5 text in upper case, cut to its first 16 chars, which
		// assumes EncryptUtil.MD5 returns at least that many chars.
		String mPhone = PreferencesConfig.getUserPhone();
		String number = EncryptUtil.MD5(mPhone).toUpperCase()
				.substring(0, 16);
		return number;
	}

	/* 新浪微博操作 */

	public static final String IS_SHOW_EXPIRE_TIME = "is_show_expire_time";

	/**
	 * This key and IS_SHOW_EXPIRE_TIME are different strings, so values stored under one are not
	 * visible under the other.
	 */
	public static final String IS_SHOW_EXPIRETIME = "ishwotime";

	public static String getSinaUid() {
		return getString(CONFIG_USER_SINAWEIBO_UID, "");
	}

	public static void setSinaUid(String uid) {
		putString(CONFIG_USER_SINAWEIBO_UID, uid);
	}

	/**
	 * 保存 Token和过期时间到xml文件中
	 * 
	 * @param token
	 *            通过认证之后的状态保存
	 */
	public static void keepSinaToken(Oauth2AccessToken token) {
		// The token and its expiry are written by two separate commits, one after the other.
		putString(CONFIG_USER_SINAWEIBO_TOKEN, token.getToken());
		putLong(CONFIG_USER_SINAWEIBO_EXPIRED, token.getExpiresTime());
	}

	/**
	 * 从xml文件中读取之前存储的TOKEN等信息
	 * 
	 * @return 返回认证信息
	 */
	public static Oauth2AccessToken readSinaToken() {
		// Always returns a new non-null object. If nothing was saved, the token is an empty string
		// and the expiry is 0.
		Oauth2AccessToken token = new Oauth2AccessToken();

		String tokenStr = getString(CONFIG_USER_SINAWEIBO_TOKEN, "");
		long expiresTime = getLong(CONFIG_USER_SINAWEIBO_EXPIRED, 0);
		token.setToken(tokenStr);
		token.setExpiresTime(expiresTime);

		return token;
	}

	/**
	 * 
	 * 获取 TencentToken
	 */
	public static String getTencentToken() {
		// The Tencent token and its secret are stored under separate keys and each defaults to an
		// empty string.
		return getString(CONFIG_USER_TENCENT_TOKEN, "");
	}

	public static void setTencentToken(String tencentToken) {
		putString(CONFIG_USER_TENCENT_TOKEN, tencentToken);
	}

	public static String getTencentTokenSecret() {
		return getString(CONFIG_USER_TENCENT_TOKEN_SECRET, "");
	}

	public static void setTencentTokenSecret(String tokenSecret) {
		putString(CONFIG_USER_TENCENT_TOKEN_SECRET, tokenSecret);
	}

	/* 保存 MM 订单号 */
	public static final String SAVE_MM_ORDERID = "save_mm_order";

	public static final String CONFIG_SAVE_PASSWORD = "user_save_password";
	public static final String CONFIG_ACCOUNT_SAVE_PHONENUM = "account_save_phonenum";
	public static final String CONFIG_ACCOUNT_SAVE_UID = "account_save_uid";
	/**
	 * The key contains a space. SharedPreferences accepts that, but every reader must use this
	 * constant to match it exactly.
	 */
	public static final String CONFIG_SAVE_ACCOUNT_TYPE = "user_save account_tupe";
	public static final String CONFIG_FRIEND_NO_VARIFY = "setting_friend_no_varify";
	public static final String CONFIG_FRIEND_NEED_VARIFY = "setting_friend_need_varify";
	public static final String CONFIG_FRIEND_RECOMMEND = "setting_friend_recommend";
	public static final String CONFIG_CALL_IN_FREE = "setting_call_in_free";
	public static final String CONFIG_CALL_NETWORK_WARNING = "setting_network_warning";
	public static final String CONFIG_CALL_USE_NETWORK = "setting_use_network";

	public static final String CONFIG_DIAL_CONNECT_VIBRATE = "setting_connect_vibrate";
	public static final String CONFIG_DIAL_SOUND = "setting_dial_sound";
	public static final String CONFIG_DIAL_VIBRATE = "setting_dial_vibrate";
	public static final String CONFIG_MSG_SOUND = "setting_msg_sound";

	public static void getSyncPswd(String phone) {
		// Runs the same derivation as getSyncPswd() on the given phone, but only logs the result
		// under the tag "test" and returns nothing.
		String number = EncryptUtil.MD5(phone).toUpperCase()
				.substring(0, 16);
		Logger.e("test", "number:" + number);
	}

	public static void clearSharedPreferences() {
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		// Removes every key in this file, including login data, tokens and the first-use flags.
		// Afterwards each getter returns its default, so isFirstUse is true again.
		editor.clear();
		editor.commit();
	}

	/**
	 * 删除某个key的键值对
	 * 
	 * @param key
	 */
	public static void romveSharedPreferenceKey(String key) {
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		// Once removed, the getter for this key returns its default, the same as if the key had
		// never been written.
		editor.remove(key);
		editor.commit();
	}

}
