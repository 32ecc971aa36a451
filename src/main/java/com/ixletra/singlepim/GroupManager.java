/*
 * Reads and changes contact groups in the Android contacts provider's Groups table. Each static
 * helper returns 2 on success and -3 on failure, and catches its own exceptions. queryAllGroupInfo
 * takes a full snapshot of the non-deleted groups. getGroupInfoOpLog compares the same rows with
 * the id,version log in FileAdapter.GroupLogFile and sorts groups into added, updated and deleted.
 * The add, delete, update and clear helpers apply changes that callers pass in.
 */
package com.ixletra.singlepim;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import java.util.List;

public class GroupManager {

	/**
	 * 查询所有联系人分组信息
	 * 
	 * @param groups
	 * @param context
	 * @return 
	 */
	public static int queryAllGroupInfo(List<GroupInfo> groups, Context context) {
		Cursor cur = null;
		try {
			Uri uri = ContactsContract.Groups.CONTENT_URI;
			String[] columns = { "_id", "title", "version" };
			// Rows flagged deleted are skipped, and ascending _id order keeps the output order
			// stable between calls.
			cur = context.getContentResolver().query(uri, columns,
					"deleted" + "=0", null, "_id" + " asc");

			if (cur != null && cur.getCount() >= 0) {

				int idIndex = cur.getColumnIndex("_id");
				int titleIndex = cur.getColumnIndex("title");
				int versionIndex = cur.getColumnIndex("version");

				while (cur.moveToNext()) {
					GroupInfo gi = new GroupInfo();

					gi.setGname(cur.getString(titleIndex));
					gi.setLuid(cur.getString(idIndex));
					// Every row is tagged TYPE_ADD, since a full snapshot offers the whole table
					// as new data. Results are appended, so entries already in the caller's list
					// stay.
					gi.setType(GroupInfo.TYPE_ADD);
					gi.setVersion(cur.getString(versionIndex));
					groups.add(gi);
				}

			} else {
				return -3;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -3;
		} finally {
			if (cur != null) {
				cur.close();
			}
		}

		return 2;
	}

	/**
	 * 根据分组日志计算新增、更新和删除的联系人分组
	 * 
	 * @param groups
	 * @param context
	 * @return
	 */
	public static int getGroupInfoOpLog(List<GroupInfo> groups, Context context) {
		Cursor cur = null;
		try {
			Uri uri = ContactsContract.Groups.CONTENT_URI;
			String[] columns = { "_id", "title", "version" };
			cur = context.getContentResolver().query(uri, columns,
					"deleted" + "=0", null, "_id" + " asc");

			if (cur != null && cur.getCount() >= 0) {

				int idIndex = cur.getColumnIndex("_id");
				int titleIndex = cur.getColumnIndex("title");
				int versionIndex = cur.getColumnIndex("version");

				// 日志格式：id,version,id,version,...
				String data = FileAdapter.readFile(FileAdapter.GroupLogFile);
				// Log entries pair up: an even index holds a group id and the next index holds its
				// recorded version. String.split drops the empty piece after the final comma, so
				// the count stays even. An odd count makes s[i + 1] throw, and the catch then
				// returns -3.
				String[] s = new String[0];

				// Each matched pair is overwritten with this marker, so any pair still unmarked
				// after the table scan belongs to a group that is gone.
				String Flag = "empty";
				if (!StringUtil.isEmpty(data))
					s = data.split(",");
				int i = 0;

				while (cur.moveToNext()) {
					boolean isFind = false;
					GroupInfo gi = new GroupInfo();

					gi.setGname(cur.getString(titleIndex));
					gi.setLuid(cur.getString(idIndex));

					// Example with log "5,3,7,1,8,4," and rows id 5 version 3, id 7 version 2 and
					// id 9. Pair 5 matches with an equal version and is only marked. Pair 7
					// differs, so group 7 becomes TYPE_UPDATE. Id 9 is never found and becomes
					// TYPE_ADD. Pair 8,4 stays unmarked and is emitted below as TYPE_DEL.
					for (i = 0; i < s.length; i = i + 2) {
						if (s[i].equals(Flag))
							continue;
						if (!gi.getLuid().equals(s[i]))
							continue;
						if (gi.getLuid().equals(s[i])) {
							isFind = true;
							// An equal version means the group is unchanged: the pair is used up,
							// nothing is added to groups, and the scan goes on.
							if (cur.getString(versionIndex).equals(s[i + 1])) {
								s[i] = Flag;
								s[i + 1] = Flag;
								continue;
							}
							gi.setType(GroupInfo.TYPE_UPDATE);
							groups.add(gi);
							s[i] = Flag;
							s[i + 1] = Flag;
							break;
						}
					}

					if (isFind)
						continue;

					gi.setType(GroupInfo.TYPE_ADD);
					groups.add(gi);
				}

				// 检查那些被删除的分组
				for (i = 0; i < s.length; i = i + 2) {
					String id = s[i];
					if (StringUtil.isEmpty(id))
						continue;

					if (id.equals(Flag))
						continue;
					GroupInfo gi = new GroupInfo();
					gi.setLuid(id);
					gi.setType(GroupInfo.TYPE_DEL);
					groups.add(gi);
				}

			} else {
				return -3;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -3;
		} finally {
			if (cur != null) {
				cur.close();
			}
		}

		return 2;
	}

	/**
	 * 添加联系人分组信息
	 * 
	 * @param groupinfo
	 * @param context
	 * @return
	 */
	public static int addGroup(GroupInfo groupinfo, Context context) {
		try {
			ContentValues cv = new ContentValues();
			cv.put("title", groupinfo.getGname());
			Uri uri = context.getContentResolver().insert(
					ContactsContract.Groups.CONTENT_URI, cv);

			if (uri == null) {
				return -3;
			} else {
				// The last path segment of the returned row URI is the new group's _id, which
				// callers read back from groupinfo.
				groupinfo.setLuid(uri.getLastPathSegment());
			}

		} catch (Exception e) {
			e.printStackTrace();
			return -3;
		}
		return 2;
	}

	/**
	 * 删除联系人分组
	 * 
	 * @param groupinfo
	 * @param context
	 * @return
	 */
	public static int delGroup(GroupInfo groupinfo, Context context) {
		try {
			int count = context.getContentResolver().delete(
					ContactsContract.Groups.CONTENT_URI,
					"_id" + "=?",
					new String[] { String.valueOf(groupinfo.getLuid()) });
			if (count == -1) {
				return -3;
			}

		} catch (Exception e) {
			e.printStackTrace();
			return -3;
		}
		return 2;
	}

	/**
	 * 清空联系人分组
	 * 
	 * @return
	 */
	public static int delAllGroup(Context context) {
		try {
			// A null selection targets every row in the Groups table.
			int count = context.getContentResolver().delete(
					ContactsContract.Groups.CONTENT_URI, null, null);
			if (count == -1) {
				return -3;
			}

		} catch (Exception e) {
			e.printStackTrace();
			return -3;
		}

		return 2;
	}

	/**
	 * 更新联系人分组
	 * 
	 * @return
	 */
	public static int updateGroup(GroupInfo groupinfo, Context context) {
		try {
			ContentValues cv = new ContentValues();
			cv.put("title", groupinfo.getGname());
			int count = context.getContentResolver().update(
					ContactsContract.Groups.CONTENT_URI,
					cv,
					"_id" + "=?",
					new String[] { String.valueOf(groupinfo.getLuid()) });
			if (count == -1) {
				return -3;
			}

		} catch (Exception e) {
			e.printStackTrace();
			return -3;
		}

		return 2;
	}

	/**
	 * 初始化分组版本号为0
	 * 
	 * @param context
	 * @return
	 */
	public static int initGroupVersion(Context context) {
		try {
			ContentValues cv = new ContentValues();
			cv.put("version", Integer.valueOf(0));
			int i = context.getContentResolver().update(
					ContactsContract.Groups.CONTENT_URI,
					cv,
					null, null);
			if (i == -1) {
				return -3;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -3;
		}
		return 2;
	}
	
	public static int cancelDel(Context context,GroupInfo gi){
		try {
			ContentValues cv = new ContentValues();
			// Clearing the deleted flag makes the group match the deleted=0 queries above again.
			// The luid is concatenated straight into the selection text.
			cv.put(ContactsContract.Groups.DELETED, 0);
			int i = context.getContentResolver().update(
					ContactsContract.Groups.CONTENT_URI,
					cv,
					ContactsContract.Groups._ID+ "=" + gi.getLuid(), null);
			Log.w("cancelDel", i+"");
			if (i == -1) {
				return -3;
			}
		} catch (Exception e) {
			Log.w("cancelDel", "ERROR");
			e.printStackTrace();
			return -3;
		}
		return 2;
    }

}
