/*
 * Stand-in for Android's contacts provider (authority com.android.contacts, ContactsContract) on the
 * Robolectric host: raw contacts (each raw contact is its own contact, as with aggregation disabled),
 * data rows, groups, the contacts view, data/phones and phone_lookup. applyBatch inserts come through
 * the platform's ContentProvider.applyBatch.
 */
package com.garlero.stub.host;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class HostContactsProvider extends HostSqlProvider {

	public static final String AUTHORITY = "com.android.contacts";
	private static final String NAME = "'vnd.android.cursor.item/name'";
	private static final String NICK = "'vnd.android.cursor.item/nickname'";
	private static final String PHONE = "'vnd.android.cursor.item/phone_v2'";

	@Override
	protected void createSchema(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE contacts_t (_id INTEGER PRIMARY KEY AUTOINCREMENT, starred INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
				+ " version INTEGER DEFAULT 1, deleted INTEGER DEFAULT 0, aggregation_mode INTEGER DEFAULT 0,"
				+ " dirty INTEGER DEFAULT 1, account_name TEXT, account_type TEXT, sourceid TEXT, starred INTEGER DEFAULT 0)");
		StringBuilder data = new StringBuilder("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " raw_contact_id INTEGER, mimetype TEXT, is_primary INTEGER DEFAULT 0, data_version INTEGER DEFAULT 0");
		for (int i = 1; i <= 15; i++) {
			data.append(", data").append(i).append(i == 15 ? " BLOB" : " TEXT");
		}
		db.execSQL(data.append(")").toString());
		db.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, version INTEGER DEFAULT 1,"
				+ " deleted INTEGER DEFAULT 0, account_name TEXT, account_type TEXT, group_visible INTEGER DEFAULT 1,"
				+ " notes TEXT, system_id TEXT, sourceid TEXT, dirty INTEGER DEFAULT 1)");
		String displayName = "(SELECT COALESCE(NULLIF(n.data1,''), NULLIF(TRIM(COALESCE(n.data3,'')||COALESCE(n.data5,'')||COALESCE(n.data2,'')),''))"
				+ " FROM data n JOIN raw_contacts nr ON n.raw_contact_id = nr._id WHERE nr.contact_id = %s AND n.mimetype = " + NAME
				+ " LIMIT 1)";
		String nick = "(SELECT k.data1 FROM data k JOIN raw_contacts kr ON k.raw_contact_id = kr._id WHERE kr.contact_id = %s AND k.mimetype = "
				+ NICK + " LIMIT 1)";
		String phone = "(SELECT p.data1 FROM data p JOIN raw_contacts pr ON p.raw_contact_id = pr._id WHERE pr.contact_id = %s AND p.mimetype = "
				+ PHONE + " LIMIT 1)";
		String dn = "COALESCE(" + displayName + "," + nick + "," + phone + ")";
		String hasPhone = "(SELECT COUNT(*) > 0 FROM data p JOIN raw_contacts pr ON p.raw_contact_id = pr._id WHERE pr.contact_id = %s AND p.mimetype = "
				+ PHONE + ")";
		db.execSQL("CREATE VIEW contacts AS SELECT c._id AS _id, " + String.format(dn, "c._id", "c._id", "c._id")
				+ " AS display_name, " + String.format(dn, "c._id", "c._id", "c._id") + " AS sort_key, "
				+ String.format(hasPhone, "c._id") + " AS has_phone_number, c._id AS lookup, 0 AS photo_id,"
				+ " c.starred AS starred, 1 AS in_visible_group, 0 AS times_contacted, 0 AS last_time_contacted"
				+ " FROM contacts_t c WHERE EXISTS (SELECT 1 FROM raw_contacts r WHERE r.contact_id = c._id AND r.deleted = 0)");
		db.execSQL("CREATE VIEW view_data AS SELECT d.*, r.contact_id AS contact_id, r.version AS version,"
				+ " r.deleted AS deleted, d.data1 AS number, "
				+ String.format(dn, "r.contact_id", "r.contact_id", "r.contact_id") + " AS display_name, "
				+ String.format(hasPhone, "r.contact_id") + " AS has_phone_number, 0 AS photo_id, r.contact_id AS lookup"
				+ " FROM data d JOIN raw_contacts r ON d.raw_contact_id = r._id");
		db.execSQL("CREATE VIEW view_phones AS SELECT * FROM view_data WHERE mimetype = " + PHONE);
		db.execSQL("CREATE VIEW raw_contacts_entity AS SELECT r._id AS _id, r.contact_id AS contact_id, r.version AS version,"
				+ " r.deleted AS deleted, d._id AS data_id, d.mimetype AS mimetype, d.data1 AS data1, d.data2 AS data2,"
				+ " d.data3 AS data3, d.data4 AS data4, d.data5 AS data5, d.data6 AS data6, d.data7 AS data7, d.data8 AS data8,"
				+ " d.data9 AS data9, d.data10 AS data10 FROM raw_contacts r LEFT JOIN data d ON d.raw_contact_id = r._id");
	}

	@Override
	protected String tableFor(Uri uri, boolean write) {
		if (uri.getPathSegments().isEmpty()) {
			return null;
		}
		String first = uri.getPathSegments().get(0);
		if ("raw_contacts".equals(first)) {
			return "raw_contacts";
		} else if ("raw_contact_entities".equals(first)) {
			return write ? null : "raw_contacts_entity";
		} else if ("data".equals(first)) {
			if (uri.getPathSegments().size() > 1 && "phones".equals(uri.getPathSegments().get(1))) {
				return write ? "data" : "view_phones";
			}
			return write ? "data" : "view_data";
		} else if ("groups".equals(first)) {
			return "groups";
		} else if ("contacts".equals(first)) {
			return write ? null : "contacts";
		}
		return null;
	}

	@Override
	public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if (!uri.getPathSegments().isEmpty() && "phone_lookup".equals(uri.getPathSegments().get(0))) {
			// number lookup: contacts whose phone ends like the given number
			String number = uri.getLastPathSegment();
			String sql = "SELECT " + (projection == null ? "*" : android.text.TextUtils.join(",", projection))
					+ " FROM (SELECT contact_id AS _id, display_name, number, data2 AS type, data3 AS label, lookup, photo_id"
					+ " FROM view_phones WHERE replace(replace(number,' ',''),'-','') = ? OR replace(replace(number,' ',''),'-','') LIKE ?)";
			return mDb.rawQuery(sql, new String[] { number, "%" + number });
		}
		return super.query(uri, projection, selection, selectionArgs, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (values != null && "data".equals(tableFor(uri, true)) && values.containsKey("raw_contact_id") == false) {
			return null;
		}
		return super.insert(uri, values);
	}

	@Override
	protected void afterInsert(String table, long id, ContentValues values) {
		if ("raw_contacts".equals(table)) {
			ContentValues cv = new ContentValues();
			long contactId = mDb.insert("contacts_t", "starred", cv);
			mDb.execSQL("UPDATE raw_contacts SET contact_id = ? WHERE _id = ?", new Object[] { contactId, id });
		} else if ("data".equals(table)) {
			mDb.execSQL("UPDATE raw_contacts SET version = version + 1 WHERE _id = (SELECT raw_contact_id FROM data WHERE _id = ?)"
					+ " AND version >= 0", new Object[] { id });
		}
	}

	/** The system's provider tells each change to the whole authority: observers of raw contacts hear of data rows too. */
	@Override
	protected void notifyChange(Uri uri) {
		super.notifyChange(uri);
		Uri rawContacts = Uri.parse("content://" + AUTHORITY + "/raw_contacts");
		if (!rawContacts.equals(uri)) {
			getContext().getContentResolver().notifyChange(rawContacts, null);
		}
	}

	@Override
	protected void afterDelete(String table) {
		if ("raw_contacts".equals(table)) {
			mDb.execSQL("DELETE FROM data WHERE raw_contact_id NOT IN (SELECT _id FROM raw_contacts)");
			mDb.execSQL("DELETE FROM contacts_t WHERE _id NOT IN (SELECT contact_id FROM raw_contacts)");
		}
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		if (!uri.getPathSegments().isEmpty() && "contacts".equals(uri.getPathSegments().get(0))) {
			String sel = idSelection(uri, selection);
			int n = mDb.delete("raw_contacts", "contact_id IN (SELECT _id FROM contacts" + (sel == null || sel.length() == 0 ? "" : " WHERE " + sel) + ")", idArgs(uri, selectionArgs));
			afterDelete("raw_contacts");
			notifyChange(uri);
			return n;
		}
		return super.delete(uri, selection, selectionArgs);
	}
}
