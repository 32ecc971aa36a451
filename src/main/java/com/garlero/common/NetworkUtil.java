/*
 * Wraps ConnectivityManager to report the active network's type, subtype and availability, falling
 * back to the application context when null is passed. It also shows a warning dialog whose
 * settings button opens a system settings screen.
 */
package com.garlero.common;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import com.garlero.yh95013.R;
import com.garlero.yunhao.CCApplication;
import com.garlero.yunhao.view.CustomDialog;

public class NetworkUtil {
	/**
	 * A null context is replaced by the application. The result is the active network, or null
	 * when there is none.
	 */
	private static NetworkInfo getNetworkInfo(Context context){
		if(context == null){
			context = CCApplication.getApplication();
		}
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		return networkInfo;
	}
	
	/**
	 * get network type<br/>
	 * {@link ConnectivityManager#TYPE_MOBILE}第一个卡网络<br/>
	 * {@link ConnectivityManager#TYPE_WIFI} wifi<br/>
	 * {@link ConnectivityManager#TYPE_MOBILE_MMS} 没用，一般不需要判断<br/>
	 * -1 无网络连接<br/>
	 */
	public static int getNetworkType(Context context){
		NetworkInfo networkInfo = getNetworkInfo(context);
		// Returns -1 when there is no active network.
		return networkInfo!=null?networkInfo.getType():-1;
	}
	
	public static int getNetworkSubtype(Context context){
		NetworkInfo networkInfo = getNetworkInfo(context);
		return networkInfo!=null?networkInfo.getSubtype():-1;
	}
	
	/**
	 * Check whether the network is available
	 */
	public static boolean isNetworkAvailable(Context context){
		if(context == null){
			context = CCApplication.getApplication();
		}
		NetworkInfo networkInfo = getNetworkInfo(context);
		// Returns false when there is no active network; otherwise it returns that network's
		// isAvailable().
		return networkInfo!=null?networkInfo.isAvailable():false;
	}
	
	/**
	 * Prompt the user to setup the network
	 */
	public static void networkDialog(final Context context){
		CustomDialog.createWarningDialog(context, true, context.getString(R.string.dialog_title_warning), 
			context.getString(R.string.network_error_goto_setting), true, context.getString(R.string.setting), 
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens settings with the same context that was passed to networkDialog.
					open_NetConnectionPage(context);
				}
			}, true, null, null);
	}
	
	private static void open_NetConnectionPage(Context context){
		// On API levels above 13 this opens the general settings screen; on 13 and below it opens
		// the wireless settings screen.
		if(Build.VERSION.SDK_INT > 13){
			context.startActivity(new Intent(Settings.ACTION_SETTINGS));
		}else{
			context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
		}
	}
}
