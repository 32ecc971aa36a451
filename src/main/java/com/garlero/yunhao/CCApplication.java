package com.garlero.yunhao;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.garlero.common.CrashHandler;
import com.garlero.common.PublicUtil;
import com.garlero.common.ULogUtil;
import com.garlero.xmpp.IMService;
import com.garlero.xmpp.XMPPManager;
import com.garlero.yunhao.activitys.DialogActivity;
import com.garlero.yunhao.data.DbHelper;
import com.garlero.yunhao.data.PreferencesConfig;
import com.garlero.yunhao.entity.CallLogEntity;
import com.garlero.yunhao.observer.CallLogObserver;
import com.garlero.yunhao.observer.ContactObserver;
import com.garlero.yunhao.observer.DataLogic;
import com.garlero.yunhao.observer.ThreadLogic;
import com.garlero.yunhao.utils.CCUtil;
import com.garlero.yunhao.utils.ContactPhotoLoader;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class CCApplication extends Application {
	private static final String	      LOGTAG	            = "CCApplication";
	// 是否开启消息通知声音
	public static boolean	          isPlaySound	        = true;
	public static boolean	          isOnline	           = false;
	// 是否退出
	public static boolean	          isExit	              = false;
	public static boolean	          isExpire	            = false;
	// 电话呼出
	public static final String	      ACTION_CALLOUT	     = "android.intent.action.NEW_OUTGOING_CALL";
	// 网络状态改变
	public static final String	      ACTION_NET_CHANGE	   = ConnectivityManager.CONNECTIVITY_ACTION;
	// 电源关闭
	public static final String	      ACTION_SHUTDOWN	     = Intent.ACTION_SHUTDOWN;
	// 未读短信数量
	private static int	              mNewMessageCount	   = 0;
	// 单例存储所有Activity
	private static ConcurrentHashMap<String, Activity>	mActivityMap	= new ConcurrentHashMap<String, Activity>();
	// 微信
	public IWXAPI api;
	private static CCApplication	mCCApplication	;
	private Context	             ctx	                ;
	private ActivityManager	     activityManager	    ;
	private String	             packageName	       ;
	private boolean	             isBackground	        = false;
	private Activity	            gCurrentActivity	    ;
	private long	               lastCallTime	       ;

	private CallLogEntity	       callLog	             = null;
	private long	               callStartTime	      = 0;
	private boolean	             reloadCallLogs	     = false;
	private NetworkInfo	        netInfo	            ;
	private BroadcastReceiver	   appReceiver	        ;
	private PhoneStateListener	  phoneStateListener	  ;
	private CrashHandler	       crashHandler	        ;
	private CallLogObserver	    callLogObserver	     ;
	// 联系人监听
	private ContentObserver	   contactObserver	    ;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first so getApplication() already returns this instance for anything init() starts.
		mCCApplication = this;
		ctx = this.getApplicationContext();
		activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
		packageName = this.getPackageName();
		// crashHandler exists only when LOG_ENABLE is false; the report upload later in init
		// checks the same flag, so both must change together.
		if (!PreferencesConfig.LOG_ENABLE) {
			crashHandler = CrashHandler.getInstance();
			// 注册crashHandler
			crashHandler.init(getApplicationContext());
		}
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		this.init();
	}

	public void init() {
		new DbHelper(this);
		new DataLogic();
		new ThreadLogic();

		// The DataLogic and ThreadLogic constructors run before the first getInstance call.
		DataLogic.getInstance().sendMessage(104);
		DataLogic.getInstance().sendMessage(DataLogic.WHAT_LOAD_CALLLOGS);
		DataLogic.getInstance().sendMessage(DataLogic.WHAT_LOAD_MSGLOGS);

		// 注册联系人监听
		Uri CONTACT_URI = ContactsContract.RawContacts.CONTENT_URI;
		contactObserver = new ContactObserver(null);
		// Descendant URIs are observed too, so changes to single raw contacts also notify.
		this.getContentResolver().registerContentObserver(CONTACT_URI, true, contactObserver);

		callLogObserver = new CallLogObserver(null);
		this.getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true, callLogObserver);
		// 是否在线
		PreferencesConfig.setOnline(false);
		// 已激活则执行登录
		if (PreferencesConfig.isActivate()) {
			DataLogic.getInstance().sendMessage(100);
			ThreadLogic.getInstance().sendMessage(ThreadLogic.WHAT_START_XMPP);
			ThreadLogic.getInstance().sendMessage(140);
		}

		// 上传错误日志
		if (!PreferencesConfig.LOG_ENABLE) crashHandler.checkUnsendReport();

		// Must be created before registerAppReceiver below, which passes this listener to
		// TelephonyManager.listen; swapping the order would register null.
		phoneStateListener = new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				super.onCallStateChanged(state, incomingNumber);
				switch (state) {
					// Ringing also sends 150 to ThreadLogic before the call is recorded.
					case TelephonyManager.CALL_STATE_RINGING: {
						ThreadLogic.getInstance().sendMessage(ThreadLogic.WHAT_CALL_STATE_RINGING);
						onCallIn(incomingNumber);
					}
						break;
					case TelephonyManager.CALL_STATE_IDLE: {
						onCallEnd();
					}
						break;
					case TelephonyManager.CALL_STATE_OFFHOOK: {
						onCallOK();
					}
						break;
				}
			}
		};
		// 注册app广播监听
		registerAppReceiver();

	}

	/**
	 * app上下文
	 * 
	 * @return
	 */
	public static CCApplication getApplication() {
		return mCCApplication;
	}

	/**
	 * 将程序切换到前端
	 */
	public void moveToForeground(Activity act) {
		isBackground = false;
		if (PublicUtil.HAS_NEWMSG_NOTIFICATION) {
			// 清楚消息通知
			PublicUtil.HAS_NEWMSG_NOTIFICATION = false;
			PublicUtil.clearMessageNotification();
		}
		// Sent every time the app comes to the front, even when no notification was pending.
		ThreadLogic.getInstance().sendMessage(140);
	}

	/**
	 * 将程序切换到后端
	 */
	public void moveToBackground(Activity act) {
		isBackground = true;
		// Climbs getParent to the outermost activity so the whole task moves back, not just an
		// embedded child.
		Activity droot = act;
		Activity nextact = null;
		nextact = droot.getParent();
		while (nextact != null) {
			droot = nextact;
			nextact = droot.getParent();
		}
		droot.moveTaskToBack(true);
	}

	/**
	 * 退出程序
	 */
	public void doExit(boolean isExit) {
		CCApplication.isExit = isExit;
		// Exception and Error are caught so that activities finish, the database closes and the
		// process is killed even if a teardown step throws.
		try {
			unregisterAppReceiver();

			// 删除联系人监听
			if (contactObserver != null) this.getContentResolver().unregisterContentObserver(
					contactObserver);
			if (callLogObserver != null) this.getContentResolver().unregisterContentObserver(
					callLogObserver);

			// 清除通知
			PublicUtil.clearAllNotification();
			ThreadLogic.getInstance().quitLogic();
			DataLogic.getInstance().quitLogic();
			this.stopService(new Intent(this, IMService.class));
			unregisterAppReceiver();
			XMPPManager.getXMPPManager().stop();
			unregisterAppReceiver();
			api.registerApp("YOUR_WX_APP_ID");
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
		this.finishAllActivity();
		// 关闭数据库
		DbHelper.getInstance().close();
		// Kills the process; nothing after this runs.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * 注册app广播监听
	 */
	public synchronized void registerAppReceiver() {
		try {
			// The null check means repeated calls register only once; netInfo taken here is the
			// baseline onNetChange compares against.
			if (appReceiver == null) {
				ConnectivityManager ctManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				if (ctManager != null) {
					netInfo = ctManager.getActiveNetworkInfo();
					// 实例化广播监听
					appReceiver = new BroadcastReceiver() {
						@Override
						public void onReceive(Context context, Intent intent) {
							String action = intent.getAction();
							// 如果是去电
							if (action.equals(ACTION_CALLOUT)) {
								String phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
								onCallOut(phoneNumber);
							} else if (action.equals(ACTION_NET_CHANGE)) onNetChange();
							// 如果是电源关闭
							else if (action.equals(ACTION_SHUTDOWN)) doExit(true);
						}
					};
					IntentFilter appFilter = new IntentFilter();
					appFilter.addAction(ACTION_CALLOUT);
					appFilter.addAction(ACTION_SHUTDOWN);
					appFilter.addAction(ACTION_NET_CHANGE);
					// 注册
					registerReceiver(appReceiver, appFilter);
					TelephonyManager tempTM = (TelephonyManager) this
							.getSystemService(Context.TELEPHONY_SERVICE);
					tempTM.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
				}
			}
		} catch (Exception e) {
			// Reset on failure so a later call tries to register again.
			appReceiver = null;
			e.printStackTrace();
		} catch (Error e) {
			appReceiver = null;
			e.printStackTrace();
		}
	}

	/**
	 * 卸载广播监听
	 */
	public synchronized void unregisterAppReceiver() {
		try {
			if (appReceiver != null) {
				unregisterReceiver(appReceiver);
				appReceiver = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 电话呼出
	 * 
	 * @param phoneNumber
	 */
	private void onCallOut(final String phoneNumber) {
		// 为有效的号码的话，则处理
		String number = CCUtil.getValidNumber(phoneNumber);
		// A number that CCUtil.getValidNumber turns empty is ignored and any call already recorded
		// stays.
		if (!TextUtils.isEmpty(number)) {
			long nowtime = System.currentTimeMillis();
			lastCallTime = nowtime;
			callLog = new CallLogEntity();
			callLog.setNumber(number, true);
			callLog.setTime(nowtime);
			// The ID is the start time in milliseconds, as a string.
			callLog.setID(String.valueOf(nowtime));
			// Type 2 marks an outgoing call.
			callLog.setType(2);
			callLog.setDuration(0);
			reloadCallLogs = false;
		}
	}

	/**
	 * 来电呼入
	 * 
	 * @param phoneNumber
	 */
	private void onCallIn(final String phoneNumber) {
		// 为有效的号码的话，则处理
		String number = CCUtil.getValidNumber(phoneNumber);
		if (!TextUtils.isEmpty(number)) {
			long nowtime = System.currentTimeMillis();
			lastCallTime = nowtime;
			callLog = new CallLogEntity();
			callLog.setNumber(number, true);
			callLog.setTime(nowtime);
			callLog.setID(String.valueOf(nowtime));
			// Type 3 marks an incoming call not yet answered; onCallOK changes it to 1.
			callLog.setType(3);
			callLog.setDuration(0);
			reloadCallLogs = false;
		}
	}

	/**
	 * 通话开始
	 */
	private void onCallOK() {
		// Off-hook with no recorded call is ignored.
		if (callLog != null) {
			callStartTime = System.currentTimeMillis();
			lastCallTime = callStartTime;
			// 如果是来电
			if (callLog.getType() == 3)// 设置成已接来电
				callLog.setType(1);
			reloadCallLogs = false;
		}
	}

	/**
	 * 通话结束
	 */
	private void onCallEnd() {
		// Idle with no recorded call is ignored, which includes the callback that arrives right
		// after listen() registers.
		if (callLog != null) {
			long nowtime = System.currentTimeMillis();
			lastCallTime = nowtime;
			// Timing is skipped for type 3, a ringing call never answered, because onCallOK turns
			// answered incoming calls into type 1; such calls keep duration 0.
			if (callLog.getType() != 3 && callStartTime != 0) {
				// Whole seconds, truncated: a call of 95,400 ms records 95.
				int duration = (int) (nowtime - callStartTime) / 1000;
				callLog.setDuration(duration);
			}
			// 发送到数据缓存中
			DataLogic.getInstance().sendMessageDeley(DataLogic.WHAT_ADD_CALLLOG, callLog, 0L);
			callLog = null;
			callStartTime = 0;
			// 系统记录重加载
			reloadCallLogs = true;
		}
	}

	/**
	 * 是否重新加载通话记录
	 * 
	 * @return
	 */
	public boolean reloadCallLogs() {
		long nowtime = System.currentTimeMillis();
		long diffTime = Math.abs(nowtime - lastCallTime);
		// No reload within 3 seconds of any call event; if a call ended at t, a check at t+2000
		// returns false even when the flag is set. abs also covers a clock set backwards.
		if (diffTime > 3000.0) return reloadCallLogs;
		return false;
	}

	public void setReloadCallLogs(boolean reload) {
		reloadCallLogs = reload;
	}

	private void onNetChange() {
		ULogUtil.logXMPPDebugInfo("Network change...");
		ConnectivityManager ctManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (ctManager != null) {
			NetworkInfo curNetInfo = ctManager.getActiveNetworkInfo();
			// Only a change in subtype or connected state counts, so repeated broadcasts for the
			// same state send nothing.
			if (curNetInfo != netInfo) {
				if (curNetInfo == null
						|| netInfo == null
						|| (curNetInfo.getSubtype() != netInfo.getSubtype() || (curNetInfo.isConnected() != netInfo
								.isConnected()))) {
					netInfo = curNetInfo;
					// 如果变换成可用网络
					if (curNetInfo != null && curNetInfo.isConnected()) {
						ULogUtil.logXMPPDebugInfo("Network is available");
						ThreadLogic.getInstance().sendMessage(ThreadLogic.WHAT_RESTART_LOGIN);
					} else {
						ULogUtil.logXMPPDebugInfo("Network is unavailable");
						ThreadLogic.getInstance().sendMessage(ThreadLogic.WHAT_STOP);
						ThreadLogic.getInstance().sendMessage(ThreadLogic.WHAT_RESTART_TIMER);
					}
				}
			}
		}
	}

	@Override
	public void onLowMemory() {
		if (PreferencesConfig.LOG_ENABLE) Log.d("TocApplication", "TocApplication:onLowMemory...");
		super.onLowMemory();
		ContactPhotoLoader.getInstance().clearChachePortrait();
	}

	@Override
	public void onTerminate() {
		if (PreferencesConfig.LOG_ENABLE) Log.d("UApplication", "UApplication:onTerminate...");
		super.onTerminate();
	}

	/**
	 * 获得App上下文
	 * 
	 * @return
	 */
	public Context getAppContext() {
		return this.ctx;
	}

	/**
	 * 获得未读短信数量
	 * 
	 * @return
	 */
	public int getNewMessageCount() {
		return mNewMessageCount;
	}

	/**
	 * 设置未读短信数量
	 * 
	 * @param num
	 */
	public void setNewMessageCount(int num) {
		// Negative counts are stored as 0: -3 becomes 0.
		if (num < 0) num = 0;
		mNewMessageCount = num;
	}

	/**
	 * 添加未读短信数量
	 * 
	 * @param num
	 */
	public void addNewMessageCount(int num) {
		mNewMessageCount += num;
	}

	/**
	 * 检查app是否在后台运行
	 * 
	 * @return
	 */
	public boolean isBackground() {
		// Reads the real process importance, independent of the flag set by moveToBackground and
		// moveToForeground.
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		// A null process list is treated as running in the background.
		if (appProcesses == null) return true;
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
				return false;
		}
		return true;
	}

	/**
	 * 获取是否在后台
	 * 
	 * @return
	 */
	public boolean getBackground() {
		return isBackground;
	}

	/**
	 * 设置是否在后台
	 * 
	 * @param isback
	 */
	public void setBackground(boolean isback) {
		isBackground = isback;
	}

	/**
	 * 重置全局变量
	 */
	private void resetGlobalValue() {
		mNewMessageCount = 0;
	}

	public void onUserKick() {
		Intent intent = new Intent();
		intent.setClass(this, DialogActivity.class);
		// NEW_TASK is required because the activity is started from the application context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		startActivity(intent);
	}

	/**
	 * 结束所有Activity
	 */
	public void finishAllActivity() {
		// Iterates over a copy of the values, so removals during finish() do not touch the loop.
		ArrayList<Activity> activities = new ArrayList<Activity>(mActivityMap.values());
		for (Activity activity : activities) {
			if (activity != null) activity.finish();
		}
		mActivityMap.clear();
	}

	/**
	 * 添加Activity到管理
	 * 
	 * @param activity
	 */
	public void addActivity(Activity activity) {
		// Activities are keyed by simple class name, so the map holds one entry per class name;
		// gCurrentActivity changes on every call.
		if (!mActivityMap.contains(activity.getClass().getSimpleName())) mActivityMap.put(activity
				.getClass().getSimpleName(), activity);
		gCurrentActivity = activity;
	}

	/**
	 * 从map中移除Activity
	 */
	public void removeActivity(Activity activity) {
		// Removal is by class name, so finishing any instance drops that class's entry.
		mActivityMap.remove(activity.getClass().getSimpleName());
	}

	public Activity getCurrentActivity() {
		return gCurrentActivity;
	}

}
