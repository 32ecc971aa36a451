/*
 * Message entry built on LogEntity, adding text content, a status, a new-message count, a sub id
 * and a playing flag. The type constants pair received and sent variants of IM, SMS, audio,
 * add-contact and IVR audio messages. The status constants cover sending progress and read state.
 */
package com.garlero.yunhao.entity;

public class MessageEntity extends LogEntity {
	private static final long serialVersionUID = 9029861915762886138L;
	
	public static final int MESSAGE_IM_RECV = 0;
	public static final int MESSAGE_IM_SEND = 1;
	public static final int MESSAGE_SMS_RECV = 2;
	public static final int MESSAGE_SMS_SEND = 3;
	
	public static final int MESSAGE_AUDIO_RECV = 4;
	public static final int MESSAGE_AUDIO_SEND = 5;
	
	public static final int MESSAGE_ADD_XMPP_CONTACT_SEND = 6;
	public static final int MESSAGE_ADD_XMPP_CONTACT_RECV = 7;
	
	public static final int MESSAGE_AUDIO_IVR_RECV = 8;
	public static final int MESSAGE_AUDIO_IVR_SEND = 9;
	
	public static final int STATUS_SENDING = 0;
	public static final int STATUS_SENT = 1;
	public static final int STATUS_SUCCESS = 2;
	public static final int STATUS_FAILED = 3;
	public static final int STATUS_ERROR = 4;

	public static final int STATUS_READ = 5;	// Message already read
	public static final int STATUS_UNREAD = 6;
	
	private String mContent;
	private int mStatus;
	private int mNewCount;
	private String mSubID;
	private boolean mPlaying;

	/**
	 * A new message starts in STATUS_SENDING with a new count of 0.
	 */
	public MessageEntity() {
		mStatus = STATUS_SENDING;
		mNewCount = 0;
	}
	
	/**
	 * Copies the shared fields through LogEntity's copy constructor, then the message fields;
	 * mSubID is not copied.
	 */
	public MessageEntity(MessageEntity chatLog) {
		super(chatLog);
		mContent = chatLog.getContent();
		mStatus = chatLog.getStatus();
		mNewCount = chatLog.getNewCount();
		mPlaying = chatLog.isPlaying();
	}
	
	
	
	public void setContent(String content) {
		mContent = content;
	}
	public String getContent() {
		return mContent;
	}
	
	public void setStatus(int status) {
		mStatus = status;
	}
	public int getStatus() {
		return mStatus;
	}
	
	public void setNewCount(int newCount) {
		mNewCount = newCount;
	}
	
	public int getNewCount() {
		return mNewCount;
	}
	
	public void setSubID(String subID) {
		mSubID = subID;
	}
	public String getSubID() {
		return mSubID;
	}
	
	public boolean isPlaying() {
		return mPlaying;
	}
	public void setPlaying(boolean playing) {
		mPlaying = playing;
	}
}
