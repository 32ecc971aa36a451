/*
 * Loads the system call log into two static lists with one entry per number, and hands out copies
 * of them. getAllCallLogs clears both lists, builds a deduplicated list with one of the private
 * scanners, and sorts each entry into yunhaoarrayList or zhuhaoarrayList by its number prefix; the
 * getters copy those lists under the class lock. getCallLogs attaches a DataLogic contact to each
 * entry and getCallLogsListFromSystem does not, but the latter holds callWriteLock while it reads.
 * The remaining methods query or delete call-log rows directly and leave the lists alone.
 */
package com.garlero.yunhao.data;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;

import com.garlero.common.PublicUtil;
import com.garlero.yunhao.entity.CallLogEntity;
import com.garlero.yunhao.entity.ContactEntity;
import com.garlero.yunhao.observer.DataLogic;
import com.garlero.yunhao.utils.Logger;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Keeps two static lists that getAllCallLogs rebuilds: numbers starting with either prefix, and
 * all others. The getters hand out copies, so later rebuilds do not change what callers already
 * hold.
 */
public class CallLogsUtil {
    private static final String TAG = "CallLogsUtil";
    /**
     * Scratch flag shared by both private scanners. It is set when a row matched an entry already
     * collected and reset after every row, so its value carries nothing between rows.
     */
    public static boolean isInclude = false;
    public static String PREFIX_YUNHAO = "95013";
    public static String PREFIX_YUNHAO0 = "095013";
    private static CallLogsUtil callLogsUtilInstance = null;
    /**
     * Holds entries whose number starts with PREFIX_YUNHAO or PREFIX_YUNHAO0. Both checks are
     * needed because the second prefix begins with 0 and so does not start with the first.
     */
    private static ArrayList<CallLogEntity> yunhaoarrayList = new ArrayList<>();
    /**
     * Holds entries whose number starts with neither prefix.
     */
    private static ArrayList<CallLogEntity> zhuhaoarrayList = new ArrayList<>();
    /**
     * Its write lock is held by getCallLogsListFromSystem from just after the query until the
     * cursor is closed.
     */
    private static final ReentrantReadWriteLock calLogWRLock = new ReentrantReadWriteLock();
    private static final ReentrantReadWriteLock.WriteLock callWriteLock = calLogWRLock.writeLock();

    private CallLogsUtil() {
    }

    /**
     * Lazily creates the single instance under the class lock; every other member is static, so
     * the instance holds no state.
     */
    public static synchronized CallLogsUtil getInstance() {
        if (callLogsUtilInstance == null) {
            callLogsUtilInstance = new CallLogsUtil();
        }
        return callLogsUtilInstance;
    }

    /**
     * Does the same merge as getCallLogsListFromSystem, plus a contact lookup for each new entry;
     * getAllCallLogs uses it when isContactChanged is true. The list is sized up front to the
     * cursor's row count, which bounds the number of distinct numbers. The cursor is closed in
     * finally even if parsing throws.
     */
    private static synchronized ArrayList<CallLogEntity> getCallLogs(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        int count = 0;
        Cursor cursor = contentResolver.query(CallLog.Calls.CONTENT_URI, new String[]{"number", "name", "type", "date", "duration", "_id"}, null, null, "date DESC");
        ArrayList<CallLogEntity> arrayList = new ArrayList<>(cursor != null ? cursor.getCount() : 0);
        try {
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                count++;
                String number = cursor.getString(0);
                String phone = PublicUtil.dealWithPrefix(number);
                // Count repeated numbers on the entry already collected
                for (int index = 0; index < arrayList.size(); index++) {
                    // Matches the normalised number or the same number with +86 in front, and
                    // every matching entry gets its count raised. Since rows come newest first,
                    // the entry kept for a number holds its newest call.
                    if (arrayList.get(index).getNumber().equals(phone) || arrayList.get(index).getNumber().equals("+86" + phone)) {
                        isInclude = true;
                        arrayList.get(index).setNumberLogCount(arrayList.get(index).getNumberLogCount() + 1);
                    }
                }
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
                    // The contact is set only when DataLogic returns one for the normalised
                    // number.
                    ContactEntity contact = DataLogic.getInstance().getContact(phone);
                    if (contact != null) {
                        callLogEntity.setContact(contact);
                    }
                    arrayList.add(callLogEntity);
                }
                isInclude = false;
            }
        }
        } finally {
        if (cursor != null) {
            cursor.close();
        }
        }
        Logger.d(TAG, "indexCallLogs.size():" + arrayList.size());
        return arrayList;
    }

    /**
     * Returns one entry per number without any contact lookup. The query runs before the write
     * lock is taken; the lock is then held while rows are read. The finally block closes the
     * cursor and releases the lock both on a normal return and on a parse failure. For rows A, A,
     * B in date DESC order the result is A, with its count raised once, then B.
     */
    private static ArrayList<CallLogEntity> getCallLogsListFromSystem(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        int count = 0;
        Cursor cursor = contentResolver.query(CallLog.Calls.CONTENT_URI, new String[]{"number", "name", "type", "date", "duration", "_id"}, null, null, "date DESC");
        callWriteLock.lock();
        try {
        ArrayList<CallLogEntity> arrayList = new ArrayList<>(cursor != null ? cursor.getCount() : 0);
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                count++;
                String phone = cursor.getString(0);
                phone = PublicUtil.dealWithPrefix(phone);
                // Count repeated numbers on the entry already collected
                for (int index = 0; index < arrayList.size(); index++) {
                    if (arrayList.get(index).getNumber().equals(phone) || arrayList.get(index).getNumber().equals("+86" + phone)) {
                        isInclude = true;
                        arrayList.get(index).setNumberLogCount(arrayList.get(index).getNumberLogCount() + 1);
                    }
                }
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
                    arrayList.add(callLogEntity);
                }
                isInclude = false;
            }
        }
        Logger.d(TAG, "indexCallLogs.size():" + arrayList.size());
        return arrayList;
        } finally {
        if (cursor != null) {
            cursor.close();
        }
        callWriteLock.unlock();
        }
    }

    /**
     * Both lists are cleared before the refill. The getters take the same lock and return copies,
     * so a reader never sees the lists while they are being refilled.
     */
    public static synchronized void getAllCallLogs(Context context) {
        yunhaoarrayList.clear();
        zhuhaoarrayList.clear();
        ArrayList<CallLogEntity> callLogsListFromSystem = getCallLogsListFromSystem(context);
        for (int i = 0; i < callLogsListFromSystem.size(); i++) {
            // A number goes to the yunhao list when it starts with either prefix; for example
            // 950131 and 0950131 both go there, while 1950131 goes to the zhuhao list.
            if (callLogsListFromSystem.get(i).getNumber().startsWith(PREFIX_YUNHAO) || callLogsListFromSystem.get(i).getNumber().startsWith(PREFIX_YUNHAO0)) {
                yunhaoarrayList.add(callLogsListFromSystem.get(i));
            } else {
                zhuhaoarrayList.add(callLogsListFromSystem.get(i));
            }
        }
    }

    /**
     * Does the same split as the one-argument overload, with isContactChanged picking the scanner.
     * True uses getCallLogs, which attaches contacts, and false uses getCallLogsListFromSystem.
     * The lists are cleared before the read, so if the read throws they stay empty.
     */
    public static synchronized void getAllCallLogs(Context context, boolean isContactChanged) {
        yunhaoarrayList.clear();
        zhuhaoarrayList.clear();
        ArrayList<CallLogEntity> arrayList;
        if (isContactChanged) {
            arrayList = getCallLogs(context);
        } else {
            arrayList = getCallLogsListFromSystem(context);
        }
        for (int i = 0; i < arrayList.size(); i++) {
            if (arrayList.get(i).getNumber().startsWith(PREFIX_YUNHAO) || arrayList.get(i).getNumber().startsWith(PREFIX_YUNHAO0)) {
                yunhaoarrayList.add(arrayList.get(i));
            } else {
                zhuhaoarrayList.add(arrayList.get(i));
            }
        }
    }

    public static synchronized ArrayList<CallLogEntity> getYunhaoCallLogs() {
        // Returns a new list holding the same entry objects. Callers can add or remove items
        // freely, but a change to an entry is seen by every holder.
        return new ArrayList<>(yunhaoarrayList);
    }

    /**
     * Logs every number on each call before returning a copy of the list.
     */
    public static synchronized ArrayList<CallLogEntity> getZhuhaoCallLogs() {
        for (int i = 0; i < zhuhaoarrayList.size(); i++) {
            Logger.d(TAG, "getZhuhaoCallLogs number" + zhuhaoarrayList.get(i).getNumber());
        }
        return new ArrayList<>(zhuhaoarrayList);
    }

    /**
     * Returns one entry per row whose number equals phone exactly, newest first, with no merging
     * and no contact. Unlike CallLogsHelper.getCallLogsByPhone, it does not try the 0 or 86 forms.
     */
    public static ArrayList<CallLogEntity> getCallLosgByPhone(String phone, Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(CallLog.Calls.CONTENT_URI, new String[]{"number", "name", "type", "date", "duration", "_id"}, "number=?", new String[]{phone}, "date DESC");
        ArrayList<CallLogEntity> arrayList = new ArrayList<>(cursor != null ? cursor.getCount() : 0);
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                CallLogEntity callLogEntity = new CallLogEntity();
                cursor.getString(1);
                int type = cursor.getInt(2);
                String date = cursor.getString(3);
                String duration = cursor.getString(4);
                String id = cursor.getString(5);
                callLogEntity.setID(id);
                // Each entry takes the phone argument as its number.
                callLogEntity.setNumber(phone);
                callLogEntity.setTime(Long.valueOf(date));
                callLogEntity.setDuration(Integer.parseInt(duration));
                Logger.d(TAG, "TYPE:" + type);
                callLogEntity.setType(type);
                arrayList.add(callLogEntity);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        Logger.d(TAG, "CallLogs.size():" + arrayList.size());
        return arrayList;
    }

    public static void deleteCallLosgByID(String callLogId, Context context) {
        int delete = context.getContentResolver().delete(CallLog.Calls.CONTENT_URI, "_id=?", new String[]{callLogId});
        Logger.d(TAG, "delete id" + delete);
    }

    /**
     * Issues one delete per id. An empty array deletes nothing, and if one delete throws, the
     * earlier ones stay done.
     */
    public static void deleteCallLosgByIDs(String[] callLogIds, Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        for (String callLogId : callLogIds) {
            contentResolver.delete(CallLog.Calls.CONTENT_URI, "_id=?", new String[]{callLogId});
        }
    }

    public static void deleteCurentCallLosgByPhone(String phone, Context context) {
        // Deletes every row whose number equals phone exactly, not only the latest one; the count
        // removed is logged.
        int delete = context.getContentResolver().delete(CallLog.Calls.CONTENT_URI, "number=?", new String[]{phone});
        Logger.d(TAG, "delete number" + delete);
    }

    public static void deleteAllCallLosg(Context context) {
        // A null selection removes every row in the call log; the deleted count is discarded.
        context.getContentResolver().delete(CallLog.Calls.CONTENT_URI, null, null);
    }
}
