/*
 * Stores per-user call logs, message logs and XMPP contacts in one SQLite database, tagging each
 * row with an owner uid read from PreferencesConfig, so several accounts can share the same
 * tables. Message logs live in two tables: a full history keyed by log ID, and an index table
 * whose ON CONFLICT REPLACE key keeps one row per owner and number, holding the latest entry and a
 * count. addMessageLog writes both tables, getIndexMessageLogs reads the index as a conversation
 * list, and getMessageLogs reads the history for one or two numbers. The constructor publishes the
 * helper through the static mInstance until close clears it; after that, clearAllDB and clearDB
 * skip their deletes.
 */
package com.garlero.yunhao.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.garlero.common.ContactUtil;
import com.garlero.common.PublicUtil;
import com.garlero.xmpp.XMPPConfiguration;
import com.garlero.xmpp.utils.NetworkType;
import com.garlero.yunhao.entity.ContactEntity;
import com.garlero.yunhao.entity.MessageEntity;
import com.garlero.yunhao.utils.CCUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 目前DB采用单例模式，但是用的是{@link PreferencesConfig#getUserID()}
 * 作为条件，这就要求只能在userID变化后执行{@link #resetUserUid()}或者{@link #close()}
 */
public class DbHelper extends SQLiteOpenHelper {
	private String TAG = DbHelper.class.getSimpleName();
	
	/**
	 * Written by getUserUid and nulled by resetUserUid; no method here reads it back, because
	 * getUserUid asks PreferencesConfig afresh on every call.
	 */
	private static String mUid=null;

    /**
     * Column names shared by the tables below; owner_uid is in every table, and every read, update
     * and delete here except clearAllDB filters on it, which keeps different users' rows apart.
     */
    public final static String COL_OWNER_UID            = "owner_uid";
    public final static String COL_LOG_ID               = "log_id";
    public final static String COL_LOG_NUMBER           = "log_number";
    public final static String COL_LOG_GROUP            = "log_group";
    public final static String COL_LOG_TYPE             = "log_type";
    public final static String COL_LOG_TIME             = "log_time";
    public final static String COL_LOG_DURATION         = "log_duration";
    public final static String COL_LOG_COUNT            = "log_count";
    public final static String COL_LOG_STATUS           = "log_status";
    public final static String COL_LOG_CONTENT          = "log_content";
    public final static String COL_CONTACT_NUMBER       = "contact_number";
    public final static String COL_CONTACT_NICKNAME     = "contact_nickname";
    public final static String COL_CONTACT_REMARK       = "contact_remark";
    public final static String COL_CONTACT_MOOD         = "contact_mood";
    public final static String COL_CONTACT_PHONE_NUMBER = "contact_phone_number";
    public final static String COL_CONTACT_PORTRAIT_URI = "contact_portrait_uri";
	
    public final static String COL_CONTACT_XMPP_URI     = "contact_xmpp_uri";
	
	/**
	 * 数据库版本号
	 */
	private static final int DATABASE_VERSION = 1;
	
	/**
	 * Database Name
	 */
	private static final String DATABASE_NAME = "CloudCCData";

	// Table Names
	private static final String TABLE_CALLLOG = "tableCallLog";
	/**
	 * This and TABLE_CALLLOG, TABLE_CONVERSATION, TABLE_MESSAGE and TABLE_CONTACT_LIST are
	 * referenced only by onUpgrade, which drops them; onCreate builds the five tables defined
	 * below instead.
	 */
	private static final String TABLE_ALL_CALLLOG = "alltableCallLog";
	private static final String TABLE_CONVERSATION = "tableConversationList";
	private static final String TABLE_MESSAGE = "tableMessage";
	private static final String TABLE_CONTACT_LIST = "tableContactList";
	private static final String TABLE_MESSAGE_LOGS = "tableMessageLogs";
    private static final String TABLE_CALL_LOGS = "tableCallLogs";
    private static final String TABLE_INDEX_CALL_LOGS = "tableIndexCallLogs";
	private static final String TABLE_INDEX_MESSAGE_LOGS = "tableIndexMessageLogs";
	
	private static final String TABLE_XMPP_CONTACTS = "tableXMPPContacts";
    
	
    /**
     * 创建表
     */
    private static final String CREATE_TABLE_CALL_LOGS = "CREATE TABLE IF NOT EXISTS "
            + TABLE_CALL_LOGS
            + " ("
            + COL_LOG_ID + " TEXT PRIMARY KEY , "
            + COL_OWNER_UID + " TEXT,"
            + COL_LOG_NUMBER + " TEXT,"
            + COL_LOG_TYPE + " INTEGER,"
            + COL_LOG_TIME + " INTEGER,"
            + COL_LOG_DURATION + " INTEGER"
            + ")";
	
    /**
     * The composite key (owner, number, group) with ON CONFLICT REPLACE means a second insert for
     * the same triple deletes the older row, so this table holds at most one row per owner, number
     * and group.
     */
    private static final String CREATE_TABLE_INDEX_CALL_LOGS = "CREATE TABLE IF NOT EXISTS "
            + TABLE_INDEX_CALL_LOGS
            + " ("
            + COL_OWNER_UID + " TEXT,"
            + COL_LOG_NUMBER + " TEXT,"
            + COL_LOG_GROUP + " INTEGER,"
            + COL_LOG_ID + " TEXT, "
            + COL_LOG_TYPE + " INTEGER,"
            + COL_LOG_TIME + " INTEGER,"
            + COL_LOG_DURATION + " INTEGER,"
            + COL_LOG_COUNT + " INTEGER,"
            + "CONSTRAINT INDEX_KEY PRIMARY KEY (" + COL_OWNER_UID + ","
            + COL_LOG_NUMBER + "," + COL_LOG_GROUP + ")" + " ON CONFLICT REPLACE"
            + ")";
    
	// Table Create Statements
	private static final String CREATE_TABLE_MESSAGE_LOGS = "CREATE TABLE IF NOT EXISTS "
		+ TABLE_MESSAGE_LOGS
		+ " ("
		+ COL_LOG_ID + " TEXT PRIMARY KEY, "
		+ COL_OWNER_UID + " TEXT,"
		+ COL_LOG_NUMBER + " TEXT,"
        + COL_LOG_TYPE + " INTEGER,"
        + COL_LOG_TIME + " INTEGER,"
		+ COL_LOG_STATUS + " INTEGER,"
		+ COL_LOG_CONTENT + " TEXT,"
		+ COL_LOG_DURATION + " INTEGER"
		+ ")";
	
	/**
	 * The key (owner, number) with ON CONFLICT REPLACE keeps one row per number per user; for
	 * example, two inserts for number 100 by the same owner leave only the later row, which is how
	 * addMessageLog keeps the index current.
	 */
	private static final String CREATE_TABLE_INDEX_MESSAGE_LOGS = "CREATE TABLE IF NOT EXISTS "
		+ TABLE_INDEX_MESSAGE_LOGS
		+ " ("
		+ COL_OWNER_UID + " TEXT,"
		+ COL_LOG_NUMBER + " TEXT,"
		+ COL_LOG_ID + " TEXT,"
        + COL_LOG_TYPE + " INTEGER,"
        + COL_LOG_TIME + " INTEGER,"
        + COL_LOG_STATUS + " INTEGER,"
        + COL_LOG_COUNT + " INTEGER,"
        + COL_LOG_CONTENT + " TEXT,"
        + COL_LOG_DURATION + " INTEGER,"
        + "CONSTRAINT INDEX_KEY PRIMARY KEY (" + COL_OWNER_UID + "," + COL_LOG_NUMBER + ")" + " ON CONFLICT REPLACE"
		+ ")";
	
	/**
	 * Keyed by owner and contact number with replace on conflict, so storing a number that already
	 * exists for the user overwrites that contact's row instead of adding a second one.
	 */
	private static final String CREATE_TABLE_XMPP_CONTACTS = "CREATE TABLE IF NOT EXISTS "
		+ TABLE_XMPP_CONTACTS
		+ " ("
		+ COL_OWNER_UID + " TEXT,"
		+ COL_CONTACT_NUMBER + " TEXT,"
		+ COL_CONTACT_PHONE_NUMBER + " TEXT,"
		+ COL_CONTACT_NICKNAME + " TEXT,"
		+ COL_CONTACT_REMARK + " TEXT,"
		+ COL_CONTACT_MOOD + " TEXT,"
		+ COL_CONTACT_XMPP_URI + " TEXT,"
		+ COL_CONTACT_PORTRAIT_URI + " TEXT,"
        + "CONSTRAINT INDEX_KEY PRIMARY KEY (" + COL_OWNER_UID + "," + COL_CONTACT_NUMBER + ")" + " ON CONFLICT REPLACE"
		+ ")";
	
	/**
	 * Set by each constructor call to the newest instance and cleared by close, so getInstance
	 * returns null before construction and after close.
	 */
	public static DbHelper mInstance = null;
	
	public DbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mInstance = this;
	}
	
	public static DbHelper getInstance(){
		return mInstance;
	}

	/**
	 * SQLiteOpenHelper runs this only for a database that has not been created yet. The IF NOT
	 * EXISTS clauses also let onUpgrade call it on a database that already holds some of these
	 * tables.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_CALL_LOGS);
		db.execSQL(CREATE_TABLE_INDEX_CALL_LOGS);
		
		db.execSQL(CREATE_TABLE_MESSAGE_LOGS);
		db.execSQL(CREATE_TABLE_INDEX_MESSAGE_LOGS);
		db.execSQL(CREATE_TABLE_XMPP_CONTACTS);
	}

	/**
	 * Only a stored version of 1 is handled: the five older tables are dropped, and onCreate adds
	 * whichever current tables are absent, leaving existing current tables and their rows
	 * untouched. Any other oldVersion leaves the schema as it is.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion == 1) {
			String sqLiteDDL = " DROP TABLE IF EXISTS ";
			db.execSQL(sqLiteDDL + TABLE_ALL_CALLLOG);
			db.execSQL(sqLiteDDL + TABLE_CALLLOG);
			db.execSQL(sqLiteDDL + TABLE_CONVERSATION);
			db.execSQL(sqLiteDDL + TABLE_MESSAGE);
			db.execSQL(sqLiteDDL + TABLE_CONTACT_LIST);
			
			onCreate(db);
		}
	}
	
	/**
	 * Empties all five current tables for every owner, unlike clearDB, which keeps other users'
	 * rows and the call log tables. The deletes are skipped once close has cleared mInstance, but
	 * the trace line is still logged when logging is on.
	 */
	public void clearAllDB(){
		if (mInstance != null) {
			SQLiteDatabase db = getReadableDatabase();
			db.delete(TABLE_CALL_LOGS, null, null);
			db.delete(TABLE_INDEX_CALL_LOGS, null, null);
			
			db.delete(TABLE_MESSAGE_LOGS, null, null);
			db.delete(TABLE_INDEX_MESSAGE_LOGS, null, null);
			db.delete(TABLE_XMPP_CONTACTS, null, null);
		}
		if(PreferencesConfig.LOG_ENABLE){
			Log.d("dbtrace", "DbHelper clearDB...");
		}
	}
	
	/**
	 * call this method to empty the current user's table records
	 */
	public void clearDB(){
		if (mInstance != null) {
			SQLiteDatabase db = getReadableDatabase();
			// Only the current user's message history, message index and contacts are removed;
			// both call log tables keep their rows.
			String uid = getUserUid();
			
			db.delete(TABLE_MESSAGE_LOGS, COL_OWNER_UID + "=?", new String[]{uid});
			db.delete(TABLE_INDEX_MESSAGE_LOGS, COL_OWNER_UID + "=?", new String[]{uid});
			db.delete(TABLE_XMPP_CONTACTS, COL_OWNER_UID + "=?", new String[]{uid});
		}
	}
	
	/**
	 * Closes the underlying database only while mInstance is set; later calls do nothing.
	 */
	@Override
	public void close() {
		if (mInstance != null) {
			super.close();
			mInstance = null;
		}
	}
	
	public void resetUserUid(){
		mUid = null;
	}
	
	/**
	 * Reads the ID from PreferencesConfig on every call and caches it in mUid, so each owner
	 * filter uses the value current at that moment.
	 */
	private String getUserUid(){
		mUid = PreferencesConfig.getUserID();
		return mUid;
	}
	
	/**
	 * Replaces the current user's whole contact set. A null or empty list returns after an
	 * optional log and leaves the stored contacts as they are, so this method cannot clear them.
	 */
	public void saveXMPPContacts(ArrayList<ContactEntity> xmpplist) {
		if (xmpplist == null || xmpplist.size() < 1) {
			if(PreferencesConfig.LOG_ENABLE){
				Log.i(TAG, "storage xmpplist failed, xmpplist is empty.");
			}
			return;
		} else {
			String uid = getUserUid();
			SQLiteDatabase db = getReadableDatabase();
			if(db.isOpen()){
				
				// Deleting the user's rows first turns the insert loop into a full replace, so
				// contacts missing from the new list disappear; other owners' rows are untouched.
				db.delete(TABLE_XMPP_CONTACTS, COL_OWNER_UID + "=?", new String[]{getUserUid()});
				
				for (ContactEntity item : xmpplist) {
					ContentValues values = new ContentValues();
					values.put(COL_OWNER_UID, uid);
					
					values.put(COL_CONTACT_NUMBER, item.getUNumber());
					values.put(COL_CONTACT_NICKNAME, item.getNickname());
					values.put(COL_CONTACT_REMARK, item.getRemark());
					values.put(COL_CONTACT_MOOD, item.getMood());
					values.put(COL_CONTACT_PHONE_NUMBER, item.getPNumber());
					values.put(COL_CONTACT_PORTRAIT_URI, item.getPhotoURL());
					values.put(COL_CONTACT_XMPP_URI, item.getXMPPURI());
					
					// A number repeated within the list does not fail: the table's replace key
					// keeps the later item.
					db.insert(TABLE_XMPP_CONTACTS, null, values);
				}
			}
		}
	}
	
	/**
	 * Builds the current user's contact list from stored rows, drops the user's own number, gives
	 * 950130000 fixed values, then sorts with ContactUtil. If reading throws, the stack trace is
	 * printed and the contacts gathered so far are still sorted and returned; a null cursor gives
	 * an empty list.
	 */
	public ArrayList<ContactEntity> loadXMPPContacts() {
		
		ArrayList<ContactEntity> xmpplist = new ArrayList<ContactEntity>();
		String ownNumber = PreferencesConfig.getUserNumber();
		
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.query(TABLE_XMPP_CONTACTS,
                null, COL_OWNER_UID + "=?", new String[]{getUserUid()}, null, null, null);
		if(c!=null){
			try {
				if (c.getCount() > 0) {
					while (c.moveToNext()) {
						ContactEntity item = new ContactEntity(ContactEntity.TYPE_XMPP);
						String uNumber = c.getString(c.getColumnIndex(COL_CONTACT_NUMBER));
						//去掉自己
	                    if(TextUtils.equals(ownNumber, uNumber)){
	                    	continue;
	                    }
						item.setUNumber(uNumber);
						String xmppuri = c.getString(c.getColumnIndex(COL_CONTACT_XMPP_URI));
						item.setXMPPURI(xmppuri);
						// For 950130000 the stored nickname, remark, mood, phone number and
						// portrait are not read. A fixed name and mood, online state, empty phone
						// number and unknown network type are set instead.
						if(uNumber.equals("950130000")){
		                	//云号助手
		                	item.setLocalName("云号助手");
		                	item.setMood("欢迎使用云号!");
		                	item.setOnline(true);
		                    item.setPNumber("");
		                    item.setNetType(NetworkType.NETWORK_TYPE_UNKNOWN);
		                    // When no URI was stored, one is built from the number, '@' and
		                    // XMPPConfiguration.XMPP_HOST.
		                    if(TextUtils.isEmpty(item.getXMPPURI())){
		                    	String uri = "950130000" + "@" + XMPPConfiguration.XMPP_HOST;
		                    	item.setXMPPURI(uri);
		                    }
							xmpplist.add(item);
							// Skipping the generic copy below keeps the fixed mood and empty phone
							// number from being overwritten by stored values.
							continue;
		                }
						item.setPNumber(c.getString(c.getColumnIndex(COL_CONTACT_PHONE_NUMBER)));
						String nickname = c.getString(c.getColumnIndex(COL_CONTACT_NICKNAME));
						item.setNickname(nickname);
						String remark = c.getString(c.getColumnIndex(COL_CONTACT_REMARK));
						item.setRemark(remark);
						item.setMood(c.getString(c.getColumnIndex(COL_CONTACT_MOOD)));
						item.setPhotoURL(c.getString(c.getColumnIndex(COL_CONTACT_PORTRAIT_URI)));
						
						xmpplist.add(item);
				    }
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				c.close();
			}
		}
		ContactUtil.sortXMPPContacts(xmpplist);
		return xmpplist;
	}
	
	/**
	 * Stores or overwrites one contact of the current user; null entities, non-XMPP entities and
	 * empty numbers are ignored. Because of the table's replace key, adding a number that is
	 * already stored replaces every stored field, including fields that are now null on the
	 * entity.
	 */
	public void addXMPPContact(ContactEntity xmpp){
		if(xmpp == null || !xmpp.isXMPP()){
			return;
		}
		String unumber = xmpp.getUNumber();
		if(TextUtils.isEmpty(unumber))
			return;
		
		String uid = getUserUid();
		SQLiteDatabase db = getReadableDatabase();
		ContentValues values = new ContentValues();
		values.put(COL_OWNER_UID, uid);
		
		values.put(COL_CONTACT_NUMBER, unumber);
		values.put(COL_CONTACT_NICKNAME, xmpp.getNickname());
		values.put(COL_CONTACT_REMARK, xmpp.getRemark());
		values.put(COL_CONTACT_MOOD, xmpp.getMood());
		values.put(COL_CONTACT_PHONE_NUMBER, xmpp.getPNumber());
		values.put(COL_CONTACT_PORTRAIT_URI, xmpp.getPhotoURL());
		values.put(COL_CONTACT_XMPP_URI, xmpp.getXMPPURI());
		
		db.insert(TABLE_XMPP_CONTACTS, null, values);
	}
	
	/**
	 * Removes one contact of the current user; an empty number returns without touching the
	 * database.
	 */
	public void delXMPPContact(String unumber){
		if(TextUtils.isEmpty(unumber)){
			return;
		}
		SQLiteDatabase db = getReadableDatabase();
		db.delete(TABLE_XMPP_CONTACTS, 
				COL_OWNER_UID + "=? AND " + COL_CONTACT_NUMBER + "=?", 
				new String[] { getUserUid(), unumber });
	}
	
	/**
	 * Returns the current user's conversation index, one entry per number, newest log_time first.
	 * The stored log_count is copied into both the number count and the contact count of each
	 * entry, so the two start out equal.
	 */
	public ArrayList<MessageEntity> getIndexMessageLogs(){
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.query(TABLE_INDEX_MESSAGE_LOGS,
				null, COL_OWNER_UID + "=?", 
				new String[] { getUserUid() }, 
				null, null, 
				COL_LOG_TIME + " DESC");
		
		ArrayList<MessageEntity> msgIndexLogs = new ArrayList<MessageEntity>(c.getCount());
		
		if (c != null && c.getCount() > 0) {
			while (c.moveToNext()) {
				MessageEntity item = new MessageEntity();
				
				item.setID(c.getString(c.getColumnIndex(COL_LOG_ID)));
				item.setNumber(c.getString(c.getColumnIndex(COL_LOG_NUMBER)));
				item.setContent(c.getString(c.getColumnIndex(COL_LOG_CONTENT)));
				item.setTime(c.getLong(c.getColumnIndex(COL_LOG_TIME)));
				item.setType(c.getInt(c.getColumnIndex(COL_LOG_TYPE)));
				item.setStatus(c.getInt(c.getColumnIndex(COL_LOG_STATUS)));
				item.setDuration(c.getInt(c.getColumnIndex(COL_LOG_DURATION)));
				
				int count = c.getInt(c.getColumnIndex(COL_LOG_COUNT));
				item.setNumberLogCount(count);
				item.setContactLogCount(item.getNumberLogCount());
				
				msgIndexLogs.add(item);
		    }
		}
		if(c != null){
			c.close();
		}
		return msgIndexLogs;
	}
	
	
	/**
	 * Normalises the number with CCUtil.getValidNumber and returns an empty list, without
	 * querying, when that yields an empty string. Rows come newest first, and each item takes the
	 * normalised number rather than the stored column.
	 */
	public ArrayList<MessageEntity> getMessageLogs(String number){
		
		
		String num = CCUtil.getValidNumber(number);
		
		ArrayList<MessageEntity> msgLogs;
		
		if(TextUtils.isEmpty(num)){
			msgLogs = new ArrayList<MessageEntity>();
		}else{
			SQLiteDatabase db = getReadableDatabase();
			Cursor c = db.query(TABLE_MESSAGE_LOGS,
					null, COL_OWNER_UID + "=? AND " + COL_LOG_NUMBER + "=?", 
					new String[] { getUserUid(), num }, 
					null, null,
					COL_LOG_TIME + " DESC");
			
			msgLogs = new ArrayList<MessageEntity>(c.getCount());
			
			if (c != null && c.getCount() > 0) {
				while (c.moveToNext()) {
					MessageEntity item = new MessageEntity();
					
					item.setNumber(num);
					item.setID(c.getString(c.getColumnIndex(COL_LOG_ID)));
					item.setContent(c.getString(c.getColumnIndex(COL_LOG_CONTENT)));
					item.setTime(c.getLong(c.getColumnIndex(COL_LOG_TIME)));
					item.setType(c.getInt(c.getColumnIndex(COL_LOG_TYPE)));
					item.setStatus(c.getInt(c.getColumnIndex(COL_LOG_STATUS)));
					item.setDuration(c.getInt(c.getColumnIndex(COL_LOG_DURATION)));
					
					msgLogs.add(item);
				}
			}
			if(c != null){
				c.close();
			}
		}
		
		return msgLogs;
	}
	
	/**
	 * Merges the history of two numbers into one list, newest first. Each item keeps its own
	 * stored number, so callers can tell the numbers apart. The query is skipped only when both
	 * normalised numbers are empty.
	 */
	public ArrayList<MessageEntity> getMessageLogs(String number, String cc400Number){
		String num = CCUtil.getValidNumber(number);
		String cnum = CCUtil.getValidNumber(cc400Number);
		
		ArrayList<MessageEntity> msgLogs;
		
		if(TextUtils.isEmpty(num) && TextUtils.isEmpty(cnum)){
			msgLogs = new ArrayList<MessageEntity>();
		}else{
			SQLiteDatabase db = getReadableDatabase();
			Cursor c = db.query(TABLE_MESSAGE_LOGS,
					null, COL_OWNER_UID + "=? AND " + COL_LOG_NUMBER + " IN (?,?)", 
					new String[] { getUserUid(), num, cnum }, 
					null, null,
					COL_LOG_TIME + " DESC");
			
			msgLogs = new ArrayList<MessageEntity>(c.getCount());
			
			if (c != null && c.getCount() > 0) {
				while (c.moveToNext()) {
					MessageEntity item = new MessageEntity();
					
					item.setID(c.getString(c.getColumnIndex(COL_LOG_ID)));
					item.setNumber(c.getString(c.getColumnIndex(COL_LOG_NUMBER)));
					item.setContent(c.getString(c.getColumnIndex(COL_LOG_CONTENT)));
					item.setTime(c.getLong(c.getColumnIndex(COL_LOG_TIME)));
					item.setType(c.getInt(c.getColumnIndex(COL_LOG_TYPE)));
					item.setStatus(c.getInt(c.getColumnIndex(COL_LOG_STATUS)));
					item.setDuration(c.getInt(c.getColumnIndex(COL_LOG_DURATION)));
					
					msgLogs.add(item);
				}
			}
			if(c != null){
				c.close();
			}
		}
		
		return msgLogs;
	}
	
	
	/**
	 * An existing index row for the same owner and number is replaced, so this both creates the
	 * row and overwrites it.
	 */
	public void addIndexMessageLog(MessageEntity msgLog){
		SQLiteDatabase db = getReadableDatabase();
		
		ContentValues values = new ContentValues();
		values.put(COL_OWNER_UID, getUserUid());
		values.put(COL_LOG_ID, msgLog.getID());
		values.put(COL_LOG_NUMBER, msgLog.getNumber());
		values.put(COL_LOG_CONTENT, msgLog.getContent());
		values.put(COL_LOG_TIME, msgLog.getTime());
		values.put(COL_LOG_TYPE, msgLog.getType());
		values.put(COL_LOG_STATUS, msgLog.getStatus());
		values.put(COL_LOG_DURATION, msgLog.getDuration());
		values.put(COL_LOG_COUNT, msgLog.getNumberLogCount());

		db.insert(TABLE_INDEX_MESSAGE_LOGS, null, values);
	}
	
	/**
	 * Overwrites the index row for the message's number in place. Unlike addIndexMessageLog, it
	 * changes nothing when no row exists for that owner and number. owner_uid is left out of the
	 * values, so the row keeps its owner.
	 */
	public void updateIndexMessageLog(MessageEntity msgLog){
		String number = msgLog.getNumber();
		
		SQLiteDatabase db = getReadableDatabase();
		
		ContentValues values = new ContentValues();
		values.put(COL_LOG_ID, msgLog.getID());
		values.put(COL_LOG_NUMBER, number);
		values.put(COL_LOG_CONTENT, msgLog.getContent());
		values.put(COL_LOG_TIME, msgLog.getTime());
		values.put(COL_LOG_TYPE, msgLog.getType());
		values.put(COL_LOG_STATUS, msgLog.getStatus());
		values.put(COL_LOG_DURATION, msgLog.getDuration());
		values.put(COL_LOG_COUNT, msgLog.getNumberLogCount());
		
		db.update(TABLE_INDEX_MESSAGE_LOGS, values, 
				COL_OWNER_UID + "=? AND " + COL_LOG_NUMBER + "=?", 
				new String[] { getUserUid(), number });
	}
	
	public void addMessageLog(MessageEntity msgLog){
		
		// system message types replace earlier entries for the same buddy
		if(PublicUtil.inSet(msgLog.getType(), new int[]{6, 7})){
			adjustSystemMessageLog(msgLog);
		}
		String num = msgLog.getNumber();
		
		SQLiteDatabase db = getReadableDatabase();
		
		ContentValues values = new ContentValues();
		values.put(COL_OWNER_UID, getUserUid());
		values.put(COL_LOG_ID, msgLog.getID());
		values.put(COL_LOG_NUMBER, num);
		values.put(COL_LOG_CONTENT, msgLog.getContent());
		values.put(COL_LOG_TIME, msgLog.getTime());
		values.put(COL_LOG_TYPE, msgLog.getType());
		values.put(COL_LOG_STATUS, msgLog.getStatus());
		values.put(COL_LOG_DURATION, msgLog.getDuration());
		
		// The history table has no log_count column, so the count is put into the values only
		// after this insert; adding it earlier would make this insert fail.
		db.insert(TABLE_MESSAGE_LOGS, null, values);
		
		values.put(COL_LOG_COUNT, msgLog.getNumberLogCount());
		
		// The same values plus the count form the index row, which replaces any earlier index row
		// for this owner and number.
		db.insert(TABLE_INDEX_MESSAGE_LOGS, null, values);
	}
	
	/**
	 * Deletes earlier history rows with the same owner, number and type whose content starts with
	 * the same prefix as the new message, the prefix being the text before the first '__'. For
	 * example, a new type 6 message "1234__b" removes a stored type 6 "1234__a" but keeps type 7
	 * "1234__a" and type 6 "5678__a". The new content and each scanned stored content are expected
	 * to contain '__'.
	 */
	public void adjustSystemMessageLog(MessageEntity msgLog){
		String content = msgLog.getContent();
		int index = content.indexOf("__");
		final String uid = content.substring(0, index);
		
		String number = msgLog.getNumber();
		
		SQLiteDatabase db = getReadableDatabase();
		
		Cursor c = db.query(TABLE_MESSAGE_LOGS,
				new String[]{COL_LOG_ID, COL_LOG_CONTENT, COL_LOG_TYPE},
				COL_OWNER_UID + "=? AND " + COL_LOG_NUMBER + "=?", 
				new String[] { getUserUid(), number }, null, null, null);
		
		if (c != null && c.getCount() > 0) {
			String buddyNumber;
			while (c.moveToNext()) {
				
				String pId = c.getString(c.getColumnIndex(COL_LOG_ID));
				String pContent = c.getString(c.getColumnIndex(COL_LOG_CONTENT));
				int pType = c.getInt(c.getColumnIndex(COL_LOG_TYPE));
				
				index = pContent.indexOf("__");
				buddyNumber = pContent.substring(0, index);
				
				// An empty stored prefix never matches, even when the new prefix is also empty.
				if(!TextUtils.isEmpty(buddyNumber) && buddyNumber.equals(uid) && msgLog.getType() == pType){
					db.delete(TABLE_MESSAGE_LOGS, 
							COL_OWNER_UID + "=? AND " + COL_LOG_ID + "=?", 
							new String[] { getUserUid(), pId });
				}
			}
		}
		if (c != null) {
			c.close();
		}
	}
	
	/**
	 * Copies only the status of msgLog onto the current user's history row with the same ID. The
	 * loop breaks after the first row, so at most one update runs, and an ID with no stored row
	 * changes nothing.
	 */
	public void updateMessageLog(MessageEntity msgLog){
		String mid = msgLog.getID();
		
		SQLiteDatabase db = getReadableDatabase();
		
		ContentValues values = new ContentValues();
		Cursor c = db.query(TABLE_MESSAGE_LOGS,
				null, COL_OWNER_UID + "=? AND " + COL_LOG_ID + "=?", 
				new String[] { getUserUid(), mid }, null, null, null);
		
		if (c != null && c.getCount() > 0) {
			while (c.moveToNext()) {
				values.put(COL_LOG_STATUS, msgLog.getStatus());
				db.update(TABLE_MESSAGE_LOGS, values, 
						COL_OWNER_UID + "=? AND " + COL_LOG_ID + "=?",
						new String[] { getUserUid(), mid });
				break;
			}
		}
		if (c != null) {
			c.close();
		}
	}
	
	/**
	 * Sets the status of the history row named by the packetid entry, deriving it from the row's
	 * stored type and the send_status entry; an empty packetid returns at once.
	 */
	public void updateMessageLog(HashMap<String, String> messageMap){
		String mid = messageMap.get("packetid");
		if(TextUtils.isEmpty(mid))
			return;
		
		int code = 2; //状态码
		String status = messageMap.get("send_status"); //送达回执状态
		
		SQLiteDatabase db = getReadableDatabase();
		
		ContentValues values = new ContentValues();
		Cursor c = db.query(TABLE_MESSAGE_LOGS,
				null, COL_OWNER_UID + "=? AND " + COL_LOG_ID + "=?", 
				new String[] { getUserUid(), mid }, null, null, null);
		if (c != null && c.getCount() > 0) {
			while (c.moveToNext()) {
				
				// Types 1, 5 and 9 get code 2. Type 3 gets 3 unless send_status is "0", which
				// gives 2; a missing send_status keeps 3. Any other type keeps the initial 2. For
				// example, type 3 with send_status "1" ends at 3, and type 7 ends at 2.
				int type = c.getInt(c.getColumnIndex(COL_LOG_TYPE));
				
				if(PublicUtil.inSet(type, new int[]{1, 5, 9})){
					code = 2;
				}else if(PublicUtil.inSet(type, new int[]{3})){
					
					code = 3;
					if(!TextUtils.isEmpty(status)){
						if(status.equals("0")){
							code = 2;
						}else{
							code = 3;
						}
					}
				}
				
				values.put(COL_LOG_STATUS, code);
				db.update(TABLE_MESSAGE_LOGS, values, 
						COL_OWNER_UID + "=? AND " + COL_LOG_ID + "=?",
						new String[] { getUserUid(), mid });
				break;
			}
		}
		if (c != null) {
			c.close();
		}
	}
	
	/**
	 * Removes one history row by ID; the index row for its number, with its content and count, is
	 * left as it was.
	 */
	public void delMessageLog(String mid){
		SQLiteDatabase db = getReadableDatabase();
		db.delete(TABLE_MESSAGE_LOGS, 
				COL_OWNER_UID + "=? AND " + COL_LOG_ID + "=?", 
				new String[] { getUserUid(), mid });
	}
	
    /**
     * Removes only the index row for the normalised number, so the conversation leaves the index
     * while its history rows stay; an empty normalised number does nothing.
     */
    public void delIndexMessageLog(String number) {
        number = CCUtil.getValidNumber(number);
        if (!TextUtils.isEmpty(number)) {
            SQLiteDatabase db = getReadableDatabase();
            db.delete(TABLE_INDEX_MESSAGE_LOGS, COL_OWNER_UID + "=? AND "
                    + COL_LOG_NUMBER + "=?", new String[] { getUserUid(),
                    number });
        }
    }
	
	/**
	 * Removes both the index row and the full history for one normalised number of the current
	 * user; an empty normalised number does nothing.
	 */
	public void delAllMessageLogs(String number){
		number = CCUtil.getValidNumber(number);
		
		if (!TextUtils.isEmpty(number)) {
			SQLiteDatabase db = getReadableDatabase();
			db.delete(TABLE_INDEX_MESSAGE_LOGS, 
					COL_OWNER_UID + "=? AND " + COL_LOG_NUMBER + "=?", 
					new String[] { getUserUid(), number });
			db.delete(TABLE_MESSAGE_LOGS, 
					COL_OWNER_UID + "=? AND " + COL_LOG_NUMBER + "=?", 
					new String[] { getUserUid(), number });
		}
	}
	
	/**
	 * Works like the one-number form for two numbers at once, running when at least one normalised
	 * number is non-empty.
	 */
	public void delAllMessageLogs(String number, String cc400Number){
		
		String num = CCUtil.getValidNumber(number);
        String cnum = CCUtil.getValidNumber(cc400Number);

        if (!TextUtils.isEmpty(num) || !TextUtils.isEmpty(cnum)) {
            SQLiteDatabase db = getReadableDatabase();
            db.delete(TABLE_INDEX_MESSAGE_LOGS, COL_OWNER_UID + "=? AND "
                    + COL_LOG_NUMBER + " IN (?,?)",
                    new String[] { getUserUid(), num, cnum });
            db.delete(TABLE_MESSAGE_LOGS, COL_OWNER_UID + "=? AND "
                    + COL_LOG_NUMBER + " IN (?,?)",
                    new String[] { getUserUid(), num, cnum });
		}
	}
	
	/**
	 * Empties the current user's message index and history for every number, leaving contacts and
	 * other owners' rows in place.
	 */
	public void clearMessageLogs(){
		SQLiteDatabase db = getReadableDatabase();
		db.delete(TABLE_INDEX_MESSAGE_LOGS, COL_OWNER_UID + "=?", new String[] { getUserUid() });
		db.delete(TABLE_MESSAGE_LOGS, COL_OWNER_UID + "=?", new String[] { getUserUid() });
	}
}
