/*
 * Runs one sync or count task on its own thread and reports the outcome to a Handler. The taskId
 * given to a constructor selects a branch in run, which sets msg.what to that id and msg.obj to
 * the result before sending. Depending on the task, param carries a backup id string or an
 * Activity, and ctx is the Context the SMS restore needs. SMS and contact counts are read from the
 * local content providers.
 */
package com.garlero.yunhao.sync;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;

import com.garlero.yunhao.utils.Logger;
import com.ixletra.singlepim.BackupInfo;
import com.ixletra.singlepim.ContactsSync;
import com.ixletra.singlepim.SmsSync;
import com.ixletra.singlepim.SyncManager;

import java.util.List;

public class SyncThread extends Thread{
	/**
	 * These ids are both the taskId values and the what codes the handler receives. CONTACT_SYNC
	 * has no case in run, so it reaches default and the message is sent with what unset.
	 */
	public static final int LOAD_SMS_BACKUP_LOG = 1;
	public static final int SMS_RESTORE = 2;
	public static final int SMS_BACKUP = 3;
	public static final int QUERY_SMS_COUNT = 4;
	public static final int QUERY_LOCAL_CONTACT_COUNT = 11;
	public static final int QUERY_SERVER_CONTACT_COUNT = 12;
	public static final int QUERY_CONTACT_BACKUP_LOG = 13;
	public static final int CONTACT_RESTORE = 14;
	public static final int CONTACT_BACKUP = 15;
	
	public static final int CONTACT_SYNC = 16;

	private static final String TAG = "AsyncThread";

	private Handler handler;
	private int taskId;
	private Object param;
	private ContactsSync contactSync;
	private Context ctx;

	/**
	 * Enough for tasks that read neither param nor ctx, such as the backup-log queries and
	 * backups.
	 */
	public SyncThread(Handler handler, int taskId) {
		this.handler = handler;
		this.taskId = taskId;
	}

	public SyncThread(Handler handler, int taskId, Object param) {
		this.handler = handler;
		this.taskId = taskId;
		this.param = param;
	}
	
	/**
	 * SMS_RESTORE needs this form: it returns without sending when param or ctx is null.
	 */
	public SyncThread(Handler handler, int taskId, Object param, Context ctx) {
		this.handler = handler;
		this.taskId = taskId;
		this.param = param;
		this.ctx = ctx;
	}

	@Override
	public void run() {
		super.run();

		// The message is obtained from handler so that sendMessage delivers it back to that
		// handler.
		Message msg = handler.obtainMessage();
		switch (taskId) {
			case QUERY_CONTACT_BACKUP_LOG: {
				msg.what = QUERY_CONTACT_BACKUP_LOG;
				contactSync = SyncManager.getInstance().getContactsSync();
				if (contactSync != null) {
					List<BackupInfo> list = contactSync.getBackupInfo();
					if (list != null && list.size() > 0) {
						// obj stays null for an empty or missing list, so the handler can treat
						// null as no backups.
						msg.obj = list;
					}
				}
			}
				break;
			case LOAD_SMS_BACKUP_LOG: {
				msg.what = LOAD_SMS_BACKUP_LOG;
				SmsSync smsSync = SyncManager.getInstance().getSmsSync();
				List<BackupInfo> list = smsSync.getBackupLog();
				if (list != null && list.size() > 0) {
					msg.obj = list;
				}
			}
				break;
			case SMS_RESTORE: {
				msg.what = SMS_RESTORE;
				if (param == null || ctx == null)
					return;
				// param must be a string holding a numeric backup id; other text makes
				// Integer.valueOf throw.
				String p = (String) param;
				int id = Integer.valueOf(p);
				SmsRecover recover = new SmsRecover(ctx);
				int res = recover.recover(id);
				// res is SmsRecover.recover's code: 1 on success, -2 on failure, or a code
				// returned by the server.
				msg.obj = res;
			}
				break;
			case SMS_BACKUP: {
				msg.what = SMS_BACKUP;
				int res = SyncManager.getInstance().getSmsSync().backup();
				msg.obj = res;
			}
				break;
			case QUERY_SMS_COUNT: {
				// Without an Activity the break still reaches sendMessage, with what unset and obj
				// null.
				if (param == null || !(param instanceof Activity)) {
					break;
				}
				msg.what = QUERY_SMS_COUNT;
				int smsCount = querySmsCount((Activity) param);
				msg.obj = smsCount;
			}
				break;
			case QUERY_LOCAL_CONTACT_COUNT: {
				if (param == null || !(param instanceof Activity)) {
					break;
				}
				msg.what = QUERY_LOCAL_CONTACT_COUNT;
				int contactCount = queryContactCount((Activity) param);
				msg.obj = contactCount;
				
			}
				break;
			case QUERY_SERVER_CONTACT_COUNT: {
				SyncContactCountEntity	sc2 = SyncUtils.getInstance().queryServerContactCount();
				msg.what = QUERY_SERVER_CONTACT_COUNT;
				msg.obj = sc2;
			}
				break;
			case CONTACT_RESTORE:
				msg.what = CONTACT_RESTORE;
				// what is set first so the handler can identify the reply even when param is null
				// or no ContactsSync exists and obj stays null.
				if (param != null) {
					String contactBackupId = (String) param;
					contactSync = SyncManager.getInstance().getContactsSync();
					if (contactSync != null) {
						int resCode = contactSync.recoverContact(contactBackupId, null);
						msg.obj = resCode;
					}
				}
				break;
			case CONTACT_BACKUP: {
				contactSync = SyncManager.getInstance().getContactsSync();
				if (contactSync != null) {
					int resCode = contactSync.backupContact(null);
					msg.obj = resCode;
				}
				// what is set after the work here, which is fine because nothing is sent until
				// after the switch.
				msg.what = CONTACT_BACKUP;
			}
				break;
			default:
				break;
		}
		// Every branch reaches this send except SMS_RESTORE's early return, so the handler may
		// receive nothing for that task.
		handler.sendMessage(msg);
	}
	
	/**
	 * Projecting count(*) makes the provider return one row holding the total; a null cursor makes
	 * moveToNext throw inside the try, so 0 is returned.
	 */
	public int querySmsCount(Context ctx) {
		Uri SMS_URI = Uri.parse("content://sms");

		Cursor cur = ctx.getContentResolver().query(SMS_URI,
				new String[] { "count(*)" }, null, null, null);
		int count = 0;
		try {
			if (cur.moveToNext()) {
				count = cur.getInt(0);
				Logger.i(TAG,"sms count:" + count);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cur != null)
				cur.close();
		}
		return count;
	}
	
	/**
	 * Counts rows of the contacts table with only _ID projected; any exception is logged and
	 * leaves the count at 0.
	 */
	public int queryContactCount(Context ctx){
		Cursor c = null;
		int count = 0;
		try {
			c = ctx.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
					new String[] { ContactsContract.Contacts._ID }, null, null,
					null);
			count = c.getCount();
		} catch (Exception e) {
			Logger.i(TAG, "query ContactCount method had excute error");
			Logger.e(TAG, "error " + e.getMessage());
		} finally{
			Logger.i(TAG, "query ContactCount method had excute finally");
			if(c != null)c.close();
		}
		Logger.i(TAG, "count :" + count);
		Logger.i(TAG, "query ContactCount method had excute complete");
		return count;
	}
}
