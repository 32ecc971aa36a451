/*
 * Static helpers for a dialer that handles both ordinary phone numbers and numbers carrying the CC
 * prefixes. getValidNumber strips country and trunk prefixes, and getPNumber, isCCUID,
 * matchPNumber and CallPhone all build on its output. CallPhone chooses between a CC call and a
 * plain call. A CC call prepends 95013 when needed and checks the stored expiry through isExpire,
 * and both paths end in an ACTION_CALL intent. readXML parses a register response into a list of
 * per-uid entries and writes the shared code and desc into the static register, which
 * returnRegister later hands out. The rest covers e-mail and date checks, shortcut creation and a
 * call-log sort order.
 */
package com.garlero.yunhao.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Xml;
import android.view.View;
import android.widget.Toast;

import com.garlero.common.PublicUtil;
import com.garlero.yh95013.R;
import com.garlero.yunhao.activitys.RechargeActivity;
import com.garlero.yunhao.data.PreferencesConfig;
import com.garlero.yunhao.entity.CallLogEntity;
import com.garlero.yunhao.view.CustomDialog;
import com.garlero.yunhao.xml.RegisterRsp;

import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;

public class CCUtil {
	private static final String TAG = "CCUtil";
	/**
	 * Process-wide value that is set and read only through the two accessors below; nothing else
	 * in this class reads it.
	 */
	private static String sendId;

	public static String getSendId() {
		return sendId;
	}

	public static void setSendId(String sendId) {
		CCUtil.sendId = sendId;
	}

	/**
	 * Returns true only if the whole string matches the pattern; any exception, such as a null
	 * argument reaching the matcher, yields false.
	 */
	public static boolean checkEmail(String email) {
		boolean flag = false;
		try {
			String check = "^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
			Pattern regex = Pattern.compile(check);
			Matcher matcher = regex.matcher(email);
			flag = matcher.matches();
		} catch (Exception e) {
			flag = false;
		}
		return flag;
	}

	/**
	 * Works on the normalized number, which must be non-empty and start with CCPrefix1. It must
	 * also not be a 16-character number starting with 950131, and must not start with 950130.
	 */
	public static boolean isCCUID(String number) {
		String validNumber = CCUtil.getValidNumber(number);
		return !TextUtils.isEmpty(validNumber)
				&& validNumber.startsWith(PreferencesConfig.CCPrefix1)
				&& (!validNumber.startsWith("950131") || !(validNumber
						.length() == 16))
				&& !validNumber.startsWith("950130");

	}

	/**
	 * With isCC the number is forced into CC form, and the call is blocked by a recharge dialog
	 * when the number is a CC uid and the account has expired. Without isCC the number is reduced
	 * to a plain number by getPNumber, and an empty result only shows the invalid-number toast.
	 */
	public static void CallPhone(final Context context, String number,
			boolean isCC) {
		String validNumber = CCUtil.getValidNumber(number);
		if (TextUtils.isEmpty(validNumber)) {
			Toast.makeText(
					context,
					context.getResources().getString(
							R.string.phone_invalid), 0).show();
		} else {
			// The code *#06# is caught before any dialing and shows the internal app version
			// instead.
			if ("*#06#".equals(validNumber)) {
				PublicUtil.showTextDialog(context, "云号客户端内部版本号",
						PreferencesConfig.APP_VERSION);
				return;
			}
			if (isCC) {
				if (!isCCNumber(validNumber)) {
					// A number that carries neither CC prefix gets 95013 in front, so isCCUID
					// below sees the prefixed form.
					validNumber = "95013" + validNumber;
				}
				if (isCCUID(validNumber) && isExpire()) {
					// ctx is a final copy so the anonymous listener can start RechargeActivity;
					// the return after the dialog means no call is placed on this path.
					final Context ctx = context;
					CustomDialog
							.createWarningDialog(
									context,
									true,
									context.getString(R.string.alert),
									"抱歉，您的云号已经过期，无法以云号呼叫方式呼叫对方云号，请充值后继续使用！",
									true,
									context.getString(R.string.onling_pay),
									new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											Intent intent = new Intent(ctx,
													RechargeActivity.class);
											ctx.startActivity(intent);
										}
									}, true,
									context.getString(R.string.next_say), null);
					return;
				}
			} else {
				validNumber = getPNumber(validNumber);
				if (TextUtils.isEmpty(validNumber)) {
					Toast.makeText(context,
							context.getResources()
									.getString(R.string.phone_invalid), 0)
							.show();
					return;
				}
			}
			// Exceptions and Errors from starting the call activity are only printed, so the
			// caller gets no signal that the call did not start.
			try {
				Intent intentselfcall = new Intent(Intent.ACTION_CALL,
						Uri.parse("tel:" + validNumber));
				context.startActivity(intentselfcall);
			} catch (Exception e) {
				e.printStackTrace();
			}
			catch(Error e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Today's date is formatted and reparsed to drop the time of day, so the result is true only
	 * when today is strictly after the stored day; the stored day itself still counts as valid. An
	 * empty or unparseable expire time yields false.
	 */
	public static boolean isExpire() {
		boolean z = false;
		String expiretime = PreferencesConfig.getExpireTime();
		if (!TextUtils.isEmpty(expiretime)) {
			try {
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				Date dt1;
				dt1 = dateFormat.parse(dateFormat.format(new Date()));
				Date dt2 = dateFormat.parse(expiretime);
				if (dt1.getTime() > dt2.getTime()) {
					z = true;
				} else if (expiretime.contains("3000")) {
					z = false;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return z;

	}

	/**
	 * Broadcasts the launcher install-shortcut intent with duplicates disallowed, and the given
	 * activity's own class as the launch target.
	 */
	public static void createShortCut(Activity act, int iconResId, int appnameResId) {
		// 创建快捷方式的Intent
		Intent shortcutintent = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");
		// 不允许重复创建
		shortcutintent.putExtra("duplicate", false);
		// 需要现实的名称
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
				getString(act, appnameResId));
		// 快捷图片
		Parcelable icon = Intent.ShortcutIconResource.fromContext(
				act.getApplicationContext(), iconResId);
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);

		// 点击快捷图片，运行的程序主入口
		Intent intent3 = new Intent(act.getApplicationContext(), act.getClass());

		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent3);
		// intent3 is changed after being stored as an extra; the extras hold the same object, so
		// these changes still go out with sendBroadcast.
		intent3.setAction(Intent.ACTION_MAIN);
		intent3.addCategory(Intent.CATEGORY_LAUNCHER);
		// 发送广播。OK
		act.sendBroadcast(shortcutintent);
	}

	public static String getString(Context context, int id) {
		return context.getResources().getString(id);
	}

	/**
	 * Holds the code and desc of the most recent readXML call and is replaced at the start of
	 * every call.
	 */
	static RegisterRsp register;

	/**
	 * Returns one RegisterRsp per uidInfo element, or null if anything throws while parsing; the
	 * stream is closed in every case.
	 */
	public static List<RegisterRsp> readXML(InputStream inStream) {
		XmlPullParser parser = Xml.newPullParser();
		List<RegisterRsp> infosArray = null;
		try {
			parser.setInput(inStream, "UTF-8");
			int eventType = parser.getEventType();
			RegisterRsp responseResult = null;

			register = new RegisterRsp();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					// The list is created on START_DOCUMENT, which is the first event the pull
					// parser reports.
					infosArray = new ArrayList<RegisterRsp>();
					break;
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					if (name.equalsIgnoreCase("code")) {
						// A non-numeric code makes Integer.valueOf throw, which ends the parse
						// with a null result.
						register.setCode(Integer.valueOf(parser.nextText()));
					} else if (name.equalsIgnoreCase("desc")) {
						register.setDesc(parser.nextText());
					} else if (name.equalsIgnoreCase("uidInfo")) {
						responseResult = new RegisterRsp();
					} else if (name.equalsIgnoreCase("uid")) {
						// uid is expected inside an open uidInfo element; outside one,
						// responseResult is null and the call throws into the catch below.
						responseResult.setUid(parser.nextText());
					} else if (responseResult != null) {

						// Other child tags are recorded only while a uidInfo element is open, and
						// tags with unknown names are ignored.
						if (name.equalsIgnoreCase("regtime")) {
							responseResult.setRegtime(parser.nextText());
						} else if (name.equalsIgnoreCase("regtime")) {
							responseResult.setRegtime(parser.nextText());
						} else if (name.equalsIgnoreCase("productid")) {
							responseResult.setProductid(parser.nextText());
						} else if (name.equalsIgnoreCase("expiretime")) {
							responseResult.setExpiretime(parser.nextText());
						} else if (name.equalsIgnoreCase("activekind")) {
							responseResult.setActivekind(parser.nextText());
						} else if (name.equalsIgnoreCase("regmodule")) {
							responseResult.setRegmodule(parser.nextText());
						} else if (name.equalsIgnoreCase("state")) {
							responseResult.setState(parser.nextText());
						}
					}
					break;

				case XmlPullParser.END_TAG:
					if (parser.getName().equalsIgnoreCase("uidInfo")
							&& responseResult != null) {
						// An entry is appended when its uidInfo element closes. responseResult is
						// then cleared, so later child tags outside an element are dropped.
						infosArray.add(responseResult);
						responseResult = null;
					}
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			infosArray = null;
		} finally {
			if (inStream != null) {
				try {
					inStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return infosArray;

	}

	/**
	 * Only meaningful after readXML has run; before the first call it returns null.
	 */
	public static RegisterRsp returnRegister() {
		return register;
	}
	
	/**
	 * Strips any domain after an @ found past the first character. It then drops CCPrefix1 unless
	 * the remainder is exactly 950130000. Empty input gives an empty string.
	 */
	public static String getXMPPID(String uid) {
		if (TextUtils.isEmpty(uid)) {
			return "";
		} else {
			String xmppID = uid;
			int index = xmppID.indexOf("@");
			if (index > 0) {
				xmppID = xmppID.substring(0, index);
			}
			if (xmppID.startsWith(PreferencesConfig.CCPrefix1)
					&& !TextUtils.equals(xmppID, "950130000")) {
				xmppID = xmppID.substring(PreferencesConfig.CCPrefix1.length());
			}
			return xmppID;
		}
	}

	/**
	 * The pattern is a 1 followed by ten digits; whether a partial match counts depends on
	 * PublicUtil.isMachRegex.
	 */
	public static boolean isPhone(String phone) {
		String match = "1[0-9]{10}";
		boolean machRegex = PublicUtil.isMachRegex(phone, match);
		return machRegex;
	}

	/**
	 * Accepts 11 characters starting with 1, or 12 starting with 01. For example, 013812345678
	 * passes here, while isPNumber below accepts a leading 0 at any length.
	 */
	public static boolean isPhoneNumber(String number) {
		boolean z = false;
		if (!TextUtils.isEmpty(number)) {
			if (number.startsWith("1") && number.length() == 11) {
				z = true;
			} else if (number.startsWith("01") && number.length() == 12) {
				z = true;
			}
		}
		return z;
	}

	/**
	 * Any string starting with 0, whatever its length, counts as a plain number here.
	 */
	public static boolean isPNumber(String number) {
		boolean z = false;
		if (!TextUtils.isEmpty(number)) {
			if (number.startsWith("1") && number.length() == 11) {
				z = true;
			} else if (number.startsWith("0")) {
				z = true;
			}
		}
		return z;
	}

	public static boolean isCCNumber(String number) {
		return !TextUtils.isEmpty(number)
				&& (number.startsWith(PreferencesConfig.CCPrefix1) || number
						.startsWith(PreferencesConfig.CCPrefix2));
	}

	/**
	 * Only the first matching rule applies, and each length rule leaves an 11-character remainder.
	 * Example: +8613812345678 has 14 characters, so substring(3) gives 13812345678, and
	 * 013812345678 has 12 and loses its 0. A 0 before 95013 is also dropped, and anything else is
	 * returned unchanged.
	 */
	public static String getValidNumber(String number) { // 有效号码处理
		if (TextUtils.isEmpty(number)) {
			return "";
		} else {
			String validNumber = number;
			if (validNumber.startsWith("095013")) {
				validNumber = validNumber.substring(1);
			} else if (validNumber.startsWith("01") && validNumber.length() == 12) {
				validNumber = validNumber.substring(1);
			} else if (validNumber.startsWith("86") && validNumber.length() == 13) {
				validNumber = validNumber.substring(2);
			} else if (validNumber.startsWith("+86") && validNumber.length() == 14) {
				validNumber = validNumber.substring(3);
			} else if (validNumber.startsWith("0086") && validNumber.length() == 15) {
				validNumber = validNumber.substring(4);
			}else if (validNumber.startsWith("+0086") && validNumber.length() == 16) {
				validNumber = validNumber.substring(5);
			}
			return validNumber;
		}
	}

	/**
	 * Normalizes first, then keeps 950130000 and any number isPNumber already accepts; otherwise
	 * it tries removing CCPrefix1 or CCPrefix2. If the stripped value still fails isPNumber, the
	 * normalized number is returned unstripped. Example: CCPrefix1 followed by 13812345678 yields
	 * 13812345678.
	 */
	public static String getPNumber(String number) {
		String validNumber = CCUtil.getValidNumber(number);
		if (TextUtils.isEmpty(validNumber)) {
			return "";
		} else {
			if (validNumber.equalsIgnoreCase("950130000")
					|| CCUtil.isPNumber(validNumber)) {
				return validNumber;
			} else {
				String pNumber = validNumber;
				if (pNumber.startsWith(PreferencesConfig.CCPrefix1)) {
					pNumber = pNumber.substring(PreferencesConfig.CCPrefix1
							.length());
				} else if (pNumber.startsWith(PreferencesConfig.CCPrefix2)) {
					pNumber = pNumber.substring(PreferencesConfig.CCPrefix2
							.length());
				}
				if (CCUtil.isPNumber(pNumber)) {
					return pNumber;
				}
			}
		}
		return validNumber;
	}

	/**
	 * Inverse of getXMPPID: drops the domain and makes sure CCPrefix1 is in front. Empty input
	 * gives null rather than an empty string.
	 */
	public static String getUNumber(String xmppURI) {
		if (TextUtils.isEmpty(xmppURI)) {
			return null;
		} else {
			String uNumber = xmppURI;
			int index = xmppURI.indexOf("@");
			if (index > 0) {
				uNumber = xmppURI.substring(0, index);
			}
			if (!uNumber.startsWith(PreferencesConfig.CCPrefix1)) {
				uNumber = PreferencesConfig.CCPrefix1 + uNumber;
			}
			return uNumber;
		}
	}

	/**
	 * Both sides pass through getPNumber first, so +8613812345678 and 13812345678 match; an empty
	 * argument never matches.
	 */
	public static boolean matchPNumber(String number1, String number2) {
		boolean z = false;
		if (!TextUtils.isEmpty(number1) && !TextUtils.isEmpty(number2)) {
			String validNumber1 = CCUtil.getPNumber(number1);
			String validNumber2 = CCUtil.getPNumber(number2);
			if (TextUtils.equals(validNumber1, validNumber2)) {
				z = true;
			}
		}
		return z;
	}

	/**
	 * True only if DATE1 is strictly later than DATE2. Both must use the yyyy-MM-dd HH:mm:ss form,
	 * or ParseException is thrown.
	 */
	public static boolean compare_date(String DATE1, String DATE2)
			throws ParseException {
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		Date dt1 = df.parse(DATE1);

		Date dt2 = df.parse(DATE2);

		if (dt1.getTime() > dt2.getTime()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Orders entries with the highest number log count first; equal counts compare as 0.
	 */
	public static Comparator<CallLogEntity> showComparator = new Comparator<CallLogEntity>() {
		@Override
		public int compare(CallLogEntity o1, CallLogEntity o2) {
			int Count1 = o1.getNumberLogCount();
			int Count2 = o2.getNumberLogCount();
			return Count1 > Count2 ? -1 : (Count1 < Count2 ? 1 : 0);
		}
	};
}
