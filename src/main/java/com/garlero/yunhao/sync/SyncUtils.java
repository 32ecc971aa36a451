package com.garlero.yunhao.sync;

import java.util.List;

import com.ixletra.singlepim.BackupInfo;
import com.ixletra.singlepim.ContactsSync;
import com.ixletra.singlepim.ErrorCode;
import com.ixletra.singlepim.SyncManager;

/**
 * 备份同步的公共方法：云端联系人数量、错误码说明
 */
public class SyncUtils {

	public static boolean isDebug = false;

	private static SyncUtils mInstance;

	private SyncUtils() {
	}

	public static synchronized SyncUtils getInstance() {
		if (mInstance == null) {
			mInstance = new SyncUtils();
		}
		return mInstance;
	}

	/**
	 * 查询云端联系人数量：最近一次联系人备份的联系人数
	 */
	public SyncContactCountEntity queryServerContactCount() {
		SyncContactCountEntity entity = new SyncContactCountEntity();
		List<BackupInfo> backups = SyncManager.getInstance().getContactsSync().getBackupInfo();
		if (backups != null) {
			entity.setStatus("OK");
			entity.setCount(backups.size() == 0 ? 0 : backups.get(backups.size() - 1).count);
		} else {
			entity.setStatus(String.valueOf(ContactsSync.getErrCode()));
			entity.setErrorInfo(getErrorInfo(ContactsSync.getErrCode()));
		}
		return entity;
	}

	/**
	 * 错误码说明
	 */
	public static String getErrorInfo(int code) {
		switch (code) {
		case ErrorCode.SYNC_SUCCESS:
			return "成功";
		case ErrorCode.OP_SUCCESS:
			return "成功";
		case ErrorCode.SYNC_ERROR:
			return "操作失败";
		case ErrorCode.PARAMETER_NULL:
			return "参数为空";
		case ErrorCode.HTTP_ERROR:
			return "网络连接失败";
		case ErrorCode.OP_DB_ERROR:
			return "读写本地数据失败";
		case ErrorCode.SAX_ERROR:
			return "解析服务器数据失败";
		case ErrorCode.CONTACT_DATA_NULL:
			return "本地没有联系人";
		case ErrorCode.SYNC_CANCLE:
			return "用户取消";
		case ErrorCode.RESULT_NOT_CALENDAR_ACCOUNT:
			return "没有可恢复的日历账户";
		case ErrorCode.RESULT_NOT_RESTORE_DATA:
			return "没有可恢复的数据";
		case ErrorCode.TIMEOUT_ERROR:
			return "连接超时";
		case ErrorCode.MD5_ERROR:
			return "MD5错误";
		case ErrorCode.USERPASSWORD_ERROR:
			return "用户名或密码错误";
		case ErrorCode.RESULT_UPLOAD_FAIL:
			return "上传失败";
		case ErrorCode.RESULT_SERVER_SAVE_FAIL:
			return "服务器保存失败";
		case ErrorCode.RESULT__BACKUPID_NOT_EXIST:
			return "备份不存在";
		case ErrorCode.BACKUPINFO_NULL:
			return "没有可备份的数据";
		case ErrorCode.CLIENT_TYPE_NULL:
			return "无效的客户端类型";
		case ErrorCode.NOEXIST_USER:
			return "用户不存在";
		case ErrorCode.RESULT_SERVER_BUSY:
			return "服务器忙，请稍后再试";
		case ErrorCode.RESULT_PHONE_OR_PASSWORD_ERROR:
			return "用户名或密码错误";
		case -1000:
			return "获取结果失败";
		default:
			return "未知错误(" + code + ")";
		}
	}

	/**
	 * 联系人同步失败原因
	 */
	public static String getContactSyncErrorInfo(int reason) {
		return getErrorInfo(reason);
	}
}
