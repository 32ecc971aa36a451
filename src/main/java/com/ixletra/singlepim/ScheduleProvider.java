/*
 * Reads the device calendar into Schedule objects and writes new events into it, along with
 * attendee and reminder rows, through a ContentResolver. There are two paths. The first uses
 * string URIs that the static initializer builds from the SDK level; querySchedules,
 * addScheduleEvent, deleteAllEvent and the private map helpers use these. The second uses the
 * CalendarContract URIs, in the methods ending in Ex. Reads first load lookup maps keyed by
 * calendar id or event id, then scan the event rows and join them by id. Writes insert the event
 * first, take its new id from the returned URI, and key the attendee and reminder rows on that id.
 */
package com.ixletra.singlepim;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Reads and writes calendar events, attendees and reminders through the calendar content provider.
 */
@TargetApi(14)
public class ScheduleProvider {
    /**
     * The column-name strings below serve three purposes at once: projection entries,
     * ContentValues keys and cursor lookups. A misspelt name makes getColumnIndex return -1
     * instead of failing at the query.
     */
    private static final String TAG = "CalendarProvider";
    private static final String CALENDAR_ID = "calendar_id";
    private static final String DURATION = "duration";
    private static final String ALL_DAY = "allDay";
    private static final String TITLE = "title";
    private static final String SYNC_ID = "_sync_id";
    private static final String LOCATION = "eventLocation";
    private static final String DESCRIPTION = "description";
    private static final String ID = "_id";
    private static final String START_TIME = "dtstart";
    private static final String END_TIME = "dtend";
    /**
     * An RFC 5545 duration of 3600 seconds, that is one hour.
     */
    private static final String DURATION_DEFAULT = "P3600S";
    private static final String SYNC_LOCAL_ID = "_sync_local_id";
    private static final String SYNC_ACCOUNT = "_sync_account";
    private static final String SYNC_ACCOUNT_TYPE = "_sync_account_type";
    private static final String SYNC_VERSION = "_sync_version";
    private static final String SYNC_TIME = "_sync_time";
    private static final String SYNC_DIRTY = "_sync_dirty";
    private static final String SYNC_MARK = "_sync_mark";
    private static final String URL = "url";
    private static final String SYNC_EVENTS = "sync_events";
    private static final String EVENT_TIME_ZONE = "eventTimezone";

    /**
     * Full content URIs for the calendars, events, reminders and attendees tables. Being final,
     * they are assigned exactly once, in the static initializer, according to the running SDK
     * level.
     */
    private static final String CALENDAR_URL;
    private static final String CALENDAR_EVENT_URL;
    private static final String CALENDAR_REMIND_URL;
    private static final String CALENDAR_ATTENDESS_URL;

    private static final String DISPLAY_NAME = "displayName";
    private static final String SELECTED = "selected";
    private static final String HAS_ATTENDEE_DATA = "hasAttendeeData";
    //The id, the ACCOUNT_NAME and the displayName for a calendar
    public static final String [] EVENT_PROJECTION = new String [] {
        CalendarContract.Calendars._ID,                           // 0
        CalendarContract.Calendars.ACCOUNT_NAME,                  // 1
        CalendarContract.Calendars.CALENDAR_DISPLAY_NAME          // 2
   };


    // RRULE
    private static final String RRULE_EVERY_WORKDAY = "FREQ=WEEKLY;WKST=SU;BYDAY=MO,TU,WE,TH,FR";
    private static final String RRULE_EVERY_MONDAY = "FREQ=WEEKLY;WKST=SU;BYDAY=MO";
    private static final String RRULE_EVERY_MONTH_THIRD_MONDAY = "FREQ=MONTHLY;WKST=SU;BYDAY=3MO";
    /**
     * Unlike the other rules, this one is not final and is built when the class loads, from the
     * day of month at that moment. Loading on the 15th gives BYMONTHDAY=15, and the value stays
     * the same for the life of the process.
     */
    private static String RRULE_EVERY_MONTH = "FREQ=MONTHLY;WKST=SU;BYMONTHDAY=" + Calendar.getInstance().get( Calendar.DAY_OF_MONTH);
    private static final String RRULE_EVERY_YEAR = "FREQ=YEARLY;WKST=SU";
    /**
     * Column that holds the recurrence rule. It is read into Schedule.rrule and written back
     * unchanged.
     */
    private static final String RRULE = "rrule";

    private static final String MINUTES = "minutes";

    private static final String EVENT_ID = "event_id";

    private static final String HAS_ALARM = "hasAlarm";

    private static final String VISIBILITY = "visibility";

    private static final String ATTENDEE_EMAIL = "attendeeEmail";

    private static final String ATTENDEE_TYPE = "attendeeType";
    private static final String ATTENDEE_STATUS = "attendeeStatus";
    private static final String ATTENDEE_RELATIONSHIP = "attendeeRelationship";

    private static final String NAME = "name";

    /**
     * Values for the attendeeStatus column. addScheduleEvent writes CONFIRMED for the organizer
     * row and TENTATIVE for an invited address, and addScheduleEventEx always writes CONFIRMED.
     */
    public static final int ATTENDEE_STATUS_TENTATIVE = 0;
    public static final int ATTENDEE_STATUS_CONFIRMED = 1;
    public static final int ATTENDEE_STATUS_CANCELED = 2;

    /**
     * Values for the attendeeRelationship column. addScheduleEvent chooses ORGANIZER or ATTENDEE
     * depending on whether an attendee email was given, and addScheduleEventEx always writes
     * ATTENDEE.
     */
    public static final int ATTENDEE_RELATIONSHIP_NONE = 0;
    public static final int ATTENDEE_RELATIONSHIP_ATTENDEE = 1;
    public static final int ATTENDEE_RELATIONSHIP_ORGANIZER = 2;
    public static final int ATTENDEE_RELATIONSHIP_PERFORMER = 3;
    public static final int ATTENDEE_RELATIONSHIP_SPEAKER = 4;

    /**
     * Values for the attendeeType column; both insert methods write ATTENDEE_TYPE_NONE.
     */
    public static final int ATTENDEE_TYPE_NONE = 0;
    public static final int ATTENDEE_TYPE_REQUIRED = 1;
    public static final int ATTENDEE_TYPE_OPTIONAL = 2;

    private static final String EVENT_STATUS = "eventStatus";

    private static final String HIDDEN = "hidden";

    private static final String HAS_EXTENDED_PROPERTIES = "hasExtendedProperties";

    /**
     * Integer forms of booleans, matching how the provider stores allDay, hasAlarm and the other
     * flag columns as 1 and 0.
     */
    public static final int TRUE = 1;
    public static final int FALSE = 0;
    
    /**
     * Taken from the context once, in the constructor. Every method except querySchedulesEx uses
     * it; querySchedulesEx asks the context again.
     */
    private ContentResolver contentResolver;
    private Context context;

    static {
        String basePath = Build.VERSION.SDK_INT >= 8 ? ICalendar.API8_PREFIX
                : ICalendar.PRE_API8_PREFIX;
        CALENDAR_URL = basePath + ICalendar.CALENDAR;
        CALENDAR_EVENT_URL = basePath + ICalendar.EVENTS;
        CALENDAR_REMIND_URL = basePath + ICalendar.REMIND;
        CALENDAR_ATTENDESS_URL = basePath + ICalendar.ATTENDESS;
    }

    /**
     * Holds only constants. Interface fields are implicitly public static final, so the fields
     * without modifiers behave the same as the ones that declare them.
     */
    private interface ICalendar {
        // API LEVEL 8
        public static final String API8_PREFIX = "content://com.android.calendar/";
        // API LEVEL < 8
        public static final String PRE_API8_PREFIX = "content://calendar/";

        static final String CALENDAR = "calendars";
        static final String EVENTS = "events";
        static final String REMIND = "reminders";
        static final String ATTENDESS = "attendees";
    }

    public ScheduleProvider(Context context) {
        this.contentResolver = context.getContentResolver();
        this.context = context;
    }

    /**
     * Loads three lookup maps first, then walks the event rows and attaches the calendar account,
     * attendee email and reminders to each event by id. Returns null when the event query yields
     * no cursor or zero rows, so the method returns a list only when at least one event row
     * exists.
     */
    public List<Schedule> querySchedules() {
        // Each helper returns null if its query threw. A null map skips that kind of enrichment
        // for every event but does not stop the scan.
        Map<Integer, String> calendarMaps = getCalendarMap();
        Map<Integer, String> attendeesMap = getAttendeesMap();
        Map<Integer, List<Integer>> reminerMap = getReminderMap();

        Cursor cursor = null;
        // just exclude deleted rows.
        String deleteSelection = "deleted = '0'";
        try {
            // When the calendar map is available, the projection also asks for _sync_account; when
            // it is not, that column is left out. The scan below reads no column by that name.
            if (calendarMaps != null) {
                try {
                    cursor = contentResolver.query(Uri.parse(CALENDAR_EVENT_URL),
                            new String[] {
                                    ID,
                                    SYNC_ACCOUNT,
                                    TITLE,
                                    LOCATION,
                                    DESCRIPTION,
                                    START_TIME,
                                    END_TIME,
                                    CALENDAR_ID,
                                    ALL_DAY,
                                    DURATION,
                                    RRULE
                            }, deleteSelection, null, null);
                } catch (Exception e) {
                    try {
                        if (cursor != null) {
                            cursor.close();
                        }
                        // the provider may not know the "deleted" column, so query without selection
                        cursor = contentResolver.query(Uri.parse(CALENDAR_EVENT_URL),
                                new String[] {
                                        ID,
                                        SYNC_ACCOUNT,
                                        TITLE,
                                        LOCATION,
                                        DESCRIPTION,
                                        START_TIME,
                                        END_TIME,
                                        CALENDAR_ID,
                                        ALL_DAY,
                                        DURATION,
                                        RRULE
                                }, null, null, null);
                    } catch (Exception ex) {
                        // If the retry also throws, cursor stays null, and the isNull check below
                        // makes the method return null.
                        ex.printStackTrace();
                    }
                }
            } else {
                try {
                    cursor = contentResolver.query(Uri.parse(CALENDAR_EVENT_URL),
                            new String[] {
                                    ID,
                                    TITLE,
                                    LOCATION,
                                    DESCRIPTION,
                                    START_TIME,
                                    END_TIME,
                                    CALENDAR_ID,
                                    ALL_DAY,
                                    DURATION,
                                    RRULE
                            }, deleteSelection, null, null);
                } catch (Exception e) {
                    // The same retry without the deleted filter as in the branch above, applied to
                    // the projection that omits _sync_account.
                    try {
                        if (cursor != null) {
                            cursor.close();
                        }
                        cursor = contentResolver.query(Uri.parse(CALENDAR_EVENT_URL),
                                new String[] {
                                        ID,
                                        TITLE,
                                        LOCATION,
                                        DESCRIPTION,
                                        START_TIME,
                                        END_TIME,
                                        CALENDAR_ID,
                                        ALL_DAY,
                                        DURATION,
                                        RRULE
                                }, null, null, null);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            // isNull closes the cursor itself when it has no rows, so returning here leaves no
            // cursor open. A null cursor also ends the method here.
            if (isNull(cursor)) {
                return null;
            }

            // Column indexes are resolved once before the loop, so each row is read by position
            // rather than by repeated name lookups.
            int idColumn = cursor.getColumnIndex(ID);
            int titleColumn = cursor.getColumnIndex(TITLE);
            int locationColumn = cursor.getColumnIndex(LOCATION);
            int descriptionColumn = cursor.getColumnIndex(DESCRIPTION);
            int startTimeColumn = cursor.getColumnIndex(START_TIME);
            int endTimeColumn = cursor.getColumnIndex(END_TIME);
            int calendarIdColumn = cursor.getColumnIndex(CALENDAR_ID);
            int alldayColumn = cursor.getColumnIndex(ALL_DAY);
            int durationColumn = cursor.getColumnIndex(DURATION);
            int rruleColumn = cursor.getColumnIndex(RRULE);
            List<Schedule> events = new ArrayList<Schedule>();
            int eventId;

            while (cursor.moveToNext()) {
                Schedule event = new Schedule();
                eventId = cursor.getInt(idColumn);
                int calendarId = cursor.getInt(calendarIdColumn);
                event.setId(eventId);
                event.setTitle(cursor.getString(titleColumn));
                event.setLocation(cursor.getString(locationColumn));
                event.setDescription(cursor.getString(descriptionColumn));
                event.setStartTime(cursor.getLong(startTimeColumn));
                event.setEndTime(cursor.getLong(endTimeColumn));
                // allDay is stored as an integer, and only the value 1 counts as true.
                event.setAllDay(cursor.getInt(alldayColumn) == 1);
                String duration = cursor.getString(durationColumn);
                event.setDuration(duration);
                event.setRrule(cursor.getString(rruleColumn));
                // Events whose calendar id is missing from the map keep their default account.
                // Attendee handling below compares against this value.
                if (calendarMaps != null && calendarMaps.containsKey(calendarId)) {
                    event.setCalendarAccount(calendarMaps.get(calendarId));
                }

                // The attendee email is blanked when it equals the event's own calendar account.
                // For example, an attendee of account A on a calendar of account A reads back as
                // "". A different address is kept, and so is any email on an event whose account
                // was never set. getAttendeesMap keeps one email per event, so the last attendee
                // row read for an event decides this check.
                if (attendeesMap != null && attendeesMap.containsKey(eventId)) {
                    if (!StringUtil.isEmpty(attendeesMap.get(eventId))
                            && attendeesMap.get(eventId).equals(event.getCalendarAccount())) {
                        event.setAttendeeEmail("");
                    } else {
                        event.setAttendeeEmail(attendeesMap.get(eventId));
                    }
                }

                // Reminder minutes are attached only for events that have reminder rows. Other
                // events keep whatever Schedule holds by default.
                if (reminerMap != null && reminerMap.containsKey(eventId)) {
                    event.setReminders(reminerMap.get(eventId));
                }

                events.add(event);
            }
            cursor.close();
            return events;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    
    /**
     * Does the same job through CalendarContract.Events. It reads the account name straight from
     * the event row instead of joining the calendar map, applies no deleted filter and attaches no
     * reminders. Returns null only when the query yields a null cursor. If an exception interrupts
     * the scan, it returns the events read up to that point.
     */
    public List<Schedule> querySchedulesEx() {
    	List<Schedule> events = new ArrayList<Schedule>();
        Map<Integer, String> attendeesMap = getAttendeesMapEx();
        Cursor cur = null;
        // The resolver is fetched from the context again rather than from the field; both come
        // from the same context.
        ContentResolver cr = context.getContentResolver();

        try {
	        cur = cr.query(CalendarContract.Events.CONTENT_URI,
	        		new String[] {
					CalendarContract.Events._ID,
					CalendarContract.Events.ACCOUNT_NAME,
					CalendarContract.Events.TITLE,
					CalendarContract.Events.EVENT_LOCATION,
					CalendarContract.Events.DESCRIPTION,
					CalendarContract.Events.DTSTART,
					CalendarContract.Events.DTEND,
					CalendarContract.Events.ALL_DAY,
					CalendarContract.Events.RRULE,
					CalendarContract.Events.DURATION
			}, null, null, null);
	        // Unlike querySchedules, an empty cursor is not treated as null here, so zero rows
	        // give an empty list.
	        if (cur == null) {
	        	return null;
	        }

        int idColumn = cur.getColumnIndex(CalendarContract.Events._ID);
        int account_name_column = cur.getColumnIndex(CalendarContract.Events.ACCOUNT_NAME);
        int titleColumn = cur.getColumnIndex(CalendarContract.Events.TITLE);
        int locationColumn = cur.getColumnIndex(CalendarContract.Events.EVENT_LOCATION);
        int descriptionColumn = cur.getColumnIndex(CalendarContract.Events.DESCRIPTION);
        int startTimeColumn = cur.getColumnIndex(CalendarContract.Events.DTSTART);
        int endTimeColumn = cur.getColumnIndex(CalendarContract.Events.DTEND);
        int alldayColumn = cur.getColumnIndex(CalendarContract.Events.ALL_DAY);
        int durationColumn = cur.getColumnIndex(CalendarContract.Events.DURATION);
        int rruleColumn = cur.getColumnIndex(CalendarContract.Events.RRULE);

        while (cur.moveToNext()) {
            Schedule event = new Schedule();
            event.setId(cur.getInt(idColumn));
            event.setCalendarAccount(cur.getString(account_name_column));

            event.setTitle(cur.getString(titleColumn));
            event.setLocation(cur.getString(locationColumn));
            event.setDescription(cur.getString(descriptionColumn));
            event.setStartTime(cur.getLong(startTimeColumn));
            event.setEndTime(cur.getLong(endTimeColumn));
            event.setAllDay(cur.getInt(alldayColumn) == 1);
            // Events with no attendee row get a one-space string rather than staying unset. The
            // own-account blanking done in querySchedules is not applied here.
            if (attendeesMap != null && attendeesMap.containsKey(cur.getInt(idColumn))) {
                event.setAttendeeEmail(attendeesMap.get(cur.getInt(idColumn)));
            }else{
                event.setAttendeeEmail(" ");
            }
            String duration = cur.getString(durationColumn);
            event.setDuration(duration);
            event.setRrule(cur.getString(rruleColumn));
            
              events.add(event);
        	}
        } catch (Exception e) {
        	e.printStackTrace();
        } finally {
        	if ( cur != null) {
        		cur.close();
        	}
        }
        
        return events;
    }


    /**
     * Inserts each non-null event into calendar 1, then one attendee row and its reminder rows.
     * Returns -12 for null or empty input, -11 when hasCalendarData finds no calendar row, -3 for
     * a negative new id, -10 when any insert step throws, and 1 otherwise. A failure stops the
     * loop, but events inserted before it stay in the calendar.
     */
    public int addScheduleEvent(List<Schedule> events) {
        if (events == null || events.isEmpty()) {
            return -12;
        }

        // hasCalendarData and getCalendarMap each query the calendars table separately. The map is
        // used only to pick the organizer email for events without an attendee.
        boolean hasCal = hasCalendarData();
        Map<Integer, String> calendarMap = getCalendarMap();
        if (!hasCal) {
            Log.e(TAG, "没有日历账户");
            return -11; // no calendar account
        }
        ContentValues values;
        long eventId;
        // One time-zone ID, such as America/New_York, is taken from the device default and shared
        // by the whole batch.
        String timeZone = TimeZone.getDefault().getID();

        for (Schedule event : events) {
            if (event == null) {
                continue;
            }
            values = new ContentValues();
            // TODO: in this version, only a one calendar.
            int calendarId = 1;
            values.put(ScheduleProvider.CALENDAR_ID, calendarId);
            
            values.put(ScheduleProvider.TITLE, event.getTitle());
            values.put(ScheduleProvider.LOCATION, event.getLocation());
            values.put(ScheduleProvider.DESCRIPTION, event.getDescription());
            values.put(ScheduleProvider.START_TIME, event.getStartTime());
            // An end time of zero or less is left out, so such a row carries only its start,
            // duration and recurrence.
            if (event.getEndTime() > 0) {
                values.put(ScheduleProvider.END_TIME, event.getEndTime());
            }

            if (event.isAllDay()) {
                values.put(ScheduleProvider.ALL_DAY, 1);
            } else {
                values.put(ScheduleProvider.ALL_DAY, 0);
            }

            // the time zone is default time zone
            values.put(ScheduleProvider.EVENT_TIME_ZONE, timeZone);
            values.put(ScheduleProvider.DURATION, event.getDuration());
            values.put(ScheduleProvider.RRULE, event.getRrule());
            
            List<Integer> reminders = event.getReminders();
            // The alarm and extended-properties flags are set only when at least one reminder
            // exists, matching the reminder rows inserted further down.
            if (reminders != null && !reminders.isEmpty()) {
                values.put(ScheduleProvider.HAS_ALARM, 1);
                values.put(ScheduleProvider.HAS_EXTENDED_PROPERTIES, 1);
            }

            // Set for every event, because an attendee row is always inserted right after the
            // event.
            values.put(ScheduleProvider.HAS_ATTENDEE_DATA, 1);
            
            try {
                Uri contentUri = contentResolver.insert(Uri.parse(CALENDAR_EVENT_URL), values);
                // The provider returns a URI that ends in the new row id, so .../events/57 gives
                // 57. A non-numeric segment makes parseInt throw, and a null URI makes
                // getLastPathSegment throw; both end in the catch and return -10.
                eventId = Integer.parseInt(contentUri.getLastPathSegment());
                if (eventId < 0) {
                    return -3;
                }

                // values is reused for the attendee row. Clearing it drops every event column, so
                // only attendee columns are inserted.
                values.clear();
                values.put(EVENT_ID, eventId);
                values.put(ATTENDEE_TYPE, ATTENDEE_TYPE_NONE);
                // without an attendee email the calendar's own account is stored as the organizer
                if (StringUtil.isEmpty(event.getAttendeeEmail()) ) {
                    if (calendarMap != null && calendarMap.containsKey(calendarId)) {
                        values.put(ATTENDEE_EMAIL, calendarMap.get(calendarId));
                    } else {
                        values.put(ATTENDEE_EMAIL, "");
                    }
                    
                    values.put(ATTENDEE_STATUS, ATTENDEE_STATUS_CONFIRMED);
                    values.put(ATTENDEE_RELATIONSHIP, ATTENDEE_RELATIONSHIP_ORGANIZER);
                } else {
                    values.put(ATTENDEE_EMAIL, event.getAttendeeEmail());
                    values.put(ATTENDEE_STATUS, ATTENDEE_STATUS_TENTATIVE);
                    values.put(ATTENDEE_RELATIONSHIP, ATTENDEE_RELATIONSHIP_ATTENDEE);
                }
                // The returned id is discarded. If the provider returns null here, the chained
                // call throws and the method returns -10 with the event row already inserted.
                contentResolver.insert(Uri.parse(CALENDAR_ATTENDESS_URL), values)
                        .getLastPathSegment();

                // Events without reminders skip the bulk insert and move on to the next event.
                if (reminders == null || reminders.isEmpty()) {
                    continue;
                }
                int rlen = reminders.size();
                // One ContentValues is built per reminder, all sharing eventId. Reminders [10,
                // 60], for example, become two rows with minutes 10 and 60, written in a single
                // bulkInsert call.
                ContentValues[] contentValues = new ContentValues[rlen];
                for (int i = 0; i < rlen; i++) {
                    ContentValues value = new ContentValues();
                    value.put(EVENT_ID, eventId);
                    value.put(MINUTES, reminders.get(i));
                    contentValues[i] = value;
                }
                contentResolver.bulkInsert(Uri.parse(CALENDAR_REMIND_URL), contentValues);
            } catch (Exception e) {
                e.printStackTrace();
                return -10; // insert error
            }
        }
        return 1;
    }
    
    /**
     * CalendarContract version of addScheduleEvent. It picks the calendar by matching the event's
     * account name, writes no reminders or alarm flag, and always writes one confirmed attendee
     * row. Returns -12, -11, -10 or 1 under the same conditions as addScheduleEvent; -3 is never
     * returned here.
     */
    public int addScheduleEventEx(List<Schedule> events) {
        if (events == null || events.isEmpty()) {
            return -12;
        }
        String timeZone = TimeZone.getDefault().getID();

        for (Schedule event : events) {
            if (event == null) {
                continue;
            }
            // The account map is rebuilt for every event, so each pass queries the calendars table
            // again. An empty map ends the whole call with -11, even when earlier events were
            // already inserted.
            Map<String, Long> cMap = getCalAccount();
            if (cMap.size() == 0) {
                // no calendar account
                    return -11;
            }
            ContentValues values = new ContentValues();
            // An account that matches no calendar falls back to calendar id 1. The map is keyed by
            // account name, so when several calendars share an account, the id of the last such
            // row read wins.
            if (cMap.containsKey(event.getCalendarAccount())) {
                values.put(ScheduleProvider.CALENDAR_ID, cMap.get(event.getCalendarAccount()));
            } else {
                values.put(ScheduleProvider.CALENDAR_ID, 1);
            }
            values.put(ScheduleProvider.TITLE, event.getTitle());
            values.put(ScheduleProvider.LOCATION, event.getLocation());
            values.put(ScheduleProvider.DESCRIPTION, event.getDescription());
            values.put(ScheduleProvider.START_TIME, event.getStartTime());
            if (event.getEndTime() > 0) {
                values.put(ScheduleProvider.END_TIME, event.getEndTime());
            }

            if (event.isAllDay()) {
                values.put(ScheduleProvider.ALL_DAY, 1);
            } else {
                values.put(ScheduleProvider.ALL_DAY, 0);
            }

            // the time zone is default time zone
            values.put(ScheduleProvider.EVENT_TIME_ZONE, timeZone);
            values.put(ScheduleProvider.DURATION, event.getDuration());
            values.put(ScheduleProvider.RRULE, event.getRrule());             
            values.put(ScheduleProvider.HAS_ATTENDEE_DATA, 1);
            try {
                long eventId;
                Uri url = CalendarContract.Events.CONTENT_URI;
                Uri uri = contentResolver.insert(url, values);
                // As in addScheduleEvent, the new event id is the last path segment of the
                // returned URI. A parse failure or a null URI lands in the catch and returns -10.
                eventId = Integer.parseInt(uri.getLastPathSegment());

                values.clear();
                values.put(EVENT_ID, eventId);
                // attendeeName receives the calendar account name, and the attendee email is
                // written exactly as the event holds it.
                values.put(ATTENDEE_EMAIL, event.getAttendeeEmail());
                values.put("attendeeName", event.getCalendarAccount());

                values.put(ATTENDEE_TYPE, ATTENDEE_TYPE_NONE);

                values.put(ATTENDEE_STATUS, ATTENDEE_STATUS_CONFIRMED);
                values.put(ATTENDEE_RELATIONSHIP, ATTENDEE_RELATIONSHIP_ATTENDEE);

                contentResolver.insert(CalendarContract.Attendees.CONTENT_URI, values);

            } catch (Exception e) {
                e.printStackTrace();
                return -10; // insert error
            }
        }
        return 1;
    }
    
    /**
     * Maps account name to calendar id across every row of CalendarContract.Calendars. A null
     * cursor yields an empty map, which addScheduleEventEx reads as no account. This helper
     * catches nothing, so an exception from the query reaches addScheduleEventEx outside its try
     * block.
     */
    private Map<String, Long> getCalAccount() {
        Map<String, Long> caldoc = new HashMap<String, Long>();
        Uri uri = CalendarContract.Calendars.CONTENT_URI;
        Cursor cur = contentResolver.query(uri, EVENT_PROJECTION, null, null, null);
        if (cur != null) {
             int PROJECTION_ID_INDEX = cur.getColumnIndex(CalendarContract.Calendars._ID);
             int PROJECTION_ACCOUNT_NAME_INDEX = cur.getColumnIndex(CalendarContract.Calendars.ACCOUNT_NAME);
             while (cur.moveToNext()) {
                    Long calID = cur.getLong(PROJECTION_ID_INDEX);
                    String accountName = cur.getString(PROJECTION_ACCOUNT_NAME_INDEX);
                    caldoc.put(accountName, calID);
                }
        cur.close();
        } 
        return caldoc;
}
    
    
    /**
     * Deletes every event whose deleted column is 0 and returns the provider's row count. If that
     * throws, it retries with no filter, which removes rows already marked deleted as well.
     * Returns -1 when both attempts throw.
     */
    public int deleteAllEvent() {
        int count = -1;
        try {
            // just exclude deleted rows.
            String deleteSelection = "deleted = '0'";
            count = contentResolver.delete(Uri.parse(CALENDAR_EVENT_URL), deleteSelection, null);
        } catch (Exception e) {
            try { // 删除所有信息，包括已删除状态
                count = contentResolver.delete(Uri.parse(CALENDAR_EVENT_URL), null, null);
            } catch (Exception ex) {

            }
        }
        Log.v(TAG, "del count = " + count);
        return count;
    }


    /**
     * Maps calendar _id to _sync_account from the calendars table. Returns an empty map when the
     * cursor is null or has no rows, and null only when the query throws.
     */
    private Map<Integer, String> getCalendarMap() {
        Map<Integer, String> map;
        Cursor cursor = null;
        try {
            Uri uri = Uri.parse(CALENDAR_URL);
            cursor = contentResolver.query(uri, new String[] {
                    ID, SYNC_ACCOUNT }, null, null, null);
            map = new java.util.HashMap<Integer, String>();
            if (!isNull(cursor)) {
                int idColumn = cursor.getColumnIndex(ID);
                int syncAccountColumn = cursor.getColumnIndex(SYNC_ACCOUNT);
                while (cursor.moveToNext()) {
                    map.put(cursor.getInt(idColumn), cursor.getString(syncAccountColumn));
                }
            }

            return map;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Maps event_id to attendee email over every attendee row. An event with several attendees
     * keeps only the email of the last row the cursor returns, because put overwrites earlier
     * entries. Returns null if the query throws.
     */
    private Map<Integer, String> getAttendeesMap() {
        Map<Integer, String> map;
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(Uri.parse(CALENDAR_ATTENDESS_URL),
                    new String[] {
                            ID, EVENT_ID, ATTENDEE_EMAIL }, "",
                    null, null);

            map = new java.util.HashMap<Integer, String>();
            if (!isNull(cursor)) {
                int eventIdColumn = cursor.getColumnIndex(EVENT_ID);
                int attEmailColumn = cursor.getColumnIndex(ATTENDEE_EMAIL);
                while (cursor.moveToNext()) {
                    map.put(cursor.getInt(eventIdColumn), cursor.getString(attEmailColumn));
                }
            }

            return map;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
    
    /**
     * The same mapping through CalendarContract.Attendees, with the last row again winning per
     * event. querySchedulesEx is its only caller. Returns null if the query throws.
     */
    private Map<Integer, String> getAttendeesMapEx() {
        Map<Integer, String> map;
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(CalendarContract.Attendees.CONTENT_URI,
                    new String[] {
                            CalendarContract.Attendees.EVENT_ID, 
                            CalendarContract.Attendees.ATTENDEE_EMAIL }, "",
                    null, null);

            map = new java.util.HashMap<Integer, String>();
            if (!isNull(cursor)) {
                int eventIdColumn = cursor.getColumnIndex(CalendarContract.Attendees.EVENT_ID);
                int attEmailColumn = cursor.getColumnIndex(CalendarContract.Attendees.ATTENDEE_EMAIL);
                while (cursor.moveToNext()) {
                    map.put(cursor.getInt(eventIdColumn), cursor.getString(attEmailColumn));
                }
            }

            return map;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Groups reminder minutes by event_id, creating each event's list at its first row and keeping
     * cursor order. Rows (5,10), (5,30), (7,15) give {5:[10,30], 7:[15]}. Returns an empty map for
     * a null or empty cursor and null if the query throws.
     */
    private Map<Integer, List<Integer>> getReminderMap() {
        Cursor cursor = null;
        try {
            Map<Integer, List<Integer>> map = new HashMap<Integer, List<Integer>>();
            cursor = contentResolver.query(Uri.parse(CALENDAR_REMIND_URL), new String[] {
                    ID, EVENT_ID, MINUTES }, null, null, null);

            if (!isNull(cursor)) {
                int eventIdColumn = cursor.getColumnIndex(EVENT_ID);
                int minuteColumn = cursor.getColumnIndex(MINUTES);
                while (cursor.moveToNext()) {
                    int eventId = cursor.getInt(eventIdColumn);
                    if (!map.containsKey(eventId)) {
                        map.put(eventId, new ArrayList<Integer>());
                    }
                    map.get(eventId).add(cursor.getInt(minuteColumn));
                }
            }

            return map;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Returns true when the calendars table returns at least one row, and false for a null cursor,
     * zero rows or a query that throws. addScheduleEvent uses it as its no-account check.
     */
    public boolean hasCalendarData() {
        Cursor cursor = null;
        try {
            Uri uri = Uri.parse(CALENDAR_URL);
            cursor = contentResolver.query(uri, new String[] {
                    ID }, null, null, null);
            if (isNull(cursor)) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return true;
    }

    /**
     * Treats a null cursor and an empty cursor alike and returns true for both. An empty cursor is
     * closed here, so callers must not read from it after a true result. A false result leaves the
     * cursor open and still before its first row.
     */
    private boolean isNull(Cursor cursor) {
        if (cursor != null) {
            if (cursor.getCount() <= 0) {
                cursor.close();
                return true;
            }
        } else {
            return true;
        }
        return false;
    }
}
