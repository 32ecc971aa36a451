package com.garlero.yunhao.observer;

import android.database.ContentObserver;
import android.os.Handler;

import com.garlero.yunhao.utils.Logger;

/**
 * 监听系统联系人变化，通知数据逻辑重新加载本地联系人
 */
public class ContactObserver extends ContentObserver {
	private static final String TAG = "ContactObserver";

	public ContactObserver(Handler handler) {
		super(handler);
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		if (DataLogic.addLocalContact) {
			// 本应用添加联系人引起的变化，DataLogic 已自行更新，只消耗一次标志
			DataLogic.addLocalContact = false;
			Logger.d(TAG, "contact change from own insert, skip reload");
			return;
		}
		DataLogic.getInstance().sendMessage(DataLogic.WHAT_LOCAL_CONTACT_CHANGED);
	}
}
