package com.garlero.common;

import java.io.File;
import java.util.Vector;

import android.content.Context;
import android.media.MediaRecorder;
import android.text.TextUtils;

import com.garlero.xmpp.XMPPManager;
import com.garlero.xmpp.content.MessageContent;
import com.garlero.xmpp.content.UserNode;
import com.garlero.yunhao.CCApplication;
import com.garlero.yunhao.data.PreferencesConfig;
import com.garlero.yunhao.entity.ContactEntity;
import com.garlero.yunhao.entity.MessageEntity;
import com.garlero.yunhao.observer.DataLogic;
import com.garlero.yunhao.utils.Logger;

/**
 * 录音线程：startRecording() 开始录音，endRecording(true) 结束后在本线程发送语音消息，
 * 成功交给 DataLogic（253 发送语音），出错时报告 301 及错误信息。
 */
public class ThreadRecord extends Thread {
	private static final String TAG = "ThreadRecord";

	private String mNumber;
	private int mMessageType = MessageEntity.MESSAGE_AUDIO_SEND;

	private MediaRecorder mRecorder;
	private File mAudioFile;
	private long mStartTime;
	private long mEndTime;
	private String mError;

	private final Object mLock = new Object();
	private boolean mEnded = false;
	private boolean mSend = false;

	public ThreadRecord(String number) {
		mNumber = number;
	}

	public void setMessageType(int type) {
		mMessageType = type;
	}

	/**
	 * 开始录音
	 */
	public void startRecording() {
		try {
			File dir = getAudioDir();
			mAudioFile = new File(dir, System.currentTimeMillis() + ".amr");
			mRecorder = new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(mAudioFile.getAbsolutePath());
			mRecorder.prepare();
			mRecorder.start();
			mStartTime = System.currentTimeMillis();
		} catch (Exception e) {
			Logger.e(TAG, "start recording failed: " + e);
			mError = "录音失败，请检查录音权限！";
			releaseRecorder();
		}
	}

	/**
	 * 结束录音
	 * @param send 是否发送，false 时丢弃录音
	 */
	public void endRecording(boolean send) {
		mEndTime = System.currentTimeMillis();
		if (mRecorder != null) {
			try {
				mRecorder.stop();
			} catch (Exception e) {
				// 录音时间太短时 stop 会失败
				Logger.e(TAG, "stop recording failed: " + e);
				if (mError == null) {
					mError = "录音失败！";
				}
			}
			releaseRecorder();
		}
		synchronized (mLock) {
			mSend = send;
			mEnded = true;
			mLock.notifyAll();
		}
	}

	@Override
	public void run() {
		synchronized (mLock) {
			while (!mEnded) {
				try {
					mLock.wait();
				} catch (InterruptedException e) {
					return;
				}
			}
		}
		if (!mSend) {
			deleteAudioFile();
			return;
		}
		if (mError != null) {
			deleteAudioFile();
			DataLogic.getInstance().sendMessage(DataLogic.WHAT_RECORD_AUDIO_ERROR, mError);
			return;
		}
		sendAudioMessage();
	}

	/**
	 * 发送语音消息
	 */
	private void sendAudioMessage() {
		if (mAudioFile == null || !mAudioFile.exists() || mAudioFile.length() == 0) {
			DataLogic.getInstance().sendMessage(DataLogic.WHAT_RECORD_AUDIO_ERROR, "录音失败！");
			return;
		}
		String xmppURI;
		if (mMessageType == MessageEntity.MESSAGE_AUDIO_IVR_SEND) {
			xmppURI = MessageContent.SMS_TO_IVR;
		} else {
			ContactEntity contact = DataLogic.getInstance().getContact(mNumber);
			xmppURI = contact == null ? null : contact.getXMPPURI();
		}
		if (TextUtils.isEmpty(xmppURI)) {
			deleteAudioFile();
			DataLogic.getInstance().sendMessage(DataLogic.WHAT_RECORD_AUDIO_ERROR, "对方不是云号好友，无法发送语音消息！");
			return;
		}
		// 时长（秒），不足一秒按一秒
		int duration = (int) ((mEndTime - mStartTime + 999) / 1000);
		if (duration < 1) {
			duration = 1;
		}
		long curTime = System.currentTimeMillis();
		MessageEntity message = new MessageEntity();
		message.setID(String.valueOf(curTime));
		message.setNumber(mNumber);
		message.setType(mMessageType);
		message.setTime(curTime);
		message.setDuration(duration);
		message.setContent(mAudioFile.getAbsolutePath());
		try {
			MessageContent msg = new MessageContent();
			msg.setFromName(PreferencesConfig.getUserNumber());
			msg.setFromUid(PreferencesConfig.getUserID());
			msg.setType(MessageContent.MSG_TYPE_AUDIO);
			msg.setAttachment(Base64.encodeFromFile(mAudioFile.getAbsolutePath()));
			msg.setAudioTime(String.valueOf(duration));
			Vector<UserNode> toList = new Vector<UserNode>();
			UserNode to1 = new UserNode();
			to1.setToname(mNumber);
			to1.setUid(mNumber);
			toList.add(to1);
			msg.setToList(toList);
			Context context = CCApplication.getApplication();
			if (context != null && NetworkUtil.isNetworkAvailable(context)) {
				String packetId = XMPPManager.getXMPPManager().sendChatMessage(xmppURI,
						msg.toCvttXml(), message);
				// 发送失败的语音留在列表中，可重新发送
				message.setStatus(TextUtils.isEmpty(packetId) ? MessageEntity.STATUS_FAILED
						: MessageEntity.STATUS_SENT);
			} else {
				message.setStatus(MessageEntity.STATUS_ERROR);
			}
			DataLogic.getInstance().sendMessage(DataLogic.WHAT_SEND_AUDIO_MESSAGE, message);
		} catch (Exception e) {
			Logger.e(TAG, "send audio failed: " + e);
			DataLogic.getInstance().sendMessage(DataLogic.WHAT_RECORD_AUDIO_ERROR, "发送录音失败！");
		}
	}

	private void releaseRecorder() {
		if (mRecorder != null) {
			try {
				mRecorder.release();
			} catch (Exception e) {
			}
			mRecorder = null;
		}
	}

	private void deleteAudioFile() {
		if (mAudioFile != null && mAudioFile.exists()) {
			mAudioFile.delete();
		}
	}

	/**
	 * 语音文件目录
	 */
	private static File getAudioDir() {
		Context context = CCApplication.getApplication();
		File dir = context.getExternalFilesDir("audio");
		if (dir == null) {
			dir = new File(context.getFilesDir(), "audio");
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}
}
