package com.garlero.yunhao.observer;

import android.database.ContentObserver;
import android.os.Handler;

import com.garlero.yunhao.CCApplication;

/**
 * 监听系统通话记录变化：通话结束后系统写入记录时重新加载通话记录
 */
public class CallLogObserver extends ContentObserver {

	public CallLogObserver(Handler handler) {
		super(handler);
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		CCApplication app = CCApplication.getApplication();
		if (app != null && app.reloadCallLogs()) {
			app.setReloadCallLogs(false);
			DataLogic.getInstance().sendMessage(DataLogic.WHAT_LOAD_CALLLOGS);
		}
	}
}
