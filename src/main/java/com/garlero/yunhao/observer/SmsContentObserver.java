package com.garlero.yunhao.observer;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.garlero.yunhao.CCApplication;
import com.garlero.yunhao.data.DataConfig;
import com.garlero.yunhao.entity.MessageEntity;
import com.garlero.yunhao.utils.Logger;

/**
 * 监听短信库变化：读取最新收到的验证码短信，交给激活界面（ThreadLogic 137）
 */
public class SmsContentObserver extends ContentObserver {
	private static final String TAG = "SmsContentObserver";
	private static final Uri SMS_INBOX_URI = Uri.parse("content://sms/inbox");

	/** 只取监听开始之后收到的短信 */
	private long mStartTime;
	/** 已转发的最后一条短信 */
	private long mLastId = -1;

	public SmsContentObserver(Handler handler) {
		super(handler);
		mStartTime = System.currentTimeMillis();
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		Cursor cursor = null;
		try {
			ContentResolver resolver = CCApplication.getApplication().getContentResolver();
			cursor = resolver.query(SMS_INBOX_URI,
					new String[] { "_id", "address", "body", "date" },
					"address = ? AND date >= ?",
					new String[] { DataConfig.VERIFICATION_CODE_NUMBER, String.valueOf(mStartTime) },
					"date desc");
			if (cursor == null || !cursor.moveToFirst()) {
				return;
			}
			long id = cursor.getLong(0);
			String number = cursor.getString(1);
			String body = cursor.getString(2);
			long time = cursor.getLong(3);
			if (id == mLastId || TextUtils.isEmpty(body)) {
				return;
			}
			mLastId = id;
			// 转换为实体数据
			MessageEntity entity = new MessageEntity();
			entity.setID(number);
			entity.setContent(body);
			entity.setTime(time);
			entity.setNumber(number);
			ThreadLogic.getInstance().sendMessage(ThreadLogic.WHAT_REGISTER_VERIFICATION_CODE_SMS, entity);
		} catch (Exception e) {
			Logger.e(TAG, "read sms failed: " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
