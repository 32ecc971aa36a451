/*
 * Serializable record of one log entry: number, type, time, duration, per-number and per-contact
 * counts, an optional linked contact and a related entry. setNumber normalizes numbers through
 * CCUtil.getValidNumber. The matchNumber variants treat numbers as equal when they differ only by
 * an "86" or "0" prefix. Setting the contact also refreshes the cached display name.
 */
package com.garlero.yunhao.entity;

import android.text.TextUtils;

import com.garlero.common.Util;
import com.garlero.yunhao.utils.CCUtil;

import java.io.Serializable;

public class LogEntity implements Serializable{
	private static final long serialVersionUID = -736474597479605284L;
	
	
	public static final String KEY_DEL_LOG = "del_log";
	public static final String KEY_REPLACE_LOG = "replace_log";
	
	private String mID;
	protected String mNumber = "";
	private String mCacheName = "";
	private int mType;
	private int mNumberLogCount;
	private int mContactLogCount;
	private ContactEntity mContact;
	private long mTime;
	private int mDuration;
	private LogEntity mRelatedLog;
	
	public LogEntity() {
		mNumberLogCount = 1;
		mContactLogCount = 1;
	}
	
	/**
	 * Copies through the getters, with the contact shared by reference. The cache name and the
	 * related log are not copied.
	 */
	public LogEntity(LogEntity log){
		mID = log.getID();
		mNumber = log.getNumber();
		mType = log.getType();
		mNumberLogCount = log.getNumberLogCount();
		mContact = log.getContact();
		mContactLogCount = log.getContactLogCount();
		mTime = log.getTime();
		mDuration = log.getDuration();
	}

	public void setID(String id){
		mID = id;
	}
	public String getID(){
		return mID;
	}
	
	public void setCacheName(String cacheName) {
		mCacheName = cacheName;
	}
	public String getCacheName() {
		return mCacheName;
	}
	
	public void setNumber(String number) {
		mNumber = CCUtil.getValidNumber(number);
	}
	public String getNumber() {
		return mNumber;
	}
	
	/**
	 * Same rule as BaseEntity.getValidPhone: "8613912345678" gives "13912345678", and a number
	 * rejected by Util.isNumeric gives null.
	 */
	public String getValidNumber(){
		if(!Util.isNumeric(mNumber)){
			return null;
		}else {
			String validNumber = mNumber;
			if(validNumber.startsWith("86") && validNumber.length() == 13){
				validNumber = validNumber.substring(2);
			}
			return validNumber;
		}
	}
	
	/**
	 * When the exact and "86" checks fail, a "0" prefix difference still matches if CCUtil accepts
	 * the argument as a CC or phone number. For example, stored "0101234567" matches "101234567"
	 * on that condition.
	 */
	public boolean matchNumber(String number){
		if(TextUtils.isEmpty(mNumber) || TextUtils.isEmpty(number)){
			return false;
		}else if(!TextUtils.equals(mNumber, number)
				&& !TextUtils.equals(mNumber, "86" + number)
				&& !TextUtils.equals("86" + mNumber, number)){
			return (CCUtil.isCCNumber(number) || CCUtil.isPhoneNumber(number)) 
						&& (TextUtils.equals(mNumber, "0" + number) 
							|| TextUtils.equals("0" + mNumber, number));
		}else {
			return true;
		}
	}
	/**
	 * Same rules, plus a match against the linked contact's numbers via ContactEntity.matchNumber
	 * when matchContact is true and a contact is set.
	 */
	public boolean matchNumber(String number, boolean matchContact){
		if(TextUtils.isEmpty(mNumber) || TextUtils.isEmpty(number)){
			return false;
		}else if(!TextUtils.equals(mNumber, number)
				&& !TextUtils.equals(mNumber, "86" + number)
				&& !TextUtils.equals("86" + mNumber, number)){
			return ((CCUtil.isCCNumber(number) || CCUtil.isPhoneNumber(number)) 
						&& (TextUtils.equals(mNumber, "0" + number) 
							|| TextUtils.equals("0" + mNumber, number)))
						|| (matchContact && mContact != null && mContact.matchNumber(number));
		}else {
			return true;
		}
	}
	
	public int getType() {
		return mType;
	}
	public void setType(int type) {
		this.mType = type;
	}
	
	/**
	 * mCacheName copies the contact's name at call time; a later rename of the contact does not
	 * update it.
	 */
	public void setContact(ContactEntity contactEntity) {
		mContact = contactEntity;
		if(mContact != null){
			mCacheName = mContact.getName();
		}else {
			mCacheName = "";
		}
	}
	public ContactEntity getContact() {
		return mContact;
	}
	
	public void setNumberLogCount(int count) {
		mNumberLogCount = count;
	}
	public int getNumberLogCount() {
		return mNumberLogCount;
	}
	
	public void setContactLogCount(int count) {
		mContactLogCount = count;
	}
	public int getContactLogCount() {
		return mContactLogCount;
	}
	
	public void setTime(long time) {
		mTime = time;
	}
	public long getTime() {
		return mTime;
	}
	
	public int getDuration() {
		return mDuration;
	}
	public void setDuration(int duration) {
		this.mDuration = duration;
	}
	
	public void setRelatedLog(LogEntity relatedLog){
		mRelatedLog = relatedLog;
	}
	public LogEntity getRelatedLog(){
		return mRelatedLog;
	}
}
