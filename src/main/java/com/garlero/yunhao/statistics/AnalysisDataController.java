package com.garlero.yunhao.statistics;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.provider.CallLog.Calls;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.garlero.yunhao.data.PreferencesConfig;
import com.garlero.yunhao.http.MD5;
import com.garlero.yunhao.utils.ThreadPoolUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AnalysisDataController {

	public static final String Plat_SysName = "android";
	public static String deviceinfo = Build.MODEL;
	public static String deviceosversion = Build.VERSION.RELEASE;

	public static final String action = "StatDataCollect";

	public static final String AppId = "1004";
	public static final String action_typeid1 = "1"; // 登录日志
	public static final String action_typeid2 = "2"; // 激活日志
	public static final String action_typeid3 = "3"; // 注册日志
	public static final String action_typeid4 = "4";
	public static final String action_typeid5 = "5";
	public static final String action_typeid6 = "6"; // 通话日志

	public static final String Plat_channel = "102";

	/**
	 * Returns "" if the encoding is rejected. UTF-8 is always supported in Java, so in practice
	 * this encodes the input.
	 */
	public static String urlEncode(String in) {
		String data = "";
		try {
			data = URLEncoder.encode(in, "UTF-8");
		} catch (UnsupportedEncodingException e) {

		}
		return data;
	}

	/**
	 * Sends screen and device details once per install, guarded by config_is_post_device_info. The
	 * network call runs on the thread pool, so this returns at once.
	 */
	public static void postDeviceInfo(Context context, WindowManager manager) {
		boolean isPostDeviceInfo = PreferencesConfig.getBoolean(
				"config_is_post_device_info", false);

		if (isPostDeviceInfo == false) {
			String imei = getIMEI(context);

			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
			Date curDate = new Date(System.currentTimeMillis());
			// Timestamp is 14 digits in yyyyMMddHHmmss form. The time inside ExtInfo uses
			// yyyy-MM-dd HH:mm:ss instead.
			String TimestampStr = formatter.format(curDate);
			// This holds the same value as action_typeid5.
			final String typeid = "5";

			String signStr = "";
			try {
				// Sign is an MD5 of typeid, IMEI and Timestamp joined in that order. The typeid
				// and Timestamp values sent must be the same strings used here. If getDeviceId
				// returns null, the concatenation includes the text "null".
				signStr = MD5.MD5_32(typeid + imei + TimestampStr);
			} catch (NoSuchAlgorithmException e1) {
				e1.printStackTrace();
			}

			String uid = PreferencesConfig.getUserID();

			String Plat_AppVersion = PreferencesConfig.getVersion();
			String version = PreferencesConfig.getVersion();
			int i = version.lastIndexOf('.');
			// Plat_Source is the part after the last dot of the version, so "2.3.17" gives "17".
			// With no dot, lastIndexOf returns -1 and the whole version is used.
			String plat_Source = version.substring(i + 1);

			final List<NameValuePair> paraLists = new ArrayList<NameValuePair>();
			paraLists.add(new BasicNameValuePair("action", action));
			paraLists.add(new BasicNameValuePair("typeid", typeid));
			paraLists.add(new BasicNameValuePair("IMEI", imei));
			paraLists.add(new BasicNameValuePair("Phone", ""));
			paraLists.add(new BasicNameValuePair("Plat_SysName", Plat_SysName));
			paraLists.add(new BasicNameValuePair("Plat_AppVersion",
					Plat_AppVersion));
			paraLists.add(new BasicNameValuePair("Timestamp", TimestampStr));
			// ExtInfo values are XML that has already been URL-encoded as UTF-8.
			paraLists.add(new BasicNameValuePair("ExtInfo", getScreenStr(
					context, manager)));
			paraLists.add(new BasicNameValuePair("Plat_Mobile", deviceinfo));
			paraLists.add(new BasicNameValuePair("Plat_Source", plat_Source));
			paraLists.add(new BasicNameValuePair("Plat_SysVersion",
					deviceosversion));
			paraLists.add(new BasicNameValuePair("Sign", signStr));
			paraLists.add(new BasicNameValuePair("AppId", AppId));
			paraLists.add(new BasicNameValuePair("Uid", uid));
			paraLists.add(new BasicNameValuePair("Plat_channel", Plat_channel));

			ThreadPoolUtil.execute(new Runnable() {
				@Override
				public void run() {
					// The flag is set only after an HTTP 200, so the device info is sent again on
					// each call until one upload succeeds.
					if (WebRequester.postData(paraLists) == 200)
						PreferencesConfig.putBoolean(
								"config_is_post_device_info",
								true);
				}
			});
		}
	}
	
	/**
	 * 提交登录日志
	 * @param context
	 */
	public static void postLoginInfo(Context context){
		String uid = PreferencesConfig.getUserID();
		String phone = PreferencesConfig.getUserPhone();
		String Plat_AppVersion = PreferencesConfig.getVersion();
		String version = PreferencesConfig.getVersion();
		int i = version.lastIndexOf('.');
		String plat_Source = version.substring(i + 1);
		
		String IMEI = getIMEI(context);
		
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		Date curDate = new Date(System.currentTimeMillis());
		String TimestampStr = formatter.format(curDate);
		String signStr = "";
		try {
			signStr = MD5.MD5_32(action_typeid1 + IMEI + TimestampStr);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}
		
		List<NameValuePair> paraLists = new ArrayList<NameValuePair>();
		paraLists.add(new BasicNameValuePair("action", action));
		paraLists.add(new BasicNameValuePair("typeid", action_typeid1));
		paraLists.add(new BasicNameValuePair("IMEI", IMEI));
		paraLists.add(new BasicNameValuePair("Phone", phone));
		paraLists.add(new BasicNameValuePair("Plat_SysName", Plat_SysName));
		paraLists.add(new BasicNameValuePair("Plat_AppVersion", Plat_AppVersion));
		paraLists.add(new BasicNameValuePair("Timestamp", TimestampStr));
		paraLists.add(new BasicNameValuePair("ExtInfo", getLoginStr()));
		paraLists.add(new BasicNameValuePair("Plat_Mobile", deviceinfo));
		paraLists.add(new BasicNameValuePair("Plat_Source", plat_Source));
		paraLists.add(new BasicNameValuePair("Plat_SysVersion",  deviceosversion));
		paraLists.add(new BasicNameValuePair("Sign", signStr));
		paraLists.add(new BasicNameValuePair("AppId", AppId));
		paraLists.add(new BasicNameValuePair("Uid", uid));
		paraLists.add(new BasicNameValuePair("Plat_channel", Plat_channel));
		
		postStatisticsParameter(paraLists);
	}
	
	/**
	 * 提交注册日志
	 * @param context
	 */
	public static void postRegInfo(Context context) {
		String imei = getIMEI(context);
		String uid = PreferencesConfig.getUserID();
		String phone = PreferencesConfig.getUserPhone();
		String Plat_AppVersion = PreferencesConfig.getVersion();
		String version = PreferencesConfig.getVersion();
		int i = version.lastIndexOf('.');
		String plat_Source = version.substring(i + 1);

		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		Date curDate = new Date(System.currentTimeMillis());
		String TimestampStr = formatter.format(curDate);
		String signStr = null;
		
		try {
			signStr = MD5.MD5_32(action_typeid3 + imei + TimestampStr);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}
		
		List<NameValuePair> paraLists = new ArrayList<NameValuePair>();
		paraLists.add(new BasicNameValuePair("action", action));
		paraLists.add(new BasicNameValuePair("typeid", action_typeid3));
		paraLists.add(new BasicNameValuePair("IMEI", imei));
		paraLists.add(new BasicNameValuePair("Phone", phone));
		paraLists.add(new BasicNameValuePair("Plat_SysName", Plat_SysName));
		paraLists.add(new BasicNameValuePair("Plat_AppVersion", Plat_AppVersion));
		paraLists.add(new BasicNameValuePair("Timestamp", TimestampStr));
		paraLists.add(new BasicNameValuePair("ExtInfo", getRegStr(uid, phone)));
		paraLists.add(new BasicNameValuePair("Plat_Mobile", deviceinfo));
		paraLists.add(new BasicNameValuePair("Plat_Source", plat_Source));
		paraLists.add(new BasicNameValuePair("Plat_SysVersion",  deviceosversion));
		paraLists.add(new BasicNameValuePair("Sign", signStr));
		paraLists.add(new BasicNameValuePair("AppId", AppId));
		paraLists.add(new BasicNameValuePair("Uid", uid));
		paraLists.add(new BasicNameValuePair("Plat_channel", Plat_channel));
		
		postStatisticsParameter(paraLists);
	}
	
	/**
	 * 提交激活日志
	 * @param context
	 */
	public static void postActviveInfo(Context context){
		String imei = getIMEI(context);
		String uid = PreferencesConfig.getUserID();
		String phone = PreferencesConfig.getUserPhone();
		String Plat_AppVersion = PreferencesConfig.getVersion();
		String version = PreferencesConfig.getVersion();
		int i = version.lastIndexOf('.');
		String plat_Source = version.substring(i + 1);
		
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		Date curDate = new Date(System.currentTimeMillis());
		String TimestampStr = formatter.format(curDate);
		
		String signStr = "";
		try {
			signStr = MD5.MD5_32(action_typeid2 + imei + TimestampStr);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}
		
		List<NameValuePair> paraLists = new ArrayList<NameValuePair>();
		paraLists.add(new BasicNameValuePair("action", action));
		paraLists.add(new BasicNameValuePair("typeid", action_typeid2));
		paraLists.add(new BasicNameValuePair("IMEI", imei));
		paraLists.add(new BasicNameValuePair("Phone", phone));
		paraLists.add(new BasicNameValuePair("Plat_SysName", Plat_SysName));
		paraLists.add(new BasicNameValuePair("Plat_AppVersion", Plat_AppVersion));
		paraLists.add(new BasicNameValuePair("Timestamp", TimestampStr));
		paraLists.add(new BasicNameValuePair("ExtInfo", getActiveStr(uid, phone)));
		paraLists.add(new BasicNameValuePair("Plat_Mobile", deviceinfo));
		paraLists.add(new BasicNameValuePair("Plat_Source", plat_Source));
		paraLists.add(new BasicNameValuePair("Plat_SysVersion",  deviceosversion));
		paraLists.add(new BasicNameValuePair("Sign", signStr));
		paraLists.add(new BasicNameValuePair("AppId", AppId));
		paraLists.add(new BasicNameValuePair("Uid", uid));
		paraLists.add(new BasicNameValuePair("Plat_channel", Plat_channel));
		
		postStatisticsParameter(paraLists);
	}
	
	/**
	 * 提交通话日志
	 * @param context
	 */
	public static void postCallLog(Context context){
	
		String xmlData = getCallLogStr(context);
		
		// Only an empty string is expected here. getCallLogStr returns "" when there is no user or
		// when no new matching call was found.
		if(xmlData.equals("") || xmlData == null){
			return;
		}
		
		// The IMEI is read only after the early return, so nothing is queried when there is
		// nothing to send.
		final String imei = getIMEI(context);
		final String uid = PreferencesConfig.getUserID();
		final String phone = PreferencesConfig.getUserPhone();
		String Plat_AppVersion = PreferencesConfig.getVersion();
		String version = PreferencesConfig.getVersion();
		int i = version.lastIndexOf('.');
		String plat_Source = version.substring(i + 1);

		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		Date curDate = new Date(System.currentTimeMillis());
		String TimestampStr = formatter.format(curDate);
		String signStr = "";
		try {
			signStr = MD5.MD5_32(action_typeid6 + imei + TimestampStr);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}
		
		List<NameValuePair> paraLists = new ArrayList<NameValuePair>();
		paraLists.add(new BasicNameValuePair("action", action));
		paraLists.add(new BasicNameValuePair("typeid", action_typeid6));
		paraLists.add(new BasicNameValuePair("IMEI", imei));
		paraLists.add(new BasicNameValuePair("Phone", phone));
		paraLists.add(new BasicNameValuePair("Plat_SysName", Plat_SysName));
		paraLists.add(new BasicNameValuePair("Plat_AppVersion", Plat_AppVersion));
		paraLists.add(new BasicNameValuePair("Timestamp", TimestampStr));
		paraLists.add(new BasicNameValuePair("ExtInfo", xmlData));
		paraLists.add(new BasicNameValuePair("Plat_Mobile", deviceinfo));
		paraLists.add(new BasicNameValuePair("Plat_Source", plat_Source));
		paraLists.add(new BasicNameValuePair("Plat_SysVersion",  deviceosversion));
		paraLists.add(new BasicNameValuePair("Sign", signStr));
		paraLists.add(new BasicNameValuePair("AppId", AppId));
		paraLists.add(new BasicNameValuePair("Uid", uid));
		paraLists.add(new BasicNameValuePair("Plat_channel", Plat_channel));
		
		postStatisticsParameter(paraLists);
	}
	
	/**
	 * This is fire-and-forget: the post runs on the pool thread and its result is ignored, so
	 * there is no retry.
	 */
	private static void postStatisticsParameter(final List<NameValuePair> listParameter){
		ThreadPoolUtil.execute(new Runnable() {
			@Override
			public void run() {
				WebRequester.postData(listParameter);
			}
		});
	}
	
	private static String getIMEI(Context context) {
		TelephonyManager manager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return manager.getDeviceId();
	}
	
	/**
	 * Builds a screen XML block and returns it URL-encoded, or "" if encoding fails.
	 */
	private static String getScreenStr(Context context, WindowManager manager) {
		String data = "";
		DisplayMetrics metric = new DisplayMetrics();
		manager.getDefaultDisplay().getMetrics(metric);

		int width = metric.widthPixels; // 屏幕宽度（像素）
		int height = metric.heightPixels; // 屏幕高度（像素）
		float density = metric.density; // 屏幕密度（0.75 /1.0 /1.5）
		int densityDpi = metric.densityDpi; // 屏幕密度dpi（120 / 160 / 240）

		Date now = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String time = dateFormat.format(now);

		StringBuffer xmlBuff = new StringBuffer();
		xmlBuff.append("<screen>");
		xmlBuff.append("<width>" + width + "</width>");
		xmlBuff.append("<height>" + height + "</height>");
		xmlBuff.append("<density>" + density + "</density>");
		xmlBuff.append("<densityDpi>" + densityDpi + "</densityDpi>");
		xmlBuff.append("<time>" + time + "</time>");
		xmlBuff.append("</screen>");

		try {
			data = URLEncoder.encode(xmlBuff.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return data;
	}
	
	private static String getLoginStr(){
		String data = "";
		Date now = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String time = dateFormat.format(now);
		
		StringBuffer xmlBuff = new StringBuffer();
		xmlBuff.append("<Login>");
		xmlBuff.append("<time>" + time + "</time>");
		xmlBuff.append("</Login>");
		
		try {
			data = URLEncoder.encode(xmlBuff.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return data;
	}
	
	/**
	 * The uid and phone are inserted as given, without XML escaping.
	 */
	private static String getRegStr(String uid, String phone){
		String data = "";
		Date now = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String time = dateFormat.format(now);
		
		StringBuffer xmlBuff = new StringBuffer();
		xmlBuff.append("<Reg>");
		xmlBuff.append("<uid>" + uid + "</uid>");
		xmlBuff.append("<time>" + time + "</time>");
		xmlBuff.append("<phone>" + phone + "</phone>");
		xmlBuff.append("</Reg>");
		
		try {
			data = URLEncoder.encode(xmlBuff.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return data;
	}
	
	private static String getActiveStr(String uid, String phone) {
		String data = "";
		Date now = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String time = dateFormat.format(now);
		
		StringBuffer xmlBuff = new StringBuffer();
		xmlBuff.append("<Active>");
		xmlBuff.append("<uid>" + uid + "</uid>");
		xmlBuff.append("<phone>" + phone + "</phone>");
		xmlBuff.append("<time>" + time + "</time>");
		xmlBuff.append("</Active>");
		
		try {
			data = URLEncoder.encode(xmlBuff.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return data;
	}
	
	/**
	 * Builds one Call element per new outgoing call whose number starts with 95013. Only calls
	 * newer than the saved user_call_store_log_id are included.
	 */
	private static String getCallLogStr(Context ctx){
		String s = "";
		String caller = PreferencesConfig.getUserID();
		
		// With no user ID, nothing is read and the mark is left unchanged. postCallLog then
		// returns without posting.
		if(caller.equals("")){
			return s;
		}
		
		Date now = new Date();
	    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    String time = dateFormat.format(now);
		
		long calleds_id = PreferencesConfig.getLong("user_call_store_log_id", 0);
		long max_calleds_id = 0;
    	ContentResolver cr = ctx.getContentResolver();
		// Column indexes used below follow this projection: 0 number, 2 type, 3 date, 4 duration,
		// 5 _ID.
		Cursor cursor = cr.query(Calls.CONTENT_URI, 
				new String[] { 
			 		Calls.NUMBER, 
			 		Calls.CACHED_NAME, 
			 		Calls.TYPE, 
			 		Calls.DATE,
			 		Calls.DURATION,
			 		Calls._ID }, 
			 	null, 
			 	null, 
			 	Calls.DEFAULT_SORT_ORDER ); 
		int i = 0;
		StringBuffer xmlBuff = new StringBuffer();
		if (cursor != null) {
            while (cursor.moveToNext()) { 
            	// 只取拨出电话，并且号码以95013开头
            	if (cursor.getInt(2) == 2) {
            		if (!cursor.getString(0).startsWith("95013")) {
            			continue;
            		}
            	} else {
            		continue;
            	}
            	
            	long calls_id = cursor.getLong(5);
            	
            	// The highest _ID is recorded before the stop check, so the saved mark covers
            	// every row seen in this pass, including the one that ends it.
            	if(max_calleds_id <= calls_id){
    				max_calleds_id = calls_id;
    			}
    			
            	// The scan stops at the first outgoing matching call already sent. This relies on
            	// the default order (newest first) also putting higher _ID values first, so every
            	// later row is older.
            	if(calls_id <= calleds_id){
    				break;
    			}
    			
            	String called = cursor.getString(0);
            	
            	SimpleDateFormat begintimefd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    			SimpleDateFormat endtimefd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    			
    			long begintime = cursor.getLong(3);
    			// DURATION is read as text and must parse as an integer, or Integer.valueOf
    			// throws.
    			long timelength = Integer.valueOf(cursor.getString(4));
    			// DATE is in milliseconds and DURATION is in seconds. For example, a begin of
    			// 1000000 ms and a length of 65 s give an end of 1065000 ms.
    			long endtime = begintime + 1000*timelength;
    			
    			String begintimestr = begintimefd.format(new Date(begintime));
    			String endtimestr = endtimefd.format(new Date(endtime));

    			xmlBuff.append("<Call>");
    	    	// callid counts only calls that were appended in this pass, starting at 0.
    	    	xmlBuff.append("<callid>" + i + "</callid>");
    			xmlBuff.append("<caller>" + caller + "</caller>");
    			xmlBuff.append("<called>" + called + "</called>");
    			xmlBuff.append("<begintime>" + begintimestr + "</begintime>");
    			xmlBuff.append("<endtime>" + endtimestr + "</endtime>");
    			xmlBuff.append("<timelength>" + timelength + "</timelength>");
    			xmlBuff.append("<time>" + time + "</time>");
    			xmlBuff.append("</Call>");
    			
    			try {
    				// The whole buffer is re-encoded after each call, so s always holds every Call
    				// element appended so far. If no row matches, s stays "".
    				s = URLEncoder.encode(xmlBuff.toString(), "UTF-8");
    			} catch (UnsupportedEncodingException e) {
    				e.printStackTrace();
    			}
    			
    			i++;
            }
            cursor.close();
            
            // The mark is saved as soon as the XML is built, before postCallLog's upload runs. A
            // failed post does not cause these calls to be re-sent later.
            PreferencesConfig.putLong("user_call_store_log_id", max_calleds_id);
        }
		return s;
	}
}
