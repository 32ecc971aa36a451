/*
 * Base of the host stand-ins for Android's system content providers, which the Robolectric host lacks:
 * an SQLite database per provider; the first path segment of a URI names a table or view, an id segment
 * narrows to that row. Queries are built as the platform providers build them
 * ("SELECT projection FROM table WHERE selection ORDER BY sort"), so SQL that callers pass in a
 * projection or selection runs as it would on a device. Every write notifies observers of the URI;
 * inside applyBatch, as on a device, once the whole batch is written.
 */
package com.garlero.stub.host;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;

public abstract class HostSqlProvider extends ContentProvider {

	protected SQLiteDatabase mDb;

	/** Creates the tables and views. */
	protected abstract void createSchema(SQLiteDatabase db);

	/** The table or view that a URI reads (null: not served). */
	protected abstract String tableFor(Uri uri, boolean write);

	@Override
	public boolean onCreate() {
		mDb = SQLiteDatabase.create(null);
		createSchema(mDb);
		return true;
	}

	/** The row id that a URI such as content://x/table/7 names, or null. */
	private static String rowId(Uri uri) {
		String last = uri.getLastPathSegment();
		return last != null && TextUtils.isDigitsOnly(last) && uri.getPathSegments().size() > 1 ? last : null;
	}

	protected static String idSelection(Uri uri, String selection) {
		return rowId(uri) == null ? selection : and(selection, "_id = ?");
	}

	protected static String[] idArgs(Uri uri, String[] selectionArgs) {
		return rowId(uri) == null ? selectionArgs : withArg(selectionArgs, rowId(uri));
	}

	protected static String and(String selection, String condition) {
		return TextUtils.isEmpty(selection) ? condition : "(" + selection + ") AND " + condition;
	}

	protected static String[] withArg(String[] args, String value) {
		String[] all = new String[args == null ? 1 : args.length + 1];
		if (args != null) {
			System.arraycopy(args, 0, all, 0, args.length);
		}
		all[all.length - 1] = value;
		return all;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String table = tableFor(uri, false);
		if (table == null) {
			return null;
		}
		String sel = idSelection(uri, selection);
		StringBuilder sql = new StringBuilder("SELECT ");
		sql.append(projection == null ? "*" : TextUtils.join(",", projection));
		sql.append(" FROM ").append(table);
		if (!TextUtils.isEmpty(sel)) {
			sql.append(" WHERE ").append(sel);
		}
		if (!TextUtils.isEmpty(sortOrder)) {
			sql.append(" ORDER BY ").append(sortOrder);
		}
		Cursor c = mDb.rawQuery(sql.toString(), idArgs(uri, selectionArgs));
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String table = tableFor(uri, true);
		if (table == null) {
			return null;
		}
		long id = mDb.insert(table, "_id", values == null ? new ContentValues() : values);
		if (id < 0) {
			return null;
		}
		afterInsert(table, id, values);
		notifyChange(uri);
		return ContentUris.withAppendedId(baseUri(uri), id);
	}

	/** Hook for rows that an insert implies in other tables. */
	protected void afterInsert(String table, long id, ContentValues values) {
	}

	/** The URI that inserted ids are appended to. */
	protected Uri baseUri(Uri uri) {
		return uri;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String table = tableFor(uri, true);
		if (table == null) {
			return 0;
		}
		int n = mDb.delete(table, idSelection(uri, selection), idArgs(uri, selectionArgs));
		afterDelete(table);
		notifyChange(uri);
		return n;
	}

	/** Hook for rows that a delete leaves without owner. */
	protected void afterDelete(String table) {
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		String table = tableFor(uri, true);
		if (table == null) {
			return 0;
		}
		int n = mDb.update(table, values, idSelection(uri, selection), idArgs(uri, selectionArgs));
		notifyChange(uri);
		return n;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	private ArrayList<Uri> mBatchChanges;

	@Override
	public synchronized ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
			throws OperationApplicationException {
		mBatchChanges = new ArrayList<Uri>();
		try {
			return super.applyBatch(operations);
		} finally {
			ArrayList<Uri> changes = mBatchChanges;
			mBatchChanges = null;
			for (Uri uri : changes) {
				notifyChange(uri);
			}
		}
	}

	protected void notifyChange(Uri uri) {
		if (mBatchChanges != null) {
			if (!mBatchChanges.contains(uri)) {
				mBatchChanges.add(uri);
			}
			return;
		}
		getContext().getContentResolver().notifyChange(uri, null);
	}
}
