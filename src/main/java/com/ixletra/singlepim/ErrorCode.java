/*
 * Integer result codes returned by the sync, backup and restore operations. SYNC_SUCCESS (2) marks
 * success, SYNC_ERROR (0) marks a general failure, and negative values name specific failures.
 * Server status values are also returned directly as results, so callers compare them against the
 * same constants.
 */
package com.ixletra.singlepim;

public class ErrorCode {
	public final static int MD5_ERROR = -99;                   //MD5 错误
	
	public final static int PARAMETER_NULL = -1;               // 参数为空
	public final static int HTTP_ERROR = -2;                  // 联网失败
	public final static int OP_DB_ERROR = -3;                 // 操作数据库失败
	public final static int SAX_ERROR = -4;                   // 解析返回xml失败
	public final static int CONTACT_DATA_NULL = -5;           // 未读取到联系人
	public final static int SYNC_CANCLE = -6;                 // 取消同步
	
	
	public final static int SYNC_SUCCESS = 2;                 // 同步成功


	/**
	 * Equal to 0, the same value getErrCode reports when getBackupInfo throws before setting a
	 * code.
	 */
	public final static int SYNC_ERROR = 0;                   // 同步失败
	public final static int OP_SUCCESS = 1;                   // 成功
	
	public final static int USERPASSWORD_ERROR = -100;        // 用户名或密码错误
	public final static int RESULT_UPLOAD_FAIL = -101;       // 请求上传失败
	public final static int RESULT_SERVER_SAVE_FAIL = -111;  // 服务端保存失败
	public final static int TIMEOUT_ERROR = -98;			  // 超时失败
	public final static int RESULT_NOT_CALENDAR_ACCOUNT = -11;   // 无恢复日历账户
	public final static int RESULT_NOT_RESTORE_DATA = -12;       // 无记录时间 无法恢复
	public final static int RESULT__BACKUPID_NOT_EXIST = -112;   // 备份id不存在
	public final static int SYNC_STATE_EXCEPTION = -10;
	public final static int BACKUPINFO_NULL = -113;				 //备份信息都没有
	public final static int CLIENT_TYPE_NULL = -114;		      // 无效的clientType
	public final static int NOEXIST_USER = -116;				//用户不存在
	public final static int RESULT_SERVER_BUSY    = -117;  //服务器忙
	/**
	 * Has the same description as USERPASSWORD_ERROR but a different value, so callers must check
	 * both.
	 */
	public final static int RESULT_PHONE_OR_PASSWORD_ERROR = -118; //用户名或密码错误
}
