/*
 * Restores an SMS backup from the sync server into the device message store. The constructor takes
 * the default account and builds url from its sync address. recover fetches the backup page by
 * page, chaining the lastKey value from each response into the next request. It deletes local
 * messages once the first page with items arrives, inserts each page on the shared thread pool,
 * and finally passes one message per address to fastAddMsgAndDel.
 */
package com.garlero.yunhao.sync;

import android.content.Context;
import android.util.Log;

import com.ixletra.singlepim.Account;
import com.ixletra.singlepim.AccountManager;
import com.ixletra.singlepim.HttpApi;
import com.ixletra.singlepim.Sms;
import com.ixletra.singlepim.SmsProvider;
import com.ixletra.singlepim.StringUtil;
import com.ixletra.singlepim.SyncManager;
import com.ixletra.singlepim.SyncOperater;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsRecover {
	private Account account;
	private Context mContext;
	private String url;
	/**
	 * Appended to the account's sync server address in the constructor to form url.
	 */
	public static final String SERVER_SYNC_PORT = ":5006/SrvXMLAPI?";
	public static final String USER_ACTION15 = "15";//短信恢复使用频率
	private SmsProvider smsProvider;
	
	public SmsRecover(Context context){
		AccountManager am = new AccountManager();
		account = am.queryDefaultAccount();
		mContext = context;
		url = account.getServer_sync_address() + SERVER_SYNC_PORT;
		smsProvider = new SmsProvider(mContext.getContentResolver());
	}
	
	/**
	 * Returns totalCount (always 1) on success, -2 when a response lacks the lastKey markers or
	 * anything throws, and the response parsed as an integer when it has no data element.
	 */
	public int recover(int backupId){
		String result;
		int totalCount = 1;
		
		String lastkey = null;
		boolean isDel = false;
		try{
			SyncManager.getInstance().uploadUserLoginInfo(USER_ACTION15, "1", "短信恢复使用频率");
			// pattern captures the next page key between the lastKey tags; pattern1 captures
			// everything after the closing tag, which is the item XML. Without DOTALL neither
			// matches across line breaks, so a multi-line response returns -2.
			Pattern pattern = Pattern.compile("^.*<lastKey>(.*)</lastKey>.*$");
			Pattern pattern1 = Pattern.compile("^.*</lastKey>(.*)$");
			// threadMap caches a thread id per address so the provider lookup runs once per
			// address; smsAddress keeps the first message seen for each address. Pool tasks fill
			// both across all pages.
			final Map<String,Sms> smsAddress = new HashMap<String, Sms>();
			final Map<String,Long> threadMap = new HashMap<String, Long>();
			do{
				result = HttpApi.restoreSms(backupId, lastkey, account.getUsername(), account.getPassword(), url);
				if(StringUtil.isEmpty(result) || result.contains("<data>")){
					Matcher matcher = pattern.matcher(result);
					if(!matcher.matches()){
						return -2;
					}
					lastkey = matcher.group(1);
					matcher = pattern1.matcher(result);
					if(!matcher.matches()){
						return -2;
					}
					result = matcher.group(1);
					// The declaration and opening data tag are added back because the matched text
					// begins after the lastKey closing tag.
					final List<Sms> smss = SaxSmsService.getSms("<?xml version=\"1.0\" encoding=\"UTF-8\"?><data>" + result);
					
					// Local messages are deleted only when a page with items arrives, and at most
					// once per recover call.
					if(smss == null)break;
					if(!isDel){
						smsProvider.delMsg();
						isDel = true;
					}
					// The count is raised before submitting and lowered in the task's finally, so
					// the waits below see the task even before it starts.
					SyncOperater.changePendingCount(1);
					SyncOperater.threadPoolExecutor.execute(new Runnable() {
						@Override
						public void run() {
							try{
							if(smss.size() > 0){
								for(int i=0; i<smss.size();i++){
									Sms tempSms = smss.get(i);
									if(StringUtil.isEmpty(tempSms.address)){
										Log.w("number is null", "!!!");
										// Decrementing i after removal rechecks the slot the next
										// element shifted into, e.g. removing index 2 of 5 moves
										// old index 3 to 2.
										smss.remove(i);
										i--;
									}else{
										if(!threadMap.containsKey(tempSms.address)){
							            	Log.w("sms address", tempSms.address);
							            	threadMap.put(tempSms.address, smsProvider.querySmsThreadIdByAddress(getAddress(tempSms)));
										}
										tempSms.threadId = threadMap.get(tempSms.address);
										if(!smsAddress.containsKey(tempSms.address))smsAddress.put(tempSms.address, tempSms);
									}
					            }
								smsProvider.addMsgHaveThreadId(smss);
							}
								
							}finally{
								SyncOperater.changePendingCount(-1);
							}
						}
					});
					
					// Waits until only this page's task is pending, so at most one page is
					// inserting while the next is fetched.
					while(SyncOperater.asynchronous_operater_contacts_Count > 1){
						try {
							Thread.sleep(500);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// A lastKey of -1 marks the final page; a non-numeric key throws and yields
					// -2.
					int lk = Integer.valueOf(lastkey).intValue();
					if(lk == -1)break;
				}else{
					return Integer.valueOf(result);
				}
			}while(true);
			// All insert tasks must finish first, as smsAddress and threadMap are complete only
			// then.
			while(SyncOperater.asynchronous_operater_contacts_Count != 0){
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			for(Sms sms : smsAddress.values()){
				smsProvider.fastAddMsgAndDel(sms);
			}
		}catch(Exception e){
			e.printStackTrace();
			return -2;
		}
		return totalCount;
	}
	/**
	 * Splits a comma-separated address, e.g. "a,b" gives [a, b]; an address without commas gives
	 * one element.
	 */
	private List<String> getAddress(Sms sms){
		List<String> list = new ArrayList<String>();
		String[] address = sms.address.split(",");
		for(String ad:address){
			list.add(ad);
		}
		return list;
	}
	
}
