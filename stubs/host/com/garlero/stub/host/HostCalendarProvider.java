/*
 * Stand-in for Android's calendar provider (authority com.android.calendar, CalendarContract) on the
 * Robolectric host: calendars, events, attendees and reminders with the columns the backup library uses.
 */
package com.garlero.stub.host;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class HostCalendarProvider extends HostSqlProvider {

	@Override
	protected void createSchema(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT, account_type TEXT,"
				+ " name TEXT, calendar_displayName TEXT, calendar_color INTEGER, calendar_access_level INTEGER DEFAULT 700,"
				+ " ownerAccount TEXT, visible INTEGER DEFAULT 1, sync_events INTEGER DEFAULT 1, deleted INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE events_t (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER, title TEXT,"
				+ " eventLocation TEXT, description TEXT, dtstart INTEGER, dtend INTEGER, allDay INTEGER DEFAULT 0,"
				+ " eventTimezone TEXT, duration TEXT, rrule TEXT, hasAttendeeData INTEGER DEFAULT 0, hasAlarm INTEGER DEFAULT 0,"
				+ " deleted INTEGER DEFAULT 0)");
		db.execSQL("CREATE VIEW events AS SELECT e.*, c.account_name AS account_name, c.calendar_displayName AS calendar_displayName"
				+ " FROM events_t e LEFT JOIN calendars c ON e.calendar_id = c._id");
		db.execSQL("CREATE TABLE attendees (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER, attendeeName TEXT,"
				+ " attendeeEmail TEXT, attendeeStatus INTEGER, attendeeRelationship INTEGER, attendeeType INTEGER)");
		db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER, minutes INTEGER,"
				+ " method INTEGER DEFAULT 1)");
	}

	@Override
	protected String tableFor(Uri uri, boolean write) {
		if (uri.getPathSegments().isEmpty()) {
			return null;
		}
		String first = uri.getPathSegments().get(0);
		if ("events".equals(first)) {
			return write ? "events_t" : "events";
		} else if ("calendars".equals(first) || "attendees".equals(first) || "reminders".equals(first)) {
			return first;
		}
		return null;
	}
}
