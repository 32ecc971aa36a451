/*
 * Backs up the device's SMS messages to the sync server and restores them from it over HttpApi,
 * using the account's credentials and a URL made of the account's server address plus
 * SyncManager.SERVER_SYNC_PORT, which setAccount rebuilds. backup sends every local message in
 * batches of at most 50 and passes the backup id from each reply into the next batch. recover
 * pages through a backup by lastKey, deletes local messages once before the first page is written,
 * and hands each page to SyncOperater's one-thread pool, tracked by the shared pending counter and
 * ErrorFlag. getBackupLog stores its status in errorCode for getErrorCode.
 */
package com.ixletra.singlepim;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 短信同步类
 */
public class SmsSync {

    /**
     * Batch size for backup; the ceiling division in backup uses the literal 50, so both values
     * have to change together.
     */
    private final static int UPLOAD_SMS_MAX_COUNT = 50; // 一次上传短信的最大条数

    private SmsProvider smsProvider;

    private Account account;

    private String url;

    private Context context;

    /**
     * Set to true by the restore task on the pool thread and read by recover's loop on the calling
     * thread; volatile makes the worker's write visible there.
     */
    private volatile Boolean ErrorFlag;

    /**
     * Status of the last getBackupLog call (1, -2 or a server code); it keeps that value until the
     * next call.
     */
    private int errorCode;


    public SmsSync(Context context, Account account) {
        smsProvider = new SmsProvider(context.getContentResolver());
        this.account = account;
        // Every HttpApi call in this class receives this string: the server address with
        // ":5006/SrvXMLAPI?" appended.
        url = this.account.getServer_sync_address() + SyncManager.SERVER_SYNC_PORT;
        this.context = context;
    }

    public void setAccount(Account account) {
        this.account = account;
        // Rebuilds url from the new account the same way as the constructor; the content resolver
        // and context stay as first built.
        url = this.account.getServer_sync_address() + SyncManager.SERVER_SYNC_PORT;
    }

    /**
     * 短信备份
     *
     * @return 1 备份成功，-113 没有可备份的短信，-2 服务器或者其他错误，其他为服务端返回的错误码
     */
    public int backup() {
        int ret = -2;
        try {
            // The usage log is posted on its own thread and neither delays nor affects the backup.
            SyncManager.getInstance().uploadUserLoginInfo(SyncManager.USER_ACTION14, SyncManager.USER_ACTION1, "短信备份使用频率");
            List<Sms> msgList = smsProvider.queryAllMsg();
            // With nothing to send, -113 is returned before any request is made.
            if (msgList == null || msgList.size() == 0) {
                return -113;
            }

            // Ceiling division: 120 messages give 120 / 50 = 2 with remainder 20, so 3 batches.
            int smsInfoMsgId_count;
            if (msgList.size() % 50 == 0) {
                smsInfoMsgId_count = msgList.size() / 50;
            } else {
                smsInfoMsgId_count = msgList.size() / 50 + 1;
            }

            String backupid = null;
            // Without DOTALL, '.' stops at line breaks, so matches() succeeds only on a
            // single-line reply; group 1 is the text between the tags.
            Pattern mPatternBackupid = Pattern.compile("^.*<backupid>(.*)</backupid>.*$");
            for (int i = 0; i < smsInfoMsgId_count; i++) {
                // Batch i covers indexes i*50 up to (i+1)*50, except the last, which ends at the
                // list size; for 120 messages that is 0-50, 50-100 and 100-120. subList is a view
                // of msgList.
                List<Sms> smsList = msgList.subList(i * UPLOAD_SMS_MAX_COUNT, i + 1 == smsInfoMsgId_count ? msgList.size() : (i + 1) * UPLOAD_SMS_MAX_COUNT);
                String result;
                try {
                    // The first batch sends a null backupid; each later batch sends the id parsed
                    // from the previous reply.
                    result = HttpApi.backupSms(smsList, backupid, this.account.getUsername(), this.account.getPassword(), url);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed request ends the backup at once with -2, and later batches are not
                    // sent.
                    return ret;
                }
                // A reply containing <data> counts as success; any other reply is taken as a
                // numeric server error code.
                if (result.contains("<data>")) {
                    Matcher matcher_Backupid = mPatternBackupid.matcher(result);
                    if (matcher_Backupid.matches()) {
                        backupid = matcher_Backupid.group(1);
                    } else {
                        return ret;
                    }
                } else {
                    // A non-numeric reply throws NumberFormatException here, which the outer catch
                    // turns into -2.
                    return Integer.valueOf(result);
                }
            }
            // Reached only after every batch got a <data> reply with a backup id.
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }


    /**
     * 短信恢复
     *
     * @param backupid 恢复的备份索引
     * @return 1 恢复成功，-2 服务器或者其他错误，-3 写入短信出错，其他为服务端返回的错误码
     */
    public int recover(int backupid) {
        // Reset before each restore, because the pool task only ever sets it to true.
        ErrorFlag = false;
        try {
            SyncManager.getInstance().uploadUserLoginInfo(SyncManager.USER_ACTION15, SyncManager.USER_ACTION1, "短信恢复使用频率");
            String result = null;
            // null asks for the first page; each reply carries the key of the next page, and -1
            // marks the last one.
            String lastkey = null;
            Pattern mPatternLastKey = Pattern.compile("^.*<lastKey>(.*)</lastKey>.*$");
            // Everything after </lastKey> is taken as the page's message XML.
            Pattern mPatternString = Pattern.compile("^.*</lastKey>(.*)$");
            boolean isDel = false;
            // smsAddress keeps the first restored message per address and threadMap caches the
            // thread id found for each address, so each address is looked up once; both are filled
            // by pool tasks and read here after they finish.
            Map<String, Sms> smsAddress = new HashMap<String, Sms>();
            final Map<String, Long> threadMap = new HashMap<String, Long>();
            while (true) {
                result = HttpApi.restoreSms(backupid, lastkey, this.account.getUsername(), this.account.getPassword(), url);
                // A null or empty reply also enters this branch, fails the lastKey match and ends
                // in -2; other replies without <data> are read as a server code at the else.
                if (StringUtil.isEmpty(result) || result.contains("<data>")) {
                    Matcher matcher = mPatternLastKey.matcher(result);
                    if (matcher.matches()) {
                        lastkey = matcher.group(1);
                    } else {
                        return -2;
                    }
                    matcher = mPatternString.matcher(result);
                    if (matcher.matches()) {

                        String xmlBody = matcher.group(1);
                        // The body lacks the XML declaration and the opening <data> tag, so both
                        // are prepended before SAX parsing.
                        final List<Sms> smss = SaxSmsService.getSms("<?xml version=\"1.0\" encoding=\"UTF-8\"?><data>" + xmlBody);
                        if (smss == null) {
                            return -2;
                        }

                        // Local messages are deleted only once, and only after the first page has
                        // parsed; a failure before this point leaves them in place.
                        if (!isDel) {
                            smsProvider.delMsg();
                            isDel = true;
                        }

                        // Counted before submission so the wait loop below already sees this task.
                        SyncOperater.changePendingCount(1);
                        // The pool has a single thread, so pages are written one at a time in the
                        // order they were fetched.
                        SyncOperater.threadPoolExecutor.execute(new Runnable() {

                            @Override
                            public void run() {
                                int count = smss.size();
                                try {
                                    if (count > 0) {

                                        for (int j = 0; j < smss.size(); j++) {
                                            Sms tempSms = smss.get(j);
                                            // Messages without an address are dropped; j-- keeps
                                            // the index on the element that moved into slot j,
                                            // e.g. after removing index 3 the old index 4 is
                                            // checked next as 3.
                                            if (StringUtil.isEmpty(tempSms.address)) {
                                                Log.w("number is null", "!!!");
                                                smss.remove(j);
                                                j--;
                                                continue;
                                            }
                                            if (!threadMap.containsKey(tempSms.address)) {
                                                Log.w("sms address", tempSms.address);
                                                // getAddress splits a comma-separated address into
                                                // recipients for the lookup, while the map key stays
                                                // the whole string.
                                                threadMap.put(tempSms.address, smsProvider.querySmsThreadIdByAddress(getAddress(tempSms)));
                                            }
                                            tempSms.threadId = threadMap.get(tempSms.address);
                                            if (!smsAddress.containsKey(tempSms.address)) {
                                                smsAddress.put(tempSms.address, tempSms);
                                            }

                                        }
                                        // Writes the page with the thread ids set above; messages
                                        // dropped for a missing address are not written.
                                        smsProvider.addMsgHaveThreadId(smss);
                                    }
                                } catch (Exception e) {
                                    // Any failure in a page marks the whole restore as failed; the
                                    // fetch loop stops and recover returns -3.
                                    ErrorFlag = true;
                                } finally {
                                    // Decremented even on failure; without it the wait loops would
                                    // never end.
                                    SyncOperater.changePendingCount(-1);
                                }
                            }
                        });


                        // Waits until at most one task is pending, so the next page is fetched
                        // while the previous one may still be written. The counter is a public
                        // static in SyncOperater, so any other pending count also holds this loop.
                        while (SyncOperater.asynchronous_operater_contacts_Count > 1) {
                            try {
                                Thread.sleep(500);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // A lastKey that is not a number throws here and the restore ends with -2.
                        if (Integer.valueOf(lastkey) == -1 || ErrorFlag) {
                            break;
                        }
                    } else {
                        return -2;
                    }
                } else {
                    return Integer.valueOf(result);
                }
            }
            if (ErrorFlag) {
                // -3 is returned without waiting for pending tasks to finish.
                return -3;
            }
            // Polls each second until every queued page is written, before smsAddress is read
            // below.
            while (SyncOperater.asynchronous_operater_contacts_Count != 0) {
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // One fastAddMsgAndDel call per distinct address, using the first message restored for
            // it.
            for (Sms tempSms : smsAddress.values()) {
                smsProvider.fastAddMsgAndDel(tempSms);
            }
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any exception, including a null reply or a non-numeric code, ends here with -2.
        return -2;
    }


    /**
     * Splits on commas without trimming: "123,456" gives ["123", "456"]; an address with no comma
     * gives a one-element list.
     */
    private List<String> getAddress(Sms sms) {
        List<String> ret = new ArrayList<String>();
        String[] addressList = sms.address.split(",");
        for (String temp : addressList) {
            ret.add(temp);
        }
        return ret;
    }

    /**
     * 获得备份记录
     *
     * @return 备份记录 错误代码存在成员变量errorCode中，1 成功，-2 其他错误，其余为服务端返回的错误码
     */
    public List<BackupInfo> getBackupLog() {
        // Starts at -2 so that a thrown exception leaves that code.
        errorCode = -2;
        // The request runs outside the try, so an exception from it reaches the caller, unlike
        // parse errors below.
        String result = HttpApi.getBackupList(account.getUsername(), account.getPassword(), url);
        List<BackupInfo> list = null;
        try {
            if (result.contains("<data>")) {
                String xmlBody = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + result;
                list = SaxBackupInfoService.getBackupInfos(new ByteArrayInputStream(xmlBody.getBytes()));
                // Becomes 1 once parsing returns without throwing, even if the parser returned
                // null.
                errorCode = 1;
            } else {
                //失败，服务端返回错误码信息
                errorCode = Integer.valueOf(result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Meaningful only after getBackupLog; before any call it is 0.
     */
    public int getErrorCode() {
        return errorCode;
    }
}
