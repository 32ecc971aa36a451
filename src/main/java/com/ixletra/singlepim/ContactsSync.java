/*
 * Drives contact synchronization, backup and restore against a remote sync server, sharing
 * progress through the static SyncOperater.returnData object that getReturnData exposes. sync runs
 * a group sync first, then SyncOperater.syncContacts, then waits for asynchronous contact
 * operations to reach zero before resetting versions and shared lists. backupContact uploads local
 * contacts in pages of 100, reusing the server's backupid across pages. recoverContact deletes
 * local contacts once the first page arrives, hands each downloaded page to a thread pool, then
 * uploads id mappings in batches of 1000. Backup and restore clear the static CANCEL_FLAG at start
 * and post the cancel callback to the main thread if it is set when they finish.
 */
package com.ixletra.singlepim;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 联系人同步
 */
public class ContactsSync {

	/**
	 * SharedPreferences key under which deleteNllContacts stores the break-file path for the
	 * current server host and user.
	 */
	private static final String HAS_SYNC_CONTACTS_FIAL_FILE = "HAS_SYNC_CONTACTS_FIAL";
	/**
	 * Checked between pages by backupContact and recoverContact; both reset it to false when they
	 * start.
	 */
	public static boolean CANCEL_FLAG = false;
	private Context context;
	private Account account;
	/**
	 * Page size: contacts per backup upload, contacts requested per restore download, and,
	 * multiplied by 10, mappings per sendMapping call.
	 */
	private static final int MaxPageCount = 100;
	private DownLoadContactInfo dlContactInfo;
	/**
	 * Running total of restored contacts, updated by pool tasks and reported through setiRecvNum.
	 */
	private int curCount;
	/**
	 * Set true by a restore task when ContactManager.recoverContact returns null or throws;
	 * volatile so the downloading thread sees the change.
	 */
	private volatile Boolean ErrorFlag;
	/**
	 * Bound to the main looper, so cancel callbacks run on the UI thread.
	 */
	private static Handler activity = new Handler(Looper.getMainLooper());
	/**
	 * Outcome of the last getBackupInfo call, read through getErrCode: a server status or
	 * HTTP_ERROR on failure, SYNC_SUCCESS after parsing, and 0 if an exception interrupted it.
	 */
	private static int errCode = 0;
	/**
	 * Milliseconds spent inserting restored contacts and SAX-parsing pages, accumulated across
	 * restores.
	 */
	public static long insertTime = 0;
	public static long saxTime = 0;

	public ContactsSync(Context context, Account account) {
		super();
		this.context = context;
		this.account = account;
	}

	public void setAccount(Account account) {
		this.account = account;
	}

	/**
	 * 联系人同步
	 */
	public synchronized void sync() {
		long startTime = System.currentTimeMillis();
		try {
			// Reports a usage event before any sync work.
			SyncManager.getInstance().uploadUserLoginInfo("13", "1",
					"联系人同步使用频率");
			ContactManager.time = 0;
			// Clears the shared result object so counts and times from a previous operation are
			// not reported again.
			SyncOperater.returnData.clear();
			SyncOperater.returnData.setNetTime(0);
			SyncOperater.returnData.setSyncTime(0);
			GroupSync gs = new GroupSync(context, account);
			// A result of -2 aborts silently; any other value is passed to groupSync as its
			// starting code.
			int res = gs.groupSyncBegin();
			if (res == -2) {
				return;
			}
			// Contacts are synced only if the group sync returns SYNC_SUCCESS.
			res = gs.groupSync(res, null);
			if (res != ErrorCode.SYNC_SUCCESS) {
				return;
			}
			FileAdapter.deleteSdCardFile(FileAdapter.PIM_TIME_LOG);
			// deleteNllContacts must run before syncContacts, and end_DeleteNllContacts after it,
			// because the latter deletes raw contacts that the sync collected in
			// SyncOperater.IdList.
			deleteNllContacts();
			SyncOperater.syncContacts();
			end_DeleteNllContacts();
			// Polls every 500 ms until background contact operations finish, so versions are not
			// reset while writes are still pending.
			while (SyncOperater.asynchronous_operater_contacts_Count != 0) {
				Thread.sleep(500);
			}
			ContactManager.initVersion(
					SyncOperater.mContext.getContentResolver(), "version < 0 ");
			// Clears the shared sync state so the next run starts empty.
			SyncOperater.contactsInfos.clear();
			SyncOperater.contactsVersions.clear();
			SyncOperater.needCreateId = false;
			SyncOperater.IdList.clear();
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception marks sync state 5; the elapsed time below is still recorded.
			SyncOperater.returnData.setSync_State(5);
		}
		SyncOperater.returnData.setSyncTime(System.currentTimeMillis()
				- startTime);
		// In debug mode, copies filesDir/host/username to external storage as
		// package/host/username, where host comes from the account's sync address.
		if (LogUtils.debug) {
			try {
				AccountManager mAccountManager = new AccountManager(
						SyncOperater.mContext);
				Account account = mAccountManager.queryDefaultAccount();
				if (account != null) {
					URL timemachineUrl = new URL(account.getServer_sync_address().trim());
					String oldPath = SyncOperater.mContext.getFilesDir()
							.getPath()
							+ "/"
							+ timemachineUrl.getHost()
							+ "/"
							+ account.getUsername().trim();
					String newPath = Environment.getExternalStorageDirectory()
							.getPath()
							+ "/"
							+ SyncOperater.mContext.getPackageName()
							+ "/"
							+ timemachineUrl.getHost()
							+ "/"
							+ account.getUsername().trim();

					 FileAdapter.copyFolder(oldPath, newPath);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 联系人删除空数据
	 */
	public void deleteNllContacts() {
		try {
			AccountManager mAccountManager = new AccountManager(
					SyncOperater.mContext);
			Account account = mAccountManager.queryDefaultAccount();
			if (account != null) {
				URL timemachineUrl = new URL(account.getServer_sync_address().trim());
				// A stored break-file path that still exists (makeSureFileExistEx returns 1) makes
				// delNUllContact run over every raw contact id.
				String old_filename = SharedPreferencesHelper.getStringValue(
						SyncOperater.mContext,
						HAS_SYNC_CONTACTS_FIAL_FILE);
				if (old_filename != null) {
					if(FileAdapter.makeSureFileExistEx(old_filename) == 1){
						List<Integer> RawContactIds = ContactManager
								.getRawContactIds(SyncOperater.mContext.getContentResolver());
						ContactManager
								.delNUllContact(SyncOperater.mContext.getContentResolver(),
										RawContactIds);
					}
				}

				// The path depends on server host and username, so it changes whenever the account
				// or server changes.
				String new_filename = SyncOperater.mContext.getFilesDir()
						.getPath()
						+ "/"
						+ timemachineUrl.getHost()
						+ "/"
						+ account.getUsername()
						+ "/" + "CTSyncBreakFile.txt".trim();
				// When the stored path differs, every entry in the old path's parent directory is
				// deleted; lastindex > 0 skips paths that have no directory part.
				if (old_filename != null && !new_filename.equals(old_filename)) {
					int lastindex = old_filename.lastIndexOf('/');
					if (lastindex > 0) {
						File file = new File(old_filename.substring(0,
								lastindex));
						File[] deleteFiles = file.listFiles();
						if (deleteFiles != null) {
							for (File f : deleteFiles) {
								if (f.exists()) {
									f.delete();
								}
							}
						}
					}
				}

				// Records the current path for the next run.
				SharedPreferencesHelper.setStringValue(SyncOperater.mContext,
						HAS_SYNC_CONTACTS_FIAL_FILE,
						new_filename);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void end_DeleteNllContacts() {
		// Uses the first element of each IdList entry as a raw contact id; an empty list skips the
		// delete.
		if (SyncOperater.IdList.size() != 0) {
			List<Integer> RawContactIds = new ArrayList<Integer>();
			for (int i = 0; i < SyncOperater.IdList.size(); i++) {
				RawContactIds.add(Integer.valueOf(SyncOperater.IdList.get(i)[0]));
			}
			ContactManager.delNUllContact(SyncOperater.mContext.getContentResolver(), RawContactIds);
		}
	}

	/**
	 * 取消
	 */
	public void cancel() {
		// Delegates to SyncOperater; this method does not set CANCEL_FLAG itself.
		SyncOperater.cancelSyncContacts();
	}

	/**
	 * 同步数据返回
	 */
	public SyncReturnData getReturnData() {
		return SyncOperater.returnData;
	}

	/**
	 * 备份联系人
	 */
	public int backupContact(IcancelCallback cancelCallback) {
		// Returns an ErrorCode value or a server status code; progress is published in returnData
		// as sync state 1 with total and sent counts.
		try {
			SyncManager.getInstance().uploadUserLoginInfo("11", "1", "联系人备份使用频率");
			CANCEL_FLAG = false;
			SyncOperater.returnData.clear();
			SyncOperater.returnData.setSync_State(1); // 备份
			int curSendNum = 0;
			int readContactNum = 0;
			List<String> contactData = new ArrayList<String>();
			String backupId = "";
			// 判断是否获取到数据
			Log.w("backup","read contact data");
			// null means the read failed (OP_DB_ERROR); an empty list means there are no contacts
			// (CONTACT_DATA_NULL).
			List<String> contactids = ContactManager.getAllContactId(SyncOperater.mContext.getContentResolver());
			if (contactids==null) {
				Log.w("backup","read contact data error");
				return ErrorCode.OP_DB_ERROR;
			} else {
				// 当前联系人个数为0
				if (contactids.size() == 0) {
					return ErrorCode.CONTACT_DATA_NULL;
				} else {
					Log.w("backup","group sync");
					GroupSync gs = new GroupSync(context, account);
					// Group backup with code 202 and an empty backupId must succeed before any
					// contact is sent.
					int res = gs.groupSync(202, backupId);
					if (res != ErrorCode.SYNC_SUCCESS) {
						Log.w("backup","group sync error");
						return res;
					}
					// One timestamp accompanies every page and is later written to the anchor
					// file.
					Long synctime = System.currentTimeMillis();
					Log.w("backup","read contact data size != 0");
					// 设置备份数目
					SyncOperater.returnData.setiSendTotalNum(contactids.size());
					// 请求总次数
					int requestTotal = contactids.size() % MaxPageCount == 0 ? contactids.size() / MaxPageCount : contactids.size() / MaxPageCount + 1;
					// Example: 250 contacts give requestTotal 3, and the pages hold 100, 100 and
					// the remaining 50 because the last page takes whatever countNum is left.
					int countNum = contactids.size();
					for (int i = 0; i < requestTotal; i++) {
						if (CANCEL_FLAG) {
							break;
						}
						StringBuffer contentListXml = new StringBuffer();
						int tempCount = (i + 1) == requestTotal ? countNum : MaxPageCount;
						curSendNum += tempCount;
						countNum -= tempCount;
						for (int j = 0; j < tempCount; j++) {
							// 读取联系人数据
							if (contactData.size() == 0) {
								StringBuilder sb = new StringBuilder("contact_id in (");
								readContactNum = contactids.size() > 500 ? 500 : contactids.size();
								for (int k = 0; k < readContactNum; k++) {
									sb.append(contactids.remove(0));
									sb.append(",");
								}
								sb.setCharAt(sb.length() - 1, ')');
								Log.w("backup","page contact XMLdata");
								// If contactids is already empty, the clause becomes "contact_id
								// in )" and a placeholder contact with only a t5 element is used
								// instead of a query.
								if(!sb.toString().equals("contact_id in )")){
									contactData = ContactManager.getContactData(SyncOperater.mContext.getContentResolver(), sb);
									// A null or empty result for a non-empty chunk aborts the
									// whole backup with SYNC_ERROR.
									if (contactData == null || contactData.size() == 0) {
										Log.w("backup","page contact XMLdata error");
										return ErrorCode.SYNC_ERROR;
									}
								}else{//空联系人
									StringBuffer nullXml = new StringBuffer();
									nullXml.append("<contact>");
									nullXml.append("<t5>");
									nullXml.append("未命名");
									nullXml.append("</t5>");
									nullXml.append("</contact>");
									contactData.add(nullXml.toString());
								}
								
							}
							contentListXml.append(contactData.remove(0));
						}
						// Endpoint is address:port/SrvXMLSync; the password is sent as an
						// uppercase MD5 hash.
						String timemachineUrl = account.getServer_sync_address() + ":"+account.getServer_sync_port() + "/SrvXMLSync";
						Log.w("backup","open URL");
						String resultXML = HttpApi.uploadContentData(account.getUsername(), MD5.getMD5ToUpperCase(account.getPassword()), backupId,
								contentListXml.toString(), timemachineUrl,synctime);
						// An empty response gives HTTP_ERROR; the literal "-1" gives SYNC_ERROR.
						if (StringUtil.isEmpty(resultXML)) {
							Log.w("backup","open URL error");
							return ErrorCode.HTTP_ERROR;
						}
						if(resultXML.equals("-1")){
							Log.w("backup","open URL result = -1");
							return ErrorCode.SYNC_ERROR;
						}
						// 解析返回结果
						Log.w("backup","parse xml result");
						Log.w("backup test","");
						Log.w("backup",resultXML);
						Map<String, String> resultMap = parseReturnXml(resultXML);
						// A response without "data" that carries a status ends the backup,
						// returning that status as the result.
						if (!resultXML.contains("data")&& resultMap.containsKey("status")) {
							return Integer.valueOf(resultMap
									.get("status"));
						}
						// The backupid from a response is sent with later pages so they join the
						// same backup.
						if (resultMap.containsKey("backupid")) {
							backupId = resultMap.get("backupid");
						}
						SyncOperater.returnData.setiSendNum(curSendNum);
						Log.w("backup","parse xml result end");
					}
					Log.w("backup","initversion start");
					// Versions are reset for all rows (null selection) before cancellation is
					// checked, so a cancelled backup still resets them.
					ContactManager.initVersion(SyncOperater.mContext.getContentResolver(), null);
					if (CANCEL_FLAG) {
						return ErrorCode.SYNC_CANCLE;
					}
					Log.w("backup","initversion end");
					Log.w("backup","write file start");
					FileAdapter.writeSynctime(synctime, FileAdapter.CTAnchorFile);
					// Records the anchor time, every current contact id with a null value, device
					// info and IMEI.
					Map<String, String> idMap = new HashMap<String, String>();
					List<String> allContactId = ContactManager
							.getAllContactId(SyncOperater.mContext.getContentResolver());
					for (String id : allContactId) {
						idMap.put(id, null);
					}
					FileAdapter.writePimLogfile(idMap);
					FileAdapter.writeCntdevinfo();
					FileAdapter.writeImei();
					Log.w("backup","write file end");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("backup_error",String.valueOf(e.getMessage()));
			return ErrorCode.SYNC_ERROR;
		} finally {
			// Runs on every return path, including early errors, and posts the callback only when
			// cancel was flagged.
			if (CANCEL_FLAG) {
				activity.post(cancelCallback);
			}
		}
		Log.w("backup","success");
		return ErrorCode.SYNC_SUCCESS;
	}

	// 解析返回XML
	private Map<String, String> parseReturnXml(String xml) {
		// Collects the text of status, backupid, synctime, okNum and errNum tags; a repeated tag
		// keeps its last value, and a parse error returns whatever was read so far.
		Map<String, String> resultMap = new HashMap<String, String>();
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(new ByteArrayInputStream(xml.getBytes()), "utf-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if ("status".equals(parser.getName())) {
						resultMap.put("status", parser.nextText());
					} else if ("backupid".equals(parser.getName())) {
						resultMap.put("backupid", parser.nextText());
					} else if ("synctime".equals(parser.getName())) {
						resultMap.put("synctime", parser.nextText());
					} else if ("okNum".equals(parser.getName())) {
						resultMap.put("okNum", parser.nextText());
					} else if ("errNum".equals(parser.getName())) {
						resultMap.put("errNum", parser.nextText());
					}
					break;
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return resultMap;
	}

	/**
	 * 恢复联系人
	 * @param backupId 备份id
	 */
	public int recoverContact(final String backupId, IcancelCallback cancelCallback) {
		try {
			// Returns an ErrorCode value or a server status code; progress is published as sync
			// state 2.
			ErrorFlag = false;
			boolean isClear = false;
			SyncManager.getInstance().uploadUserLoginInfo("12", "1","联系人恢复使用频率");
			CANCEL_FLAG = false;
			SyncOperater.returnData.clear();
			SyncOperater.returnData.setSync_State(2);// 恢复
			int res = 0;
			curCount = 0;
			// "0" requests the first page; afterwards the server's lastkey drives paging, and "-1"
			// or a missing lastkey marks the last page.
			String lastkey = "0";
			GroupSync gs = new GroupSync(context, account);
			// Group restore uses code 203 with the chosen backupId.
			res = gs.groupSync(203, backupId);
			if (res != ErrorCode.SYNC_SUCCESS) {
				return res;
			}
			final Map<String, String> idMap = new HashMap<String, String>();
			String timemachineUrl = account.getServer_sync_address() + ":" + account.getServer_sync_port() + "/SrvXMLSync";
			Long synctime = System.currentTimeMillis();
			while (true) {
				long start = System.currentTimeMillis();

				StringBuffer contentListXml = new StringBuffer();
				String resultXML = HttpApi.downloadContact(account.getUsername(), MD5.getMD5ToUpperCase(account.getPassword()), backupId,
						timemachineUrl, lastkey, MaxPageCount,synctime);
				long count = System.currentTimeMillis() - start;
				// 网络异常
				if (resultXML == null) {
					Log.w("recoverContact", "HttpError!");
					return ErrorCode.HTTP_ERROR;
				}
				// 返回中无数据时按状态码返回
				if (!resultXML.contains("data")) {
					Map<String, String> rmap = parseReturnXml(resultXML);
					if (rmap.containsKey("status")) {
						return Integer.valueOf(rmap.get("status"));
					}
				}
				// 如果是第一次恢复 那么删除所有联系人
				if (!isClear) {
					ContactManager.delAllContact(SyncOperater.mContext
							.getContentResolver());
					isClear = true;
				}
				contentListXml
						.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
				contentListXml.append(resultXML);
				long start1 = System.currentTimeMillis();
				dlContactInfo = SaxContactInfoService
						.getDownLoadContactInfo(contentListXml.toString());
				long end1 = System.currentTimeMillis();
				saxTime = saxTime + (end1 - start1);
				if (dlContactInfo != null) {
					// A totalcount of "0" keeps the previously set total.
					if (!dlContactInfo.getTotalcount().equals("0")) {
						SyncOperater.returnData.setiRecvTotalNum(Integer
								.valueOf(dlContactInfo.getTotalcount()));
					}

					if (dlContactInfo.getLastkey() == null) {
						lastkey = "-1";
					} else {
						lastkey = dlContactInfo.getLastkey();
					}
					if (dlContactInfo.getContactList() == null
							|| dlContactInfo.getContactList().size() == 0) {
						return ErrorCode.SYNC_ERROR;
					}
					// Captured in a final local because dlContactInfo is overwritten on the next
					// iteration while this task may still be running.
					final DownLoadContactInfo pageInfo = dlContactInfo;
					try {
						// Counted as pending before submission; the task decrements the count even
						// after failure, because the decrement follows its catch.
						SyncOperater.changePendingCount(1);
						SyncOperater.threadPoolExecutor.execute(new Runnable() {
							@Override
							public void run() {
								try {
									long istart = System.currentTimeMillis();
									curCount += pageInfo.getContactList()
											.size();
									Map<String, String> tempMap = ContactManager
											.recoverContact(
													pageInfo
															.getContactList(),
													context.getContentResolver());
									SyncOperater.returnData
											.setiRecvNum(curCount);
									long iend = System.currentTimeMillis();
									insertTime += (iend - istart);

									if (tempMap != null) {
										// Merges this page's id mapping into idMap, which is
										// uploaded after all pages are done.
										idMap.putAll(tempMap);
									} else {
										ErrorFlag = true;
									}
								} catch (Exception e) {
									e.printStackTrace();
									ErrorFlag = true;
								}
								SyncOperater.changePendingCount(-1);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
						return ErrorCode.OP_DB_ERROR;
					}
				} else {
					return ErrorCode.SYNC_ERROR;
				}
				// Throttles downloading by polling every 500 ms while
				// asynchronous_operater_contacts_Count exceeds 1.
				while (SyncOperater.asynchronous_operater_contacts_Count > 1) {
					Thread.sleep(500);
				}
				// Stops after the last page, on cancellation, or when a task has failed.
				if (lastkey.equals("-1") || CANCEL_FLAG || ErrorFlag) {
					break;
				}
			}
			if (ErrorFlag) {
				return ErrorCode.OP_DB_ERROR;
			}
			// Waits for remaining operations before resetting the versions of rows with version <
			// 0.
			while (SyncOperater.asynchronous_operater_contacts_Count != 0) {
				Thread.sleep(1000);
			}
			ContactManager.initVersion(SyncOperater.mContext
					.getContentResolver(), "version < 0 ");
			if (CANCEL_FLAG) {
				return ErrorCode.SYNC_CANCLE;
			}
			// 上传映射关系
			String strResult = null;
			Map<String, String> tempMap = new HashMap<String, String>();
			// Example: 2500 mappings are sent as 1000, 1000, then 500 after the loop; only the
			// last response is parsed, and an empty idMap leaves strResult null and yields
			// HTTP_ERROR.
			for (String key : idMap.keySet()) {
				tempMap.put(key, idMap.get(key));
				// 每满1000个发送一次
				if (tempMap.size() == MaxPageCount * 10) {
					strResult = HttpApi.sendMapping(account.getUsername(),
							account.getPassword(), tempMap, timemachineUrl);
					tempMap.clear();
					if (strResult == null)
						return ErrorCode.HTTP_ERROR;
				}
			}
			if (tempMap.size() > 0) {
				strResult = HttpApi.sendMapping(account.getUsername(),
						account.getPassword(), tempMap, timemachineUrl);
			}
			if (strResult == null)
				return ErrorCode.HTTP_ERROR;
			Map<String, String> rmap = parseReturnXml(strResult);
			if (rmap.containsKey("status")) {
				// Only an OK status writes the anchor, log, device info and IMEI files; any other
				// status is parsed as an integer result.
				if (rmap.get("status").equals("OK")) {
					//恢复成功 写入电话本信息
					FileAdapter.writeSynctime(synctime,FileAdapter.CTAnchorFile);
					FileAdapter.writePimLogfile(idMap);
					FileAdapter.writeCntdevinfo();
					FileAdapter.writeImei();
					return ErrorCode.SYNC_SUCCESS;
				} else {
					return Integer.valueOf(rmap.get("status"));
				}
			} else {
				return ErrorCode.SYNC_ERROR;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (CANCEL_FLAG) {
				activity.post(cancelCallback);
			}
		}
		// Reached only after an exception, which yields SYNC_ERROR.
		return ErrorCode.SYNC_ERROR;
	}
	
	
	/**
	 * 获取备份信息
	 * 
	 * @return 备份信息列表,失败时为null
	 */
	public List<BackupInfo> getBackupInfo() {
		// Returns null on failure, with the reason left in errCode.
		List<BackupInfo> backupInfos = null;
		try {
			errCode = 0;
			StringBuffer contentListXml = new StringBuffer();
			String timemachineUrl = account.getServer_sync_address() + ":"
					+ account.getServer_sync_port() + "/SrvXMLSync";
			String resultXML = HttpApi.getBackUpInfo(account.getUsername(),
					MD5.getMD5ToUpperCase(account.getPassword()),
					timemachineUrl);
			// 网络异常
			if (resultXML == null) {
				errCode = ErrorCode.HTTP_ERROR;
				return null;
			}
			// 返回中无数据时记录状态码并返回
			if (!resultXML.contains("<data>")) {
				Map<String, String> rmap = parseReturnXml(resultXML);
				if (rmap.containsKey("status")) {
					errCode = Integer.valueOf(rmap.get("status"));
				}
				return null;
			}
			contentListXml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			contentListXml.append(resultXML);
			backupInfos = SaxBackupInfoService
					.getBackupInfos(new ByteArrayInputStream(contentListXml
							.toString().getBytes()));
			errCode = ErrorCode.SYNC_SUCCESS;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return backupInfos;
	}
	
	
	/**
	 * Static, so callers read the result of the most recent getBackupInfo call through it.
	 */
	public static int getErrCode() {
		return errCode;
	}


}
