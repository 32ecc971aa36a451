/*
 * Stand-in for Android's SMS/MMS provider (authorities sms and mms-sms) on the Robolectric host:
 * tables sms, threads and canonical_addresses as on a device, content://sms[/inbox|/sent|/<id>],
 * content://sms/conversations/<thread_id> (delete), content://mms-sms/threadID?recipient=.. (thread id,
 * created when missing). Changes notify observers of content://sms/ (Robolectric matches observers by path
 * prefix, so "content://sms/" reaches those of content://sms/ and, with descendants, of content://sms).
 */
package com.garlero.stub.host;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HostSmsProvider extends HostSqlProvider {

	public static final Uri SMS_URI = Uri.parse("content://sms");

	@Override
	protected void createSchema(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, address TEXT, person INTEGER,"
				+ " date INTEGER, date_sent INTEGER DEFAULT 0, protocol INTEGER DEFAULT 0, read INTEGER DEFAULT 0,"
				+ " status INTEGER DEFAULT -1, type INTEGER, subject TEXT, body TEXT, service_center TEXT, seen INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE threads (_id INTEGER PRIMARY KEY AUTOINCREMENT, date INTEGER DEFAULT 0, message_count INTEGER DEFAULT 0,"
				+ " recipient_ids TEXT, snippet TEXT, read INTEGER DEFAULT 1, type INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE canonical_addresses (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT)");
	}

	@Override
	protected String tableFor(Uri uri, boolean write) {
		if ("sms".equals(uri.getAuthority())) {
			return "sms";
		}
		return null;
	}


	private static int boxType(Uri uri) {
		List<String> seg = uri.getPathSegments();
		if (seg.isEmpty()) {
			return -1;
		}
		String box = seg.get(0);
		return "inbox".equals(box) ? 1 : "sent".equals(box) ? 2 : "draft".equals(box) ? 3 : "outbox".equals(box) ? 4 : -1;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if ("mms-sms".equals(uri.getAuthority())) {
			List<String> recipients = uri.getQueryParameters("recipient");
			MatrixCursor c = new MatrixCursor(new String[] { "_id" });
			c.addRow(new Object[] { threadIdFor(recipients) });
			return c;
		}
		int box = boxType(uri);
		if (box > 0) {
			selection = and(selection, "type = ?");
			selectionArgs = withArg(selectionArgs, String.valueOf(box));
			uri = SMS_URI;
		}
		return super.query(uri, projection, selection, selectionArgs, sortOrder);
	}

	/** The thread of exactly these recipients; created when missing. */
	private synchronized long threadIdFor(List<String> recipients) {
		List<String> ids = new ArrayList<String>();
		for (String r : recipients) {
			Cursor c = mDb.rawQuery("SELECT _id FROM canonical_addresses WHERE address = ?", new String[] { r });
			long id;
			if (c.moveToFirst()) {
				id = c.getLong(0);
			} else {
				ContentValues cv = new ContentValues();
				cv.put("address", r);
				id = mDb.insert("canonical_addresses", null, cv);
			}
			c.close();
			ids.add(String.valueOf(id));
		}
		Collections.sort(ids);
		String key = android.text.TextUtils.join(" ", ids);
		Cursor c = mDb.rawQuery("SELECT _id FROM threads WHERE recipient_ids = ?", new String[] { key });
		try {
			if (c.moveToFirst()) {
				return c.getLong(0);
			}
		} finally {
			c.close();
		}
		ContentValues cv = new ContentValues();
		cv.put("recipient_ids", key);
		cv.put("type", ids.size() > 1 ? 1 : 0);
		return mDb.insert("threads", null, cv);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (!"sms".equals(uri.getAuthority())) {
			return null;
		}
		ContentValues v = new ContentValues(values);
		int box = boxType(uri);
		if (box > 0 && !v.containsKey("type")) {
			v.put("type", box);
		}
		if (!v.containsKey("thread_id") && v.getAsString("address") != null) {
			List<String> r = new ArrayList<String>();
			Collections.addAll(r, v.getAsString("address").split(","));
			v.put("thread_id", threadIdFor(r));
		}
		if (!v.containsKey("date")) {
			v.put("date", System.currentTimeMillis());
		}
		Uri result = super.insert(SMS_URI, v);
		updateThreads();
		return result == null ? null : Uri.parse("content://sms/" + result.getLastPathSegment());
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		List<String> seg = uri.getPathSegments();
		int n;
		if (!seg.isEmpty() && "conversations".equals(seg.get(0)) && seg.size() > 1) {
			n = mDb.delete("sms", and(selection, "thread_id = ?"), withArg(selectionArgs, seg.get(1)));
			notifyChange(SMS_URI);
		} else if (seg.size() == 1 && android.text.TextUtils.isDigitsOnly(seg.get(0))) {
			// content://sms/<id>: that one message
			n = mDb.delete("sms", "_id = ?", new String[] { seg.get(0) });
			notifyChange(SMS_URI);
		} else {
			n = super.delete(uri, selection, selectionArgs);
		}
		updateThreads();
		return n;
	}

	/** Keeps each thread's count, date and snippet as the platform does. */
	private void updateThreads() {
		mDb.execSQL("UPDATE threads SET message_count = (SELECT COUNT(*) FROM sms WHERE sms.thread_id = threads._id),"
				+ " date = COALESCE((SELECT MAX(date) FROM sms WHERE sms.thread_id = threads._id), 0),"
				+ " snippet = (SELECT body FROM sms WHERE sms.thread_id = threads._id ORDER BY date DESC LIMIT 1)");
	}

	@Override
	protected void notifyChange(Uri uri) {
		getContext().getContentResolver().notifyChange(Uri.parse("content://sms/"), null);
	}
}
