/*
 * Reads, writes and deletes text messages through the platform SMS content provider, for backup
 * and restore. queryAllMsg merges three groups: messages in single-recipient threads, messages in
 * multi-recipient threads with recipients joined by commas, and drafts with no thread id. Several
 * queries pass a whole SQL fragment as the projection, so the provider returns rows from its
 * threads and canonical_addresses tables. Restores go through addMsg, which resolves a thread id
 * from the recipients, or addMsgHaveThreadId, which bulk-inserts rows whose thread ids are already
 * set. updateThreads and fastAddMsgAndDel insert placeholder rows dated 1 and then delete them.
 */
package com.ixletra.singlepim;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SmsProvider{
	
	private ContentResolver contentResolver;
    private static final String SMS_URI_ALL   = "content://sms/";
    /**
     * A thread id appended here addresses one whole conversation for deletion.
     */
    private static final String SMS_URI_DEL   = "content://sms/conversations/";
    
    public static final String ID = "_id";
    public static final String ADDRESS = "address";
    public static final String RECIPIENT_IDS = "recipient_ids";
	public static final String DATE = "date";
	public static final String READ = "read";
	public static final String TYPE = "type";
	public static final String BODY = "body";
	public static final String THREAD_ID = "thread_id";

	public SmsProvider(ContentResolver contentResolver){
		this.contentResolver = contentResolver;
	}
    
    /**
     * Starts from an empty list when the single-thread query gives null, so the result is never
     * null.
     */
    public List<Sms> queryAllMsg(){
    	List<Sms> list = querySingleSms();
    	if(null == list){
    		list = new ArrayList<Sms>();
    	}
    	List<Sms> list2 = queryMultiSms();
    	if(null != list2 && list2.size() > 0){
    		list.addAll(list2);
    	}
    	
    	List<Sms> list3 = queryOtherMsg();
    	if(null != list3 && list3.size() > 0){
    		list.addAll(list3);
    	}
    	
    	return list;
    }
    /**
     * 查询没有会话id的草稿短信。
     */
    private List<Sms> queryOtherMsg(){
    	List<Sms> list = null;
    	List<Sms> otherlist = new ArrayList<Sms>();
        Uri uriSms = Uri.parse(SMS_URI_ALL);
       // The provider places this text after SELECT, and the trailing "--" comments out the rest
       // of its generated statement; it selects drafts (type 3) that have no thread id.
       String p = " * from sms where thread_id is null and type = 3 --";
       String[] projectionMsg = {p};
        Cursor cursor = contentResolver.query(uriSms, projectionMsg, null,null, null);
        // When the cursor is empty this returns null, not an empty list; queryAllMsg allows for
        // that.
        if(!isNull(cursor)){
        	int addIndex = cursor.getColumnIndex(ADDRESS);
			int dateIndex = cursor.getColumnIndex(DATE); 
			int readIndex = cursor.getColumnIndex(READ); 
			int typeIndex = cursor.getColumnIndex(TYPE);
			int bodyIndex = cursor.getColumnIndex(BODY);
			
			while (cursor.moveToNext()) {
				String address = cursor.getString(addIndex);
				Sms sms = new Sms(StringUtil.isEmpty(address)?"":address,
						cursor.getLong(dateIndex),cursor.getInt(readIndex),cursor.getInt(typeIndex),cursor.getString(bodyIndex));
				otherlist.add(sms);
			}
			cursor.close();
			return otherlist;
        }
        return list;
    }
    /**
     * 删除会话
     */
    public void delMsg(){
    	// Deletes the conversation of every message row, so a thread with many messages gets
    	// several delete calls after the first one has removed it.
    	Uri uriSms = Uri.parse("content://sms/");
		Cursor cur = contentResolver.query(uriSms, new String[]{"_id", "thread_id"}, null, null, null);
		if (!isNull(cur)) {
			int threadIndex = cur.getColumnIndex(THREAD_ID);
			while (cur.moveToNext()) {
				String threadId = cur.getString(threadIndex);
				Uri deleteIdUri = Uri.parse(SMS_URI_DEL + threadId);
				contentResolver.delete(deleteIdUri, null, null);
			}
			if (cur != null) {
				cur.close();
			}
		} else {
			return;
		}
    }
    /**
     * 统计插入后返回的uri中最后一个path为负数的条数，列表为空返回-1
     * @param list 短信内容列表
     * @return 插入不成功的短信数
     */
    public int addMsg(List<Sms> list,boolean isAddDraft){
    	// Returns -1 for a null or empty list, otherwise the number of inserts whose returned URI
    	// ends in a negative number; when isAddDraft is false, drafts (type 3) are skipped.
    	int num = 0;
    	if(list == null || list.size() == 0){
    		return -1;
    	}
    	final int len = list.size();
    	for(int i = 0;i<len;i++){
    		Sms sms = list.get(i);
    		if(!isAddDraft && sms.type == 3){//草稿数据不做处理
    			continue;
    		}
    		List<String> address = new ArrayList<String>();
    		ContentValues values = new ContentValues();
    		// A comma-separated address is resolved to one thread id covering all recipients, then
    		// inserted once per recipient, or once in all for a draft.
    		String[] ads = sms.address.split(",");
    		for(String a:ads){
    			address.add(a);
    		}
    		// Is 0 when the lookup finds no thread.
    		long threadId = querySmsThreadIdByAddress(address);
    		values.put(THREAD_ID, threadId);
    		values.put(BODY,sms.body);
    		values.put(DATE, sms.date);
    		values.put(READ, 1);
    		values.put(TYPE, sms.type);
    		// For "a,b" a normal message becomes two rows that share one ContentValues, with
    		// ADDRESS overwritten to a and then b; a draft gets one row with no ADDRESS, only its
    		// thread id.
    		for(String a:(sms.type == 3 ? address.subList(0, 1) : address)){
    			if(sms.type != 3){//当短信非草稿的时候
    				values.put(ADDRESS, a);
    			}
    			Uri uri = contentResolver.insert(Uri.parse(SMS_URI_ALL), values);
    			try{
    				// A null URI or a non-numeric last segment throws here; the exception is
    				// swallowed and the row is not counted.
    				int n = Integer.valueOf(uri.getLastPathSegment());
    				if(n < 0)
    					num ++;
    			}catch (Exception e) {
				}
    			
    		}
    	}
    	return num;
    }
    
    /**
	 * 批量插入短信
	 * 
	 * @param list
	 *            短信内容列表
	 * @return 短信插入条目数
	 */
	public int addMsgHaveThreadId(List<Sms> list) {
		// Each non-draft expands to one row per comma-separated phone, each draft to one row
		// holding the full address string, and drafts follow all other rows; returns the
		// bulkInsert count, or -1 for an empty list.
		int insertCount = 0;
		if (list == null || list.size() == 0) {
			return -1;
		}
		List<ContentValues> conList = new ArrayList<ContentValues>();
		List<ContentValues> conDraftList = new ArrayList<ContentValues>();
		for (Sms sms : list) {
			if (sms.type != 3) {
				String[] phones = sms.address.split(",");
				for (String phone : phones) {
					ContentValues values = new ContentValues();
					values.put(THREAD_ID, sms.threadId);
					values.put(BODY, sms.body);
					values.put(DATE, sms.date);
					values.put(READ, 1);
					values.put(TYPE, sms.type);
					values.put(ADDRESS, phone);
					conList.add(values);
				}
			} else {
				ContentValues values = new ContentValues();
				values.put(THREAD_ID, sms.threadId);
				values.put(BODY, sms.body);
				values.put(DATE, sms.date);
				values.put(READ, 1);
				values.put(TYPE, sms.type);
				values.put(ADDRESS, sms.address);
				conDraftList.add(values);
			}
		}
		if (conDraftList != null && conDraftList.size() > 0) {
			conList.addAll(conDraftList);
		}
		if (conList.size() > 0) {
			insertCount = contentResolver
					.bulkInsert(Uri.parse(SMS_URI_ALL),
							conList.toArray(new ContentValues[conList.size()]));
		}
		return insertCount;
	}
    
    /**
     * Inserts one sent-type placeholder per map entry, dated 1, and the finally block then deletes
     * every row dated 1, even when bulkInsert threw.
     */
    public void updateThreads(Map<String, Sms> map){
     	int i = 0;
    	ContentValues[] cvA = new ContentValues[map.size()];
    	for(Sms sms : map.values()){
    		ContentValues values = new ContentValues();
    		values.put(THREAD_ID, sms.threadId);
    		values.put(BODY,sms.body);
    		values.put(DATE, 1);
    		values.put(READ, 1);
    		values.put(TYPE, 2);
    		values.put(ADDRESS, sms.address);
    		cvA[i++] = values;
    	}
    	try {
			contentResolver.bulkInsert(Uri.parse(SMS_URI_ALL), cvA);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			contentResolver.delete(Uri.parse(SMS_URI_ALL), "date = 1", null);
		}
    }
    /**
     * 插入一条日期为1的短信后立即删除
     * @param sms
     */
    public void fastAddMsgAndDel(Sms sms){
    	// The thread is resolved from the split recipients, and the placeholder is then deleted by
    	// the row id in the URI that insert returns; a null URI throws, and the catch logs it.
    	List<String> address = new ArrayList<String>();
		ContentValues values = new ContentValues();
		String[] ads = sms.address.split(",");
		for(String a:ads){
			address.add(a);
		}
		long threadId = querySmsThreadIdByAddress(address);
		values.put(THREAD_ID, threadId);
		values.put(BODY,sms.body);
		values.put(DATE, 1);
		values.put(READ, 1);
		values.put(TYPE, 2);
		values.put(ADDRESS, sms.address);
		Uri temp = contentResolver.insert(Uri.parse(SMS_URI_ALL), values);
		try {
			int result = Integer.valueOf(temp.getLastPathSegment());
			contentResolver.delete(Uri.parse(SMS_URI_ALL+result), null,null);
			} catch (Exception e) {
				e.printStackTrace();
			}
    }
    
    private List<Sms> querySingleSms(){
    	// Maps each single-recipient thread (type 0) to its canonical address by joining threads
    	// and canonical_addresses; a second query then reads those threads' messages.
    	String[] p = new String[]{"canonical_addresses.address,threads._id from threads,canonical_addresses where type = 0 and threads.recipient_ids = canonical_addresses._id --"};
		 Cursor cur = contentResolver.query(Uri.parse(SMS_URI_ALL), p, null, null, null);
		 Map<String,String> threadidAndAddress = new HashMap<String,String>();
		 if(!isNull(cur)){
			 int index = cur.getColumnIndex(ID);
			 int addressIndex = cur.getColumnIndex(ADDRESS);
			 while(cur.moveToNext()){
				 threadidAndAddress.put(cur.getString(index), cur.getString(addressIndex));
			 }
			 cur.close();
		 }else{
			 return null;
		 }
		cur = contentResolver.query(Uri.parse(SMS_URI_ALL), new String[]{ID,THREAD_ID,ADDRESS,DATE,READ,TYPE,BODY},
				"thread_id in (select _id from threads where type = 0)", null, null);
		if(isNull(cur)){
			return null;
		}
		List<Sms> list = new ArrayList<Sms>();
		int dateIndex = cur.getColumnIndex(DATE); 
		int addIndex = cur.getColumnIndex(ADDRESS); 
		int readIndex = cur.getColumnIndex(READ); 
		int typeIndex = cur.getColumnIndex(TYPE);
		int bodyIndex = cur.getColumnIndex(BODY);
		int tidIndex = cur.getColumnIndex(THREAD_ID);
		List<Sms> caogaoList = new ArrayList<Sms>();
		while(cur.moveToNext()){
			String type = cur.getString(typeIndex);
			if(!type.equals("3")){
				String address = null;
				// A row without an address takes its thread's address from the map; a row with one
				// replaces the map entry, so later drafts in that thread get the address seen
				// last.
				if(cur.getString(addIndex) == null || cur.getString(addIndex).equals("")){
					 address = threadidAndAddress.get(cur.getString(tidIndex));
				 }else{
					 address = cur.getString(addIndex);
   					 threadidAndAddress.put(cur.getString(tidIndex),  address);
				 }
				Sms sms = new Sms(StringUtil.isEmpty(address)?"":address,cur.getLong(dateIndex),cur.getInt(readIndex),cur.getInt(typeIndex),cur.getString(bodyIndex));
				list.add(sms);
			}else{
				// 草稿先以会话id作为地址，稍后再换成号码
				Sms sms = new Sms(cur.getString(tidIndex), cur.getLong(dateIndex), cur.getInt(readIndex), cur.getInt(typeIndex), cur.getString(bodyIndex));
				caogaoList.add(sms);
			}
		}
		// Runs after every row has been read, so drafts see all addresses collected above; a
		// thread missing from the map leaves the draft's address null.
		for (Sms sms : caogaoList) {
			sms.address = threadidAndAddress.get(sms.address);
			list.add(sms);
		}
		 cur.close();
		return list;
    }
    
    //多收件人
    private List<Sms> queryMultiSms(){
    	Cursor cur;
    	 // Reads the id and the space-separated recipient ids of every multi-recipient thread
    	 // (type 1).
    	 String[] projectionThread = {"_id,recipient_ids from threads where threads.type = 1  --"};
    	 cur = contentResolver.query(Uri.parse(SMS_URI_ALL), projectionThread, null, null, null);

    	 if(!isNull(cur)){
    		 // Loads every canonical address into an id-to-address map for joining recipient ids.
    		 Cursor cur2 = contentResolver.query(Uri.parse(SMS_URI_ALL), new String[]{" * from canonical_addresses; --"},null,null, null);
    		 Map<String,String> map = null;
    		 if(!isNull(cur2)){
    			 map = new HashMap<String,String>();
    			 int index = cur2.getColumnIndex(ID);
    			 int addressIndex = cur2.getColumnIndex(ADDRESS);
    			 while(cur2.moveToNext()){
    				 map.put(cur2.getString(index), cur2.getString(addressIndex));
    			 }
    			 cur2.close();
    		 }
    		 //获得所有的 收件人与群发人的关系
    		 	int threadIdIndex = cur.getColumnIndex(ID);
	    		int recipientIdsIndex = cur.getColumnIndex(RECIPIENT_IDS);
	    		Map<String,String> tempMap = new HashMap<String,String>();//收件人
	    		while(cur.moveToNext()){
	    			String recipientsId = cur.getString(recipientIdsIndex);
	    			String threadId = cur.getString(threadIdIndex);
	    			// Recipient ids "3 7" become "a,b" from the map; deleteCharAt drops the
	    			// trailing comma, and an id missing from the map adds the text "null".
	    			String[] ids = recipientsId.split(" ");
	    			if(ids != null){
	    				if(map != null){
	    					StringBuffer sb = new StringBuffer();
		    				for(String id:ids){
		    					sb.append(map.get(id)).append(",");
		    				}
		    				sb.deleteCharAt(sb.length()-1);
		    				tempMap.put(threadId,sb.toString());
	    				}else{
	    					// With no canonical addresses the thread's recipients are null, and
	    					// each Sms built later gets "" as its address.
	    					tempMap.put(threadId, null);
	    				}
	    			}
	    		}
	    		cur.close();
	    		List<Sms> list = new ArrayList<Sms>();
	    		for(String i : tempMap.keySet()){//获得所有  可以找到短信的  会话id
	    			cur = contentResolver.query(Uri.parse(SMS_URI_ALL), new String[]{THREAD_ID,DATE,READ,TYPE,BODY,ADDRESS}, "thread_id  = "+i, null, null);
	    			if(!isNull(cur)){
	    				int dateIndex = cur.getColumnIndex(DATE); 
	    				int readIndex = cur.getColumnIndex(READ); 
	    				int bodyIndex = cur.getColumnIndex(BODY);
	    				int typeIndex = cur.getColumnIndex(TYPE);
	    				int tIndex = cur.getColumnIndex(THREAD_ID);
	    				int addIndex = cur.getColumnIndex(ADDRESS);
	    				// Reset for each thread: it holds the first non-empty address among that
	    				// thread's non-draft rows.
	    				String address = null;
	    				while(cur.moveToNext()){
	    					String tempStr = tempMap.get(cur.getString(tIndex));//获得群发人
	    					String type = cur.getString(typeIndex);
	    					if(type.equals("3")){//草稿
	    						list.add(new Sms(StringUtil.isEmpty(tempStr)?"":tempStr,cur.getLong(dateIndex),
	    								cur.getInt(readIndex),cur.getInt(typeIndex),cur.getString(bodyIndex)));
	    					}else{
	    						// Keeps only non-draft rows whose address equals that first
	    						// address, so a group send stored as one row per recipient yields
	    						// one Sms carrying the joined recipients; earlier rows with empty
	    						// addresses are dropped.
	    						if(cur.getString(addIndex) != null && !cur.getString(addIndex).equals("") && address == null){
	    							address = cur.getString(addIndex);
	    						}
	    						if(address != null && address.equals(cur.getString(addIndex))){
	    							list.add(new Sms(StringUtil.isEmpty(tempStr)?"":tempStr,cur.getLong(dateIndex),
	    									cur.getInt(readIndex),cur.getInt(typeIndex),cur.getString(bodyIndex)));
	    						}
	    					}
	    					
	    				}
	    				cur.close();
	    			}
	    			//一次 循环后的收件人的信息已经得到，最后被汇聚到 list 中
	    		}
	    		return list;
    	 }else{
    		 return null;
    	 }
    }
    
    /**
     * True for a null or empty cursor, and an empty one is closed here; a non-empty cursor returns
     * false and stays open for the caller to close.
     */
    private boolean isNull(Cursor cur){
    	 if(cur != null){
 			if(cur.getCount() <= 0)
 				cur.close();
 			else
 				 return false;
 		 }
 		 return true;
    }
    /**
 	 * 根据电话号码，查找短信会话id
 	 * 
 	 * @param address
 	 * @return long      没有找到则返回 0而不是-1
 	 */
    public long querySmsThreadIdByAddress(List<String> address) {
    	
    	if(address == null || address.size() < 1)
    		return 0;
    	
    	String strUri = "content://mms-sms/threadID?";
    	for(int i = 0;i<address.size();i++){
    		strUri += "recipient="+address.get(i);
    		if(i+1 != address.size()){
    			strUri += "&";
    		}
    	}
    	return queryThreadId(Uri.parse(strUri));
    }
    
    /**
     * Reads column 0 of the first row; returns 0 for a null cursor, no rows, or an exception, and
     * the finally block closes the cursor.
     */
    private long queryThreadId(Uri uri){
    	long id = 0;
    	Cursor cursor = null;
    	try {
			cursor = contentResolver.query(uri , null ,null, null, null);
			
			if (cursor == null) {
				return id;
			}
			if (cursor.moveToNext()) {
				id = cursor.getLong(0);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor!= null) {
				cursor.close();
			}
		}
    	return id;
    }
}
