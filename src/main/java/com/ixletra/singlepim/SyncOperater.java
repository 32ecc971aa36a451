/*
 * Static state shared by the sync classes and a bridge to native code from the HcSyncml_1_0_3
 * library, loaded when the class is first used. Background writes go through the one-thread pool
 * and are tracked by the pending counter, which SmsSync's restore raises before each submission
 * and polls until it drops. setSyncDatas copies sync statistics into the shared returnData, and
 * flushPartCache writes buffered contact rows through ContactManager. The SMS hooks, initCache and
 * fillCache do nothing.
 */
package com.ixletra.singlepim;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SyncOperater {

    private static final String tag = "SyncOperater";

    // 异步同步联系人时的计数控制和状态量
    public static volatile int asynchronous_operater_contacts_Count = 0;
    // 异步同步使用错误状态
    public static boolean asynchronous_operater_contacts_Error = false;

    // 添加联系时的值存储
    public static List<ContentValues[]> contentValues = new ArrayList<ContentValues[]>();

    // 本地和服务器状态表
    public static Map<Integer, String[]> contactsVersions = new HashMap<Integer, String[]>();
    public static Map<Integer, String[]> contactsInfos = new HashMap<Integer, String[]>();
    /**
     * Replaced as a whole by refillIdsIfNeeded rather than changed in place.
     */
    public static List<String[]> IdList = new ArrayList<String[]>();
    // 服务器一次写入数据库的联系人的个数上限
    static public int IdCount = 50;
    // 是否需要服务器提前创建联系人
    static public boolean needCreateId = false;
    // 单线程的线程池，用于异步操作
    public static ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(1, 1, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadPoolExecutor.DiscardOldestPolicy());

    // 上下文
    public static Context mContext = null;

    // 返回值类
    public static SyncReturnData returnData = new SyncReturnData();

    static {
        // Runs once at class initialization, so the first access to any static member here, such
        // as setting mContext, loads the library.
        System.loadLibrary("HcSyncml_1_0_3");
    }

    // The pending-task counter, the id list and its flag are changed from the caller threads and
    // the pool, always under this class's lock. The wait loops read the volatile counter without it.
    public static synchronized void changePendingCount(int delta) {
        // The lock makes the read-modify-write atomic; volatile alone would let two concurrent
        // updates lose one.
        asynchronous_operater_contacts_Count += delta;
    }

    /**
     * The same test the wait loops make, but read under the lock.
     */
    public static synchronized boolean pendingMoreThan(int limit) {
        return asynchronous_operater_contacts_Count > limit;
    }

    public static synchronized void refillIdsIfNeeded(ContentResolver contentResolver) {
        // Replaces IdList and clears the flag under the lock, so concurrent callers refill only
        // once per request.
        if (needCreateId) {
            IdList = ContactManager.createRawContactIds(contentResolver);
            needCreateId = false;
        }
    }
    /*********************************** 功能性的总动作 ******************************************************************************/

    // 联系人同步的动作函数
    public static native void syncContacts();

    public static native void cancelSyncContacts();

    // 设置内容解析器的
    public static native void setContentResolver(int debug);

    // 短信同步为空实现
    public static void syncSms() {
    }

    public static void cancelSyncSms() {
    }

    /*********************************** Sync动作的类型函数定义 ******************************************************************************/
    static public void setSyncDatas(int c_Sync_State, int c_iSendNum, int c_iRecvNum, int c_iSendTotalNum, int c_iRecvTotalNum, int c_iConflictNum, int c_iErrorNum, int c_iCurTotalNum,
                                    int c_iServerUpdateNum, int c_iServerAddNum, int c_iServerDelNum, int c_iClientUpdateNum, int c_iClientAddNum, int c_iClientDelNum, int c_reason) {
        LogUtils.printWithSystemOut("Static Method c_Sync_State:" + c_Sync_State);
        // Each call overwrites every field of the shared returnData, so readers see the latest
        // call's values.
        returnData.setSync_State(c_Sync_State);
        returnData.setiSendNum(c_iSendNum);
        returnData.setiRecvNum(c_iRecvNum);
        returnData.setiSendTotalNum(c_iSendTotalNum);
        returnData.setiRecvTotalNum(c_iRecvTotalNum);
        returnData.setiConflictNum(c_iConflictNum);
        returnData.setiErrorNum(c_iErrorNum);
        returnData.setiCurTotalNum(c_iCurTotalNum);
        returnData.setiServerUpdateNum(c_iServerUpdateNum);
        returnData.setiServerAddNum(c_iServerAddNum);
        returnData.setiServerDelNum(c_iServerDelNum);
        returnData.setiClientUpdateNum(c_iClientUpdateNum);
        returnData.setiClientAddNum(c_iClientAddNum);
        returnData.setiClientDelNum(c_iClientDelNum);
        returnData.setReason(c_reason);
    }

    /*********************************** 缓存性的动作函数定义 ******************************************************************************/
    public static void initCache() {
    }

    public static void fillCache(String[] getPersonID) {
    }

    public static void flushCache() {
        // Everything is written through flushPartCache; there is no separate full flush.
        flushPartCache();
    }

    /*
     * 存入缓存部分内容，方便多线程同时刷入
     */
    public static void flushPartCache() {
        LogUtils.printWithLogCat(tag, " flushPartCache begin");
        // Skips the write when nothing is buffered; mContext must be set for the insert.
        if (contentValues.size() > 0) {
            ContactManager.insertContactPoolArray(mContext.getContentResolver(), contentValues);
            // A new list replaces the old one instead of clearing it, so the list handed to
            // insertContactPoolArray is left as it was.
            contentValues = new ArrayList<ContentValues[]>();
        }
        LogUtils.printWithLogCat(tag, " flushPartCache end");
    }

}
