/*
 * Reads the system call log through the ContentResolver, newest call first, and collapses the rows
 * into one CallLogEntity per number, with a counter for the repeated calls. The public getCallLogs
 * overload keys rows by CCUtil.getValidNumber and appends each new entry to one of two
 * caller-supplied lists according to isCCLog. The private overload does the same merge with a
 * linear scan and a DataLogic contact lookup. The other methods query or delete rows directly on
 * CallLog.Calls.CONTENT_URI by _id, by number or all at once, and the overloads without a Context
 * use the application context from CCApplication.
 */
package com.garlero.yunhao.data;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;
import android.text.TextUtils;

import com.garlero.common.PublicUtil;
import com.garlero.yunhao.CCApplication;
import com.garlero.yunhao.entity.CallLogEntity;
import com.garlero.yunhao.entity.ContactEntity;
import com.garlero.yunhao.observer.DataLogic;
import com.garlero.yunhao.utils.CCUtil;
import com.garlero.yunhao.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;

public class CallLogsHelper {
    private static final String TAG = "CallLogs";
    /**
     * Scratch flag for the private getCallLogs scan: it is set when a row's number matched an
     * entry already collected. It is reset to false at the end of every row, so the next row
     * starts unmatched.
     */
    public static boolean isInclude = false;
    public static String prefix = "95013";
    public static String prefix1 = "095013";
    private static CallLogsHelper instance = null;

    private CallLogsHelper() {
    }

    /**
     * Lazily creates the single instance under the class lock; every other method is static, so
     * the instance carries no state.
     */
    public static synchronized CallLogsHelper getInstance() {
        if (instance == null) {
            instance = new CallLogsHelper();
        }
        return instance;
    }

    /**
     * Builds one entry per number by scanning all entries already collected for every row, so the
     * cost grows with rows times distinct numbers. Because the query sorts by date descending, the
     * entry kept for a number holds the fields of its newest call. For example, rows A at date
     * 300, B at 200 and A at 100 give two entries, A and B, with A's count raised by one.
     */
    private static synchronized ArrayList<CallLogEntity> getCallLogs(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        int count = 0;
        Cursor cursor = contentResolver.query(CallLog.Calls.CONTENT_URI, new String[]{"number", "name", "type", "date", "duration", "_id"}, null, null, "date DESC");
        ArrayList<CallLogEntity> callLogs = new ArrayList<>();
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                count++;
                String number = cursor.getString(0);
                String phone = PublicUtil.dealWithPrefix(number);
                // Count repeated numbers on the entry already collected
                for (int index = 0; index < callLogs.size(); index++) {
                    // A row matches an entry whose stored number equals the normalised number, or
                    // the same number with +86 in front; every matching entry has its count
                    // raised, not just the first.
                    if (callLogs.get(index).getNumber().equals(phone) || callLogs.get(index).getNumber().equals("+86" + phone)) {
                        isInclude = true;
                        callLogs.get(index).setNumberLogCount(callLogs.get(index).getNumberLogCount() + 1);
                    }
                }
                // Only a row that matched nothing becomes a new entry; its date and duration are
                // read as strings and parsed to long and int.
                if (!isInclude) {
                    CallLogEntity callLogEntity = new CallLogEntity();
                    String name = cursor.getString(1);
                    int type = cursor.getInt(2);
                    String date = cursor.getString(3);
                    String duration = cursor.getString(4);
                    String id = cursor.getString(5);
                    Logger.d("id", id);
                    callLogEntity.setID(id);
                    callLogEntity.setNumber(phone);
                    callLogEntity.setTime(Long.valueOf(date));
                    callLogEntity.setDuration(Integer.parseInt(duration));
                    callLogEntity.setType(type);
                    Logger.d(TAG, "name:" + name);
                    // The contact is attached only when DataLogic finds one for the normalised
                    // number; otherwise the entry has no contact.
                    ContactEntity contact = DataLogic.getInstance().getContact(phone);
                    if (contact != null) {
                        callLogEntity.setContact(contact);
                    }
                    callLogs.add(callLogEntity);
                }
                isInclude = false;
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        Logger.d(TAG, "indexCallLogs.size():" + callLogs.size());
        return callLogs;
    }

    /**
     * Fills the two lists passed in instead of returning one: each distinct valid number yields
     * one entry, added to ccLogs when isCCLog is true and to phoneLogs otherwise. The lists are
     * appended to, not cleared, so callers pass empty lists to get just this read.
     */
    public static synchronized void getCallLogs(Context context, ArrayList<CallLogEntity> ccLogs, ArrayList<CallLogEntity> phoneLogs) {
        // A null context falls back to the application context, so callers may omit it.
        if (context == null) {
            context = CCApplication.getApplication().getAppContext();
        }
        ContentResolver contentResolver = context.getContentResolver();
        HashMap<String, CallLogEntity> callLogsMap = new HashMap<>();
        try {
            Cursor cursor = contentResolver.query(CallLog.Calls.CONTENT_URI, new String[]{"number", "name", "type", "date", "duration", "_id"}, null, null, "date DESC");
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String number = cursor.getString(0);
                    String validNumber = CCUtil.getValidNumber(number);
                    // Rows whose number CCUtil.getValidNumber turns into null or an empty string
                    // are skipped and counted nowhere.
                    if (!TextUtils.isEmpty(validNumber)) {
                        // The map gives a direct lookup by valid number. The first row for a
                        // number, which is the newest because of the date DESC order, creates the
                        // entry, and later rows only raise its count.
                        CallLogEntity existingLog = callLogsMap.get(validNumber);
                        if (existingLog != null) {
                            existingLog.setNumberLogCount(existingLog.getNumberLogCount() + 1);
                        } else {
                            CallLogEntity callLogEntity = new CallLogEntity();
                            String name = cursor.getString(1);
                            int type = cursor.getInt(2);
                            long date = cursor.getLong(3);
                            int duration = cursor.getInt(4);
                            String id = cursor.getString(5);
                            callLogEntity.setID(id);
                            // The entry stores the valid number rather than the raw column value,
                            // and the raw name column is kept as the cached name.
                            callLogEntity.setNumber(validNumber, true);
                            callLogEntity.setTime(date);
                            callLogEntity.setDuration(duration);
                            callLogEntity.setType(type);
                            callLogEntity.setCacheName(name);
                            callLogsMap.put(validNumber, callLogEntity);
                            if (callLogEntity.isCCLog()) {
                                ccLogs.add(callLogEntity);
                            } else {
                                phoneLogs.add(callLogEntity);
                            }
                        }
                    }
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            // Any exception or error is printed and swallowed; the lists keep whatever entries
            // were added before the failure.
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns one entry per matching row, newest first, with no merging and no contact lookup.
     */
    public static ArrayList<CallLogEntity> getCallLogsByPhone(String phone, Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        // A row matches when its stored number equals phone, phone with a leading 0, or phone with
        // 86 in front; for phone 123 that is 123, 0123 or 86123.
        Cursor cursor = contentResolver.query(CallLog.Calls.CONTENT_URI, new String[]{"number", "name", "type", "date", "duration", "_id"}, "number in(?,?,?)", new String[]{phone, "0" + phone, "86" + phone}, "date DESC");
        ArrayList<CallLogEntity> callLogs = new ArrayList<>();
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                CallLogEntity callLogEntity = new CallLogEntity();
                int type = cursor.getInt(2);
                String date = cursor.getString(3);
                String duration = cursor.getString(4);
                String id = cursor.getString(5);
                callLogEntity.setID(id);
                // Every entry gets the phone argument as its number, whatever form the stored row
                // used.
                callLogEntity.setNumber(phone);
                callLogEntity.setTime(Long.valueOf(date));
                callLogEntity.setDuration(Integer.parseInt(duration));
                Logger.d(TAG, "TYPE:" + type);
                callLogEntity.setType(type);
                callLogs.add(callLogEntity);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        Logger.d(TAG, "CallLogs.size():" + callLogs.size());
        return callLogs;
    }

    public static synchronized void deleteCallLogByID(String id, Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        // The delete returns how many rows had this _id, and that count is only logged; 0 means no
        // row matched.
        int delete = contentResolver.delete(CallLog.Calls.CONTENT_URI, "_id=?", new String[]{id});
        Logger.d(TAG, "delete id" + delete);
    }

    public static synchronized void deleteCallLogByID(String id) {
        Context appContext = CCApplication.getApplication().getAppContext();
        ContentResolver contentResolver = appContext.getContentResolver();
        int delete = contentResolver.delete(CallLog.Calls.CONTENT_URI, "_id=?", new String[]{id});
        Logger.d(TAG, "delete id" + delete);
    }

    public static synchronized void deleteLastCallLogByPhone(String phone, Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        // The sort string orders by _id descending with a limit of one, so the first row is the
        // one with the highest _id. Unlike the other number methods, only an exact number match
        // counts here.
        Cursor cursor = contentResolver.query(CallLog.Calls.CONTENT_URI, new String[]{"_id"}, "number=? ", new String[]{phone}, "_id desc limit 1");
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                contentResolver.delete(CallLog.Calls.CONTENT_URI, "_id=?", new String[]{"" + cursor.getInt(0)});
            }
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    public static synchronized void deleteCallLogsByPhone(String phone, Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        // Deletes every row matching the same three number forms as getCallLogsByPhone.
        contentResolver.delete(CallLog.Calls.CONTENT_URI, "number in(?,?,?)", new String[]{phone, "0" + phone, "86" + phone});
    }

    public static synchronized void deleteCallLogsByPhone(String phone) {
        deleteCallLogsByPhone(phone, CCApplication.getApplication().getAppContext());
    }

    public static int clearAllCallLogs(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        // A null selection deletes every row in the call log; the return value is the number of
        // rows removed.
        return contentResolver.delete(CallLog.Calls.CONTENT_URI, null, null);
    }

    public static int clearCallLogs() {
        return clearAllCallLogs(CCApplication.getApplication().getAppContext());
    }
}
