package com.garlero.common;

import java.io.File;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.garlero.yh95013.R;
import com.garlero.yunhao.CCApplication;
import com.garlero.yunhao.activitys.CCActivity;
import com.garlero.yunhao.adapter.MenuViewPagerAdapter;
import com.garlero.yunhao.data.PreferencesConfig;
import com.garlero.yunhao.entity.ContactEntity;
import com.garlero.yunhao.utils.Logger;
import com.garlero.yunhao.view.CustomDialog;

/**
 * 公共工具方法
 */
public class PublicUtil {
	private static final String TAG = "PublicUtil";

	/** 是否显示着新消息通知 */
	public static boolean HAS_NEWMSG_NOTIFICATION = false;

	/** 新消息通知ID */
	private static final int NOTIFICATION_NEW_MESSAGE = 1001;
	private static final String CHANNEL_MESSAGE = "message";

	/** SD卡状态：不可用 / 可用 / 空间不足 */
	private static final int SDCARD_UNAVAILABLE = 0;
	private static final int SDCARD_OK = 1;
	private static final int SDCARD_NO_SPACE = 2;
	/** 录音至少需要的剩余空间 */
	private static final long SDCARD_MIN_FREE = 1024 * 1024;

	/** 号码前缀：IP拨号和国家码 */
	private static final String REGEX_PREFIX_IP = "^(17951|12593|11808|11093)\\-?";
	private static final String REGEX_PREFIX_COUNTRY = "^(\\+86|0086|86)\\-?";

	/** 中国移动MM计费参数（占位，不含真实值） */
	private static final String MM_APP_ID = "YOUR_MM_APP_ID";
	private static final String MM_APP_KEY = "YOUR_MM_APP_KEY";
	private static final String MM_PAYCODE_ONE = "YOUR_MM_PAYCODE_1";
	private static final String MM_PAYCODE_TWO = "YOUR_MM_PAYCODE_2";

	private static long lastClickTime = 0;
	private static int mScreenWidth;
	private static int mScreenHeight;

	/*------------------------------ 集合 ------------------------------*/

	public static boolean inSet(int value, int[] set) {
		if (set == null) {
			return false;
		}
		for (int v : set) {
			if (v == value) {
				return true;
			}
		}
		return false;
	}

	public static boolean inSet(String value, String[] set) {
		if (set == null || value == null) {
			return false;
		}
		for (String v : set) {
			if (value.equals(v)) {
				return true;
			}
		}
		return false;
	}

	public static boolean notInSet(int value, int[] set) {
		return !inSet(value, set);
	}

	/*------------------------------ 号码 ------------------------------*/

	/**
	 * 去掉IP拨号前缀和国家码（+86、0086、86）
	 */
	public static String dealWithPrefix(String number) {
		if (number == null) {
			return null;
		}
		String ret = number.trim().replace(" ", "");
		// IP前缀只在其后仍有完整号码时去掉（"17951"也可能是手机号开头）
		if (ret.length() > 11) {
			String noIp = ret.replaceFirst(REGEX_PREFIX_IP, "");
			if (noIp.length() >= 11) {
				ret = noIp;
			}
		}
		if (ret.startsWith("+86") || ret.startsWith("0086")) {
			ret = ret.replaceFirst(REGEX_PREFIX_COUNTRY, "");
		} else if (ret.matches("^86\\-?1[0-9]{10}$")) {
			// 不带+的86只在后面是手机号时去掉
			ret = ret.replaceFirst(REGEX_PREFIX_COUNTRY, "");
		}
		return ret;
	}

	/**
	 * 是否为手机号码（11位，1开头）
	 */
	public static boolean isMobilePhone(String number) {
		if (TextUtils.isEmpty(number)) {
			return false;
		}
		return dealWithPrefix(number).matches("^1[0-9]{10}$");
	}

	public static boolean isNumber(String str) {
		if (TextUtils.isEmpty(str)) {
			return false;
		}
		return str.matches("^[0-9]+$");
	}

	public static boolean isMachRegex(String str, String regex) {
		if (TextUtils.isEmpty(str) || TextUtils.isEmpty(regex)) {
			return false;
		}
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(str);
		return m.find();
	}

	/*------------------------------ 时间 ------------------------------*/

	/**
	 * 两个时间相差的自然天数：0 今天，1 昨天
	 */
	public static int getDateDiff(long now, long time) {
		Calendar c1 = Calendar.getInstance();
		c1.setTimeInMillis(now);
		setStartOfDay(c1);
		Calendar c2 = Calendar.getInstance();
		c2.setTimeInMillis(time);
		setStartOfDay(c2);
		long diff = c1.getTimeInMillis() - c2.getTimeInMillis();
		// 夏令时会让一天不是整24小时，四舍五入
		return (int) Math.round(diff / (24.0 * 60 * 60 * 1000));
	}

	private static void setStartOfDay(Calendar c) {
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
	}

	public static String formatterDate(long time) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(time));
	}

	public static String formatterTime(long time) {
		return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(time));
	}

	/**
	 * 聊天记录的时间：今天只显示时间，昨天显示"昨天"
	 */
	public static String getMessageShowTime(long time) {
		int diff = getDateDiff(System.currentTimeMillis(), time);
		if (diff == 0) {
			return formatterTime(time);
		} else if (diff == 1) {
			return "昨天 " + formatterTime(time);
		}
		Calendar now = Calendar.getInstance();
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		if (now.get(Calendar.YEAR) == c.get(Calendar.YEAR)) {
			return new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date(time));
		}
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(time));
	}

	/**
	 * 通话时长
	 */
	public static String getCallTime(int seconds) {
		if (seconds < 0) {
			seconds = 0;
		}
		int hour = seconds / 3600;
		int minute = (seconds % 3600) / 60;
		int second = seconds % 60;
		StringBuilder sb = new StringBuilder();
		if (hour > 0) {
			sb.append(hour).append("小时");
		}
		if (hour > 0 || minute > 0) {
			sb.append(minute).append("分");
		}
		sb.append(second).append("秒");
		return sb.toString();
	}

	/**
	 * 有效期显示：yyyy-MM-dd 转为 yyyy年MM月dd日
	 */
	public static String formatData(String date) {
		if (TextUtils.isEmpty(date)) {
			return date;
		}
		try {
			Date d = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(date.trim());
			return new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault()).format(d);
		} catch (ParseException e) {
			return date;
		}
	}

	/**
	 * 备份操作时间
	 */
	public static String formatTime(long time) {
		return new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.getDefault()).format(new Date(time));
	}

	/*------------------------------ 界面 ------------------------------*/

	public static void showToast(final Context context, final CharSequence text, final int duration) {
		if (context == null) {
			return;
		}
		if (Looper.myLooper() != null) {
			Toast.makeText(context, text, duration).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, text, duration).show();
				}
			});
		}
	}

	public static void showToast(Context context, int resId, int duration) {
		if (context == null) {
			return;
		}
		showToast(context, context.getString(resId), duration);
	}

	/**
	 * 单按钮提示框，标题为空时不显示标题
	 */
	public static void showTextDialog(Context context, String title, String msg) {
		CustomDialog.showWarningDialog(context, title, msg, null, null);
	}

	/**
	 * 新版本提示
	 * @param adapter "个人中心"菜单，不为空时同步新版本图标
	 * @param isManual 用户手动检查：取消后不再显示新版本图标
	 * @param isHidePrompt 不显示"不再提示"选项
	 * @param isCancelable 可按返回键关闭
	 */
	public static void showUpdateDialog(final Context context, String msg, final String url,
			final MenuViewPagerAdapter adapter, final boolean isManual, boolean isHidePrompt,
			boolean isCancelable) {
		CustomDialog dialog = CustomDialog.createWarningDialog(context, true,
				context.getString(R.string.new_version), msg,
				true, context.getString(R.string.update), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (TextUtils.isEmpty(url)) {
							return;
						}
						try {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						} catch (Exception e) {
							Logger.e(TAG, "open update url failed: " + e);
						}
					}
				},
				true, context.getString(R.string.Cancel), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (isManual) {
							PreferencesConfig.putBoolean("isNew", false);
							if (adapter != null) {
								adapter.setUpdateIcon(false);
							}
						}
					}
				}, isCancelable);
		if (!isHidePrompt) {
			// "不再提示"
			View content = dialog.getCustomView().findViewById(R.id.tv_warning_dialog_content);
			if (content != null && content.getParent() instanceof ViewGroup) {
				ViewGroup parent = (ViewGroup) content.getParent();
				CheckBox cbPrompt = new CheckBox(context);
				cbPrompt.setText(R.string.no_prompt);
				cbPrompt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						PreferencesConfig.putBoolean("IsShow", !isChecked);
					}
				});
				parent.addView(cbPrompt, parent.indexOfChild(content) + 1,
						new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
			}
		}
	}

	/**
	 * 显示操作提示层，点击 viewId 关闭；type 1 为通讯录教程，关闭后不再显示
	 */
	public static PopupWindow showTipsPopWindow(int layoutId, int viewId, final Activity activity,
			final int type) {
		View tipsView = LayoutInflater.from(activity).inflate(layoutId, null);
		final PopupWindow popupWindow = new PopupWindow(tipsView,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		View closeView = tipsView.findViewById(viewId);
		if (closeView == null) {
			closeView = tipsView;
		}
		closeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				if (type == 1) {
					PreferencesConfig.putBoolean("Fisrt_Contact", false);
				}
			}
		});
		final View parent = activity.getWindow().getDecorView();
		// 窗口可能尚未附着，等其就绪后再显示
		parent.post(new Runnable() {
			@Override
			public void run() {
				if (!activity.isFinishing() && parent.getWindowToken() != null) {
					try {
						popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
					} catch (Exception e) {
						Logger.e(TAG, "show tips failed: " + e);
					}
				}
			}
		});
		return popupWindow;
	}

	public static void showKeyBoard(Context context, EditText editText) {
		if (context == null || editText == null) {
			return;
		}
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	public static void hideKeyBoard(Context context, EditText editText) {
		if (context == null || editText == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}

	/**
	 * 距上次点击不足 interval 毫秒时返回 true
	 */
	public static synchronized boolean isFastDoubleClick(long interval) {
		long time = System.currentTimeMillis();
		long diff = time - lastClickTime;
		if (diff >= 0 && diff < interval) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	public static void setScreenWidth(int width) {
		mScreenWidth = width;
	}

	public static void setScreenHeight(int height) {
		mScreenHeight = height;
	}

	/**
	 * 状态栏高度（px）
	 */
	public static int getStatusHeight(Activity activity) {
		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int height = frame.top;
		if (height <= 0) {
			height = (int) (25 * activity.getResources().getDisplayMetrics().density + 0.5f);
		}
		return height;
	}

	/*------------------------------ 系统功能 ------------------------------*/

	/**
	 * 打开系统短信编辑
	 */
	public static void sendLocalSms(Context context, String number, String body) {
		Uri uri = Uri.parse("smsto:" + (number == null ? "" : number));
		Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
		if (body != null) {
			intent.putExtra("sms_body", body);
		}
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			Logger.e(TAG, "no sms app: " + e);
		}
	}

	/**
	 * 打开网络设置
	 */
	public static void jump2NetworkSetting(Context context) {
		Intent intent;
		if (Build.VERSION.SDK_INT > 13) {
			intent = new Intent(Settings.ACTION_SETTINGS);
		} else {
			intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		}
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			Logger.e(TAG, "open settings failed: " + e);
		}
	}

	public static void copy2Clipboard(Context context, String text) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		if (cm != null) {
			cm.setText(text);
			showToast(context, R.string.tips_copy_success, Toast.LENGTH_SHORT);
		}
	}

	/**
	 * SD卡状态：0 不可用，1 可用，2 空间不足
	 */
	public static int getSDCardStatus() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return SDCARD_UNAVAILABLE;
		}
		try {
			StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
			long available = stat.getAvailableBytes();
			if (available < SDCARD_MIN_FREE) {
				return SDCARD_NO_SPACE;
			}
		} catch (Exception e) {
			return SDCARD_UNAVAILABLE;
		}
		return SDCARD_OK;
	}

	/**
	 * 开始录音提示音
	 */
	public static void playPttStart() {
		try {
			final ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_MUSIC, 80);
			tone.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					tone.release();
				}
			}, 150);
		} catch (Throwable e) {
			Logger.e(TAG, "ptt start tone failed: " + e);
		}
	}

	/**
	 * 播放提示音（静音或振动模式下不播放）
	 */
	public static void playSystemAudio(int rawResId) {
		if (!CCApplication.isPlaySound) {
			return;
		}
		Context context = CCApplication.getApplication();
		if (context == null) {
			return;
		}
		try {
			AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			if (am != null && am.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
				return;
			}
			MediaPlayer player = MediaPlayer.create(context, rawResId);
			if (player == null) {
				return;
			}
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			player.start();
		} catch (Exception e) {
			Logger.e(TAG, "play audio failed: " + e);
		}
	}

	/*------------------------------ 通知 ------------------------------*/

	/**
	 * 新消息通知
	 */
	public static void showMessageNotification(Object obj) {
		CCApplication app = CCApplication.getApplication();
		if (app == null) {
			return;
		}
		try {
			NotificationManager nm = (NotificationManager) app
					.getSystemService(Context.NOTIFICATION_SERVICE);
			if (nm == null) {
				return;
			}
			int count = app.getNewMessageCount();
			String title = app.getString(R.string.app_name);
			String text = app.getString(R.string.notify_new_message);
			if (count > 0) {
				text = text + "(" + count + ")";
			}
			Intent intent = new Intent(app, CCActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			int flags = PendingIntent.FLAG_UPDATE_CURRENT;
			if (Build.VERSION.SDK_INT >= 23) {
				flags |= PendingIntent.FLAG_IMMUTABLE;
			}
			PendingIntent pi = PendingIntent.getActivity(app, 0, intent, flags);
			Notification.Builder builder;
			if (Build.VERSION.SDK_INT >= 26) {
				NotificationChannel channel = new NotificationChannel(CHANNEL_MESSAGE, title,
						NotificationManager.IMPORTANCE_DEFAULT);
				nm.createNotificationChannel(channel);
				builder = new Notification.Builder(app, CHANNEL_MESSAGE);
			} else {
				builder = new Notification.Builder(app);
			}
			builder.setSmallIcon(R.drawable.ic_launcher).setContentTitle(title)
					.setContentText(text).setTicker(text).setContentIntent(pi)
					.setAutoCancel(true).setWhen(System.currentTimeMillis());
			nm.notify(NOTIFICATION_NEW_MESSAGE, builder.build());
			HAS_NEWMSG_NOTIFICATION = true;
		} catch (Exception e) {
			Logger.e(TAG, "show notification failed: " + e);
		}
	}

	public static void clearMessageNotification() {
		NotificationManager nm = getNotificationManager();
		if (nm != null) {
			nm.cancel(NOTIFICATION_NEW_MESSAGE);
		}
		HAS_NEWMSG_NOTIFICATION = false;
	}

	public static void clearAllNotification() {
		NotificationManager nm = getNotificationManager();
		if (nm != null) {
			nm.cancelAll();
		}
		HAS_NEWMSG_NOTIFICATION = false;
	}

	private static NotificationManager getNotificationManager() {
		CCApplication app = CCApplication.getApplication();
		if (app == null) {
			return null;
		}
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/*------------------------------ 图片 ------------------------------*/

	/**
	 * 应用图片目录（相机可写）
	 */
	public static File getImageDirFile() {
		Context context = CCApplication.getApplication();
		File dir = null;
		if (context != null) {
			dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
			if (dir == null) {
				dir = new File(context.getFilesDir(), "images");
			}
		} else {
			dir = new File(Environment.getExternalStorageDirectory(), "yh95013/images");
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * 保存头像，失败返回 null
	 */
	public static File writeImageToFile(byte[] data, String name) {
		if (data == null || TextUtils.isEmpty(name)) {
			return null;
		}
		File file = new File(getImageDirFile(), name + ".png");
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			fos.write(data);
			fos.flush();
			return file;
		} catch (Exception e) {
			Logger.e(TAG, "write image failed: " + e);
			return null;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * 用户头像，未设置时为 null
	 */
	public static Bitmap getUserPortrait() {
		String path = PreferencesConfig.getString("user_portrait_uri", "");
		return decodeFile(path);
	}

	/**
	 * 联系人头像，没有时为 null
	 */
	public static Bitmap getContactPhoto(ContactEntity contact) {
		if (contact == null) {
			return null;
		}
		return decodeFile(contact.getPhotoURL());
	}

	private static Bitmap decodeFile(String path) {
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		File file = new File(path);
		if (!file.exists()) {
			return null;
		}
		try {
			return BitmapFactory.decodeFile(path);
		} catch (Exception e) {
			return null;
		}
	}

	/*------------------------------ 版本与计费 ------------------------------*/

	/**
	 * 应用版本名；在 PreferencesConfig 静态初始化中调用，任何情况下都不抛出异常
	 */
	public static String getAppFullVersionName() {
		try {
			Context context = CCApplication.getApplication();
			if (context != null) {
				PackageInfo info = context.getPackageManager()
						.getPackageInfo(context.getPackageName(), 0);
				if (info != null && !TextUtils.isEmpty(info.versionName)) {
					return info.versionName;
				}
			}
		} catch (Throwable e) {
			// 取不到时用内置版本号
		}
		return "2.2.1.3";
	}

	public static String getAppID() {
		return MM_APP_ID;
	}

	public static String getAppKey() {
		return MM_APP_KEY;
	}

	public static String getDataOne() {
		return MM_PAYCODE_ONE;
	}

	public static String getDataTwo() {
		return MM_PAYCODE_TWO;
	}
}
