/*
 * Stand-in for Android's call log provider (authority call_log, CallLog.Calls) on the Robolectric host:
 * the calls table with the columns the app reads and writes.
 */
package com.garlero.stub.host;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class HostCallLogProvider extends HostSqlProvider {

	@Override
	protected void createSchema(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, name TEXT, type INTEGER,"
				+ " date INTEGER, duration INTEGER DEFAULT 0, new INTEGER DEFAULT 1, numbertype INTEGER, numberlabel TEXT,"
				+ " is_read INTEGER DEFAULT 0)");
	}

	@Override
	protected String tableFor(Uri uri, boolean write) {
		return "calls";
	}
}
