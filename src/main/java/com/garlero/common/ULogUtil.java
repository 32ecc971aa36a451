package com.garlero.common;

import java.util.Comparator;

import com.garlero.yunhao.entity.LogEntity;
import com.garlero.yunhao.utils.Logger;

/**
 * 日志相关工具
 */
public class ULogUtil {
	private static final String TAG = "XMPPDebug";

	/**
	 * 记录按时间降序排列（最新的在前）
	 */
	public static Comparator<LogEntity> mLogDescComparator = new Comparator<LogEntity>() {
		@Override
		public int compare(LogEntity lhs, LogEntity rhs) {
			long l = lhs.getTime();
			long r = rhs.getTime();
			return l > r ? -1 : (l == r ? 0 : 1);
		}
	};

	/**
	 * XMPP调试信息
	 */
	public static void logXMPPDebugInfo(String info) {
		// Logger 只在 LOG_ENABLE 时输出
		Logger.d(TAG, info);
	}
}
