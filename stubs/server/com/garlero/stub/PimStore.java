/*
 * In-memory state of the PIM backup server stand-in (see PimServerStub): users, contact groups, contact,
 * SMS and schedule backups, and the id mappings the clients report. Every command does its work here.
 */
package com.garlero.stub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PimStore {

	/** One stored backup: contacts, SMS items or schedule items, each kept as the client sent it. */
	public static class PimBackup {
		public final int id;
		public final String time;
		public final List<String> items = new ArrayList<String>();
		/** contact guids, parallel to items (contact backups only) */
		public final List<String> guids = new ArrayList<String>();
		/** group snapshot at backup time: old local id -> {guid, name} (contact backups only) */
		public final Map<String, String[]> groups = new HashMap<String, String[]>();

		PimBackup(int id, String time) {
			this.id = id;
			this.time = time;
		}
	}

	private final Map<String, String> mUsers = new HashMap<String, String>();
	private int mNextId = 1;
	/** user -> guid -> {name, luid} */
	private final Map<String, Map<String, String[]>> mGroups = new HashMap<String, Map<String, String[]>>();
	private final Map<String, String> mGroupAnchor = new HashMap<String, String>();
	private final Map<String, Map<String, String[]>> mPendingSnapshot = new HashMap<String, Map<String, String[]>>();
	/** user -> group guid -> local id now */
	private final Map<String, Map<String, String>> mGroupLuidNow = new HashMap<String, Map<String, String>>();
	/** user -> contact guid -> local contact id */
	private final Map<String, Map<String, String>> mContactMap = new HashMap<String, Map<String, String>>();
	private final Map<String, List<PimBackup>> mContactBackups = new HashMap<String, List<PimBackup>>();
	private final Map<String, List<PimBackup>> mSmsBackups = new HashMap<String, List<PimBackup>>();
	private final Map<String, List<PimBackup>> mScheduleBackups = new HashMap<String, List<PimBackup>>();

	// ---- read-only views for tests ----

	public synchronized boolean hasUser(String user) {
		return mUsers.containsKey(user);
	}

	public synchronized List<PimBackup> contactBackups(String user) {
		return Collections.unmodifiableList(new ArrayList<PimBackup>(list(mContactBackups, user)));
	}

	public synchronized List<PimBackup> smsBackups(String user) {
		return Collections.unmodifiableList(new ArrayList<PimBackup>(list(mSmsBackups, user)));
	}

	public synchronized Map<String, String> contactMapping(String user) {
		return new HashMap<String, String>(map(mContactMap, user));
	}

	public synchronized List<String> groupNames(String user) {
		List<String> names = new ArrayList<String>();
		for (String[] g : map(mGroups, user).values()) {
			names.add(g[0]);
		}
		return names;
	}

	// ---- helpers ----

	private static <T> List<T> list(Map<String, List<T>> m, String user) {
		List<T> l = m.get(user);
		if (l == null) {
			l = new ArrayList<T>();
			m.put(user, l);
		}
		return l;
	}

	private static <V> Map<String, V> map(Map<String, Map<String, V>> m, String user) {
		Map<String, V> r = m.get(user);
		if (r == null) {
			r = PimServerStub.newMap();
			m.put(user, r);
		}
		return r;
	}

	/** Unknown users are created on first use; the password may come plain or as upper-case MD5. */
	private boolean auth(String user, String pwd) {
		if (user == null || user.length() == 0) {
			return false;
		}
		if (pwd == null) {
			pwd = "";
		}
		String known = mUsers.get(user);
		if (known == null) {
			mUsers.put(user, pwd);
			return true;
		}
		return known.equals(pwd) || WebServiceStub.md5(known).toUpperCase().equals(pwd) || known.equals(WebServiceStub.md5(pwd).toUpperCase());
	}

	private static PimBackup find(List<PimBackup> list, String id) {
		for (PimBackup b : list) {
			if (String.valueOf(b.id).equals(id == null ? "" : id.trim())) {
				return b;
			}
		}
		return null;
	}

	private static String backupList(List<PimBackup> list) {
		StringBuilder sb = new StringBuilder("<data>");
		for (PimBackup b : list) {
			sb.append("<backup><backupid>").append(b.id).append("</backupid><time>").append(b.time)
					.append("</time><count>").append(b.items.size()).append("</count></backup>");
		}
		return sb.append("</data>").toString();
	}

	private static boolean holdsNumber(String contact, String number) {
		return number.length() > 0 && (contact.contains("<v>" + number + "</v>") || contact.contains(">" + number + "<"));
	}

	// ---- /SrvXMLSync ----

	synchronized String sync(Map<String, String> q, String body) {
		String cmd = q.get("cmd");
		String user = q.get("user");
		if (!auth(user, q.get("pwd"))) {
			return "<status>-100</status>";
		}
		if ("getGroupSyncType".equals(cmd)) {
			String anchor = mGroupAnchor.get(user);
			return "<synctype>" + (anchor != null && anchor.equals(q.get("synctime")) ? 200 : 201) + "</synctype>";
		} else if ("groupSync".equals(cmd)) {
			return groupSync(user, q, body);
		} else if ("sendGroupMapping".equals(cmd)) {
			Map<String, String[]> groups = map(mGroups, user);
			Map<String, String> now = map(mGroupLuidNow, user);
			for (String g : PimServerStub.values(body, "group")) {
				String guid = PimServerStub.value(g, "guid");
				String luid = PimServerStub.value(g, "luid");
				if (guid != null && luid != null) {
					now.put(guid, luid);
					if (groups.containsKey(guid)) {
						groups.get(guid)[1] = luid;
					}
				}
			}
			return "<status>OK</status>";
		} else if ("uploadContentData".equals(cmd)) {
			return uploadContacts(user, q, body);
		} else if ("getBackUpInfo".equals(cmd)) {
			return backupList(list(mContactBackups, user));
		} else if ("downloadContact".equals(cmd)) {
			return downloadContacts(user, q);
		} else if ("sendMapping".equals(cmd)) {
			Map<String, String> m = map(mContactMap, user);
			for (String item : PimServerStub.values(body, "item")) {
				String luid = PimServerStub.value(item, "luid");
				String guid = PimServerStub.value(item, "guid");
				if (luid != null && guid != null) {
					m.put(guid, luid);
				}
			}
			return "<status>OK</status>";
		}
		return "<status>-1</status>";
	}

	private String groupSync(String user, Map<String, String> q, String body) {
		int type = PimServerStub.toInt(q.get("type"), 0);
		Map<String, String[]> groups = map(mGroups, user);
		List<String> sent = PimServerStub.values(body, "group");
		StringBuilder reply = new StringBuilder("<data>");
		if (type == 200) {
			for (String g : sent) {
				String op = PimServerStub.value(g, "type");
				String luid = PimServerStub.value(g, "luid");
				String name = PimServerStub.unescape(PimServerStub.value(g, "gname"));
				String guid = guidOfLuid(groups, luid);
				if ("add".equals(op) && guid == null) {
					groups.put("g" + (mNextId++), new String[] { name, luid });
				} else if ("update".equals(op) && guid != null) {
					groups.get(guid)[0] = name;
				} else if ("del".equals(op) && guid != null) {
					groups.remove(guid);
				}
			}
			mGroupAnchor.put(user, q.get("synctime"));
		} else if (type == 201) {
			// slow sync: the client sends every group; groups the server has and the client lacks go back as adds
			List<String> clientNames = new ArrayList<String>();
			Map<String, String[]> merged = PimServerStub.newMap();
			for (String g : sent) {
				String luid = PimServerStub.value(g, "luid");
				String name = PimServerStub.unescape(PimServerStub.value(g, "gname"));
				clientNames.add(name);
				String guid = guidOfName(groups, name);
				merged.put(guid != null ? guid : "g" + (mNextId++), new String[] { name, luid });
			}
			for (Map.Entry<String, String[]> e : groups.entrySet()) {
				if (!clientNames.contains(e.getValue()[0])) {
					merged.put(e.getKey(), new String[] { e.getValue()[0], null });
					reply.append("<group><type>add</type><guid>").append(e.getKey()).append("</guid><gname>")
							.append(PimServerStub.escape(e.getValue()[0])).append("</gname></group>");
				}
			}
			groups.clear();
			groups.putAll(merged);
			mGroupAnchor.put(user, q.get("synctime"));
		} else if (type == 202) {
			// backup: keep the snapshot until the backup's first contact page creates the backup
			Map<String, String[]> snapshot = new HashMap<String, String[]>();
			for (String g : sent) {
				String luid = PimServerStub.value(g, "luid");
				String name = PimServerStub.unescape(PimServerStub.value(g, "gname"));
				String guid = guidOfName(groups, name);
				if (guid == null) {
					guid = "g" + (mNextId++);
					groups.put(guid, new String[] { name, luid });
				}
				snapshot.put(luid, new String[] { guid, name });
			}
			mPendingSnapshot.put(user, snapshot);
		} else if (type == 203) {
			PimBackup b = find(list(mContactBackups, user), q.get("backupid"));
			if (b == null) {
				return "<status>-112</status>";
			}
			map(mGroupLuidNow, user).clear();
			for (String[] g : b.groups.values()) {
				reply.append("<group><type>add</type><guid>").append(g[0]).append("</guid><gname>")
						.append(PimServerStub.escape(g[1])).append("</gname></group>");
			}
		} else {
			return "<status>-1</status>";
		}
		return reply.append("</data>").toString();
	}

	private static String guidOfLuid(Map<String, String[]> groups, String luid) {
		for (Map.Entry<String, String[]> e : groups.entrySet()) {
			if (luid != null && luid.equals(e.getValue()[1])) {
				return e.getKey();
			}
		}
		return null;
	}

	private static String guidOfName(Map<String, String[]> groups, String name) {
		for (Map.Entry<String, String[]> e : groups.entrySet()) {
			if (name != null && name.equals(e.getValue()[0])) {
				return e.getKey();
			}
		}
		return null;
	}

	private String uploadContacts(String user, Map<String, String> q, String body) {
		List<PimBackup> backups = list(mContactBackups, user);
		String backupId = q.get("backupid");
		PimBackup b;
		if (backupId == null || backupId.length() == 0) {
			b = new PimBackup(mNextId++, PimServerStub.now());
			Map<String, String[]> snapshot = mPendingSnapshot.remove(user);
			if (snapshot != null) {
				b.groups.putAll(snapshot);
			}
			backups.add(b);
		} else {
			b = find(backups, backupId);
			if (b == null) {
				return "<status>-112</status>";
			}
		}
		List<String> contacts = PimServerStub.values(body, "contact");
		for (String c : contacts) {
			b.items.add(c);
			b.guids.add("c" + (mNextId++));
		}
		return "<data><backupid>" + b.id + "</backupid><okNum>" + contacts.size() + "</okNum><errNum>0</errNum></data>";
	}

	private String downloadContacts(String user, Map<String, String> q) {
		PimBackup b = find(list(mContactBackups, user), q.get("backupid"));
		if (b == null) {
			return "<status>-112</status>";
		}
		int offset = Math.max(0, PimServerStub.toInt(q.get("lastkey"), 0));
		int count = PimServerStub.toInt(q.get("count"), 100);
		if (count <= 0) {
			count = 100;
		}
		int end = Math.min(b.items.size(), offset + count);
		Map<String, String> luidNow = map(mGroupLuidNow, user);
		StringBuilder sb = new StringBuilder("<data><totalcount>").append(b.items.size())
				.append("</totalcount><lastkey>").append(end < b.items.size() ? end : -1).append("</lastkey>");
		for (int i = offset; i < end; i++) {
			String c = b.items.get(i).replaceAll("<t1>[^<]*</t1>", "").replaceAll("<t2>[^<]*</t2>", "");
			String g = PimServerStub.value(c, "g");
			if (g != null) {
				StringBuilder ng = new StringBuilder();
				for (String old : g.split(",")) {
					String[] snap = b.groups.get(old.trim());
					String now = snap == null ? null : luidNow.get(snap[0]);
					if (now != null) {
						ng.append(now).append(",");
					}
				}
				c = c.replace("<g>" + g + "</g>", ng.length() == 0 ? "" : "<g>" + ng + "</g>");
			}
			sb.append("<contact><t2>").append(b.guids.get(i)).append("</t2>").append(c).append("</contact>");
		}
		return sb.append("</data>").toString();
	}

	// ---- /SrvXMLAPI ----

	synchronized String api(Map<String, String> q, String body) {
		String cmd = q.get("cmd");
		String user = q.get("user");
		if ("queryTianZhouBusiness".equals(cmd)) {
			return business(q.get("phones"));
		}
		if ("registerUser".equals(cmd)) {
			String known = mUsers.get(user);
			if (known != null && !known.equals(q.get("pwd"))) {
				return "-100";
			}
			mUsers.put(user, q.get("pwd") == null ? "" : q.get("pwd"));
			return "1";
		}
		if ("deleteUser".equals(cmd)) {
			if (!mUsers.containsKey(user)) {
				return "-116";
			}
			if (!auth(user, q.get("pwd"))) {
				return "-100";
			}
			mUsers.remove(user);
			mGroups.remove(user);
			mGroupAnchor.remove(user);
			mPendingSnapshot.remove(user);
			mGroupLuidNow.remove(user);
			mContactMap.remove(user);
			mContactBackups.remove(user);
			mSmsBackups.remove(user);
			mScheduleBackups.remove(user);
			return "1";
		}
		if ("addUserOperationSteps".equals(cmd)) {
			// 统计调用不带密码，不据此建立用户
			return "1";
		}
		if (!auth(user, q.get("pwd"))) {
			return "-100";
		}
		if ("loginInit".equals(cmd)) {
			return "1";
		} else if ("backupSms".equals(cmd)) {
			return backupItems(mSmsBackups, user, q.get("backupid"), body);
		} else if ("restoreSms".equals(cmd)) {
			return restoreItems(mSmsBackups, user, q.get("backupid"), q.get("lastkey"), PimServerStub.SMS_PAGE);
		} else if ("getBackupList".equals(cmd)) {
			// no SMS backup yet: the bare error number 2
			return list(mSmsBackups, user).isEmpty() ? "2" : backupList(list(mSmsBackups, user));
		} else if ("backupSchedules".equals(cmd)) {
			return backupItems(mScheduleBackups, user, q.get("backupid"), body);
		} else if ("restoreSchedules".equals(cmd)) {
			return restoreItems(mScheduleBackups, user, q.get("backupid"), q.get("lastkey"),
					PimServerStub.toInt(q.get("count"), PimServerStub.SMS_PAGE));
		} else if ("getScheduleBackupLog".equals(cmd)) {
			return backupList(list(mScheduleBackups, user));
		} else if ("checkPimUser".equals(cmd)) {
			StringBuilder sb = new StringBuilder("<data>");
			for (String p : (q.get("phones") == null ? "" : q.get("phones")).split(",")) {
				if (p.length() > 0 && mUsers.containsKey(p)) {
					sb.append("<item><phone>").append(PimServerStub.escape(p)).append("</phone><name>")
							.append(PimServerStub.escape(p)).append("</name></item>");
				}
			}
			return sb.append("</data>").toString();
		} else if ("queryLikelyFriend".equals(cmd)) {
			return likelyFriends(user, q.get("number") == null ? "" : q.get("number"));
		}
		return "-1";
	}

	private String backupItems(Map<String, List<PimBackup>> all, String user, String backupId, String body) {
		List<PimBackup> backups = list(all, user);
		List<String> items = PimServerStub.values(body, "item");
		PimBackup b;
		if (backupId == null || backupId.length() == 0) {
			if (items.isEmpty()) {
				return "-101";
			}
			b = new PimBackup(mNextId++, PimServerStub.now());
			backups.add(b);
		} else {
			b = find(backups, backupId);
			if (b == null) {
				return "-112";
			}
		}
		b.items.addAll(items);
		return "<data><backupid>" + b.id + "</backupid></data>";
	}

	private String restoreItems(Map<String, List<PimBackup>> all, String user, String backupId, String lastKey, int page) {
		PimBackup b = find(list(all, user), backupId);
		if (b == null) {
			return "-112";
		}
		int offset = Math.max(0, PimServerStub.toInt(lastKey, 0));
		int end = Math.min(b.items.size(), offset + Math.max(1, page));
		StringBuilder sb = new StringBuilder("<data><lastKey>").append(end < b.items.size() ? end : -1).append("</lastKey>");
		for (int i = offset; i < end; i++) {
			sb.append("<item>").append(b.items.get(i)).append("</item>");
		}
		return sb.append("</data>").toString();
	}

	/** Other users whose latest contact backup holds the number. */
	private String likelyFriends(String user, String number) {
		StringBuilder sb = new StringBuilder("<data>");
		for (Map.Entry<String, List<PimBackup>> e : mContactBackups.entrySet()) {
			if (e.getKey().equals(user) || e.getValue().isEmpty()) {
				continue;
			}
			PimBackup last = e.getValue().get(e.getValue().size() - 1);
			for (String c : last.items) {
				if (holdsNumber(c, number)) {
					sb.append("<item><phone>").append(PimServerStub.escape(e.getKey())).append("</phone><name>")
							.append(PimServerStub.escape(e.getKey())).append("</name></item>");
					break;
				}
			}
		}
		return sb.append("</data>").toString();
	}

	/** The company under which any backed-up contact keeps each number. */
	private String business(String phones) {
		StringBuilder sb = new StringBuilder("<body>");
		for (String p : (phones == null ? "" : phones).split("\\|")) {
			String company = null;
			for (List<PimBackup> backups : mContactBackups.values()) {
				for (PimBackup b : backups) {
					for (String c : b.items) {
						if (company == null && holdsNumber(c, p) && PimServerStub.value(c, "b") != null) {
							company = PimServerStub.value(c, "b");
						}
					}
				}
			}
			if (company != null) {
				sb.append("<item><phone>").append(PimServerStub.escape(p)).append("</phone><name>")
						.append(company).append("</name></item>");
			}
		}
		return sb.append("</body>").toString();
	}
}
