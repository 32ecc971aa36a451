/*
 * Holds the process-wide sync state: the account, the server url built from its address plus
 * SERVER_SYNC_PORT, a polling Timer, and the contacts, SMS and schedule sync objects. init must
 * run first: it checks its arguments, stores account and context, sets up the native side,
 * restarts the timer with a new MessageTask, creates or rebinds the sync objects, and starts the
 * login log and loginInit threads. The query and delete methods send the stored credentials to the
 * stored url; the getters build sync objects on demand.
 */
package com.ixletra.singlepim;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * 同步管理类，其中包含了需要用户操作的一些接口和回调方法
 */
public class SyncManager {
    private static final String XML_DECLARE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
    /**
     * Appended directly to the server address to form the request base used here and in SmsSync.
     */
    public static final String SERVER_SYNC_PORT = ":5006/SrvXMLAPI?";
    public static final int APP_ID = 1010;

    /**
     * Created lazily in getInstance; the fields below belong to that one instance.
     */
    private static SyncManager syncManager = null;
    private Account account = null;

    /**
     * Action codes for uploadUserLoginInfo: 1 marks login here, 14 SMS backup, 15 SMS restore and
     * 18 matching; each call in this class and SmsSync passes USER_ACTION1 as the type.
     */
    public static final String USER_ACTION1 = "1";
    public static final String USER_ACTION2 = "2";
    public static final String USER_ACTION3 = "3";
    public static final String USER_ACTION11 = "11";
    public static final String USER_ACTION12 = "12";
    public static final String USER_ACTION13 = "13";
    public static final String USER_ACTION14 = "14";
    public static final String USER_ACTION15 = "15";
    public static final String USER_ACTION16 = "16";
    public static final String USER_ACTION17 = "17";
    public static final String USER_ACTION18 = "18";
    public static final String USER_ACTION19 = "19";


    /**
     * Set by init and null before it, so requests made earlier carry a null url.
     */
    private String url = null;

    // 计时器
    private Timer timer;
    // 消息监听器
    private MessageListenerDistributor messageListenerDistributor;

    private MessageTask messageTask;

    private ContactsSync contactsSync;

    private SmsSync smsSync;

    private ScheduleSync scheduleSync;

    private SyncManager() {
    }

    /**
     * 获取该类的单例
     *
     * @return 单例对象
     */
    public synchronized static SyncManager getInstance() {
        // The method is synchronized, so concurrent first calls still share one instance.
        if (syncManager == null) {
            syncManager = new SyncManager();
        }
        return syncManager;
    }

    /**
     * 初始化该类
     *
     * @param isDebugMode      是否开启debug
     * @param context          上下文
     * @param account          账户对象
     * @param sync_type        同步类型
     * @param inquiryPeriod    轮训间隔
     * @return                 是否成功初始化
     */
    public boolean init(boolean isDebugMode, Context context, Account account, String sync_type, long inquiryPeriod) {
        // Rejects missing arguments before any state changes.
        if (context == null || account == null || sync_type == null) {
            return false;
        }

        // Debug logging is switched even when the sync type check below fails.
        LogUtils.debug = isDebugMode;

        // Only these seven sync type strings are accepted; any other value returns false with
        // account, url and timer unchanged.
        if ("0".equals(sync_type) || "1".equals(sync_type) || "2".equals(sync_type) || "3".equals(sync_type)
                || "4".equals(sync_type) || "5".equals(sync_type) || "11".equals(sync_type)) {
            SyncOperater.mContext = context;
            if (messageListenerDistributor == null) {
                messageListenerDistributor = new MessageListenerDistributor();
            }
            // Must come before the url line, which reads this.account.
            initAccount(account, sync_type);
            url = this.account.getServer_sync_address() + SERVER_SYNC_PORT;
            try {
                // Passes 1 in debug mode and 0 otherwise; an UnsatisfiedLinkError makes init
                // return false, but the account and url set above stay in place.
                SyncOperater.setContentResolver(isDebugMode ? 1 : 0);
            } catch (java.lang.UnsatisfiedLinkError e) {
                e.printStackTrace();
                return false;
            }

            // A repeated init cancels the old timer so only one MessageTask polls; a cancelled
            // Timer cannot be scheduled again, hence the new one.
            if (timer != null) {
                timer.cancel();
            }
            timer = new Timer();

            messageTask = new MessageTask(messageListenerDistributor, this.account.getUsername(), this.account.getPassword(), url);

            //定时器加上轮询具体的定时器
            timer.schedule(messageTask, 10 * 1000, inquiryPeriod);

            //初始化通讯录同步器
            if (contactsSync == null) {
                contactsSync = new ContactsSync(SyncOperater.mContext, account);
            } else {
                contactsSync.setAccount(account);
            }

            //初始化短信同步器
            if (smsSync == null) {
                smsSync = new SmsSync(SyncOperater.mContext, account);
            } else {
                // SmsSync.setAccount rebuilds its url but keeps the context and content resolver
                // it was first built with.
                smsSync.setAccount(account);
            }

            // 初始化日程同步器
            if (scheduleSync == null) {
                scheduleSync = new ScheduleSync(SyncOperater.mContext, account);
            } else {
                scheduleSync.setAccount(account);
            }

            // Both the login log and loginInit run on their own threads, so init returns without
            // waiting for either request.
            uploadUserLoginInfo(USER_ACTION1, USER_ACTION1, "登录数");
            loginInit();
            return true;
        }
        return false;
    }

    /**
     * 初始化账户
     *
     * @param account   账户对象
     * @param sync_type 同步类型
     */
    private void initAccount(Account account, String sync_type) {
        // A new AccountManager receives the sync type and account on each init; no reference to it
        // is kept here.
        AccountManager accountManager = new AccountManager();
        this.account = account;
        accountManager.setSyncType(sync_type);
        accountManager.setAccount(this.account);
    }

    /**
     * 上传用户操作日志
     *
     * @param action     用户动作
     * @param actionType 用户动作类型
     * @param desc       用户动作描述
     */
    public void uploadUserLoginInfo(String action, String actionType, String desc) {
        // Copied into final locals so the anonymous Runnable can capture them.
        final String action1 = action;
        final String actionType1 = actionType;
        final String desc1 = desc;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // account and url are read when the thread runs, not at call time; if account
                    // is still null the exception is only printed.
                    HttpApi.addUserOperationSteps(account.getUsername(), action1, actionType1, desc1, "1", url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 获得通讯录同步器
     *
     * @return 通讯录同步器
     */
    public ContactsSync getContactsSync() {
        // Creates the object on first use with the current context and account; later account
        // changes reach it through init.
        if (contactsSync == null) {
            contactsSync = new ContactsSync(SyncOperater.mContext, account);
        }
        return contactsSync;
    }

    /**
     * 获得短信同步器
     *
     * @return 短信同步器
     */
    public SmsSync getSmsSync() {
        // SmsSync's constructor calls context.getContentResolver(), so SyncOperater.mContext must
        // be set by init or registerAccount first.
        if (smsSync == null) {
            smsSync = new SmsSync(SyncOperater.mContext, account);
        }
        return smsSync;
    }

    /**
     * 获得日程同步器
     *
     * @return 日程同步器
     */
    public ScheduleSync getScheduleSync() {
        if (scheduleSync == null) {
            scheduleSync = new ScheduleSync(SyncOperater.mContext, account);
        }
        return scheduleSync;
    }

    /**
     * 获取消息监听分发器
     *
     * @return 消息监听分发器
     */
    public MessageListenerDistributor getMessageListenerDistributor() {
        if (messageListenerDistributor == null) {
            messageListenerDistributor = new MessageListenerDistributor();
        }
        return messageListenerDistributor;
    }

    /**
     * 注册账户
     *
     * @param loginId       登陆名称
     * @param password      密码
     * @param mobile        手机号码
     * @param email         邮箱
     * @param server        服务器地址
     * @param name          姓名
     * @param context       上下文
     * @return  返回注册结果 -1 失败，其余为服务端返回结果
     */
    public int registerAccount(String loginId, String password, String mobile, String email, String server, String name, Context context) {
        // -1 covers an empty server, a failed request and a reply that is not a number.
        int ret = -1;
        // The shared context is set even when the server is empty or registration fails.
        SyncOperater.mContext = context;
        if (!StringUtil.isEmpty(server)) {
            try {
                // The server argument gets the same port suffix as init's url; the stored url is
                // not used.
                ret = Integer.valueOf(HttpApi.registerUser(loginId, password, mobile, email, "1", server + SyncManager.SERVER_SYNC_PORT, name));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * 获取指定号码的商务信息
     *
     * @param phones    待获取的号码，多个以|分隔
     * @return          商务信息对象的集合
     * @exception Exception
     */
    public List<BusinessInfo> getBusinessInfo(String phones) throws Exception{

        // Needs an account stored by init; returns null, not an empty list, without one or when
        // phones is empty.
        if (account == null || StringUtil.isEmpty(phones)) {
            return null;
        }

        // Spaces and hyphens are removed: "12-34 5|67" becomes "12345|67".
        String temp = phones.replaceAll(" ", "");
        temp = temp.replaceAll("-", "");
        List<BusinessInfo> ret = new ArrayList<BusinessInfo>();


        // Queried first; a reply without <body> throws with the raw reply as message, and the
        // second query is skipped.
        String tianZhou = HttpApi.queryTianZhouBusiness(temp);
        if (!StringUtil.isEmpty(tianZhou) && tianZhou.contains("<body>")) {
            List<BusinessInfo> list = null;
            String xmlBody = XML_DECLARE + tianZhou;
            list = SaxBusinessInfoService.getBusinessInfos(new ByteArrayInputStream(xmlBody.getBytes()));
            if (list != null && list.size() > 0) {
                ret.addAll(list);
            }
        } else {
            throw new Exception(tianZhou);
        }

        String phones2 = temp;
        // The second query takes commas instead of '|': "12345|67" becomes "12345,67"; the
        // replacement "\\," yields a literal comma.
        String phones1 = phones2.replaceAll("\\|", "\\,");
        String result = HttpApi.checkPimUser(account.getUsername(), account.getPassword(), phones1, url);
        if (!StringUtil.isEmpty(result) && result.contains("<data>")) {
            List<BusinessInfo> list = null;
            String xmlBody = XML_DECLARE + result;
            list = SaxBusinessInfoService.getBusinessInfos(new ByteArrayInputStream(xmlBody.getBytes()));
            if (list != null && list.size() > 0) {
                ret.addAll(list);
            }
        } else {
            throw new Exception(result);
        }
        // Holds the first query's entries followed by the second's; entries present in both are
        // kept twice.
        return ret;
    }

    /**
     * 智能匹配
     *
     * @param phone 用户标识，为空时使用当前账户
     * @return  智能匹配信息对象的集合
     * @exception Exception
     */
    public List<MaybePeopleInfo> getLikelyFriendsInfo(String phone) throws Exception {

        if (account == null) {
            return null;
        }

        uploadUserLoginInfo(USER_ACTION18, USER_ACTION1, "智能匹配使用频率");

        // A null or empty phone falls back to the logged-in username.
        String number = StringUtil.isEmpty(phone) ? account.getUsername() : phone;
        List<MaybePeopleInfo> list = null;
            String result = HttpApi.queryLikelyFriend(account.getUsername(), account.getPassword(), number, url);
            // Throws with the raw reply as message when it is empty or lacks <data>.
            if (StringUtil.isEmpty(result) || !result.contains("<data>")) {
                throw new Exception(result);
            } else {
                String xmlBody = XML_DECLARE + result;
                list = SaxLikelyFriendService.getLikelyFriend(new ByteArrayInputStream(xmlBody.getBytes()));

            }
        return list;
    }

    /**
     * 删除用户
     *
     * @param loginId                   登陆名称
     * @param password                  密码
     * @param mobile                    手机号码
     * @return  返回删除结果 -1 请先登录，其余为服务端返回结果
     */
    public int deleteUser(String loginId, String password, String mobile) {
        if (account == null) {
            return -1;
        }

        // Null arguments are sent as empty strings.
        String tempLoginId = StringUtil.isEmpty(loginId) ? "" : loginId;
        String tempPassword = StringUtil.isEmpty(password) ? "" : password;
        String tempPhone = StringUtil.isEmpty(mobile) ? "" : mobile;

        // Uses the stored url, so init must have run; the check above only covers the account.
        return HttpApi.deleteUser(tempLoginId, tempPassword, tempPhone, "1", url);
    }

    /**
     * 登陆后初始化调用，请勿随意调用
     */
    private void loginInit(){

        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    if (account != null) {
                        // The password goes through MD5.getMD5ToUpperCase before sending; a null
                        // account skips the request.
                        HttpApi.loginInit(account.getUsername(), MD5.getMD5ToUpperCase(account.getPassword()), url);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

}
