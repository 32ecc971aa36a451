package com.ixletra.singlepim;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 与备份服务器通讯的接口：请求为 POST 地址?cmd=方法&amp;参数，XML正文为UTF-8；返回服务端应答正文，联网失败时为null
 */
public class HttpApi {

	private static final String TAG = "HttpApi";
	// 天舟商务信息查询地址
	private static final String TIANZHOU_URL = "http://pim.example" + SyncManager.SERVER_SYNC_PORT;

	public static String addUserOperationSteps(String user, String action, String actionType, String desc,
			String clientType, String url) {
		return post(url, "addUserOperationSteps", null, "user", user, "action", action, "actionType", actionType,
				"desc", desc, "clientType", clientType);
	}

	public static String registerUser(String loginId, String password, String mobile, String email,
			String clientType, String url, String name) {
		return post(url, "registerUser", null, "user", loginId, "pwd", password, "mobile", mobile, "email", email,
				"clientType", clientType, "name", name);
	}

	/**
	 * @return 服务端返回码，失败时为-1
	 */
	public static int deleteUser(String loginId, String password, String mobile, String clientType, String url) {
		String result = post(url, "deleteUser", null, "user", loginId, "pwd", password, "mobile", mobile,
				"clientType", clientType);
		try {
			return Integer.valueOf(result.trim());
		} catch (Exception e) {
			return -1;
		}
	}

	public static String loginInit(String user, String password, String url) {
		return post(url, "loginInit", null, "user", user, "pwd", password);
	}

	public static String queryTianZhouBusiness(String phones) {
		return post(TIANZHOU_URL, "queryTianZhouBusiness", null, "phones", phones);
	}

	public static String checkPimUser(String user, String password, String phones, String url) {
		return post(url, "checkPimUser", null, "user", user, "pwd", password, "phones", phones);
	}

	public static String queryLikelyFriend(String user, String password, String number, String url) {
		return post(url, "queryLikelyFriend", null, "user", user, "pwd", password, "number", number);
	}

	public static String uploadContentData(String user, String password, String backupId, String contacts,
			String url, Long synctime) {
		return post(url, "uploadContentData", "<contacts>" + contacts + "</contacts>", "user", user, "pwd",
				password, "backupid", backupId, "synctime", String.valueOf(synctime));
	}

	public static String downloadContact(String user, String password, String backupId, String url,
			String lastkey, int count, Long synctime) {
		return post(url, "downloadContact", null, "user", user, "pwd", password, "backupid", backupId, "lastkey",
				lastkey, "count", String.valueOf(count), "synctime", String.valueOf(synctime));
	}

	/**
	 * 上传联系人id与服务端id的映射
	 */
	public static String sendMapping(String user, String password, Map<String, String> idMap, String url) {
		StringBuilder sb = new StringBuilder("<map>");
		for (Map.Entry<String, String> e : idMap.entrySet()) {
			sb.append("<item><luid>").append(escape(e.getKey())).append("</luid><guid>")
					.append(escape(e.getValue())).append("</guid></item>");
		}
		sb.append("</map>");
		return post(url, "sendMapping", sb.toString(), "user", user, "pwd", password);
	}

	public static String getBackUpInfo(String user, String password, String url) {
		return post(url, "getBackUpInfo", null, "user", user, "pwd", password);
	}

	public static String getGroupSyncType(String synctime, String user, String password, String url) {
		return post(url, "getGroupSyncType", null, "synctime", synctime, "user", user, "pwd", password);
	}

	public static String groupSync(String user, String password, String type, List<GroupInfo> groups,
			Long synctime, String id, String url) {
		StringBuilder sb = new StringBuilder("<groups>");
		for (GroupInfo gi : groups) {
			sb.append("<group>");
			appendTag(sb, "type", gi.getType());
			appendTag(sb, "luid", gi.getLuid());
			appendTag(sb, "gname", gi.getGname());
			appendTag(sb, "version", gi.getVersion());
			sb.append("</group>");
		}
		sb.append("</groups>");
		return post(url, "groupSync", sb.toString(), "user", user, "pwd", password, "type", type, "synctime",
				String.valueOf(synctime), "backupid", id);
	}

	/**
	 * 上传新增分组的服务端id与本地id的映射
	 */
	public static String sendGroupMapping(String user, String password, List<GroupInfo> groups, String url) {
		StringBuilder sb = new StringBuilder("<groups>");
		for (GroupInfo gi : groups) {
			sb.append("<group>");
			appendTag(sb, "guid", gi.getGuid());
			appendTag(sb, "luid", gi.getLuid());
			sb.append("</group>");
		}
		sb.append("</groups>");
		return post(url, "sendGroupMapping", sb.toString(), "user", user, "pwd", password);
	}

	public static String backupSms(List<Sms> smsList, String backupid, String user, String password, String url) {
		StringBuilder sb = new StringBuilder("<smslist>");
		for (Sms sms : smsList) {
			sb.append("<item>");
			appendTag(sb, "type", String.valueOf(sms.type));
			appendTag(sb, "sender", sms.address);
			appendTag(sb, "body", sms.body);
			appendTag(sb, "dtime", String.valueOf(sms.date));
			appendTag(sb, "read", String.valueOf(sms.read));
			sb.append("</item>");
		}
		sb.append("</smslist>");
		return post(url, "backupSms", sb.toString(), "user", user, "pwd", password, "backupid", backupid);
	}

	public static String restoreSms(int backupid, String lastkey, String user, String password, String url) {
		return post(url, "restoreSms", null, "user", user, "pwd", password, "backupid", String.valueOf(backupid),
				"lastkey", lastkey);
	}

	public static String getBackupList(String user, String password, String url) {
		return post(url, "getBackupList", null, "user", user, "pwd", password);
	}

	public static String backupSchedules(String user, String password, String backupId, List<Schedule> schedules,
			String url) {
		StringBuilder sb = new StringBuilder("<schedules>");
		for (Schedule s : schedules) {
			sb.append("<item>");
			appendTag(sb, "title", s.getTitle());
			appendTag(sb, "location", s.getLocation());
			appendTag(sb, "description", s.getDescription());
			appendTag(sb, "dtstart", String.valueOf(s.getStartTime()));
			appendTag(sb, "dtend", String.valueOf(s.getEndTime()));
			appendTag(sb, "allday", s.isAllDay() ? "1" : "0");
			appendTag(sb, "duration", s.getDuration());
			appendTag(sb, "rrule", s.getRrule());
			appendTag(sb, "account", s.getCalendarAccount());
			appendTag(sb, "attendee", s.getAttendeeEmail());
			StringBuilder reminders = new StringBuilder();
			if (s.getReminders() != null) {
				for (Integer m : s.getReminders()) {
					reminders.append(m).append(",");
				}
			}
			appendTag(sb, "reminders", reminders.toString());
			sb.append("</item>");
		}
		sb.append("</schedules>");
		return post(url, "backupSchedules", sb.toString(), "user", user, "pwd", password, "backupid", backupId);
	}

	public static String restoreSchedules(String user, String password, String backupId, String lastKey, int count,
			String url) {
		return post(url, "restoreSchedules", null, "user", user, "pwd", password, "backupid", backupId, "lastkey",
				lastKey, "count", String.valueOf(count));
	}

	public static String getScheduleBackupLog(String user, String password, String url) {
		return post(url, "getScheduleBackupLog", null, "user", user, "pwd", password);
	}

	private static void appendTag(StringBuilder sb, String tag, String value) {
		if (value == null) {
			return;
		}
		sb.append('<').append(tag).append('>').append(escape(value)).append("</").append(tag).append('>');
	}

	/**
	 * XML转义，换行写成字符引用，使应答和请求都保持单行
	 */
	private static String escape(String s) {
		if (s == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '\n':
				sb.append("&#10;");
				break;
			case '\r':
				sb.append("&#13;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * 发送请求
	 * 
	 * @param url    服务地址
	 * @param cmd    方法名
	 * @param body   XML正文，可为null
	 * @param params 参数名与值交替排列，值为null时发送空串
	 * @return 应答正文，失败时为null
	 */
	private static String post(String url, String cmd, String body, String... params) {
		try {
			StringBuilder sb = new StringBuilder(url);
			if (url.indexOf('?') < 0) {
				sb.append('?');
			} else if (!url.endsWith("?") && !url.endsWith("&")) {
				sb.append('&');
			}
			sb.append("cmd=").append(cmd);
			for (int i = 0; i + 1 < params.length; i += 2) {
				sb.append('&').append(params[i]).append('=')
						.append(URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1], "UTF-8"));
			}
			byte[] send = body == null ? new byte[0] : body.getBytes("UTF-8");
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("Content-Type", "text/xml; charset=UTF-8");
			HttpRequests request = new HttpRequests(sb.toString(), send, String.valueOf(send.length), headers);
			if (request.doHttpMethod() != 0 || request.getRecvBody() == null) {
				LogUtils.printWithLogCat(TAG, cmd + " failed, code " + request.getResponeCode());
				return null;
			}
			String result = new String(request.getRecvBody(), "UTF-8");
			LogUtils.printWithLogCat(TAG, cmd + ":" + result);
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
