package com.garlero.yunhao;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import com.garlero.yunhao.data.DataConfig;
import com.garlero.yunhao.entity.MessageEntity;
import com.garlero.yunhao.observer.ThreadLogic;

import java.util.ArrayList;

/**
 * 短信接收广播监听
 */
public class MessageReceiver extends BroadcastReceiver {
	private final static String TAG = "MessageReceiver";
	private static Context mContext;
	public static final String ACTION_SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";

	public static Context getContext() {
		return mContext;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			// Stored before the action check, so getContext() returns the context of the latest
			// broadcast of any action.
			mContext = context;
			String action = intent.getAction();
			if (ACTION_SMS_RECEIVED.equals(action)) {
				SmsMessage[] msgs = getSmsFromIntent(intent);
				if (msgs != null && msgs.length >= 1) {
					ArrayList<MessageEntity> messageList = new ArrayList<MessageEntity>(2);
					for (SmsMessage message : msgs) {
						if (message != null) {
							String number = message.getOriginatingAddress();
							String text = message.getDisplayMessageBody();
							if (TextUtils.isEmpty(number)) continue;
							// Only messages from the verification-code sender are collected;
							// all others are skipped.
							if (number.equals(DataConfig.VERIFICATION_CODE_NUMBER) ) {
								boolean should = false;
								long time = message.getTimestampMillis();
								// 转换为实体数据
								MessageEntity entity = new MessageEntity();
								entity.setID(number);
								entity.setContent(text);
								entity.setTime(time);
								entity.setNumber(number);
								if (!should) messageList.add(entity);
							} else
								continue;

						}
					}
					// Only the first collected message is forwarded, even when one broadcast
					// carries several PDUs.
					if (!messageList.isEmpty())
						ThreadLogic.getInstance().sendMessage(ThreadLogic.WHAT_REGISTER_VERIFICATION_CODE_SMS,
								messageList.get(0));
				}
			}
		} catch (Exception e) {

		}
	}

	private SmsMessage[] getSmsFromIntent(Intent intent) {
		SmsMessage[] msgs = null;
		try {
			// The "pdus" extra holds one byte array per PDU; a missing or empty extra gives null,
			// and any cast or parse failure makes the whole result null.
			Object[] messages = (Object[]) intent.getSerializableExtra("pdus");
			if (messages == null || messages.length <= 0) return msgs;
			byte[][] pduObjs = new byte[messages.length][];
			for (int i = 0; i < messages.length; i++) {
				pduObjs[i] = (byte[]) messages[i];
			}
			byte[][] pdus = new byte[pduObjs.length][];
			int pduCount = pdus.length;
			msgs = new SmsMessage[pduCount];
			for (int i = 0; i < pduCount; i++) {
				pdus[i] = pduObjs[i];
				msgs[i] = SmsMessage.createFromPdu(pdus[i]);
			}
		} catch (Exception e) {
			msgs = null;
		}
		return msgs;
	}

}
