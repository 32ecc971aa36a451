/*
 * Contact backup, restore and two-way sync screen built on the SyncManager library. Clicks start
 * work either as SyncThread jobs on ThreadPoolUtil, each given this handler and a code from 11 to
 * 15, or, for sync, on a plain thread. Results come back to the main-thread handler, which updates
 * the local and cloud counts, shows toasts and records the last operation. While an operation
 * runs, a Timer polls the library's sync state and rewrites the progress dialog through
 * updateProgressHandle. startOperateTime, endOperateTime and operateType are shared by the starter
 * methods, the result branches and saveOperate, so each starter sets them before its result can
 * arrive.
 */
package com.garlero.yunhao.activitys;

import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garlero.common.NetworkUtil;
import com.garlero.common.PublicUtil;
import com.garlero.yh95013.R;
import com.garlero.yunhao.adapter.BackupInfoAdapter;
import com.garlero.yunhao.data.PreferencesConfig;
import com.garlero.yunhao.sync.SyncContactCountEntity;
import com.garlero.yunhao.sync.SyncThread;
import com.garlero.yunhao.sync.SyncUtils;
import com.garlero.yunhao.utils.Logger;
import com.garlero.yunhao.utils.ThreadPoolUtil;
import com.garlero.yunhao.view.CustomDialog;
import com.ixletra.singlepim.Account;
import com.ixletra.singlepim.BackupInfo;
import com.ixletra.singlepim.ContactsSync;
import com.ixletra.singlepim.SyncManager;
import com.ixletra.singlepim.SyncReturnData;

import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ContactSyncActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "ContactSyncActivity";

    protected static final int SYNC_ERROR = 0;

    private SyncManager syncManager;

    private Account account;

    /**
     * Holds at most five backups for the restore dialog. restoreContactListener indexes it with
     * the adapter's selected position, so the adapter must be built from this same list.
     */
    private List<BackupInfo> currentBackups = null;

    private BackupInfoAdapter listAdapter;

    private LinearLayout ll_operateRecord;

    public Timer timer;

    private TimerTask task;

    private TextView tv_ContactCount, tv_operateType, tv_operateTime;

    /**
     * Millisecond timestamps from System.currentTimeMillis(). costTime turns their difference into
     * minutes and seconds.
     */
    private long startOperateTime, endOperateTime;

    /**
     * Label of the running operation, set by each starter and written by saveOperate as the
     * last-operation type.
     */
    private String operateType;

    /**
     * Created on the main thread, so every branch below runs there and may touch views. msg.what
     * is the code the job was started with, and msg.obj is its result, which is null on failure.
     */
    private Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 11:// 更新本地联系人数量
                    if (msg.obj != null) {
                        int localContactCount = (Integer) msg.obj;
                        tv_ContactCount.setText(localContactCount + "");
                    }
                    break;
                case 12:// 更新云端联系人数量
                    TextView tv_cloudCount = (TextView) findViewById(R.id.cloud_contact_count_tv);
                    if (msg.obj != null) {
                        SyncContactCountEntity syncCount = (SyncContactCountEntity) msg.obj;
                        // The status is compared case-insensitively. On any other status the error
                        // text replaces the count, and a null error leaves the old text in place.
                        if ("OK".equalsIgnoreCase(syncCount.getStatus())) {
                            tv_cloudCount.setText(syncCount.getCount() + "");
                        } else {
                            if (syncCount.getErrorInfo() != null) {
                                tv_cloudCount.setText(syncCount.getErrorInfo() + "");
                            }
                        }
                    }
                    break;
                case 13:// 获取联系人备份列表
                    closeProgressDialog();
                    if (msg.obj != null) {// 显示联系人备份列表
                        List<BackupInfo> contactBackups = (List<BackupInfo>) msg.obj;
                        // Keeps only the last five entries: a list of 8 becomes subList(3, 8). The
                        // reversal then puts the former last element first.
                        if (contactBackups.size() > 0 && contactBackups.size() <= 5) {
                            currentBackups = contactBackups;
                        } else {
                            currentBackups = contactBackups.subList(contactBackups.size() - 5, contactBackups.size());
                        }
                        Collections.reverse(currentBackups);
                        listAdapter = new BackupInfoAdapter(ContactSyncActivity.this, currentBackups);
                        CustomDialog.createListItemDialog(ContactSyncActivity.this,
                                getString(R.string.contact_restore), getString(R.string.restore_alert_info),
                                listAdapter, itemListener, 0, getString(R.string.sure), restoreContactListener,
                                getString(R.string.cancel), null);
                    } else {// 请求联系人备份列表异常
                        // -1000 remains if reading the library's error code throws, and
                        // SyncUtils.getErrorInfo turns it into the toast text.
                        int errCode = -1000;
                        try {
                            SyncManager.getInstance().getContactsSync();
                            errCode = ContactsSync.getErrCode();
                        } catch (Exception e) {
                        }
                        // Code 2 is handled as the server having no contact backup, so the dialog
                        // offers to run a backup instead.
                        if (errCode == 2) {
                            CustomDialog.createWarningDialog(ContactSyncActivity.this, true,
                                    R.string.contact_restore, R.string.server_no_contact, R.string.sure,
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            backupContact();
                                        }
                                    }, R.string.cancel, null, false);
                        } else {
                            String errInfo = SyncUtils.getErrorInfo(errCode);
                            PublicUtil.showToast(ContactSyncActivity.this, errInfo, Toast.LENGTH_SHORT);
                        }
                    }
                    break;
                case 14:
                    // The end time is taken before the timer is stopped, so costTime measures up
                    // to the arrival of the result.
                    endOperateTime = System.currentTimeMillis();
                    stopTimer();
                    closeProgressDialog();
                    if (msg.obj != null) {
                        int resultCode = (Integer) msg.obj;
                        String errorInfo = SyncUtils.getErrorInfo(resultCode);
                        // Result 2 counts as success. Any other code is shown through its
                        // SyncUtils.getErrorInfo text.
                        if (resultCode == 2) {// 恢复联系人成功
                            String costTime = costTime();
                            errorInfo = getString(R.string.contact_restore_success)
                                    + getString(R.string.contact_operate_cost_time) + costTime;
                            PublicUtil.showToast(ContactSyncActivity.this, errorInfo, Toast.LENGTH_SHORT);
                            saveOperate();
                            // A restore changes the phone's contacts, so the local count (code 11,
                            // which needs the context) is reloaded.
                            ThreadPoolUtil.execute(new SyncThread(handler, 11,
                                    ContactSyncActivity.this));// 更新本地联系人数量
                        } else {
                            PublicUtil.showToast(ContactSyncActivity.this, errorInfo, Toast.LENGTH_SHORT);
                        }
                    } else {
                        PublicUtil.showToast(ContactSyncActivity.this, R.string.contact_restore_fail, Toast.LENGTH_LONG);
                    }
                    break;
                case 15:
                    endOperateTime = System.currentTimeMillis();
                    stopTimer();
                    closeProgressDialog();
                    if (msg.obj != null) {
                        int resCode = (Integer) msg.obj;
                        Logger.i(TAG, "contact backup resultcode:" + resCode);
                        String errorInfo = SyncUtils.getErrorInfo(resCode);
                        if (resCode == 2) {// 备份联系人成功
                            String time = costTime();
                            errorInfo = getString(R.string.contact_backup_success)
                                    + getString(R.string.contact_operate_cost_time) + time;
                            PublicUtil.showToast(ContactSyncActivity.this, errorInfo, Toast.LENGTH_LONG);
                            // A backup changes the server copy, so only the cloud count (code 12)
                            // is reloaded.
                            ThreadPoolUtil.execute(new SyncThread(handler, 12));// 更新云端联系人数量
                            saveOperate();
                        } else {
                            PublicUtil.showToast(ContactSyncActivity.this, errorInfo, Toast.LENGTH_LONG);
                        }
                    } else {
                        PublicUtil.showToast(ContactSyncActivity.this, R.string.contact_backup_fail, Toast.LENGTH_LONG);
                    }
                    break;
            }
        };
    };

    /**
     * Stores the tapped row in the adapter, and restoreContactListener later reads it back as the
     * selection.
     */
    private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (listAdapter != null) {
                listAdapter.setSelectedIndex(position);
            }
        }
    };

    private View.OnClickListener restoreContactListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Picks the backup at the adapter's selected index. The dialog was built from
            // currentBackups, so the indices line up.
            BackupInfo bi = currentBackups.get(listAdapter.selectedIndex());
            restoreContact(bi);
        }
    };

    @Override
    protected int getContentView() {
        return R.layout.activity_contact_sync;
    }

    @Override
    protected void initView() {
        findViewById(R.id.contact_sync_layout).setOnClickListener(this);
        findViewById(R.id.contact_upload_layout).setOnClickListener(this);
        findViewById(R.id.contact_download_layout).setOnClickListener(this);
        findViewById(R.id.btn_setting_page_back).setOnClickListener(this);
        ll_operateRecord = (LinearLayout) findViewById(R.id.operate_record_layout);
        tv_ContactCount = (TextView) findViewById(R.id.local_contact_count_tv);
        tv_operateType = (TextView) findViewById(R.id.operate_type_tv);
        tv_operateTime = (TextView) findViewById(R.id.operate_time_tv);
        initSync();
        // saveOperate writes both keys together. The record row is shown only when both are
        // non-empty, so it stays hidden before any operation has succeeded.
        String operateType = PreferencesConfig.getString("last_contact_type", "");
        String operateTime = PreferencesConfig.getString("last_contact_time", "");
        if (operateType.equals("") || operateTime.equals("")) {
            ll_operateRecord.setVisibility(View.GONE);
        } else {
            ll_operateRecord.setVisibility(View.VISIBLE);
            tv_operateType.setText(operateType);
            tv_operateTime.setText(operateTime);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the search key so it does nothing on this screen. Every other key goes to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_SEARCH)
            return true;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void handleDataEvent(Object sender, int dataId, Object obj) {
    }

    @Override
    public void unregisterListener() {
    }

    private void initSync() {
        // Builds one Account for the contact database from the stored sync password and user
        // phone, then initialises the shared SyncManager with it. The sync button repeats this
        // init before each sync.
        syncManager = SyncManager.getInstance();
        account = new Account();
        account.setDb_name("./" + "contact");
        account.setPassword(PreferencesConfig.getSyncPswd());
        account.setUsername(PreferencesConfig.getUserPhone());
        Logger.i(TAG, "username:" + PreferencesConfig.getUserPhone());
        PreferencesConfig.getSyncPswd("13900000000");
        account.setServer_sync_address("http://pim.example");
        account.setServer_sync_port("8010");
        account.setServer_web_address("http://pim.example");
        account.setAccount_name("aipim");
        syncManager.init(SyncUtils.isDebug, ContactSyncActivity.this, account, "0", 10000000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both counts are reloaded every time the screen resumes: the cloud count (12) without a
        // context, and the local count (11) with this activity as context.
        ThreadPoolUtil.execute(new SyncThread(handler, 12));
        ThreadPoolUtil.execute(new SyncThread(handler, 11, ContactSyncActivity.this));
    }

    @Override
    public void registerListener() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_setting_page_back:
                finish();
                break;
            case R.id.contact_sync_layout:
                if (!NetworkUtil.isNetworkAvailable(this)) {
                    CustomDialog.createWarningDialog(this, true, R.string.net_error,
                            R.string.network_error_try_later, R.string.sure, null, 0, null, true);
                    return;
                }
                syncManager.init(SyncUtils.isDebug, ContactSyncActivity.this, account, "0", 10000000);
                syncContacts();
                break;
            case R.id.contact_upload_layout:
                // backupContact does its own network check, so none is done here.
                backupContact();
                break;
            case R.id.contact_download_layout:
                if (!NetworkUtil.isNetworkAvailable(this)) {
                    CustomDialog.createWarningDialog(this, true, R.string.net_error,
                            R.string.network_error_try_later, R.string.sure, null, 0, null, true);
                    return;
                }
                // The dialog stays open until the code-13 branch closes it, whether or not the
                // list arrives.
                showProgressDialog(getString(R.string.prompting), getString(R.string.loading_backupinfo));
                ThreadPoolUtil.execute(new SyncThread(handler, 13));
                break;
            default:
                break;
        }
    }

    private void restoreContact(BackupInfo bi) {
        // A null selection is ignored without any message.
        if (bi != null) {
            if (!NetworkUtil.isNetworkAvailable(this)) {
                CustomDialog.createWarningDialog(this, true, R.string.net_error,
                        R.string.network_error_try_later, R.string.sure, null, 0, null, true);
                return;
            }
            operateType = getString(R.string.contact_restore);
            showProgressDialog(operateType, getString(R.string.contact_restoring));
            startOperateTime = System.currentTimeMillis();
            // The backup id tells the job which backup to restore. startOperateTime is set first
            // so that the code-14 branch has both ends for costTime.
            ThreadPoolUtil.execute(new SyncThread(handler, 14, bi.id, this));
            startTimer();
        }
    }

    private void backupContact() {
        if (!NetworkUtil.isNetworkAvailable(this)) {
            CustomDialog.createWarningDialog(this, true, R.string.net_error, R.string.network_error_try_later,
                    R.string.sure, null, 0, null, true);
            return;
        }
        operateType = getString(R.string.contact_backup);
        showProgressDialog(operateType, getString(R.string.contact_backuping));
        startOperateTime = System.currentTimeMillis();
        ThreadPoolUtil.execute(new SyncThread(handler, 15));
        startTimer();
    }

    private void syncContacts() {
        operateType = getString(R.string.contact_sync);
        showProgressDialog(operateType, getString(R.string.contact_syncing));
        // Sync runs on its own thread rather than the pool and blocks in sync() until it finishes.
        // The outcome is then read back on the main thread through runOnUiThread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The start time is taken inside the worker, so it falls after the progress dialog
                // appears.
                startOperateTime = System.currentTimeMillis();
                syncManager.getContactsSync().sync();
                endOperateTime = System.currentTimeMillis();
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        stopTimer();
                        closeProgressDialog();
                        // Null return data means the server could not be reached, and that case
                        // gets its own toast.
                        SyncReturnData srd = syncManager.getContactsSync().getReturnData();
                        if (srd != null) {
                            String syncSate;
                            switch (srd.getSync_State()) {
                                case 0:// 初始化
                                    syncSate = "初始化";
                                    break;
                                case 1:// 上传联系人
                                    syncSate = "上传联系人";
                                    break;
                                case 2:// 接受联系人
                                    syncSate = "接受联系人";
                                    break;
                                case 3:// 退出同步
                                    syncSate = "退出同步";
                                    break;
                                case 4:// 同步成功
                                    syncSate = "同步成功";
                                    break;
                                case 5:// 同步失败
                                    syncSate = "同步失败";
                                    break;
                                default:// 同步失败
                                    syncSate = "同步失败";
                                    break;
                            }
                            // State 5 shows the library's reason code and its text. Any other
                            // state, including 3, is reported as finished, together with an item
                            // count.
                            if (srd.getSync_State() == 5) {
                                Toast.makeText(
                                        ContactSyncActivity.this,
                                        ContactSyncActivity.this.getString(R.string.contact_sync_fail)
                                                + SyncUtils.getContactSyncErrorInfo(srd.getReason()) + "错误码："
                                                + srd.getReason(), Toast.LENGTH_LONG).show();
                            } else {
                                String time = costTime();
                                // Items moved in both directions are added, e.g. 3 sent and 4
                                // received give 7.
                                int transCount = srd.getiSendNum() + srd.getiRecvNum();
                                String tip = syncSate + getString(R.string.contact_operate_cost_time) + time + "，"
                                        + getString(R.string.sync_sync) + transCount + "条数据";
                                // Duration 1 is the value of Toast.LENGTH_LONG.
                                PublicUtil.showToast(ContactSyncActivity.this, tip, 1);
                                ThreadPoolUtil.execute(new SyncThread(handler, 12));
                                ThreadPoolUtil
                                        .execute(new SyncThread(handler, 11, ContactSyncActivity.this));
                                saveOperate();
                            }
                        } else {
                            PublicUtil.showToast(ContactSyncActivity.this, R.string.sync_access_server_fail, 1);
                        }
                    }
                });
            }
        }).start();
        // Started on the calling thread right after the worker, so the first progress poll comes
        // one second later.
        startTimer();
    }

    /**
     * 将联系人操作记录存入本地，并按照上一次操作记录展示
     */
    private void saveOperate() {
        // The recorded time is the operation's start, not its end. The same two strings go to the
        // views and to the preferences that initView reads.
        String operateTime = PublicUtil.formatTime(startOperateTime);
        tv_operateTime.setText(operateTime);
        tv_operateType.setText(operateType);
        ll_operateRecord.setVisibility(View.VISIBLE);
        PreferencesConfig.putString("last_contact_time", operateTime);
        PreferencesConfig.putString("last_contact_type", operateType);
    }

    /**
     * Timer ticks arrive here on the main thread. Each tick reads the current sync state and
     * rewrites the progress dialog; states above 2 leave it unchanged.
     */
    Handler updateProgressHandle = new Handler() {

        public void handleMessage(Message msg) {
            int state = syncManager.getContactsSync().getReturnData().getSync_State();
            switch (state) {
                case 0:
                    // Calls this handler's own initSync below, which only sets the dialog text,
                    // not the activity's initSync.
                    initSync();
                    break;
                case 1:
                    sendSync();
                    break;
                case 2:
                    receiSync();
                    break;
                default:
                    break;
            }
        };

        private void initSync() {
            updateProgressMsg(getString(R.string.contact_sync_state_init));
        }

        private void sendSync() {
            // The text is the send label followed by done/total, e.g. 3/10.
            String msg = getString(R.string.contact_sync_state_send)
                    + syncManager.getContactsSync().getReturnData().getiSendNum() + "/"
                    + syncManager.getContactsSync().getReturnData().getiSendTotalNum();
            updateProgressMsg(msg);
        }

        private void receiSync() {
            String msg = getString(R.string.contact_sync_state_receive)
                    + syncManager.getContactsSync().getReturnData().getiRecvNum() + "/"
                    + syncManager.getContactsSync().getReturnData().getiRecvTotalNum();
            updateProgressMsg(msg);
        }
    };

    private void startTimer() {
        // A fresh Timer for each operation. Its first tick comes after 1000 ms and then one every
        // 2000 ms, and each tick posts an empty message to updateProgressHandle.
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                Message msg = updateProgressHandle.obtainMessage();
                updateProgressHandle.sendMessage(msg);
            }
        };
        timer.schedule(task, 1000, 2000);
    }

    private void stopTimer() {
        if (timer != null) {
            // The null checks let this run even when no timer was started. Clearing both fields
            // lets a later startTimer begin anew.
            timer.cancel();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    private String costTime() {
        // Whole seconds, truncated: 125400 ms gives 125 s, which is 2 minutes 5 seconds. Under a
        // minute only the seconds are shown, e.g. 45.
        long cost = (endOperateTime - startOperateTime) / 1000;
        long min = cost / 60;
        long second = cost % 60;
        Logger.i(TAG, "costTime:" + cost);
        String costTime = min == 0 ? (second + "秒") : (min + "分" + second + "秒");
        return costTime;
    }
}
