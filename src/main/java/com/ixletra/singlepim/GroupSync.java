/*
 * Runs one round of contact group sync with the server in two calls. groupSyncBegin sends the
 * stored time anchor and returns the sync type the server picks. groupSync(type, id) uploads the
 * local groups that type selects and applies the add, delete and update operations in the reply.
 * For newly added groups it also sends a mapping of their local ids. The anchor file and the
 * id,version log are rewritten from the provider table only after this completes, and the next
 * SYNC compares against that log.
 */
package com.ixletra.singlepim;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 联系人分组同步算法
 * 
 */
public class GroupSync {
	/**
	 * 同步方式:同步
	 */
	public final static int SYNC = 200;
	/**
	 * 同步方式：慢同步
	 */
	public final static int SLOW_SYNC = 201;
	/**
	 * 同步方式：备份
	 */
	public final static int BACKUP_SYNC = 202;
	/**
	 * 同步方式：恢复
	 */
	public final static int RECOVER_SYNC = 203;

	private Context context;
	private Account account;

	public GroupSync(Context context, Account account) {
		this.context = context;
		this.account = account;
	}

	/**
	 * 根据当前时间锚向服务器请求分组同步方式
	 * 
	 * @return 同步方式或服务器返回的状态
	 */
	public int groupSyncBegin() {

		try {
			// 取当前的时间锚
			String synctime = FileAdapter.readFile(FileAdapter.GroupAnchorFile);

			// No stored anchor means no earlier sync, so "0" is sent in its place.
			if (StringUtil.isEmpty(synctime))
				synctime = "0";

			String timemachineUrl = new StringBuilder(
					String.valueOf(account.getServer_sync_address())).append(":")
					.append(account.getServer_sync_port())
					.append("/SrvXMLSync").toString();

			// 进行同步请求获得同步方式：同步，慢同步，恢复，备份
			String result = HttpApi.getGroupSyncType(synctime, account
					.getUsername(), MD5.getMD5ToUpperCase(account.getPassword()),timemachineUrl);
			if (StringUtil.isEmpty(result)) {
				SyncOperater.returnData.setReason(-2);
				return -2;
			}

			Map<String, String> map = parseReturnXml(result);

			// synctype takes precedence over status when both are present. A non-numeric value
			// throws, and the catch lets the method fall through to return 0.
			if (map.containsKey("synctype"))
				return Integer.valueOf(map.get("synctype"));
			if (map.containsKey("status"))
				return Integer.valueOf(map.get("status"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return 0;
	}

	/**
	 * 分组同步，传入同步方式进行各种同步，增加分组成功之后发送mapping，且保存当前日志和锚
	 * 
	 * @param syncType
	 *            同步方式：SYNC，SLOW_SYNC,BACKUP_SYNC，RECOVER_SYNC
	 * @param id
	 * @return
	 */
	public int groupSync(int syncType, String id) {

		try {
			// 所有未同步的分组数据
			List<GroupInfo> groups = new ArrayList<GroupInfo>();

			// 根据同步类型，获取所有需要发送服务器的分组数据
			switch (syncType) {

			// SYNC sends only changes since the last log, and SLOW_SYNC and BACKUP_SYNC send every
			// group. RECOVER_SYNC sends an empty list, because local groups are replaced by the
			// server's data.
			case SYNC:
				GroupManager.getGroupInfoOpLog(groups, context);
				break;

			case SLOW_SYNC:
			case BACKUP_SYNC:
				GroupManager.queryAllGroupInfo(groups, context);
				break;

			case RECOVER_SYNC:
				break;

			}

			String timemachineUrl = new StringBuilder(
					String.valueOf(account.getServer_sync_address())).append(":")
					.append(account.getServer_sync_port())
					.append("/SrvXMLSync").toString();
			String type = String.valueOf(syncType);
			// This timestamp is taken before the request and becomes the new anchor only if the
			// round finishes.
			Long synctime = Long.valueOf(System.currentTimeMillis());
			// 发送同步请求
			String result = HttpApi.groupSync(account.getUsername(), MD5
					.getMD5ToUpperCase(account.getPassword()), type, groups,
					synctime, id, timemachineUrl);

			if (StringUtil.isEmpty(result)) {
				SyncOperater.returnData.setReason(-2);
				return -2;
			}

			/*
			 * 服务器未返回数据时，解析并返回status
			 */
			if (!result.contains("<data>")) {
				Map<String, String> map = parseReturnXml(result);

				if (map.containsKey("status"))
					return Integer.valueOf(map.get("status"));
			}
			StringBuffer sb = new StringBuffer();
			sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>").append(
					result);
			Log.w("groupsync result", sb.toString());

			List<GroupInfo> groupinfo = SaxGroupInfoService
					.getGroupInfo(sb.toString());

			// 恢复：收到服务器数据后再清除本地分组
			if (syncType == RECOVER_SYNC)
				GroupManager.delAllGroup(context);

			/*
			 * 存放新增成功的分组，用于发送mapping
			 */
			List<GroupInfo> addGroup = new ArrayList<GroupInfo>();

			// 根据获取数据中的操作标记执行增删改操作
			for (int i = 0; i < groupinfo.size(); i++) {
				if (groupinfo.get(i).getType().equals(GroupInfo.TYPE_ADD)) {

					// On success addGroup has set the new local id, which the mapping below sends
					// back to the server.
					int r = GroupManager.addGroup(groupinfo.get(i), context);
					if (r != 2)
						return -3;

					addGroup.add(groupinfo.get(i));
				} else if (groupinfo.get(i).getType()
						.equals(GroupInfo.TYPE_DEL)) {
					// 删除分组前先取出该分组下的联系人，删除后更新这些联系人的版本号
					Map<String, String> idmap = ContactManager
							.getContactIdByGroupId(groupinfo.get(i), context);

					int r = GroupManager.delGroup(groupinfo.get(i), context);
					if (r != 2) {
						SyncOperater.returnData.setReason(-3);
						return -3;
					}

					for (String cId : idmap.keySet()) {
						ContactManager.setContactVersion(context, Integer
								.valueOf(idmap.get(cId)), cId);
					}

				} else if (groupinfo.get(i).getType().equals(
						GroupInfo.TYPE_UPDATE)) {
					int r = GroupManager.updateGroup(groupinfo.get(i), context);
					if (r != 2) {
						SyncOperater.returnData.setReason(-3);
						return -3;
					}
				}
			}

			// 计算日志和锚
			if (addGroup.size() == 0) {
				// With no new groups no mapping is needed. The anchor and a fresh "luid,version,"
				// snapshot, in the format getGroupInfoOpLog reads, are written at once.
				FileAdapter.writeGroupSynctime(synctime,
						FileAdapter.GroupAnchorFile);
				StringBuffer gidSB = new StringBuffer();
				List<GroupInfo> group = new ArrayList<GroupInfo>();
				GroupManager.queryAllGroupInfo(group, context);
				for (GroupInfo gi : group) {
					gidSB.append(gi.getLuid()).append(",").append(
							gi.getVersion()).append(",");
				}

				FileAdapter.writeFile(FileAdapter.GroupLogFile, gidSB
						.toString());
				return 2;
			}

			/*
			 * 当有新增分组时，发送mapping，收到服务器回复的status为OK时，代表分组同步成功，
			 * 写分组锚、计算分组日志
			 */

			String s = HttpApi.sendGroupMapping(account.getUsername(), MD5
					.getMD5ToUpperCase(account.getPassword()), addGroup, timemachineUrl);

			if (StringUtil.isEmpty(s))
				return -2;
			Map<String, String> map = parseReturnXml(s);

			// If the mapping reply has no status element, the anchor and log are left unchanged,
			// yet the method still returns 2.
			if (map.containsKey("status")) {
				if (map.get("status").equals("OK")) {
					FileAdapter.writeGroupSynctime(synctime,
							FileAdapter.GroupAnchorFile);
					StringBuffer gidSB = new StringBuffer();
					List<GroupInfo> group = new ArrayList<GroupInfo>();
					GroupManager.queryAllGroupInfo(group, context);
					for (GroupInfo gi : group) {
						gidSB.append(gi.getLuid()).append(",").append(
								gi.getVersion()).append(",");
					}

					FileAdapter.writeFile(FileAdapter.GroupLogFile, gidSB
							.toString());
				} else {
					// A status other than OK is parsed as a number. A non-numeric value throws,
					// and the catch returns 0.
					SyncOperater.returnData.setReason(Integer.valueOf(map
							.get("status")));
					return Integer.valueOf(map.get("status"));
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			SyncOperater.returnData.setReason(0);
			return 0;
		}
		return 2;
	}

	/**
	 * 解析服务器返回的信息
	 * 
	 * @param doc
	 * @return
	 */
	private Map<String, String> parseReturnXml(String doc) {
		// Keeps the text of status and synctype elements at any depth, and a later duplicate
		// replaces an earlier one. A parse error returns whatever was gathered, possibly an empty
		// map.
		Map<String, String> map = new HashMap<String, String>();
		XmlPullParser pullparser = Xml.newPullParser();
		try {
			pullparser.setInput(new ByteArrayInputStream(doc.getBytes()),
					"utf-8");
			int eventcode = pullparser.getEventType();
			while (eventcode != XmlPullParser.END_DOCUMENT) {
				switch (eventcode) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if ("status".equals(pullparser.getName())) {
						map.put("status", pullparser.nextText());
					} else if ("synctype".equals(pullparser.getName())) {
						map.put("synctype", pullparser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				case XmlPullParser.END_DOCUMENT:
					break;
				default:
					break;
				}
				eventcode = pullparser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return map;
	}

}
