/*
 * Backs up and restores the device's calendar events against a remote XML service, and fetches the
 * list of earlier backups. Every request goes to the account's sync address with a fixed port and
 * path appended, and carries the account's username and password; the constructor builds that
 * address and setAccount rebuilds it. Backup uploads events in chunks and links them with the
 * backup id the server returns. Restore pages through a backup with a lastKey cursor and clears
 * local events before inserting the first page. Methods return integer codes: 1 for success, the
 * server's code when a reply holds no data, and negative values for local failures.
 */
package com.ixletra.singlepim;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 日程同步工具类
 */
public class ScheduleSync {

    private ScheduleProvider scheduleProvider;
    private Context mContext;
    private String url;
    private Account account;
    /**
     * Set only by getBackupLog: -2 until a reply is handled, the server's code for a reply without
     * data, or 1 after a successful parse.
     */
    private int errorCode;
    
    public static final int RESULT_NOT_CALENDAR_ACCOUNT = -11;
    public static final int RESULT_NOT_RESTORE_DATA = -12;//恢复备份数据错误

    /**
     * Events per backup upload and per restore page.
     */
    private static final int MAX_COUNT = 50;

    public ScheduleSync(Context mContext,Account account) {
        super();
        this.mContext = mContext;
        scheduleProvider = new ScheduleProvider(mContext);
        this.account = account;
        url = new StringBuilder(String.valueOf(account.getServer_sync_address())).append(":5006/SrvXMLAPI?").toString();
    }

    /**
     * 更新用户信息
     * @param account
     */
    public void setAccount(Account account){
        this.account = account;
        url = new StringBuilder(String.valueOf(account.getServer_sync_address())).append(":5006/SrvXMLAPI?").toString();
    }
    
    /**
     * Returns -113 when no events were read, including when the query threw, 1 once every chunk is
     * accepted, -2 on an unmatched reply or any exception, or the server's numeric code.
     */
    public int backupSchedules(){
        List<Schedule> list = null;
        try {
            SyncManager.getInstance().uploadUserLoginInfo("16", "1", "日程备份使用频率");
            if (Integer.parseInt(Build.VERSION.SDK) < 14) {
                list = scheduleProvider.querySchedules();
            } else {
                list = scheduleProvider.querySchedulesEx();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        if (list == null || list.isEmpty()) {
            return -113;
        }

        int size = list.size();
        int loop = 0;

        // Ceiling division: 120 events give 3 chunks (0-50, 50-100, 100-120), and exactly 100 give
        // 2.
        if (size % MAX_COUNT == 0)
            loop = size / MAX_COUNT;
        else
            loop = size / MAX_COUNT + 1;

        String backupId = null;
        String result;
        Pattern regex = Pattern.compile("^.*<backupid>(.*)</backupid>.*$");
        for (int i = 0; i < loop; i++) {
            try {
                // The first chunk sends a null backupId; each later chunk sends the id from the
                // previous reply, so all chunks join one backup, and the last chunk ends at
                // list.size().
                result = HttpApi.backupSchedules(account.getUsername(),
                        account.getPassword(), backupId,list.subList(i
                                * MAX_COUNT, i + 1 == loop ? list.size() : MAX_COUNT
                                * (i + 1)), url);
                if (result.contains("<data>")) {
                    // matches() needs the whole reply to fit, and without DOTALL '.' skips line
                    // breaks, so a multi-line reply gives -2.
                    Matcher m = regex.matcher(result);
                    if (m.matches()) {
                        backupId = m.group(1);
                    } else {
                        return -2;
                    }
                } else {
                    // A non-numeric reply throws NumberFormatException, which the catch turns into
                    // -2.
                    return Integer.valueOf(result);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return -2;
            }
        }
        return 1;
    }

    /**
     * 恢复日程
     * @param backupId 备份id
     * @return 结果状态码
     */
    public int restoreSchedules(String backupId) {
        // lastKey is null for the first page; each reply supplies the key for the next request.
        String lastKey = null;
        String result;
        boolean isDel = false;
        Pattern regex1 = Pattern.compile("^.*<lastKey>(.*)</lastKey>.*$");
        Pattern regex2 = Pattern.compile("^.*</lastKey>(.*)$");
        try {
            SyncManager.getInstance().uploadUserLoginInfo("17", "1", "日程恢复使用频率");
            // The loop ends without a return only when hasCalendarData() is false, which yields
            // RESULT_NOT_CALENDAR_ACCOUNT.
            while (scheduleProvider.hasCalendarData()) {
                result = HttpApi.restoreSchedules(
                        account.getUsername(),
                        account.getPassword(),
                        backupId, lastKey,
                        MAX_COUNT, url);

                // An empty reply enters this branch, cannot match regex1, and returns -2.
                if (StringUtil.isEmpty(result) || result.contains("<data>")) {
                    Matcher m = regex1.matcher(result);
                    if (m.matches()) {
                        lastKey = m.group(1);
                        m = regex2.matcher(result);
                        if (m.matches()) {
                            // Local events are deleted once, only after the first page has parsed,
                            // so a failed first request leaves the device's events untouched.
                            if(!isDel){
                                scheduleProvider.deleteAllEvent();
                                isDel = true;
                            }
                            result = m.group(1);
                            result = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><data>" + result;
                            Log.w("schedule result",result);
                            List<Schedule> eventsList = SaxScheduleService.getSms(result);
                            if (null == eventsList){
                                return 1;
                            }

                            int value = 1;
                            if (Integer.parseInt(Build.VERSION.SDK) < 14) {
                                value = scheduleProvider.addScheduleEvent(eventsList);
                            } else {
                                value = scheduleProvider.addScheduleEventEx(eventsList);
                            }
                            if (value != 1) {
                                return value;
                            }

                            // A key of -1 marks the final page; any other number makes the next
                            // pass request the page after it.
                            int tmp = Integer.valueOf(lastKey);
                            if (tmp == -1) {
                                return 1;
                            }
                        } else {
                            return -2;
                        }
                    } else {
                        return -2;
                    }
                } else {
                    return Integer.valueOf(result);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -2;
        }

        return RESULT_NOT_CALENDAR_ACCOUNT;
    }
    
    public List<BackupInfo> getBackupLog(){
    	// Stays -2 if parsing throws; the list is non-null only when errorCode ends as 1.
    	errorCode = -2;
    	String result = HttpApi.getScheduleBackupLog(account.getUsername(),account.getPassword(),url);
    	List<BackupInfo> list = null;
    	try{
    		if(!result.contains("<data>")){
    			errorCode = Integer.valueOf(result);
    		} else {
    			result = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + result;
    			list = SaxBackupInfoService.getBackupInfos(new ByteArrayInputStream(result.getBytes()));
    			errorCode = 1;
    		}
    	}catch (Exception e) {
			e.printStackTrace();
		}
    	return list;
    }


	public int getErrorCode() {
		return errorCode;
	}
}
