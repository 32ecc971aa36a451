/*
 * Keeps the app's shared in-memory model of phone contacts, XMPP roster contacts, call logs and
 * message index logs, and turns integer-coded requests into updates of that model and events for
 * listeners. Requests arrive as Messages on a private HandlerThread and are dispatched by
 * handleLogicMessage. Slow loads and server matching run on short-lived extra threads, which
 * report back by sending further codes. Phone and roster contacts are linked by number through two
 * lookup maps, and changes reach listeners through notifyDataEvent, usually as copied lists. Ready
 * and loaded flags set by the load methods gate log matching, so contacts and logs can finish
 * loading in either order and whichever comes second triggers the match.
 */
package com.garlero.yunhao.observer;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.garlero.common.Base64;
import com.garlero.common.ContactUtil;
import com.garlero.common.EncryptUtil;
import com.garlero.common.ImageUtil;
import com.garlero.common.PublicUtil;
import com.garlero.common.ULogUtil;
import com.garlero.common.Util;
import com.garlero.xmpp.XMPPConfiguration;
import com.garlero.xmpp.XMPPManager;
import com.garlero.yh95013.R;
import com.garlero.yunhao.CCApplication;
import com.garlero.yunhao.activitys.ContactActivity;
import com.garlero.yunhao.activitys.MessageActivity;
import com.garlero.yunhao.activitys.PhoneActivity;
import com.garlero.yunhao.data.CallLogsHelper;
import com.garlero.yunhao.data.DbHelper;
import com.garlero.yunhao.data.PreferencesConfig;
import com.garlero.yunhao.entity.CallLogEntity;
import com.garlero.yunhao.entity.ContactEntity;
import com.garlero.yunhao.entity.MessageEntity;
import com.garlero.yunhao.http.PanInterfaceController;
import com.garlero.yunhao.utils.CCUtil;
import com.garlero.yunhao.utils.Logger;
import com.garlero.yunhao.xml.CreateRechargeOrderRsp;
import com.garlero.yunhao.xml.ExpireDateRsp;
import com.garlero.yunhao.xml.GeneralParseXml;
import com.garlero.yunhao.xml.GetRechargePackageRsp;
import com.garlero.yunhao.xml.GetShareParser;
import com.garlero.yunhao.xml.GetSmsAccessCodeRsp;
import com.garlero.yunhao.xml.GetUIDRightParser;
import com.garlero.yunhao.xml.GetUpdateInfoParser;
import com.garlero.yunhao.xml.QuestionResult;
import com.garlero.yunhao.xml.QuestionResultParse;
import com.garlero.yunhao.xml.Respone;
import com.garlero.yunhao.xml.ResponeExpireDateResult;
import com.garlero.yunhao.xml.ResponeGetRechargePackageResult;
import com.garlero.yunhao.xml.ResponeGetSmsAccessCodeResult;
import com.garlero.yunhao.xml.ResponeResult;
import com.garlero.yunhao.xml.ResponseCreateRechargeOrderResult;
import com.garlero.yunhao.xml.RspShareResultParser;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.jivesoftware.smack.packet.Presence;

/**
 * Single live instance, stored in mDataLogic by the constructor, whose static lists and maps form
 * the shared model; notifyDataEvent, sendMessage, the listener list and mHandler are inherited
 * from DataObservable.
 */
public class DataLogic extends DataObservable {
	private final static String TAG = "DataLogic";
	/**
	 * Compile-time switch; because it is true, the roster-load messages in loadXMPPContacts and
	 * updateXMPPContacts are always logged.
	 */
	private static final boolean LOG_ENABLE = true;
	public static final String CONTACT_TAG = "contact_tag";
	public static final String UPLOAD_TAG = "uploadcontact";
	public static final String XMPP_BUG = "xmpp_bug";
	/**
	 * Batch size for uploadLocalContacts: 250 contacts go out as slices starting at 0, 100 and
	 * 200, with sizes 100, 100 and 50.
	 */
	private final static int NUM_PER_UPLOAD = 100;
	/**
	 * Most WHAT_ codes serve both as requests handled in handleLogicMessage and as events for
	 * listeners. Codes named WHAT_UI_ are what listeners receive after the model changes. Any code
	 * without its own case is forwarded unchanged by the default branch.
	 */
	public final static int WHAT_INIT_CONTACTS = 100;					//初始化联系人
	public final static int WHAT_UPDATE_CONTACTS = 101;			//更新本地、XMPP联系人
	public final static int WHAT_LOAD_LOCAL_CONTACTS = 104;	//加载本地手机联系人
	public final static int WHAT_ADD_LOCAL_CONTACT = 105;	//本地手机添加联系人
	public final static int WHAT_LOCAL_CONTACT_CHANGED = 106;//本地手机联系人变化
	public final static int WHAT_POST_LOCAL_CONTACT = 107;		//上传本地联系人
	public final static int WHAT_SAVE_XMPP_CONTACTS = 108;	//保存XMPP联系人
	public final static int WHAT_RELOAD_XMPP_CONTACTS = 109;	//更新XMPP联系人
	public final static int WHAT_ADD_XMPP_CONTACT = 110;	//添加XMPP联系人(来自远程)
	public final static int WHAT_DEL_XMPP_CONTACT = 111;	//删除XMPP联系人(来自远程)
	public final static int WHAT_UPDATE_CONTACT_REMARK = 113;//更新联系人备注
	public final static int WHAT_PRESENCE_FRIST_CHANGED = 114;//初次获取联系人状态
	public final static int WHAT_PRESENCE_CHANGED = 115;//联系人状态变化(来自远程)
	/**
	 * 118 is the request; handleLogicMessage answers it by notifying listeners with 119 and no
	 * payload.
	 */
	public final static int WHAT_UI_UPDATE_MY_STATUS = 119;//更新我的状态
	public final static int WHAT_UPDATE_MY_STATUS = 118;//更新我的信息
	public final static int WHAT_UI_UPDATE_CONTACT_INFO = 120;//更新联系人信息
	public final static int WHAT_UI_UPDATE_CONTACT_STATUS = 121;//更新联系人状态
	public final static int WHAT_UI_UPDATE_LOCAL_CONTACTS = 122; //刷新本地手机联系人
	public final static int WHAT_UI_UPDATE_XMPP_CONTACTS = 123; //刷新XMPP联系人
	public final static int WHAT_UI_UPDATE_ACCOUNTMESSAGE = 134;
	public final static int WHAT_UI_UPDATE_DELETE_COLLLOGS_INFO = 135;
	public final static int WHAT_UI_MARK_ALL_MESSAGE_READ = 136;
	
	public static final int WHAT_LOAD_LOGS = 200;
	public static final int WHAT_UPDATE_LOGS = 201;
	public static final int WHAT_LOAD_CALLLOGS = 210;
	public static final int WHAT_UPDATE_CALLLOGS = 211;
	public static final int WHAT_DEL_CALLLOGS = 212;
	public static final int WHAT_DEL_CALLLOG = 215;
	public static final int WHAT_ADD_CALLLOG = 214;
	public static final int WHAT_POST_FRIEND_CONTACT = 216;
	public static final int WHAT_NATIVE_CONTACT_CHANGED = 217;
	public static final int WHAT_UI_ADD_CALLLOG = 220;
	public static final int WHAT_UI_UPDATE_CALLLOG = 221;
	public static final int WHAT_UI_UPDATE_CALLLOGS = 222;
	public static final int WHAT_UI_UPDATE_CC_CALLLOGS = 223;
	public static final int WHAT_UI_UPDATE_PHONE_CALLLOGS = 224;
	public static final int WHAT_CALL_LOG_GET_LOGS = 140;
	public static final int WHAT_CALL_LOG_DELETE_LOG = 141;
	public static final int WHAT_CALL_LOG_CLEAR_LOG = 142;
	public static final int WHAT_MATCH_CONTACTS = 127;
	public static final int WHAT_UPDATE_CONTACT_INFO = 103;	//更新本地及XMPP联系人信息
	public static final int WHAT_MATCH_CONTACTS_WITH_SERVER = 102;	//与服务器匹配联系人
	public static final int WHAT_CLEAR_CALLLOGS = 213;

	/**
	 * WHAT_LOAD_MSGLOGS loads the index on a worker thread and then asks for
	 * WHAT_UPDATE_INDEX_MESSAGES. WHAT_LOAD_INDEX_MESSAGES loads on the handler thread and does
	 * not rebuild the grouped list.
	 */
	public static final int WHAT_LOAD_MSGLOGS = 249;
	public static final int WHAT_LOAD_INDEX_MESSAGES = 250;
	public static final int WHAT_UPDATE_INDEX_MESSAGES = 251;
	public static final int WHAT_SEND_MESSAGE = 252;	//发送消息
	public static final int WHAT_SEND_AUDIO_MESSAGE = 253;	//发送语音
	public static final int WHAT_DEL_MESSAGE = 254;
	public static final int WHAT_DEL_INDEX_MESSAGE = 255;
	public static final int WHAT_UPDATE_MESSAGE_STATUS = 256;
	public static final int WHAT_CLEAR_MESSAGES = 257;
	public static final int WHAT_SEND_MESSAGE_REPORT = 258;	//消息发送报告
	public static final int WHAT_RECV_NEW_MESSAGE = 259;	//接收新短消息
	public static final int WHAT_RESET_NEW_MESSAGE = 261;	//重置消息计数
	public static final int WHAT_UI_ADD_MESSAGE = 270;
	public static final int WHAT_UI_UPDATE_MESSAGE = 271;
	public static final int WHAT_UI_UPDATE_INDEX_MESSAGES = 272;
	public static final int WHAT_UI_UPDATE_SYSTEM_MESSAGE = 273;
	public static final int WHAT_RECV_ADD_CONTACT_MESSAGE = 260;	//接收添加好友请求
	
	public static final int WHAT_CLEAR_USER_DATA = 300;
	public static final int WHAT_CROP_HEAD_IMAGE = 302;
	public static final int WHAT_FIRST_PACKAGE_PAY = 303;			// 首次套餐支付
	public static final int WHAT_HTTP_GET_FWD_NUMBER = 304;
	public static final int WHAT_UI_UPDATE_PHOTO = 305;//更新头像
	public static final int WHAT_HTTP_SET_UID_RIGHT = 306;// 设置UID权限
	public static final int WHAT_HTTP_GET_UID_RIGHT = 307;// 获取UID权限
	/**
	 * Recharge flow: WHAT_GET_RECHARGE_PACKET answers with 402 or 401. WHAT_REQUEST_ORDER answers
	 * with one of the 430s or 440s success codes, or with 421.
	 */
	public static final int WHAT_GET_RECHARGE_PACKET = 400;
	public static final int WHAT_GET_RECHAREG_FAIL = 401;
	public static final int WHAT_GET_RECHARGE_SUCCESS = 402;
	public static final int WHAT_REQ_ORDER_FAIL = 421;
	public static final int WHAT_REQUEST_ORDER = 420;
	public static final int WHAT_REQUEST_RECHARGE_ORDER = 433;
	public static final int WHAT_REQUEST_RECHARGE_ORDER_FAIL = 434;
	public static final int WHAT_RECHARGE_QMONEY_ORDER_SUCCESS = 430;
	public static final int WHAT_RECHARGE_ALIPAY_ORDER_SUCCESS = 431;
	public static final int WHAT_RECHARGE_UPOMP_ORDER_SUCCESS = 432;
	public static final int WHAT_RECHARGE_RECHARGECARD_ORDER_SUCCESS = 435;//充值卡支付充值
	public static final int WHAT_RECHARGE_PAYMM_ORDER_SUCCESS = 436;//MM支付
	public static final int WHAT_SELECT_UID_QMONEY_ORDER_SUCCESS = 440;
	public static final int WHAT_SELECT_UID_ALIPAY_ORDER_SUCCESS = 441;
	public static final int WHAT_SELECT_UID_UPOMP_ORDER_SUCCESS = 442;
	public static final int WHAT_GET_SMSACCESS_CODE = 322;
	public static final int WHAT_GET_SMSACCESS_CODE_SUCESS = 323;
	public static final int WHAT_GET_SMSACCESS_CODE_FAIL = 324;
	public static final int WHAT_QUERY_UPDATE_INFO = 320;
	public static final int WHAT_QUERY_COMMON_QUESTION = 319;

	public static final int WHAT_SMS_NAD_SHARE_SUCCESS = 350;// 分享成功
	public static final int WHAT_SMS_NAD_SHARE_ERROR = 351;// 分享失败
	public static final int WHAT_QUERY_UPDATE_ERROR = 321;
	public static final int WHAT_REFRESH_PLUGIN = 340;
	public static final int WHAT_RECORD_AUDIO_ERROR = 301;
	/**
	 * PAY_METHOD_ values are not message codes. They travel in the order request map under
	 * "payMethod", and in getRechargeOrder they choose both the server call variant and the
	 * success event.
	 */
	public static final int PAY_METHOD_QMONEY = 410;
	public static final int PAY_METHOD_ALIPAY = 411;
	public static final int PAY_METHOD_UPOMP_PAY = 412;
	public static final int PAY_METHOD_RECHARGECARD_PAY = 413;//充值卡支付充值
	public static final int PAY_METHOD_MOBILE_MM = 414;//MM支付

	public static final int WHAT_REGIST_YM_SURCESS = 358;// YM注册成功
	public static final int WHAT_REGIST_YM_ERROR = 359;// YM注册失败

	/** 地址表是否改变 */
	public static boolean addLocalContact = false; 
	
	//本地联系人信息
	private static ArrayList<ContactEntity> mLocalContacts = new ArrayList<ContactEntity>();
	//XMPP联系人信息
	private static ArrayList<ContactEntity> mXMPPContacts = new ArrayList<ContactEntity>();
	//本地联系人Hash信息
	private static ConcurrentHashMap<String, ContactEntity> mLocalContactsMap = new ConcurrentHashMap<String, ContactEntity>();
	//XMPP联系人Hash信息
	private static ConcurrentHashMap<String, ContactEntity> mXMPPContactsMap = new ConcurrentHashMap<String, ContactEntity>();
	//最后一次在线状态信息
	private static Vector<ContactEntity> statusList = new Vector<ContactEntity>();
	//云中电话日志
	private static ArrayList<CallLogEntity> mCCCallLogs = new ArrayList<CallLogEntity>();
	//手机电话日志
	private static ArrayList<CallLogEntity> mPhoneCallLogs = new ArrayList<CallLogEntity>();
	//短信索引日志
	private static ArrayList<MessageEntity> mIndexMessageLogs = new ArrayList<MessageEntity>();	
	//匹配短信索引日志
	private static ArrayList<MessageEntity> mMatchedMessageLogs = new ArrayList<MessageEntity>();
	
	/**
	 * Looper thread, named after the class, on which handleLogicMessage runs; quitLogic stops it.
	 */
	private final HandlerThread mHandlerThread = new HandlerThread(getClass()
			.getSimpleName());

	/**
	 * Set once by quitLogic; after that, handleLogicMessage ignores every message still delivered.
	 */
	private boolean isStop = false;
	
	/**
	 * Two independent read/write locks guard the structure of the local and XMPP contact lists.
	 * The ConcurrentHashMap indexes are updated without them. A thread holding a write lock may
	 * also take the matching read lock, which resetXMPPContactsMap relies on.
	 */
	private final ReentrantReadWriteLock localRWLock = new ReentrantReadWriteLock();
	private final ReentrantReadWriteLock xmppRWLock = new ReentrantReadWriteLock();
	private final ReentrantReadWriteLock.ReadLock localReadLock = localRWLock.readLock();
	private final ReentrantReadWriteLock.WriteLock localWriteLock = localRWLock.writeLock();
	private final ReentrantReadWriteLock.ReadLock xmppReadLock = xmppRWLock.readLock();
	private final ReentrantReadWriteLock.WriteLock xmppWriteLock = xmppRWLock.writeLock();

	/**
	 * Most recent instance, set by the constructor; getInstance returns null until one has been
	 * built.
	 */
	private static DataLogic mDataLogic;
	/**
	 * The load methods set mLocalContactsReady and mXMPPContactsReady, and the log loaders set
	 * mCallLogsLoaded and mMessageLogsLoaded. mMessageLogsReady is set only once
	 * updateMatchedMessageLogs has built the grouped list. clearUserData resets every flag except
	 * mLocalContactsReady.
	 */
	private boolean mLocalContactsReady;
	private boolean mXMPPContactsReady;
	private boolean mCallLogsLoaded;
	private boolean mMessageLogsLoaded;
	private boolean mMessageLogsReady;
	
	public static DataLogic getInstance(){
		return mDataLogic;
	}
	
	/**
	 * The worker thread is started before the handler is built, because getLooper needs a running
	 * thread. The handler catches any exception from a case, so one failing request is only logged
	 * and the looper keeps serving later messages.
	 */
	public DataLogic() {
		mHandlerThread.start();
		mHandler = new Handler(mHandlerThread.getLooper()){
			public void handleMessage(Message msg) {
				try{
					Log.d(TAG, "handleMessage what = "+msg.what);
					DataLogic.this.handleLogicMessage(msg);
				}catch (Exception e) {
					Log.e(e.getMessage(), TAG + " mHandler msg.what : "+ msg.what+" ===="+e.toString());
				}
			}
			
		};
		mDataLogic = this;
		mLocalContactsReady = false;
		mXMPPContactsReady = false;
		mCallLogsLoaded = false;
		mMessageLogsLoaded = false;
		mMessageLogsReady = false;
	}
	
	/**
	 * Registers the listener and immediately pushes the current data for its screen, so a newly
	 * opened screen does not wait for the next change.
	 */
	public void addListener(DataEventListener listener) {
		super.addListener(listener);
		pushDataWhenAddListener(listener);
	}
	
	/**
	 * Chooses what to push by the listener's simple class name. The contact screen gets the XMPP
	 * list and then the local list, the phone screen gets both call-log lists, and the message
	 * screen gets the grouped message list plus a status refresh; other listeners get nothing.
	 * These are the shared lists themselves, not the copies the refresh methods send.
	 */
	private void pushDataWhenAddListener(DataEventListener listener){
		String listenerName = listener.getClass().getSimpleName();
		if (listenerName.equals(ContactActivity.class.getSimpleName())) {
				final ArrayList<ContactEntity> xmppContacts = mXMPPContacts;
				notifyDataEvent(WHAT_UI_UPDATE_XMPP_CONTACTS,xmppContacts);
				final ArrayList<ContactEntity> localContacts = mLocalContacts;
				notifyDataEvent(WHAT_UI_UPDATE_LOCAL_CONTACTS,localContacts);
		} else if (listenerName.equals(PhoneActivity.class
				.getSimpleName())) {
			notifyDataEvent(WHAT_UI_UPDATE_CC_CALLLOGS, mCCCallLogs);
			notifyDataEvent(WHAT_UI_UPDATE_PHONE_CALLLOGS, mPhoneCallLogs);
		}else if (listenerName.equals(MessageActivity.class
				.getSimpleName())) {
			notifyDataEvent(WHAT_UI_UPDATE_INDEX_MESSAGES, mMatchedMessageLogs);
			notifyDataEvent(WHAT_UI_UPDATE_MY_STATUS,null);
		}
	}
	
	/**
	 * The instance is marked stopped before the looper quits, so a message already being
	 * dispatched is ignored; mHandler is null afterwards.
	 */
	public void quitLogic() {
		isStop = true;
		clearListener();
		mHandlerThread.quit();
		mHandler.removeCallbacksAndMessages(null);
		mHandler = null;
	}
	
	/**
	 * Pending requests are dropped first, then the roster is persisted on a background thread.
	 * Phone contacts stay in the list, but each is reset. The XMPP map, call logs and message
	 * lists are emptied and their flags cleared, so later log updates wait for fresh loads.
	 */
	public void clearUserData(){
		try {
			mHandler.removeCallbacksAndMessages(null);
			// This has to run before the clear below: it copies the list under the read lock, so
			// the data saved is the roster as it was before clearing.
			saveXMPPContactsAsync();
			xmppWriteLock.lock();
			if(null != mXMPPContacts){
				mXMPPContacts.clear();
			}
			xmppWriteLock.unlock();
			if (null != mXMPPContactsMap) {
				mXMPPContactsMap.clear();
			}
			localReadLock.lock();
			if(null != mLocalContacts){
				for (ContactEntity contact : mLocalContacts) {
					contact.reset();
				}
			}
			localReadLock.unlock();
			if (null != mCCCallLogs) {
				mCCCallLogs.clear();
			}
			if (null != mPhoneCallLogs) {
				mPhoneCallLogs.clear();
			}
			if (null != mIndexMessageLogs) {
				mIndexMessageLogs.clear();
			}
			if (null != mMatchedMessageLogs) {
				mMatchedMessageLogs.clear();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mXMPPContactsReady = false;
		mCallLogsLoaded = false;
		mMessageLogsLoaded = false;
		mMessageLogsReady = false;
	}
	
	/**
	 * Dispatches one request by msg.what on the handler thread. Cases that load from the phone,
	 * the roster or the server start a new Thread and report back by sending further codes, so
	 * their follow-up work runs as separate requests.
	 */
	public void handleLogicMessage(Message msg) {
		if(isStop){
			return;
		}
		ArrayList<ContactEntity> localContacts = null;
		switch (msg.what) {
		case WHAT_QUERY_COMMON_QUESTION:
			queryQuestion();
			break;
		case WHAT_INIT_CONTACTS:
			// Start-up path using the database cache. Only when the cache holds contacts are
			// buffered presences applied, the roster shown and phone and XMPP contacts relinked;
			// an empty cache does nothing here.
			boolean loadCache = loadCacheXMPPContacts();
			if(loadCache){
				//刷新在线状态
				if(statusList.size()>0){
					updateContactStatus(statusList);
				}
				// The cached roster is shown once before matching so it appears at once; it is
				// shown again below only if matching linked any contact.
				refreshXMPPContacts(true);
				//更新匹配联系人信息
				boolean matched = updateMatchedContacts();
				if(matched){
					refreshLocalContacts(false);
					refreshXMPPContacts(true);
				}
				sendMessage(WHAT_UPDATE_LOGS, null);
			}
			break;
		// There is no break: after reloading the roster, execution falls into WHAT_UPDATE_CONTACTS
		// and retries the load.
		case WHAT_RELOAD_XMPP_CONTACTS:
			//未能加载XMPP联系人，重新加载花名册后再次更新
			XMPPManager.getXMPPManager().reloadRoster();
		case WHAT_UPDATE_CONTACTS:			
			// Loads the live roster off the handler thread. On success it applies buffered
			// presences, refreshes contact details in XMPPManager and relinks contacts, then
			// requests log matching, a save and server matching. On failure it sends
			// WHAT_RELOAD_XMPP_CONTACTS after 2000 ms, which reloads the roster and comes back
			// here, repeating until the roster loads.
			new Thread() {
				public void run() {
					boolean xmppLoaded = loadXMPPContacts();
					if(xmppLoaded){
						refreshXMPPContacts(true);
						//如果在线状态有变化，则更新
						if(statusList.size()>0){
							updateContactStatus(statusList);
						}
						updateXMPPContacts();
						boolean matched = updateMatchedContacts();
						if(matched){
							refreshLocalContacts(false);
						}
						refreshXMPPContacts(true);
						sendMessage(WHAT_UPDATE_LOGS, null);
						sendMessage(WHAT_SAVE_XMPP_CONTACTS);
						sendMessage(WHAT_MATCH_CONTACTS_WITH_SERVER);
					}else{
						sendMessageDeley(WHAT_RELOAD_XMPP_CONTACTS,2000);
					}			
				}
			}.start();
			break;
		case WHAT_MATCH_CONTACTS_WITH_SERVER:
			// Server matching runs only when uploadLocalContacts returned true. That in turn
			// requires both lists to be ready and the setting_friend_recommend preference to be
			// on.
			new Thread() {
				public void run() {
					boolean socket = uploadLocalContacts();
					if (socket) {
						boolean match = matchContactsFromServer();
						if (match) {
							refreshLocalContacts(false);
							refreshXMPPContacts(true);
							sendMessage(WHAT_UPDATE_LOGS, null);
							sendMessage(WHAT_SAVE_XMPP_CONTACTS);
						}
					}
				}
			}.start();
			break;
		case WHAT_UPDATE_CONTACT_INFO:
			updateContactInfo((String)msg.obj);
			break;
		case WHAT_LOAD_LOCAL_CONTACTS:
			// Reading the phone's contacts runs off the handler thread. refreshLocalContacts then
			// sends listeners a copy, and WHAT_UPDATE_LOGS attaches the new contacts to existing
			// logs.
			new Thread(new Runnable() {
				@Override
				public void run() {
					loadLocalContacts();
					//更新本地联系人显示
					refreshLocalContacts(true);
					sendMessage(WHAT_UPDATE_LOGS, null);
				}
			}).start();
			break;
		case WHAT_ADD_LOCAL_CONTACT:
			// Adds contacts created on the phone, one at a time. Entries with no number, or with a
			// number already in mLocalContactsMap, are skipped, so duplicates within the batch or
			// against the loaded list are dropped.
			if(null!=msg.obj){
				localContacts = (ArrayList<ContactEntity>)msg.obj;
				final String rpac = PreferencesConfig.getUserID();
				for (ContactEntity contact : localContacts) {
					String number = contact.getPNumber();
					if (TextUtils
							.isEmpty(number)
							|| null != mLocalContactsMap
									.get(number)) {
						continue;
					}
					//同时更新mLocalContactsMap
					mLocalContactsMap.put(number, contact);
					notifyDataEvent(
							WHAT_UI_UPDATE_CONTACT_INFO,
							contact);
					localWriteLock.lock();
					// Keeps mLocalContacts sorted by ContactUtil.mAddressComparator. When the
					// contact is absent, binarySearch returns -(insertion point)-1, so -3 becomes
					// index 2; when an equal element exists, its index is used and the new contact
					// goes beside it.
					int insertIndex = Collections
							.binarySearch(
									mLocalContacts,
									contact,
									ContactUtil.mAddressComparator);
					if (insertIndex < 0) {
						insertIndex = -insertIndex - 1;
					}
					mLocalContacts.add(insertIndex,
							contact);
					localWriteLock.unlock();
					//更新本地联系人显示
					refreshLocalContacts(false);
					// While this flag is true, WHAT_LOCAL_CONTACT_CHANGED skips its full reload.
					addLocalContact = true;
						//更新CC ID
						boolean result = updateContactMatchUser(
								contact, true,
								true, true);
						// updateContactMatchUser, called with getUser true, asks the server which
						// account owns the number and links the contact to it. When no XMPP
						// contact is found and the number is a mobile number, the number is
						// uploaded together with the user ID.
						if (!result
								&& PublicUtil
										.isMobilePhone(number)) {
							PanInterfaceController
									.getInstance()
									.uploadLocalContact(rpac,number);
						}
					// Re-resolves any call or message log for this number, so it shows the new
					// contact.
					updateLogs(number);
				}
			}
			break;
		case WHAT_LOCAL_CONTACT_CHANGED:
			// Full rebuild after the phone's contacts change: reload, relink, redraw both lists,
			// then request log matching, saving and server matching in that order. Unlike
			// WHAT_LOAD_LOCAL_CONTACTS, this runs on the handler thread.
			if (!addLocalContact) {
				loadLocalContacts();
				updateMatchedContacts();
				//更新CC ID
				refreshLocalContacts(true);
				refreshXMPPContacts(true);
				sendMessage(WHAT_UPDATE_LOGS, null);
				sendMessage(WHAT_SAVE_XMPP_CONTACTS);
				sendMessage(WHAT_MATCH_CONTACTS_WITH_SERVER);
			}
			break;
		case WHAT_SAVE_XMPP_CONTACTS:
			saveXMPPContactsAsync();
			break;
		case WHAT_ADD_XMPP_CONTACT:
			if(null!=msg.obj){
				xmppContactAdded((String)msg.obj);
			}
			break;
		case WHAT_DEL_XMPP_CONTACT:
			if(null!=msg.obj){
				xmppContactDeleted((String)msg.obj);
			}
			break;
		case WHAT_UPDATE_CONTACT_REMARK:
			if(null!=msg.obj){
				contactRemarkUpdated((ContactEntity)msg.obj);
			}
			break;
		case WHAT_PRESENCE_FRIST_CHANGED:
			if(null!=msg.obj){
				// Initial presences are appended to statusList and applied at once. If the roster
				// is not ready yet they stay buffered there, because updateContactStatus(Vector)
				// drains the list only when mXMPPContactsReady is true.
				Vector<ContactEntity> contacts = (Vector<ContactEntity>)msg.obj;
				statusList.addAll(contacts);
				updateContactStatus(statusList);
				notifyDataEvent(WHAT_PRESENCE_FRIST_CHANGED, msg.obj);
			}
			break;
		case WHAT_PRESENCE_CHANGED:
			// Handles a single presence. Before the roster is ready, the presence is turned into a
			// placeholder entry in statusList instead of being applied.
			Presence presence = (Presence)msg.obj;
			//更新状态
			updateContactStatus(presence);
			break;
		case WHAT_UPDATE_MY_STATUS:
			notifyDataEvent(WHAT_UI_UPDATE_MY_STATUS, null);
			break;
		case WHAT_UI_UPDATE_ACCOUNTMESSAGE:
			notifyDataEvent(WHAT_UI_UPDATE_ACCOUNTMESSAGE, null);
			break;
		case WHAT_UI_UPDATE_DELETE_COLLLOGS_INFO:
			notifyDataEvent(WHAT_UI_UPDATE_DELETE_COLLLOGS_INFO, null);
			break;
		case WHAT_UPDATE_LOGS:
			// A null payload refreshes every loaded log; a String limits the work to logs for that
			// number.
			if(null==msg.obj){
				updateLogs();
			}else{
				updateLogs((String)msg.obj);
			}
			break;
		case WHAT_LOAD_CALLLOGS:
			new Thread() {
				public void run() {
					loadCallLogs();
					refreshCallLogs(true);
					sendMessage(WHAT_UPDATE_CALLLOGS, null);
				}
			}.start();
			break;
		case WHAT_UPDATE_CALLLOGS:
			// Logs are matched only once they are loaded and at least one contact list is ready,
			// so lookups run only when there are contacts to find.
			if((mLocalContactsReady||mXMPPContactsReady)&&mCallLogsLoaded){
				updateCallLogs();
			}
			break;
		case WHAT_DEL_CALLLOGS:
			if(null!=msg.obj){
				delCallLogs((String)msg.obj);
			}
			break;
		case WHAT_CLEAR_CALLLOGS:
			clearCallLogs();
			break;
		case WHAT_ADD_CALLLOG:
			// Listeners get the new entry before addCalllog merges it into the in-memory list and
			// sends the refreshed list.
			notifyDataEvent(WHAT_UI_ADD_CALLLOG, (CallLogEntity)msg.obj);
			addCalllog((CallLogEntity)msg.obj);
			break;
		case WHAT_DEL_CALLLOG:
			if(null!=msg.obj){
				delCallLog((HashMap<String, CallLogEntity>)msg.obj);
			}
			break;
		case WHAT_LOAD_MSGLOGS:
			// Reads the index from the database off the handler thread, then requests grouping by
			// contact.
			new Thread() {
				public void run() {
					loadMessageLogs();
					sendMessage(WHAT_UPDATE_INDEX_MESSAGES, null);
				}
			}.start();
			break;
		case WHAT_LOAD_INDEX_MESSAGES:
			loadMessageLogs();
			break;
		case WHAT_UPDATE_INDEX_MESSAGES:
			// Same gate as for call logs: messages are grouped only once they are loaded and some
			// contact list is ready.
			if((mLocalContactsReady||mXMPPContactsReady)&&mMessageLogsLoaded){
				updateMatchedMessageLogs();
			}
			break;
		// Audio messages are shown at once and then, by falling through, logged exactly like text
		// messages.
		case WHAT_SEND_AUDIO_MESSAGE:
			notifyDataEvent(WHAT_UI_ADD_MESSAGE, msg.obj);
			//语音消息同样需要记录日志
		case WHAT_SEND_MESSAGE:
			addMessageLog((MessageEntity)msg.obj);
			break;
		case WHAT_DEL_MESSAGE:
			updateMessageLog((HashMap<String, MessageEntity>)msg.obj);
			break;
		case WHAT_DEL_INDEX_MESSAGE:
			delIndexMessageLog((MessageEntity)msg.obj);
			break;
		case WHAT_UPDATE_MESSAGE_STATUS:
			if(null!=msg.obj){
				updateMessageStatus((MessageEntity)msg.obj);
			}
			break;
		case WHAT_CLEAR_MESSAGES:
			clearMessageLogs();
			break;
		case WHAT_SEND_MESSAGE_REPORT:
			if(null!=msg.obj){
				notifyDataEvent(WHAT_SEND_MESSAGE_REPORT, msg.obj);
				// The report map goes to listeners first, then is written to the message table as
				// it is.
				DbHelper.getInstance().updateMessageLog((HashMap)msg.obj);
			}
			break;
		case WHAT_RECV_NEW_MESSAGE:
			if(null!=msg.obj){
				// Adds the message to the logs and plays R.raw.msg; recvNewMessage may postpone
				// the add by sending this code again later.
				recvNewMessage((MessageEntity)msg.obj);
				PublicUtil.playSystemAudio(R.raw.msg);
			}
			break;
		case WHAT_RECV_ADD_CONTACT_MESSAGE:
			if(null!=msg.obj){
				// The request map carries the sender under "from" and the optional note under
				// "remark".
				HashMap<String, String> requestMap = (HashMap<String, String>)msg.obj;
				preAddXMPPContact(requestMap.get("from"), requestMap.get("remark"));
			}
			break;
		case WHAT_RESET_NEW_MESSAGE:
			if(null!=msg.obj){
				// A String resets one number, and a ContactEntity resets both of its numbers. A
				// null payload only re-broadcasts the application's current unread count.
				if(msg.obj instanceof String){
					resetMessageCount((String)msg.obj);
				}else if(msg.obj instanceof ContactEntity){
					resetMessageCount((ContactEntity)msg.obj);
				}
			}else{
				notifyDataEvent(WHAT_RESET_NEW_MESSAGE, CCApplication.getApplication().getNewMessageCount());
			}
			break;
		case WHAT_CLEAR_USER_DATA:
			clearUserData();
			break;
		case WHAT_REQUEST_ORDER:
			if(null!=msg.obj){
				HashMap<String, Object> param = (HashMap<String, Object>) msg.obj;
				getRechargeOrder(param);
			}
			break;
		// The newbie flag is stored before the packages are fetched, so it is already in
		// preferences when listeners handle WHAT_GET_RECHARGE_SUCCESS.
		case WHAT_GET_RECHARGE_PACKET:
			//查询是否首冲
			getIsnewbie();
			getRechargePacket();
			break;
		case WHAT_GET_SMSACCESS_CODE:
			getSmsAccessCode();
			break;
		case WHAT_QUERY_UPDATE_INFO:
			// Maps the caller's mode to the flag echoed back with the result: "hide" gives
			// "hideDialog", "hideDialog" gives "hideProgress" and "showDialog" gives
			// "showProgress". Only the last also reports failures, and any other value does
			// nothing.
			String type = (String)msg.obj;
			if ("hide".equals(type)) {
				getUpdateInfo("hideDialog", false);
			} else if ("hideDialog".equals(type)) {
				getUpdateInfo("hideProgress", false);
			} else if ("showDialog".equals(type)) {
				getUpdateInfo("showProgress", true);
			}
			break;
		case WHAT_REFRESH_PLUGIN:
			notifyDataEvent(WHAT_REFRESH_PLUGIN, null);
			break;
		case WHAT_SMS_NAD_SHARE_SUCCESS:
			// Four share kinds are read from the request map. onekeyShare, weiboShare and
			// shareResult notify listeners on success, while messageShare sends its request and
			// reports nothing unless it throws. Any exception becomes WHAT_SMS_NAD_SHARE_ERROR
			// with no payload.
			HashMap<String, String> map = (HashMap<String, String>)msg.obj;
			Map<String, Object> resultMap = new HashMap<String, Object>();
			String shareType = map.get("shareType");
			String phoneNumer = map.get("phoneNumer");
			String pageindex = map.get("pageIndex");
			String userID = PreferencesConfig.getUserID();
			String singName = PreferencesConfig.getSignName();
			long times = System.currentTimeMillis();
			
			try {
				if ("onekeyShare".equals(shareType)) {
					GetShareParser parse = new GetShareParser(
							PanInterfaceController.getInstance()
									.SendSmsGroupInterface(false,userID, "3",phoneNumer,singName));
					resultMap.put("rsp", parse.getRsp());
					resultMap.put("type", "onekeyShare");
					notifyDataEvent(WHAT_SMS_NAD_SHARE_SUCCESS,resultMap);
				}else if ("messageShare".equals(shareType)) {
					new GetShareParser(
							PanInterfaceController.getInstance()
									.SendSmsGroupInterface(false,userID, "2",phoneNumer,singName));

				}else if ("weiboShare".equals(shareType)) {
					// The weibo request passes the current time where the other kinds pass phone
					// numbers.
					GetShareParser parse = new GetShareParser(
							PanInterfaceController.getInstance()
									.SendSmsGroupInterface(true,userID, "1",String.valueOf(times),singName));
					resultMap.put("result", parse.getRsp()); 
					resultMap.put("type", "shareType");
					notifyDataEvent(WHAT_SMS_NAD_SHARE_SUCCESS,resultMap);
				}else if ("shareResult".equals(shareType)) {
						RspShareResultParser parse = new RspShareResultParser(
								PanInterfaceController.getInstance()
										.getShareResultInterface(userID, "2",pageindex,"20"));
					resultMap.put("rsp",parse.getRechargePkg());
					resultMap.put("type", "shareResultType");
					notifyDataEvent(WHAT_SMS_NAD_SHARE_SUCCESS,resultMap);
				}
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
				notifyDataEvent(WHAT_SMS_NAD_SHARE_ERROR,null);
			} catch (Exception e) {
				e.printStackTrace();
				notifyDataEvent(WHAT_SMS_NAD_SHARE_ERROR,null);
			}
			break;
		case WHAT_REGIST_YM_SURCESS:
			// Registers using the stored user ID and trimmed phone, then returns both the caller's
			// string and the parsed reply in one map, under "strobj" and "res". A failure sends
			// WHAT_REGIST_YM_ERROR instead.
			String strObj = (String) msg.obj;
			String regUid=PreferencesConfig.getUserID();
			String regPhone=PreferencesConfig.getUserPhone().trim();
			Respone res=null;
			 try {
				 String str = PanInterfaceController.getInstance().registYMInterface(regUid,regPhone);
				 res = new ResponeResult(str).getRsp();
				 Map<String, Object>mapRes = new HashMap<String, Object>();
				 mapRes.put("strobj", strObj);
				 mapRes.put("res", res);
				 notifyDataEvent(WHAT_REGIST_YM_SURCESS,mapRes);
						
			} catch (Exception e) {
				e.printStackTrace();
				notifyDataEvent(WHAT_REGIST_YM_ERROR,null);
			} 
			break;
		case WHAT_CROP_HEAD_IMAGE:
			// The bitmap is compressed, Base64-encoded and set as the avatar through XMPP. Only
			// after that call succeeds is the image written locally and its path stored under
			// user_portrait_uri, so a failed upload keeps the old local photo.
			byte[] bs = ImageUtil.compressImage((Bitmap)msg.obj);
			if(null!=bs){
				String headerString = Base64.encodeBytes(bs);
				boolean result = XMPPManager.getXMPPManager().setNicknameAvatarMood(null, headerString, null);
				if(result){
					File file = PublicUtil.writeImageToFile(bs, PreferencesConfig.getUserNumber());
					if(null!=file){
						PreferencesConfig.putString("user_portrait_uri",file.getPath());
					}
					notifyDataEvent(WHAT_UI_UPDATE_PHOTO,null);
				}else{
					PublicUtil.showToast(CCApplication.getApplication(), "网络连接错误,头像上传失败！", 1);
				}
			}else{
				PublicUtil.showToast(CCApplication.getApplication(), "抱歉，头像裁剪失败！", 1);
			}
			break;
		case WHAT_HTTP_SET_UID_RIGHT: // 设置UID权限
			if (msg.obj != null) {
				// The raw server reply goes to listeners unparsed. Only NoSuchAlgorithmException
				// is caught here; other exceptions reach the handler's catch-all and are logged.
				int ruleValue = (Integer) msg.obj;
				try {
					String str = PanInterfaceController.getInstance().setUidRight(ruleValue);
					notifyDataEvent(msg.what, str);
				} catch (NoSuchAlgorithmException e1) {
					e1.printStackTrace();
				}
			}
			break;
		case WHAT_HTTP_GET_UID_RIGHT: // 获取UID权限
			try {
				GetUIDRightParser parser = new GetUIDRightParser(PanInterfaceController.getInstance().getUidRight());
				// Code 0 yields the rule value as an int. Any other code, or a value
				// Integer.parseInt rejects, sends null under the same code.
				if (parser.getCode() == 0) {
					int value = Integer.parseInt(parser.getRuleValue());
					notifyDataEvent(msg.what, value);
				} else {
					notifyDataEvent(msg.what, null);
				}
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
				notifyDataEvent(msg.what, null);
			} catch (Exception e) {
				e.printStackTrace();
				notifyDataEvent(msg.what, null);
			}
		break;
		default:
			// Codes without their own case are relayed to listeners with their payload, so other
			// components can broadcast events through this handler.
			notifyDataEvent(msg.what, msg.obj);
			break;
		}
	}
	
	
	/**
	 * 查询通用问题
	 */
	public void queryQuestion() {
		// Fetches and parses the common-questions list. Listeners get the parsed result, or null
		// under the same code if the request or the parse throws.
		try {
			PanInterfaceController httpc = PanInterfaceController.getInstance();
			String result = httpc.queryCommonQuestions();
			QuestionResult questionResult = new QuestionResultParse(result).getQuestionResult();
			notifyDataEvent(WHAT_QUERY_COMMON_QUESTION,questionResult);
		} catch (Exception e) {
			Logger.printStackTrace(e);
			notifyDataEvent(WHAT_QUERY_COMMON_QUESTION, null);
		}
	}
	/**
	 * flag is echoed to listeners under "flag", beside the parsed info under "info". isSend
	 * decides whether a failure is reported as WHAT_QUERY_UPDATE_ERROR or only printed.
	 */
	public void getUpdateInfo(String flag,boolean isSend){
		GetUpdateInfoParser parser;
		Map<String, Object> maps = new HashMap<String, Object>();
		try {
			parser = new GetUpdateInfoParser(PanInterfaceController
					.getInstance().getUpdateInfoInterface());
			maps.put("flag", flag);
			maps.put("info", parser.getInfo());
			notifyDataEvent(WHAT_QUERY_UPDATE_INFO, maps);
		} catch (Exception e) {
			if (isSend) {
				notifyDataEvent(WHAT_QUERY_UPDATE_ERROR, maps);
			}
			e.printStackTrace();
		}
	}
	
	/**
	 * 创建充值订单
	 */
	private void getRechargeOrder(
			HashMap<String, Object> param) {
		// Reads uid, packetId, phone, payMethod and payType from the map; payMethod must hold an
		// Integer, since it is unboxed to int.
		if (null != param) {
			String uid = (String) param.get("uid");
			String packetId = (String) param.get("packetId");
			String phone = (String) param.get("phone");
			int payMethod = (Integer) param.get("payMethod");
			String payType = (String) param.get("payType");
			CreateRechargeOrderRsp response = null;
			try {
				// Each pay method calls its own createRechargeInterface variant. Alipay and QMoney
				// pass an empty last argument, UPOMP passes "8" and Mobile MM passes "12".
				// Recharge cards add payWay and cardInfo from the map. Any other payMethod leaves
				// response null, and the exception from response.getCode() ends up in the catch as
				// WHAT_REQ_ORDER_FAIL.
				if (payMethod == PAY_METHOD_ALIPAY || payMethod == PAY_METHOD_QMONEY) {
					response = new ResponseCreateRechargeOrderResult(
							PanInterfaceController.getInstance()
									.createRechargeInterface(phone, uid,
											packetId, payType,"")).getRechargeOrderRsp();
				} else if (payMethod == PAY_METHOD_UPOMP_PAY) {
					response = new ResponseCreateRechargeOrderResult(
							PanInterfaceController.getInstance()
									.createRechargeInterface(phone, uid,
											packetId, payType, "8")).getRechargeOrderRsp();
				}else if (payMethod == PAY_METHOD_RECHARGECARD_PAY) {
					String payWay = (String) param.get("payWay");
					String cardInfo = (String) param.get("cardInfo");
					response = new ResponseCreateRechargeOrderResult(
							PanInterfaceController.getInstance()
									.createRechargeInterface(phone, uid,
											packetId, payType,payWay,cardInfo)).getRechargeOrderRsp();
				}else if (payMethod == PAY_METHOD_MOBILE_MM) {
					response = new ResponseCreateRechargeOrderResult(
							PanInterfaceController.getInstance()
									.createRechargeInterface(phone, uid,
											packetId, payType, "12")).getRechargeOrderRsp();
				}
				if (response.getCode() == 0) {
					// For QMoney, Alipay and UPOMP, payType "1" selects the WHAT_SELECT_UID_
					// success code and any other payType the matching WHAT_RECHARGE_ code. Card
					// and MM orders each have a single success code. A nonzero code sends the
					// server's description with WHAT_REQ_ORDER_FAIL.
					switch (payMethod) {
					case PAY_METHOD_QMONEY:
						if (payType.equals("1")) {
							notifyDataEvent(
									WHAT_SELECT_UID_QMONEY_ORDER_SUCCESS,
									response);
						} else {
							notifyDataEvent(
									WHAT_RECHARGE_QMONEY_ORDER_SUCCESS,
									response);
						}
						break;
					case PAY_METHOD_ALIPAY:
						if (payType.equals("1")) {
							notifyDataEvent(
									WHAT_SELECT_UID_ALIPAY_ORDER_SUCCESS,
									response);
						} else {
							notifyDataEvent(WHAT_RECHARGE_ALIPAY_ORDER_SUCCESS,
									response);
						}
						break;
					case PAY_METHOD_UPOMP_PAY:
						if (payType.equals("1")) {
							notifyDataEvent(
									WHAT_SELECT_UID_UPOMP_ORDER_SUCCESS,
									response);
						} else {
							notifyDataEvent(WHAT_RECHARGE_UPOMP_ORDER_SUCCESS,
									response);
						}
						break;
					case PAY_METHOD_RECHARGECARD_PAY:
						notifyDataEvent(
								WHAT_RECHARGE_RECHARGECARD_ORDER_SUCCESS,
								response);
						break;
					case PAY_METHOD_MOBILE_MM:
							notifyDataEvent(
									WHAT_RECHARGE_PAYMM_ORDER_SUCCESS,
									response);
							break;
					default:
						break;
					}
				} else {
					notifyDataEvent(WHAT_REQ_ORDER_FAIL,
							response.getDesc());
				}
			} catch (Exception e) {
				Logger.printStackTrace(e);
				notifyDataEvent(WHAT_REQ_ORDER_FAIL, null);
			}
		}
	}

	/**
	 * 获取套餐充值充值包
	 */
	private void getRechargePacket() {
		// Requests the package list with argument 1 and forwards the parsed response only when its
		// code is 0.
		try {
			GetRechargePackageRsp  rsp = new ResponeGetRechargePackageResult(
					PanInterfaceController.getInstance().getRechargeListInterface(1))
					.getRechargePkg();
			if (rsp.getCode() == 0) {
				notifyDataEvent(WHAT_GET_RECHARGE_SUCCESS,
						rsp);
			} else {
				notifyDataEvent(WHAT_GET_RECHAREG_FAIL, null);
			}
		} catch (NoSuchAlgorithmException e) {
			Logger.printStackTrace(e);
			notifyDataEvent(WHAT_GET_RECHAREG_FAIL, null);
		} catch (Exception e) {
			Logger.printStackTrace(e);
			notifyDataEvent(WHAT_GET_RECHAREG_FAIL, null);
		}
	}

	/**
	 * When the expire-date reply has result 0, stores the server's newbie flag in preferences as
	 * config_is_new_bie. Failures are printed, leave the stored value as it was, and send nothing
	 * to listeners.
	 */
	private void getIsnewbie() {
		try {
			String str = PanInterfaceController.getInstance().getExpireDate(
					PreferencesConfig.getUserID());
			ExpireDateRsp rsp = new ResponeExpireDateResult(str).getRsp();
			if (rsp.getResult() == 0) {
				int isnewbie = rsp.getIsnewbie();
				PreferencesConfig.putInt("config_is_new_bie", isnewbie);
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requests an SMS access code for the trimmed stored phone. On code 0 listeners get the whole
	 * response, on any other code its description, and on an exception null.
	 */
	private void getSmsAccessCode() {
		String userPhone = PreferencesConfig.getUserPhone().trim();
		ResponeGetSmsAccessCodeResult result;
		try {
			result = new ResponeGetSmsAccessCodeResult(PanInterfaceController
					.getInstance().getSmsAccessCode(userPhone));
			GetSmsAccessCodeRsp codeRsp = result.getSmsAccessCodeRsp();
			if (codeRsp.getCode() == 0) {
				notifyDataEvent(WHAT_GET_SMSACCESS_CODE_SUCESS, codeRsp);
			} else {
				notifyDataEvent(WHAT_GET_SMSACCESS_CODE_FAIL, codeRsp.getDesc());
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			notifyDataEvent(WHAT_GET_SMSACCESS_CODE_FAIL, null);
		} catch (Exception e) {
			e.printStackTrace();
			notifyDataEvent(WHAT_GET_SMSACCESS_CODE_FAIL, null);
		}
	}

	/**
	 * 刷新本地联系人
	 */
	private void refreshLocalContacts(boolean reset){
		
		// Sends a copy made under the read lock, so listeners can keep the list while the shared
		// one is re-sorted or replaced.
		ArrayList<ContactEntity> localContacts = new ArrayList<ContactEntity>(mLocalContacts.size());
		localReadLock.lock();
		localContacts.addAll(mLocalContacts);
		localReadLock.unlock();
		
		notifyDataEvent(WHAT_UI_UPDATE_LOCAL_CONTACTS,localContacts);
	}
	
	/**
	 * 刷新XMPP联系人
	 * @param sort
	 */
	private void refreshXMPPContacts(boolean sort) {
		// Does nothing until the XMPP list is ready. Sorting changes the shared list, so it takes
		// the write lock; the copy for listeners is then taken under the read lock.
		if(mXMPPContactsReady){
			if (sort) {
				xmppWriteLock.lock();
				ContactUtil.sortXMPPContacts(mXMPPContacts);
				xmppWriteLock.unlock();
			}
			ArrayList<ContactEntity> xmppContacts = new ArrayList<ContactEntity>(mXMPPContacts.size());
			
			xmppReadLock.lock();
			xmppContacts.addAll(mXMPPContacts);
			xmppReadLock.unlock();
			
			notifyDataEvent(WHAT_UI_UPDATE_XMPP_CONTACTS, xmppContacts);
		}
	}
	
	/**
	 * 获取本地联系人
	 * @param number
	 * @return
	 */
	public ContactEntity getLocalContact(String number){
		// Returns null until local contacts are ready. The number is first normalized with
		// CCUtil.getValidNumber. If no entry matches, a leading PreferencesConfig.CCPrefix1 is
		// stripped and the lookup tried again; a number that is empty after stripping returns
		// null.
		ContactEntity ret = null;
		if(mLocalContactsReady){
			number = CCUtil.getValidNumber(number);
			if(!TextUtils.isEmpty(number)){
				ret = mLocalContactsMap.get(number);
				if (null == ret) {
					//去掉前缀后再查找
					if (number.startsWith(PreferencesConfig.CCPrefix1)) {
						number = number.substring(PreferencesConfig.CCPrefix1.length());
					} 
					if (!TextUtils.isEmpty(number)) {
						ret = mLocalContactsMap.get(number);
					}  
				}	
			}	
		}
		return ret;
	}
	/**
	 * 获取xmpp联系人
	 * @param user
	 * @return
	 */
	public ContactEntity getXMPPContact(String user){
		ContactEntity ret = null;
		// Looks the contact up by UNumber, the key used by resetXMPPContactsMap and
		// xmppContactAdded.
		if(mXMPPContactsReady&&!TextUtils.isEmpty(user)){
			ret = mXMPPContactsMap.get(user);
		}
		return ret;
	}
	/**
	 * 获取联系人
	 * @param number
	 * @return
	 */
	public synchronized ContactEntity getContact(String number){
		// The XMPP map is checked first, without waiting for mXMPPContactsReady, so an entry there
		// wins over a phone contact with the same key. Only after that does the ready-gated local
		// lookup run.
		ContactEntity ret = null;
		if(!TextUtils.isEmpty(number)){
			ret = mXMPPContactsMap.get(number);
			if(ret==null){
				ret = getLocalContact(number);
			}
		}
		return ret;
	}
	public boolean isStop() {
		return isStop;
	}
	public boolean isLocalContactsReady() {
		return mLocalContactsReady;
	}
	public boolean isXMPPContactsReady() {
		return mXMPPContactsReady;
	}
	
	
	
	/**
	 * 获取XMPP联系人
	 * @param fromCache
	 * @param fromRemote
	 * @return
	 */
	public synchronized ArrayList<ContactEntity> getXMPPContacts(boolean fromCache, boolean fromRemote) {
		// Loads only when the list field is null; otherwise the current list is returned whatever
		// the flags say. Cache loading runs before the live roster, so a successful remote load
		// replaces the cached list.
		if(mXMPPContacts == null){
			if (fromCache) {
				loadCacheXMPPContacts();
			}
			if (fromRemote) {
				loadXMPPContacts();
			}
		}
		return mXMPPContacts;
	}
	/**
	 * 获取XMPP联系人
	 * @return
	 */
	public synchronized ArrayList<ContactEntity> getXMPPContacts() {
		// Creates an empty list when the field is null, so this never returns null.
		if(mXMPPContacts==null){
			mXMPPContacts = new ArrayList<ContactEntity>();
		}
		return mXMPPContacts;
	}
	/**
	 * Returns a copy taken under the read lock, unaffected by later changes to the shared list.
	 */
	public synchronized ArrayList<ContactEntity> cloneXMPPContacts(){
		
		ArrayList<ContactEntity> tmpXMPPContacts = new ArrayList<ContactEntity>();
		
		xmppReadLock.lock();
		tmpXMPPContacts.addAll(mXMPPContacts);
		xmppReadLock.unlock();
		
		return tmpXMPPContacts;
	}
	/**
	 * Returns phone contacts for which hasUNumber() is false; the result is empty until local
	 * contacts are ready.
	 */
	public ArrayList<ContactEntity> getUnregContacts(){
		ArrayList<ContactEntity> ret;
		if(!mLocalContactsReady){
			ret = new ArrayList<ContactEntity>();
		}else{
			ret = new ArrayList<ContactEntity>();
			
			localReadLock.lock();
			for(ContactEntity entity:mLocalContacts){
				if(!entity.hasUNumber()){
					ret.add(entity);
				}
			}
			localReadLock.unlock();
		}
		return ret;
	}
	
	/**
	 * Combines every XMPP contact with the phone contacts that have no UNumber, then sorts them
	 * together with ContactUtil.mContactComparator.
	 */
	public ArrayList<ContactEntity> getAllContacts() {
			ArrayList<ContactEntity> allList = new ArrayList<ContactEntity>();
			
			xmppReadLock.lock();
			allList.addAll(mXMPPContacts);
			xmppReadLock.unlock();
			
			allList.addAll(getUnregContacts());
			Collections.sort(allList, ContactUtil.mContactComparator);
			return allList;
	}
	
	/**
	 * Writes a snapshot of the roster to the database on the calling thread; a null or empty list
	 * is not written.
	 */
	public synchronized void saveXMPPContacts() {
		if(null!=mXMPPContacts&&mXMPPContacts.size()>=1){
			
			ArrayList<ContactEntity> xmppContacts = new ArrayList<ContactEntity>();
			
			xmppReadLock.lock();
			xmppContacts.addAll(mXMPPContacts);
			xmppReadLock.unlock();
			
			DbHelper.getInstance().saveXMPPContacts(xmppContacts);
		}
	}
	/**
	 * Like saveXMPPContacts, but the snapshot is copied now and written on a new thread, so later
	 * changes to mXMPPContacts do not change what is saved.
	 */
	public synchronized void saveXMPPContactsAsync() {
		if(null!=mXMPPContacts&&mXMPPContacts.size()>=1){
			
			final ArrayList<ContactEntity> xmppContacts = new ArrayList<ContactEntity>();
			
			xmppReadLock.lock();
			xmppContacts.addAll(mXMPPContacts);
			xmppReadLock.unlock();
			
			new Thread(){
				public void run() {
					DbHelper.getInstance().saveXMPPContacts(xmppContacts);
				}
			}.start();
		}
	}
	/**
	 * Replaces the whole local list under the write lock, passing mLocalContactsMap to
	 * ContactUtil.getSortedLocalContacts, and marks local contacts ready.
	 */
	public synchronized void loadLocalContacts(){
		localWriteLock.lock();
		mLocalContacts = ContactUtil.getSortedLocalContacts(
				CCApplication.getApplication(), mLocalContactsMap);
		mLocalContactsReady = true;
		localWriteLock.unlock();
	}
	/**
	 * Returns the shared list, not a copy.
	 */
	public synchronized ArrayList<ContactEntity> getLocalContacts() {
		return mLocalContacts;
	}
	/**
	 * Rebuilds the UNumber index from the list. Callers in this class hold the XMPP write lock,
	 * and the nested read lock is allowed because ReentrantReadWriteLock lets the write-lock
	 * holder also take the read lock.
	 */
	public synchronized void resetXMPPContactsMap(){
		mXMPPContactsMap.clear();
		
		xmppReadLock.lock();
		for (ContactEntity contact : mXMPPContacts) {
			mXMPPContactsMap.put(contact.getUNumber(), contact);
		}
		xmppReadLock.unlock();
	}
	
	/**
	 * Replaces the list with the database copy. The map and the ready flag are set only when that
	 * copy is non-empty; an empty cache returns false but still leaves mXMPPContacts as whatever
	 * the database returned.
	 */
	public synchronized boolean loadCacheXMPPContacts(){
		boolean ret = false;
		
		xmppWriteLock.lock();
		//从数据库加缓存载联系人
		mXMPPContacts = DbHelper.getInstance().loadXMPPContacts();
		if(null!=mXMPPContacts&&mXMPPContacts.size()>0){
			resetXMPPContactsMap();
			mXMPPContactsReady = true;
			ret = true;
		}
		xmppWriteLock.unlock();
		
		return ret;
	}
	
	/**
	 * Asks XMPPManager to load the roster. Only if it reports the roster loaded is its contact
	 * list taken, reindexed and marked ready; otherwise this returns false and keeps the current
	 * list.
	 */
	public synchronized boolean loadXMPPContacts() {
		boolean ret = false;
		XMPPManager xmppManager = XMPPManager.getXMPPManager();
		// 加载。。。
		xmppManager.loadXMPPContacts();
		if(xmppManager.isContactsLoaded()){
			if (LOG_ENABLE) {
				Log.v(TAG, "loadXMPPContacts:xmppManager.isContactsLoaded()");
			}
			xmppWriteLock.lock();
			mXMPPContacts = xmppManager.getXMPPContacts(false);
			resetXMPPContactsMap();
			xmppWriteLock.unlock();
			mXMPPContactsReady = true;
			ret = true;
		}
		return ret;
	}
	
	/**
	 * Holds the XMPP read lock while XMPPManager updates contact details, so writers that use the
	 * XMPP write lock wait until the update has finished.
	 */
	public synchronized boolean updateXMPPContacts() {
		boolean ret = false;
		XMPPManager xmppManager = XMPPManager.getXMPPManager();

		xmppReadLock.lock();
		xmppManager.updateXMPPContacts();
		xmppReadLock.unlock();
		if (xmppManager.isContactsUpdated()) {
			if (LOG_ENABLE) {
				Log.v(TAG, "updateXMPPContacts:xmppManager.isContactsUpdated()");
			}
			ret = true;
		}
		return ret;
	}
	
	/**
	 * Skips 950130000. When XMPPManager refreshes the contact's details, they are copied to the
	 * phone contact with the same phone number. Listeners then get the updated contact and a
	 * re-sorted roster, and the contact is saved.
	 */
	public void updateContactInfo(String user){
		if(!user.equals("950130000")){
			ContactEntity xmppContact = getXMPPContact(user);
			if(xmppContact!=null){
				if(XMPPManager.getXMPPManager().updateXMPPInfo(xmppContact)){
					xmppContact.setUpdated(true);
					String xmppPhone = xmppContact.getPNumber();
					//更新本地联系人信息
					if(!TextUtils.isEmpty(xmppPhone)){
						ContactEntity localContact = getLocalContact(xmppPhone);
						if(null!=localContact){
							localContact.setUpdated(true);
							updateContactInfo(localContact, xmppContact);
							refreshLocalContacts(false);
						}
					}
					notifyDataEvent(
							WHAT_UI_UPDATE_CONTACT_INFO, xmppContact);
					refreshXMPPContacts(true);
					
					DbHelper.getInstance().addXMPPContact(xmppContact);
				}
			}
		}
	}
	
	/**
	 * Copies online state, mood, network type and photo from the XMPP contact to the phone
	 * contact. The phone name, if present, overrides the XMPP side's local name, and a null remark
	 * or nickname is stored as an empty string.
	 */
	public void updateContactInfo(ContactEntity localContact ,ContactEntity xmppContact){
		
		if(null!=localContact&&null!=xmppContact){
			String localName = localContact.getLocalName();
			String xmppRemark = xmppContact.getRemark();
			if(xmppRemark==null){
				xmppRemark = "";
			}
			String xmppNickName = xmppContact.getNickname();
			if(xmppNickName==null){
				xmppNickName = "";
			}
			localContact.setMood(xmppContact.getMood());
			localContact.setNetType(xmppContact.getNetType());
			localContact.setOnline(xmppContact.isOnline());
			localContact.setPhotoURL(xmppContact.getPhotoURL());
			//本地名称优先级最高
			if(!TextUtils.isEmpty(localName)){
				xmppContact.setLocalName(localName);
			}
			localContact.setRemark(xmppRemark);
			localContact.setNickname(xmppNickName);
		}
	}
	/**
	 * 上传本地联系人数据
	 * @return
	 */
	private boolean uploadLocalContacts(){
		// Uploads only when both lists are ready and setting_friend_recommend (default true) is
		// on. Returns true only after every batch has been sent, because the first exception ends
		// the loop and leaves false.
		boolean ret = false;
		if(mLocalContactsReady&&mXMPPContactsReady){
			boolean upLoad = PreferencesConfig.getBoolean(
					"setting_friend_recommend", true);
			if(!upLoad){
				return ret;
			}
			try {
				String rpac = PreferencesConfig.getUserID();
				ArrayList<ContactEntity> allContacts = getLocalContacts();
				int contactCount = allContacts.size();
				int end = 0;
				while(end < contactCount){
					// Each pass sends at most NUM_PER_UPLOAD contacts starting at end; with 150
					// contacts the calls are (0, 100) and then (100, 50).
					int numToUpload = contactCount - end;
					numToUpload = (numToUpload > NUM_PER_UPLOAD) ? NUM_PER_UPLOAD : numToUpload;
					PanInterfaceController.getInstance().uploadLocalContacts(rpac,allContacts,end,numToUpload);
					end += numToUpload;
				}
				ret = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
	/**
	 * Links phone contacts to accounts using the server's friend list. The "friendsvalue" field is
	 * decoded with EncryptUtil.desDecode and split into records separated by | whose fields are
	 * user$phone$status.
	 */
	public boolean matchContactsFromServer() {
		boolean ret = false;
		if (mXMPPContactsReady) {
			boolean upLoad = PreferencesConfig.getBoolean(
					"setting_friend_recommend", true);
			if (!upLoad) {
				return ret;
			}
			try {
				String rpac = PreferencesConfig.getUserID();
				String matchResult = PanInterfaceController.getInstance()
						.getXMPPFriends(rpac);
				String rosterStr = EncryptUtil.desDecode(GeneralParseXml
						.getRegexParameter(matchResult, "friendsvalue"));
				String rosterk[] = rosterStr.split("\\|");
				for (String roster : rosterk) {
					if (null != roster) {
						String string[] = roster.split("\\$");
						String user = string[0];
						String phone = string[1];
						// Only records with status 3 count, and a non-numeric status is read as 0.
						// A record like a$b$3 links the phone contact stored under b to the XMPP
						// contact for getUNumber(a), if both exist. A record with fewer than three
						// fields throws, and the catch ends the whole pass.
						String status = string[2];
						int sTmp = 0;
						if (Util.isNumeric(status)) {
							sTmp = Integer.parseInt(status);
						}
						if (!TextUtils.isEmpty(user)
								&& !TextUtils.isEmpty(phone)) {
							if (sTmp == 3) {
								String uNumber = CCUtil.getUNumber(user);
								// 从本地联系人得到该联系人

								ContactEntity localContact = mLocalContactsMap
										.get(phone);
								// 保证是本地联系人
								if (null != localContact) {
									// 通过ID再到xmpp获取
									ContactEntity xmppContact = mXMPPContactsMap
											.get(uNumber);
									// 更新uNumber
									if (null != xmppContact) {
										// No refresh here; the caller redraws both lists and saves
										// once, after all records are processed.
										this.updateContact(localContact,
												xmppContact, false, false);
										ret = true;
									}
								}
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
	/**
	 * Links a phone contact to an XMPP contact. The account's UNumber, URI, online state, mood,
	 * network type, photo, nickname and remark are copied to the phone side, and the phone name to
	 * the XMPP side.
	 */
	private void updateContact(ContactEntity localContact, ContactEntity xmppContact, boolean refreshLocal, boolean refreshXMPP){
		if(null==localContact||null==xmppContact){
			return;
		}
		String pNumber = localContact.getPNumber();
		String uNumber = xmppContact.getUNumber();
		if(TextUtils.isEmpty(pNumber)&&TextUtils.isEmpty(uNumber)){
			return;
		}
		boolean puNumberMatched = false;
		// When the phone number equals the UNumber, both PNumbers are cleared, so the number is
		// carried only as UNumber. Otherwise the XMPP contact records the phone number, which
		// later PNumber lookups use.
		if (TextUtils.equals(pNumber, uNumber)) {
			puNumberMatched = true;
		}
		/** 保存联系人名字和备注操作 */
		String localName = localContact.getLocalName();
		String remark = xmppContact.getRemark();
		if (remark == null) {
			remark = "";
		}
		String xmppNickName = xmppContact.getNickname();
		if (xmppNickName == null) {
			xmppNickName = "";
		}
		localContact.setUNumber(uNumber);
		localContact.setXMPPURI(xmppContact.getXMPPURI());
		localContact.setMood(xmppContact.getMood());
		localContact.setNetType(xmppContact.getNetType());
		localContact.setOnline(xmppContact.isOnline());
		localContact.setPhotoURL(xmppContact.getPhotoURL());
		// 本地名称优先级最高
		if (!TextUtils.isEmpty(localName)) {
			xmppContact.setLocalName(localName);
		}
		localContact.setNickname(xmppNickName);
		localContact.setRemark(remark);
		if (puNumberMatched) {
			localContact.setPNumber("");
			xmppContact.setPNumber("");
		} else {
			xmppContact.setPNumber(pNumber);
		}
		// Refreshing and saving are optional, so batch callers can link many contacts and redraw
		// once.
		if (refreshLocal) {
			refreshLocalContacts(false);
		}
		if (refreshXMPP) {
			refreshXMPPContacts(true);
			DbHelper.getInstance().addXMPPContact(xmppContact);
		}
	}
	
	
	/**
	 * 更新联系人匹配信息
	 * @return
	 */
	private boolean updateMatchedContacts(){
		// Recomputes every link between the roster and the phone book, and returns true if at
		// least one XMPP contact found a phone contact.
		boolean ret = false;
		if(mLocalContactsReady&&mXMPPContactsReady){
			ArrayList<ContactEntity> localContacts = getLocalContacts();
			if(null==localContacts){
				return ret;
			}
			ArrayList<ContactEntity> xmppList = getXMPPContacts();
			if(null==xmppList){
				return ret;
			}
			xmppReadLock.lock();
			Iterator<ContactEntity> iterator = xmppList.iterator();
			while(iterator.hasNext()){
				ContactEntity xmppContact = iterator.next();
				boolean match = false;
				// Each XMPP contact is looked up in mLocalContactsMap by UNumber first, then by
				// PNumber. Matched phone contacts are flagged with setMatch, and unmatched XMPP
				// contacts are reset. 950130000 is marked updated but never matched or reset.
				String xmppUNumber = xmppContact.getUNumber();
				String xmppPNumber = xmppContact.getPNumber();
				xmppContact.setUpdated(true);
				if(xmppUNumber.equals("950130000")){
					continue;
				}
				ContactEntity localContact = mLocalContactsMap.get(xmppUNumber);
				if(null == localContact && !TextUtils.isEmpty(xmppPNumber)){
					localContact = mLocalContactsMap.get(xmppPNumber);
				}
				if(null!=localContact){
					updateContact(localContact, xmppContact, false, false);
					match = true;
					localContact.setMatch(match);
					ret = true;
				}
				if(!match){
					xmppContact.reset();
				}
			}
			xmppReadLock.unlock();
			
			localReadLock.lock();
			// Second pass: phone contacts left unflagged by the first pass are reset, and every
			// flag is cleared again so the next run starts from false. For example, a phone
			// contact whose account has left the roster is no longer flagged and is reset here.
			iterator = localContacts.iterator();
			while(iterator.hasNext()){
				ContactEntity contact = iterator.next();
				if(!contact.isMatch()){
					contact.reset();
				}
				contact.setMatch(false);
				contact.setUpdated(true);
			}
			localReadLock.unlock();
		}
		return ret;
	}
	
	/**
	 * 更新在线状态
	 */
	private void updateContactsStatus(){
		boolean onLineStatus = !PreferencesConfig.isOnline();
		boolean ret = false;
		ArrayList<ContactEntity> xmppContacts = getXMPPContacts();
		if (onLineStatus) {
			for (ContactEntity xmppContact : xmppContacts) {
				xmppContact.setOnline(false);
				String pNumber = xmppContact.getPNumber();
				ContactEntity localContact = getLocalContact(pNumber);
				if (null != localContact) {
					localContact.setOnline(false);
					ret = true;
				}
			}
			refreshXMPPContacts(true);
			if (ret) {
				refreshLocalContacts(false);
			}
		}else {
			updateCloudccerStatus();
		}
	}
	/**
	 * 根据XMPP连接状态更新客服号码的在线状态
	 */
	private void updateCloudccerStatus() {
		ContactEntity uCaller = getXMPPContact("950130000");
		if (null != uCaller) {
			boolean status = false;
			int xmppStatus = XMPPConfiguration.getXMPPStatus();
			if (xmppStatus == 0) {
				status = true;
			}
			if (status) {
				uCaller.setOnline(true);
			} else {
				uCaller.setOnline(false);
			}
			refreshXMPPContacts(false);
		}
	}
	/**
	 * 更新单个在线状态
	 * @param presence
	 */
	private void updateContactStatus(Presence presence) {
		// Ignores empty senders and 950130000. Before the roster is ready, the presence is
		// buffered in statusList as a placeholder XMPP entry. Afterwards it updates the XMPP
		// contact and any phone contact with its PNumber, refreshes both lists and announces the
		// UNumber.
		String uNumber = CCUtil.getUNumber(presence.getFrom());
		if (!TextUtils.isEmpty(uNumber)&&!uNumber.equals("950130000")) {
			if (!mXMPPContactsReady) {
				ContactEntity tmpContact = new ContactEntity(ContactEntity.TYPE_XMPP);
				tmpContact.setUNumber(uNumber);
				tmpContact.setOnline(presence.isAvailable());
				if (presence.isAvailable()) {
					tmpContact.setNetMood(presence.getStatus());
				}
				statusList.add(tmpContact);
			} else {
				ContactEntity xmppContact = getXMPPContact(uNumber);
				if (null != xmppContact) {
					xmppContact.setOnline(presence.isAvailable());
					if (presence.isAvailable()) {
						xmppContact.setNetMood(presence.getStatus());
					}
					refreshXMPPContacts(true);
					String xmppPhone = xmppContact.getPNumber();
					ContactEntity localContact = getLocalContact(xmppPhone);
					if (null != localContact) {
						localContact.setOnline(presence.isAvailable());
						if (presence.isAvailable()) {
							localContact.setNetMood(presence.getStatus());
						}
						refreshLocalContacts(false);
					}
					notifyDataEvent(WHAT_UI_UPDATE_CONTACT_STATUS, uNumber);
				}
			}
		}
	}
	/**
	 * 按状态信息更新单个联系人
	 * @param contactMsg
	 * @param refreshView
	 */
	private void updateContactStatus(ContactEntity contactMsg,boolean refreshView) {
		// Applies one buffered status. Online state and network type are always copied, but mood
		// only for online entries, so an offline update keeps the last mood.
		String user = contactMsg.getUNumber();
		if (!user.equals("950130000")) {
			ContactEntity xmppContact = getXMPPContact(user);
			if (null != xmppContact) {
				xmppContact.setOnline(contactMsg.isOnline());
				if(contactMsg.isOnline()){
					xmppContact.setMood(contactMsg.getMood());
				}
				xmppContact.setNetType(contactMsg.getNetType());
				if(refreshView){
					refreshXMPPContacts(true);
				}
				String xmppPhone = xmppContact.getPNumber();
				ContactEntity localContact = getLocalContact(xmppPhone);
				if (null != localContact) {
					localContact.setOnline(contactMsg.isOnline());
					if(contactMsg.isOnline()){
						localContact.setMood(contactMsg.getMood());
					}
					localContact.setNetType(contactMsg.getNetType());
					if(refreshView){
						refreshLocalContacts(false);
					}
				}
				notifyDataEvent(WHAT_UI_UPDATE_CONTACT_STATUS, user);
			}
		}
	}
	/**
	 * 更新联系人在线信息
	 * @param contacts
	 */
	private void updateContactStatus(Vector<ContactEntity> contacts) {
		// Applies the buffer and then clears it, but only when the roster is ready; otherwise the
		// entries wait for a later call. Holding the Vector's monitor makes add calls from other
		// threads wait until the buffer has been drained.
		if(null!=contacts&&contacts.size()>=1&&mXMPPContactsReady){
			synchronized (contacts) {
				for(ContactEntity contactMsg:contacts){
					updateContactStatus(contactMsg, true);
				}
				contacts.clear();
			}
		}
	}
	/**
	 * 匹配UID,更新本端联系人
	 * @param localContact
	 * @param getUser
	 * @param refreshLocal
	 * @param refreshXMPP
	 * @return
	 */
	private boolean updateContactMatchUser(ContactEntity localContact, boolean getUser, boolean refreshLocal, boolean refreshXMPP){
		// Finds the XMPP contact for a phone contact. A number that is not a mobile number is used
		// directly as the account key; a mobile number is converted through getUIDByPhone when
		// getUser is true. Returns false only when a key was found but no XMPP contact has it, so
		// an empty key from a mobile number returns true without linking.
		boolean ret = true;
		boolean isUNumber = false;
		String number = localContact.getNumber();
		if (!PublicUtil.isMobilePhone(number)) {
			isUNumber = true;
		}else if (getUser) {
			String uID = PanInterfaceController.getInstance().getUIDByPhone(number);
			number = CCUtil.getUNumber(uID);
		}
		//更新匹配信息
		if(!TextUtils.isEmpty(number)||isUNumber){
			ContactEntity xmppContact = DataLogic.getInstance().getXMPPContact(number);
			if(null!=xmppContact){
				updateContact(localContact, xmppContact, refreshLocal, refreshXMPP);
			}else{
				ret = false;
			}
		}
		return ret;
	}
	/**
	 * 匹配手机号，更新XMPP联系人
	 * @param xmppContact
	 * @param getPhone
	 * @param refreshLocal
	 * @param refreshXMPP
	 * @return
	 */
	private boolean updateContactMatchPhone(ContactEntity xmppContact, boolean getPhone, boolean refreshLocal, boolean refreshXMPP){
		// Finds the phone contact for an XMPP contact, first by its XMPP ID and then by its phone
		// number. With getPhone true, that phone number is fetched from the server through
		// getPhoneByUID instead of taken from the stored PNumber. Returns true when a phone
		// contact was linked.
		boolean ret = false;
		String user = CCUtil.getXMPPID(xmppContact.getUNumber());
		ContactEntity localContact = DataLogic.getInstance().getLocalContact(user);
		if(null==localContact){
			String phone = xmppContact.getPNumber();
			if(getPhone){
				phone = PanInterfaceController.getInstance().getPhoneByUID(user);
			}
			localContact = DataLogic.getInstance().getLocalContact(phone);
		}
		if(null!=localContact){
			updateContact(localContact, xmppContact, refreshLocal, refreshXMPP);
			localContact.setUpdated(true);
			xmppContact.setUpdated(true);
			ret = true;
		}
		return ret;
	}
	/**
	 * Copies a changed remark to the phone contact found by UNumber or, failing that, by PNumber,
	 * then saves the XMPP contact. The roster is re-sorted and sent, but the phone list is not
	 * re-sent here.
	 */
	private void contactRemarkUpdated(ContactEntity xmppContact) {
		if(null!=xmppContact){
			xmppContact.setUpdated(true);
			refreshXMPPContacts(true);
			String remark = xmppContact.getRemark();
			String uNumber = xmppContact.getUNumber();
			String pNumber = xmppContact.getPNumber();
			ContactEntity localContact = getLocalContact(uNumber);
			if(null==localContact && !TextUtils.isEmpty(pNumber)){
				localContact = getLocalContact(pNumber);
			}
			if(null!=localContact){
				localContact.setRemark(remark);
				localContact.setUpdated(true);
			}
			DbHelper.getInstance().addXMPPContact(xmppContact);
		}
	}
	/**
	 * 添加联系人
	 * @param xmppUri
	 */
	private void xmppContactAdded(String xmppUri) {
		// Ignored before the roster is ready, or when the UNumber is already known, so a repeated
		// add event is dropped. Otherwise the new entry is filled from XMPPManager, linked to a
		// phone contact (with its phone number looked up on the server), indexed, appended, shown,
		// matched to logs and saved.
		Log.d(TAG, "xmppContactAdded:" + xmppUri);
		if (mXMPPContactsReady && !TextUtils.isEmpty(xmppUri)) {
			String uNumber = CCUtil.getUNumber(xmppUri);
			if (!TextUtils.isEmpty(uNumber)&& (null == mXMPPContactsMap.get(uNumber))) {
				Presence presence = XMPPManager.getXMPPManager()
						.getUserPresence(xmppUri);
				ContactEntity xmppContact = new ContactEntity(ContactEntity.TYPE_XMPP);
				xmppContact.setXMPPURI(xmppUri);
				xmppContact.setUNumber(uNumber);
				xmppContact.setOnline(presence.isAvailable());
				XMPPManager.getXMPPManager().updateXMPPInfo(xmppContact);

				updateContactMatchPhone(xmppContact, true, true, false);

				// The map and the list have to stay in step: lookups go through the map, while
				// listeners receive the list.
				mXMPPContactsMap.put(uNumber, xmppContact);
				xmppWriteLock.lock();
				mXMPPContacts.add(xmppContact);
				xmppWriteLock.unlock();
				refreshXMPPContacts(true);
				updateLogs(uNumber);

				//联系人操作通知
				notifyDataEvent(WHAT_UI_UPDATE_SYSTEM_MESSAGE, uNumber);

				DbHelper.getInstance().addXMPPContact(xmppContact);
			}
		}
	}
	/**
	 * 删除联系人
	 * @param xmppUri
	 */
	private void xmppContactDeleted(String xmppUri) {
		// 950130000 cannot be removed. The contact leaves both the map and the list, and the phone
		// contact found by UNumber or PNumber is reset. Logs for the number are then re-resolved
		// and the database row is deleted.
		Log.d(TAG, "xmppContactDeleted:" + xmppUri);
		if (mXMPPContactsReady && !TextUtils.isEmpty(xmppUri)) {
			String uNumber = CCUtil.getUNumber(xmppUri);
			if (!TextUtils.isEmpty(uNumber)
					&& !uNumber.equals("950130000")) {
				ContactEntity delContact = mXMPPContactsMap.get(uNumber);
				if (null != delContact) {
					// PNumber is read before removal because it is the fallback key for finding
					// the linked phone contact.
					String userPhone = delContact.getPNumber();
					mXMPPContactsMap.remove(uNumber);
					xmppWriteLock.lock();
					mXMPPContacts.remove(delContact);
					xmppWriteLock.unlock();
					
					refreshXMPPContacts(false);
					ContactEntity localContact = getLocalContact(uNumber);
					if (null == localContact && !TextUtils.isEmpty(userPhone)) {
						localContact = getLocalContact(userPhone);
					}
					if (null != localContact) {
						localContact.setUpdated(true);
						localContact.reset();
						refreshLocalContacts(false);
					}
					updateLogs(uNumber);
					DbHelper.getInstance().delXMPPContact(uNumber);
				}
			}
		}
	}
	
	/**
	 * 处理好友添加请求
	 * @param xmppURI
	 * @param remark
	 */
	private void preAddXMPPContact(String xmppURI, String remark) {
		// Answers an incoming friend request according to the setting_friend_need_varify
		// preference, which defaults to off.
		String xmppID = CCUtil.getXMPPID(xmppURI);
		String uNumber = CCUtil.getUNumber(xmppURI);
		if (PreferencesConfig.getBoolean("setting_friend_need_varify", false)) {
			//需要验证：先回复取消订阅，再生成一条系统消息
			Presence defResponse = new Presence(Presence.Type.unsubscribe);
			defResponse.setTo(xmppURI);
			defResponse.setFrom(XMPPConfiguration.getUserName() + "@" + XMPPConfiguration.XMPP_HOST);
			XMPPManager.getXMPPManager().getConnectionAdapter().getXMPPConnection().sendPacket(defResponse);
			long curTime = System.currentTimeMillis();
			MessageEntity newMsg = new MessageEntity();
			newMsg.setID(String.valueOf(curTime));
			newMsg.setTime(curTime);
			newMsg.setNumber("95013X");
			newMsg.setContent(uNumber + "__" + (remark == null ? "" : remark));
			newMsg.setType(7);
			newMsg.setNewCount(1);
			newMsg.setStatus(6);
			recvNewMessage(newMsg);
			PublicUtil.playSystemAudio(R.raw.msg);
			if(CCApplication.getApplication().isBackground()){
				CCApplication.getApplication().setBackground(true);
				PublicUtil.showMessageNotification(null);
			}
		} else {
			//无需验证：直接同意并添加
			Presence presenceAdd = new Presence(Presence.Type.subscribed);
			presenceAdd.setTo(xmppURI);
			presenceAdd.setFrom(XMPPConfiguration.getUserName() + "@" + XMPPConfiguration.XMPP_HOST);
			XMPPManager.getXMPPManager().getConnectionAdapter().getXMPPConnection().sendPacket(presenceAdd);
			XMPPManager.getXMPPManager().addContact(xmppID);
		}
	}
	
	/**
	 * Re-resolves contacts only for the log kinds that are already loaded.
	 */
	public void updateLogs() {
		if(mCallLogsLoaded){
			updateCallLogs();
		}
		if(mMessageLogsLoaded){
			updateMatchedMessageLogs();
		}
	}
	
	/**
	 * Updates only the logs that involve one number, once some contact list is ready.
	 */
	public void updateLogs(String number) {
		if((mLocalContactsReady||mXMPPContactsReady)&&!TextUtils.isEmpty(number)){
			if(mCallLogsLoaded){
				// For a CC number, the first five characters are dropped to search the phone logs
				// and the full number is used for the CC logs. For a plain number N, phone logs
				// are searched with N and CC logs with "95013" + N. Only the first matching log in
				// each list is updated.
				boolean isCC = CCUtil.isCCNumber(number);
				String temp;
				if(isCC){
					temp = number.substring(5);
				}else{
					temp = number;
				}
				for (CallLogEntity callLog : mPhoneCallLogs) {
					if(callLog.matchNumber(temp)){
						callLog.setContact(getContact(number));
						refreshPhoneCallLogs(false);
						break;
					}
				}
				if(isCC){
					temp = number;
				}else{
					temp = "95013"+number;
				}
				for (CallLogEntity callLog : mCCCallLogs) {
					if(callLog.matchNumber(temp)){
						callLog.setContact(getContact(number));
						refreshCCCallLogs(false);
						break;
					}
				}
			}
			if(mMessageLogsLoaded){
				// If any index entry has this number, the whole grouped list is rebuilt, because
				// the number's contact may change which entries merge.
				boolean numberMatched = false;
				for (MessageEntity msgLog : mIndexMessageLogs) {
					if(msgLog.matchNumber(number,false)){
						numberMatched = true;
						break;
					}
				}
				if(numberMatched){
					updateMatchedMessageLogs();
				}
			}
		}
	}
	
	/**
	 * Checks whether the contact owns any CC call log or grouped message log and, if so, tells
	 * listeners to redraw with a null payload. The logs' contact objects are not reassigned here.
	 */
	public void updateLogs(ContactEntity contact) {
		if((mLocalContactsReady||mXMPPContactsReady)&&null!=contact){
			boolean allCallLogMatched = false;
			boolean messageLogMatched = false;
			if(mCallLogsLoaded){
				for (CallLogEntity callLog : mCCCallLogs) {
					if(contact.matchNumber(callLog.getNumber())){
						allCallLogMatched = true;
						break;
					}
				}
				if(allCallLogMatched){
					notifyDataEvent(WHAT_UI_UPDATE_CALLLOGS,null);
				}
			}
			if(mMessageLogsLoaded){
				for (MessageEntity msgLog : mMatchedMessageLogs) {
					if(contact.matchNumber(msgLog.getNumber())){
						messageLogMatched = true;
						break;
					}
				}
				if(messageLogMatched){
					notifyDataEvent(WHAT_UI_UPDATE_INDEX_MESSAGES,null);
				}
			}	
		}
	}
	
	/**
	 * Listeners receive a copy of the CC list.
	 */
	private void refreshCCCallLogs(boolean resetData) {
		ArrayList<CallLogEntity> ccCallLogs = new ArrayList<CallLogEntity>(mCCCallLogs.size());
		ccCallLogs.addAll(mCCCallLogs);
		notifyDataEvent(DataLogic.WHAT_UI_UPDATE_CC_CALLLOGS,ccCallLogs);
	}
	
	private void refreshPhoneCallLogs(boolean resetData) {
		ArrayList<CallLogEntity> phoneCallLogs = new ArrayList<CallLogEntity>(mPhoneCallLogs.size());
		phoneCallLogs.addAll(mPhoneCallLogs);
		notifyDataEvent(DataLogic.WHAT_UI_UPDATE_PHONE_CALLLOGS,phoneCallLogs);
	}
	
	private void refreshCallLogs(boolean resetData) {
		refreshCCCallLogs(resetData);
		refreshPhoneCallLogs(resetData);
	}
	

	/**
	 * CallLogsHelper.getCallLogs fills two new lists, CC and phone, which replace the old ones;
	 * mCallLogsLoaded then lets log matching go ahead.
	 */
	public void loadCallLogs() {
		mCCCallLogs = new ArrayList<CallLogEntity>();
		mPhoneCallLogs = new ArrayList<CallLogEntity>();
		CallLogsHelper.getCallLogs(null, mCCCallLogs, mPhoneCallLogs);
		mCallLogsLoaded = true;
	}
	
	public ArrayList<CallLogEntity> getCCCallLogs(){
		return mCCCallLogs;
	}
	
	public ArrayList<CallLogEntity> getPhoneCallLogs(){
		return mPhoneCallLogs;
	}
	
	/**
	 * Resolves each CC log's number through getContact, so numbers without a contact get null,
	 * then sends a copy.
	 */
	public void updateCCCallLogs() {
		for(CallLogEntity callLog:mCCCallLogs){
			String logNumber = callLog.getNumber();
			callLog.setContact(getContact(logNumber));
		}
		refreshCCCallLogs(false);
	}
	/**
	 * Same as updateCCCallLogs, for the phone list.
	 */
	public void updatePhoneCallLogs() {
		for(CallLogEntity callLog:mPhoneCallLogs){
			String logNumber = callLog.getNumber();
			callLog.setContact(getContact(logNumber));
		}
		refreshPhoneCallLogs(false);
	}
	
	
	public void updateCallLogs() {
		updateCCCallLogs();
		updatePhoneCallLogs();
	}


	/**
	 * Keeps one entry per number, newest first. The new log takes over the old entry's contact and
	 * its count plus one, so a number with 4 calls becomes one entry with count 5 at index 0. A
	 * number with no entry keeps the count it arrived with. CCUtil.isCCNumber decides which list
	 * is used.
	 */
	public void addCalllog(CallLogEntity addCallLog) {
		String logNumber = addCallLog.getNumber();
		if(TextUtils.isEmpty(logNumber)){
			return;
		}
		boolean isCC = CCUtil.isCCNumber(logNumber);
		ArrayList<CallLogEntity> callLogs;
		if(isCC){
			callLogs = mCCCallLogs;
		}else{
			callLogs = mPhoneCallLogs;
		}
		for(CallLogEntity callLog:callLogs){
			if(callLog.matchNumber(logNumber)){
				addCallLog.setNumberLogCount(callLog.getNumberLogCount()+1);
				addCallLog.setContact(callLog.getContact());
				// The break right after removing stops the for-each before it would continue over
				// the changed list.
				callLogs.remove(callLog);
				break;
			}
		}
		if(addCallLog.getContact()==null){
			addCallLog.setContact(getContact(logNumber));
		}
		//当前日志置首
		callLogs.add(0, addCallLog);
		if(isCC){
			refreshCCCallLogs(false);
		}else{
			refreshPhoneCallLogs(false);
		}
	}
	
	/**
	 * The map carries the deleted log under "del_log" and an optional log to take its place under
	 * "replace_log".
	 */
	public void delCallLog(HashMap<String, CallLogEntity> callLogMap) {
		CallLogEntity delCallLog = callLogMap.get("del_log");
		CallLogEntity replaceCallLog = callLogMap.get("replace_log");
		delCallLog(delCallLog, replaceCallLog);
	}
	
	/**
	 * Decrements the number's grouped count. At zero the entry is removed. Otherwise, if a
	 * replacement is given, it takes the new count and the contact and is inserted where
	 * ULogUtil.mLogDescComparator places it; for example, a count of 3 becomes 2 on the
	 * replacement. The single record is then deleted by ID.
	 */
	public void delCallLog(CallLogEntity delCallLog, CallLogEntity replaceCallLog) {
		String logNumber = delCallLog.getNumber();
		if(TextUtils.isEmpty(logNumber)){
			return;
		}
		boolean isCC = CCUtil.isCCNumber(logNumber);
		ArrayList<CallLogEntity> callLogs;
		if(isCC){
			callLogs = mCCCallLogs;
		}else{
			callLogs = mPhoneCallLogs;
		}
		for(CallLogEntity callLog:callLogs){
			if(callLog.matchNumber(logNumber)){
				int numberCount = callLog.getNumberLogCount() - 1;
				callLog.setNumberLogCount(numberCount);
				if(numberCount == 0){
					callLogs.remove(callLog);
				}else if(null != replaceCallLog){
					replaceCallLog.setNumberLogCount(numberCount);
					replaceCallLog.setContact(callLog.getContact());
					//先移除,再添加 重新排序
					callLogs.remove(callLog);
					
					int index = Collections.binarySearch(callLogs, replaceCallLog, ULogUtil.mLogDescComparator);
					if (index < 0) {
						index = -index - 1;
					}
					callLogs.add(index, replaceCallLog);
				}
				break;
			}
		}
		if(isCC){
			refreshCCCallLogs(false);
		}else{
			refreshPhoneCallLogs(false);
		}
		CallLogsHelper.deleteCallLogByID(delCallLog.getID());
	}
	
	/**
	 * Removes the entry for the normalized number from the matching list, then deletes all of that
	 * number's records through CallLogsHelper.deleteCallLogsByPhone.
	 */
	public void delCallLogs(String number) {
		number = CCUtil.getValidNumber(number);
		if(TextUtils.isEmpty(number)){
			return;
		}
		boolean isCC = CCUtil.isCCNumber(number);
		ArrayList<CallLogEntity> callLogs;
		if(isCC){
			callLogs = mCCCallLogs;
		}else{
			callLogs = mPhoneCallLogs;
		}
		for(CallLogEntity callLog:callLogs){
			if(callLog.matchNumber(number)){
				callLogs.remove(callLog);
				break;
			}
		}
		
		if(isCC){
			refreshCCCallLogs(false);
		}else{
			refreshPhoneCallLogs(false);
		}
		CallLogsHelper.deleteCallLogsByPhone(number);
	}
	
	/**
	 * Empties both in-memory lists, sends empty copies, then clears the stored logs.
	 */
	public void clearCallLogs() {
		mCCCallLogs.clear();
		mPhoneCallLogs.clear();
		refreshCallLogs(false);
		CallLogsHelper.clearCallLogs();
	}
	
	
	
	/**
	 * With reset true the grouped list itself is sent; with false, null is sent under the same
	 * code.
	 */
	private void refreshMessageLogs(boolean reset) {
		if(reset){
			notifyDataEvent(WHAT_UI_UPDATE_INDEX_MESSAGES,mMatchedMessageLogs);
		}else{
			notifyDataEvent(WHAT_UI_UPDATE_INDEX_MESSAGES,null);
		}
	}
	
	

	/**
	 * Replaces the per-number index from the database; updateMatchedMessageLogs rebuilds the
	 * grouped list separately.
	 */
	public void loadMessageLogs() {
		mIndexMessageLogs = DbHelper.getInstance().getIndexMessageLogs();
		mMessageLogsLoaded = true;
	}
	
	public ArrayList<MessageEntity> getMessageLogs(){
		return mIndexMessageLogs;
	}

	/**
	 * Adds a sent or received message to both lists, keeping one index entry per number and one
	 * grouped entry per contact, each moved to the top. Types 0, 2, 4 and 7 count as newly
	 * received messages and raise the unread count.
	 */
	public void addMessageLog(MessageEntity addMessageLog) {
		MessageEntity newMessageLog = new MessageEntity(addMessageLog);
		int type = newMessageLog.getType();
		boolean newRecvMsg = false;
		if(PublicUtil.inSet(type, new int[]{0, 2, 4, 7})){
			newRecvMsg = true;
			newMessageLog.setNewCount(1);
		}
		String logNumber = newMessageLog.getNumber();
		for(MessageEntity callLog:mIndexMessageLogs){
			// Example: the number's index entry has newCount 2 and numberLogCount 5. A received
			// message replaces it with newCount 3, numberLogCount 6 and contactLogCount 6, while a
			// sent one keeps newCount 2.
			if(callLog.matchNumber(logNumber, false)){
				if(newRecvMsg){
					newMessageLog.setNewCount(callLog.getNewCount()+1);
				}else{
					newMessageLog.setNewCount(callLog.getNewCount());
				}
				newMessageLog.setNumberLogCount(callLog.getNumberLogCount()+1);
				newMessageLog.setContactLogCount(newMessageLog.getNumberLogCount());
				mIndexMessageLogs.remove(callLog);
				break;
			}
		}
		mIndexMessageLogs.add(0, newMessageLog);
		for(MessageEntity msgLog:mMatchedMessageLogs){
			// The grouped entry matches by contact (matchNumber with true), so its counts cover
			// all of the contact's numbers. A grouped entry with newCount 4 and contactLogCount 9
			// becomes 5 and 10 for a received message.
			if(msgLog.matchNumber(logNumber, true)){
				if(newRecvMsg){
					newMessageLog.setNewCount(msgLog.getNewCount()+1);
				}
				newMessageLog.setContact(msgLog.getContact());
				newMessageLog.setContactLogCount(msgLog.getContactLogCount()+1);
				mMatchedMessageLogs.remove(msgLog);
				break;
			}
		}
		
		if(newMessageLog.getContact()==null){
			newMessageLog.setContact(getContact(logNumber));
		}

		//如果匹配短信日志为空，直接插入
		if(mMatchedMessageLogs.size() == 0){
			mMatchedMessageLogs.add(0, newMessageLog);
		}else{//系统消息保持置顶
			MessageEntity topMsgLog = mMatchedMessageLogs.get(0);
			if(null!=topMsgLog&&topMsgLog.matchNumber("95013X", false)){
				mMatchedMessageLogs.add(1,newMessageLog);
			}else{
				mMatchedMessageLogs.add(0, newMessageLog);
			}
		}
		refreshMessageLogs(false);
		DbHelper.getInstance().addMessageLog(newMessageLog);
	}
	
	/**
	 * Reads the deleted message under "del_log" and an optional replacement under "replace_log".
	 */
	public void updateMessageLog(HashMap<String, MessageEntity> callLogMap) {
		MessageEntity delMessageLog = callLogMap.get("del_log");
		MessageEntity replaceMessageLog = callLogMap.get("replace_log");
		updateMessageLog(delMessageLog, replaceMessageLog);
	}
	
	/**
	 * Applies the deletion of one message to the index. The matching index entry loses one from
	 * its count. If a replacement for the same number is given, it takes that count and is placed
	 * by ULogUtil.mLogDescComparator. Otherwise the entry is dropped when it was the deleted
	 * message or its count reached zero. The grouped list is then rebuilt and the database updated
	 * to match.
	 */
	public void updateMessageLog(MessageEntity delMessageLog, MessageEntity replaceMessageLog) {
		MessageEntity newIndexMsgLog = null;
		MessageEntity matchedIndexMsgLog = null;
		if (null != replaceMessageLog) {
			newIndexMsgLog = new MessageEntity(replaceMessageLog);
		}

		String delNumber = delMessageLog.getNumber();
		for(MessageEntity msgLog:mIndexMessageLogs){
			if(msgLog.matchNumber(delNumber, false)){
				int numberCount = msgLog.getNumberLogCount() - 1;
				msgLog.setNumberLogCount(numberCount);
				matchedIndexMsgLog = msgLog;
				
				if(newIndexMsgLog != null && newIndexMsgLog.matchNumber(delNumber,false)){
					newIndexMsgLog.setNumberLogCount(numberCount);
					mIndexMessageLogs.remove(msgLog);
					int index = Collections.binarySearch(mIndexMessageLogs, newIndexMsgLog, ULogUtil.mLogDescComparator);
					if (index < 0) {
						index = -index - 1;
					}
					mIndexMessageLogs.add(index, newIndexMsgLog);
					
					matchedIndexMsgLog = newIndexMsgLog;
					newIndexMsgLog = null;
					
				}else if(TextUtils.equals(delMessageLog.getID(), msgLog.getID())||numberCount == 0){
					mIndexMessageLogs.remove(msgLog);
				}
				break;
			}
		}
		
		updateMatchedMessageLogs();
		DbHelper.getInstance().delMessageLog(delMessageLog.getID());
		if(null != matchedIndexMsgLog){
			// The index row is deleted when the count is zero or the deleted message was the one
			// the entry held; otherwise the updated entry is written. When a replacement was used,
			// matchedIndexMsgLog is that replacement, so its ID differs and it is updated unless
			// its count is zero.
			if(matchedIndexMsgLog.getNumberLogCount()==0||TextUtils.equals(delMessageLog.getID(), matchedIndexMsgLog.getID())){
				DbHelper.getInstance().delIndexMessageLog(delNumber);
			} else {
				DbHelper.getInstance().updateIndexMessageLog(matchedIndexMsgLog);
			}
		}
		
		// A replacement still unused at this point, because no index entry had the deleted number
		// or the replacement's number differs, is stored as a new index row.
		if (null != newIndexMsgLog) {
			DbHelper.getInstance().addIndexMessageLog(newIndexMsgLog);
		}
	}

	/**
	 * Deleting a conversation removes the logs for every number of the linked contact, or just the
	 * entry's number when it has no contact.
	 */
	public void delIndexMessageLog(MessageEntity msgLog) {
		String number = msgLog.getNumber();
		ContactEntity contact = msgLog.getContact();
		if(contact!=null){
			delMessageLogs(contact);
		}else{
			delMessageLogs(number);
		}
		refreshMessageLogs(false);
	}
	


	/**
	 * Removes the number's index entry and every grouped entry matching it, then recomputes the
	 * unread total from the entries that remain and broadcasts it.
	 */
	public void delMessageLogs(String number) {
		if(!TextUtils.isEmpty(number)){
			for(MessageEntity msgLog:mIndexMessageLogs){
				if(msgLog.matchNumber(number, false)){
					mIndexMessageLogs.remove(msgLog);
					break;
				}
			}
			int count = 0;
			int i=0;
			// i advances only when nothing is removed, because a removal shifts the next entry
			// into position i. For example, counts 2, 1 and 3 with the middle one removed give a
			// total of 5.
			while(i<mMatchedMessageLogs.size()){
				MessageEntity msgLog = mMatchedMessageLogs.get(i);
				if(msgLog.matchNumber(number, false)){
					mMatchedMessageLogs.remove(msgLog);
				}else{
					i++;
					count+=msgLog.getNewCount();
				}
			}
			CCApplication.getApplication().setNewMessageCount(count);
			notifyDataEvent(WHAT_RESET_NEW_MESSAGE,null);
			DbHelper.getInstance().delAllMessageLogs(number);
		}
	}
	
	/**
	 * A contact with both numbers (hasUPNumber) is cleared under its UNumber and its PNumber;
	 * otherwise getNumber is used.
	 */
	public void delMessageLogs(ContactEntity contact) {
		if(null!=contact){
			if(contact.hasUPNumber()){
				delMessageLogs(contact.getUNumber());
				delMessageLogs(contact.getPNumber());
			}else{
				delMessageLogs(contact.getNumber());
			}
		}
	}
	
	/**
	 * Only the stored message is updated; the in-memory lists are left as they are.
	 */
	public void updateMessageStatus(MessageEntity msg) {
		DbHelper.getInstance().updateMessageLog(msg);
	}
	
	/**
	 * 按联系人合并索引日志，系统消息置顶
	 */
	public void updateMatchedMessageLogs() {
		// Each index entry that matches an existing group by contact adds its numberLogCount to
		// that group's contactLogCount. Any other entry starts a new group, with its own count and
		// its looked-up contact. For example, a contact's two numbers holding 3 and 2 messages
		// become one group with contactLogCount 5. After the loop the list is marked ready and
		// sent.
		mMatchedMessageLogs = new ArrayList<MessageEntity>();
		for(MessageEntity indexMessageLog:mIndexMessageLogs){
			boolean addNew = true;
			String logNumber = indexMessageLog.getNumber();
			for(MessageEntity msgLog:mMatchedMessageLogs){
				if(msgLog.matchNumber(logNumber,true)){
					addNew = false;
					msgLog.setContactLogCount(msgLog.getContactLogCount()+indexMessageLog.getNumberLogCount());
					break;
				}
			}
			if(addNew){
				indexMessageLog.setContact(getContact(logNumber));
				indexMessageLog.setContactLogCount(indexMessageLog.getNumberLogCount());
				
				if(logNumber.equals("95013X")){
					mMatchedMessageLogs.add(0, indexMessageLog);
				}else{
					mMatchedMessageLogs.add(indexMessageLog);
				}
			}
		}
		mMessageLogsReady = true;
		refreshMessageLogs(true);
	}
	

	/**
	 * Clears both lists, the stored logs and the application's unread count, then broadcasts the
	 * reset.
	 */
	public void clearMessageLogs() {
		mMatchedMessageLogs.clear();
		mIndexMessageLogs.clear();
		refreshMessageLogs(false);
		DbHelper.getInstance().clearMessageLogs();
		CCApplication.getApplication().setNewMessageCount(0);
		notifyDataEvent(WHAT_RESET_NEW_MESSAGE, null);
	}
	
	/**
	 * Until the grouped list has been built once, the message is sent again as
	 * WHAT_RECV_NEW_MESSAGE after 300 ms, repeating until mMessageLogsReady is true. Once the
	 * message is added, the unread total is recomputed over all grouped entries, a notification is
	 * shown while the app is in the background, and listeners receive the message.
	 */
	private void recvNewMessage(final MessageEntity chat) {
		if(!mMessageLogsReady){
			DataLogic.getInstance().sendMessageDeley(WHAT_RECV_NEW_MESSAGE, chat,300);
		}else{
			addMessageLog(chat);
			int count = 0;
			for (MessageEntity msg : mMatchedMessageLogs) {
				count += msg.getNewCount();
			}
			CCApplication.getApplication().setNewMessageCount(count);
			//添加状态栏通知消息
			if(CCApplication.getApplication().isBackground()){
				CCApplication.getApplication().setBackground(true);
				PublicUtil.showMessageNotification(null);
			}
			notifyDataEvent(WHAT_RECV_NEW_MESSAGE, chat);
		}
	}

	/**
	 * Clears unread counts under both numbers of a linked contact, or under its single number
	 * otherwise.
	 */
	public void resetMessageCount(ContactEntity contact){
		if(null!=contact){
			if(contact.hasUPNumber()){
				resetMessageCount(contact.getUNumber());
				resetMessageCount(contact.getPNumber());
			}else{
				resetMessageCount(contact.getNumber());
			}
		}
	}
	
	/**
	 * Zeroes the unread count of the grouped entries that match the number by contact, and of the
	 * first index entry with exactly that number, then stores the new total. For example, grouped
	 * counts 3, 2 and 1 with the first matching give 0 + 2 + 1 = 3.
	 */
	private void resetMessageCount(String number) {
		int count = 0;
		Iterator<MessageEntity> iterator = mMatchedMessageLogs.iterator();
		while(iterator.hasNext()){
			MessageEntity entity = iterator.next();
			if(entity.matchNumber(number,true)){
				entity.setNewCount(0);
			}
			count+=entity.getNewCount();
		}
		iterator = mIndexMessageLogs.iterator();
		while(iterator.hasNext()){
			MessageEntity entity = iterator.next();
			if(entity.matchNumber(number,false)){
				entity.setNewCount(0);
				break;
			}
		}
		CCApplication.getApplication().setNewMessageCount(count);
		notifyDataEvent(WHAT_RESET_NEW_MESSAGE, count);
		refreshMessageLogs(false);
	}
}
