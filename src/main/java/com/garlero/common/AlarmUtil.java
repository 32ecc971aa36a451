/*
 * Schedules or cancels a one-shot wakeup broadcast to a given receiver class through the system
 * AlarmManager, so each call replaces any alarm already pending for that class.
 */
package com.garlero.common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.garlero.yunhao.CCApplication;

public class AlarmUtil {
	public static AlarmManager getAlarmManager(Context ctx) {
        return (AlarmManager) (ctx.getSystemService(Context.ALARM_SERVICE));
    }

    public static void alarm(Context ctx, int renew_time, Class<?> inClass) {
    	if (ctx == null) {
    		// A null context falls back to the application context, so callers without a context
    		// can still schedule.
    		ctx = CCApplication.getApplication().getApplicationContext();
    	}
        Intent i = new Intent(ctx, inClass);
        PendingIntent pi = PendingIntent.getBroadcast(ctx, 0, i, 0);

        AlarmManager am = getAlarmManager(ctx);
        // The alarm is always cancelled first, so a renew_time of zero or less only cancels.
        am.cancel(pi);
        if (renew_time > 0) {
        	// renew_time is in seconds: 30 becomes 30000 ms after the current time since boot.
        	am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + renew_time * 1000, pi);
        }
    }
}
