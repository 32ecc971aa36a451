/*
 * Serializable contact that is either a local phone-book entry (TYPE_LOCAL) or an XMPP entry
 * (TYPE_XMPP), holding a phone number, a user number and several candidate names. For XMPP
 * contacts the setters keep the display name in step in the priority order local name, remark,
 * nickname, then user number. Every setName call also recomputes the pinyin that containKey
 * searches. getNumber falls back to the number that fits the type, and reset clears the fields
 * that do not belong to that type.
 */
package com.garlero.yunhao.entity;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.garlero.common.ContactUtil;
import com.garlero.common.ImageUtil;
import com.garlero.common.PublicUtil;
import com.garlero.common.Util;
import com.garlero.yunhao.utils.CCUtil;

import java.io.Serializable;

public class ContactEntity implements Serializable{
	
	private static final long serialVersionUID = 2999707337201900351L;
	
	public static int TYPE_LOCAL = 0;
	public static int TYPE_XMPP = 1;
	
	private int mType;
	private String mName;
	private String mNumber;
	private String mUNumber;
	private String mPNumber;
	private String mLocalName;
	private String mRemark;
	private String mNickname;
	private String mNetType;
	private String mMood;
	private String mPhotoURL;
	private String mXMPPURI;
	private String mNamePinyin;
	private boolean isOnline;
	private boolean isUpdated;
	private boolean isMatch = false;

	/**
	 * Both constructors start the name and the numbers as "", so getNumber and the name fallbacks
	 * begin from empty strings rather than null.
	 */
	public ContactEntity() {
		mType = TYPE_LOCAL;
		mName = "";
		mNumber = "";
		mUNumber = "";
		mPNumber = "";
	}
	
	public ContactEntity(int type) {
		mType = type;
		mName = "";
		mNumber = "";
		mUNumber = "";
		mPNumber = "";
	}

	/**
	 * An empty XMPP name is filled from the first non-empty of local name, remark, nickname and
	 * user number. It is stored through setName so the pinyin follows.
	 */
	public String getName() {
		if(TextUtils.isEmpty(mName) && mType == TYPE_XMPP){
			if(!TextUtils.isEmpty(mLocalName)){
				setName(mLocalName);
			}else if(!TextUtils.isEmpty(mRemark)){
				setName(mRemark);
			}else if(!TextUtils.isEmpty(mNickname)){
				setName(mNickname);
			}else {
				setName(mUNumber);
			}
		}
		return mName;
	}
	public void setName(String contactName) {
		mName = contactName;
		mNamePinyin = ContactUtil.getPinYin(mName);
	}
	
	/**
	 * An empty mNumber is filled once, from mPNumber for local contacts or from mUNumber
	 * otherwise, and that value is then kept.
	 */
	public String getNumber() {
		if(TextUtils.isEmpty(mNumber)){
			if(mType == TYPE_LOCAL){
				mNumber = mPNumber;
			}else{
				mNumber = mUNumber;
			}
		}
		return mNumber;
	}
	public void setNumber(String contactNumber) {
		mNumber = contactNumber;
	}
	
	
	public String getUNumber() {
		if(mUNumber == null){
			mUNumber = "";
		}
		return mUNumber;
	}
	/**
	 * An empty value stores "X"; any other value stores what Util.getStartString returns for it
	 * and "@". For XMPP contacts the result also becomes the number. It becomes the name too when
	 * no local name, remark or nickname is set.
	 */
	public void setUNumber(String uNumber) {
		if(TextUtils.isEmpty(uNumber)){
			mUNumber = "X";
		}else {
			mUNumber = Util.getStartString(uNumber, "@");
		}
		if(mType == TYPE_XMPP){
			setNumber(mUNumber);
			if(TextUtils.isEmpty(mLocalName)
					&& TextUtils.isEmpty(mRemark)
					&& TextUtils.isEmpty(mNickname)){
				setName(mUNumber);
			}
		}
	}
	
	public String getPNumber() {
		if(mPNumber == null){
			mPNumber = "";
		}
		return mPNumber;
	}
	/**
	 * Only local contacts copy the normalized phone number into mNumber. An empty argument clears
	 * mPNumber without touching mNumber.
	 */
	public void setPNumber(String pNumber) {
		if(TextUtils.isEmpty(pNumber)){
			mPNumber = "";
		}else {
			mPNumber = CCUtil.getValidNumber(pNumber);
			if(mType == TYPE_LOCAL){
				setNumber(mPNumber);
			}
		}
	}
	
	
	public String getLocalName() {
		return mLocalName;
	}
	/**
	 * The untrimmed argument decides the branch. An empty XMPP local name falls back to remark,
	 * nickname, then user number; anything else becomes the name directly. A null argument leaves
	 * mLocalName unchanged.
	 */
	public void setLocalName(String localName) {
		if(localName != null){
			mLocalName = localName.trim();
		}
		if(TextUtils.isEmpty(localName) && mType == TYPE_XMPP){
			if(!TextUtils.isEmpty(mRemark)){
				setName(mRemark);
			}else if(!TextUtils.isEmpty(mNickname)){
				setName(mNickname);
			}else {
				setName(mUNumber);
			}
		}else {
			setName(localName);
		}
	}
	
	public String getRemark() {
		return mRemark;
	}
	/**
	 * The name is recomputed before mRemark is assigned, so the fallback uses the new remark, not
	 * the old field.
	 */
	public void setRemark(String remark) {
		if(remark != null){
			remark = remark.trim();
		}
		if(TextUtils.isEmpty(mLocalName) && mType == TYPE_XMPP){
			if(!TextUtils.isEmpty(remark)){
				setName(remark);
			}else if(!TextUtils.isEmpty(mNickname)){
				setName(mNickname);
			}else {
				setName(mUNumber);
			}
		}
		mRemark = remark;
	}
	
	
	public String getNickname() {
		return mNickname;
	}
	/**
	 * As in setRemark, the name is chosen before the field is stored. It changes only for XMPP
	 * contacts with neither a local name nor a remark.
	 */
	public void setNickname(String nickname) {
		if(nickname != null){
			nickname = nickname.trim();
		}
		if(TextUtils.isEmpty(mLocalName) && mType == TYPE_XMPP
				&& TextUtils.isEmpty(mRemark)){
			if(TextUtils.isEmpty(nickname)){
				setName(mUNumber);
			}else {
				setName(nickname);
			}
		}
		mNickname = nickname;
	}
	
	
	public String getMood() {
		return mMood;
	}
	public void setMood(String mood) {
		mMood = mood;
	}
	/**
	 * The first two characters become the network type and the rest the mood, e.g. "01busy" gives
	 * "01" and "busy". Shorter input changes nothing.
	 */
	public void setNetMood(String netmood) {
		if(netmood != null && netmood.length() >= 2){
			mNetType = netmood.substring(0,2);
			mMood = netmood.substring(2);
		}
	}
	
	public String getNetType() {
		return mNetType;
	}
	public void setNetType(String netType) {
		mNetType = netType;
	}
	
	public String getPhotoURL(){
		return mPhotoURL;
	}
	public void setPhotoURL(String photoURL){
		mPhotoURL = photoURL;
	}
	
	public String getXMPPURI(){
		return mXMPPURI;
	}
	public void setXMPPURI(String xmppURI){
		mXMPPURI = xmppURI;
	}
	
	public void setNamePinyin(String namePinyin) {
		mNamePinyin = namePinyin;
	}
	
	/**
	 * Computes the pinyin from mName on demand when it is missing, and turns a null result into
	 * "".
	 */
	public String getNamePinyin() {
		if(TextUtils.isEmpty(mNamePinyin)){
			mNamePinyin = ContactUtil.getPinYin(mName);
		}
		if(mNamePinyin == null){
			mNamePinyin = "";
		}
		return mNamePinyin;
	}
	
	public boolean isOnline() {
		return true;
	}
	public void setOnline(boolean isOnline) {
		this.isOnline = isOnline;
	}
	
	public void setUpdated(boolean isUpdated) {
		this.isUpdated = isUpdated;
	}
	public boolean isUpdated() {
		return isUpdated;
	}
	
	public void setMatch(boolean isMatch) {
		this.isMatch = isMatch;
	}
	public boolean isMatch() {
		return isMatch;
	}
	
	public boolean isLocal() {
		return mType == TYPE_LOCAL;
	}
	public boolean isXMPP() {
		return mType == TYPE_XMPP;
	}
	
	public boolean hasUNumber() {
		return !TextUtils.isEmpty(mUNumber);
	}
	public boolean hasPNumber() {
		return !TextUtils.isEmpty(mPNumber);
	}
	public boolean hasUPNumber() {
		return hasUNumber() && hasPNumber();
	}
	
	/**
	 * The user number must match exactly, while the phone number is compared through
	 * CCUtil.matchPNumber. Empty input never matches.
	 */
	public boolean matchNumber(String number) {
		if(TextUtils.isEmpty(number)){
			return false;
		}else {
			return (TextUtils.equals(mUNumber, number)
						|| CCUtil.matchPNumber(mPNumber, number));
		}
	}
	
	public boolean matchContact(ContactEntity contact) {
		return contact != null
					&& (matchNumber(contact.getPNumber())
							|| matchNumber(contact.getUNumber()));
	}
	
	/**
	 * Substring test of the trimmed input against either number, e.g. "1380" is found in
	 * "13800000000".
	 */
	public boolean containNumber(String number) {
		if(!TextUtils.isEmpty(number)
				&& ((mPNumber != null && mPNumber.contains(number.trim()))
						|| (mUNumber != null && mUNumber.contains(number.trim())))){
			return true;
		}else {
			return false;
		}
	}
	
	/**
	 * Checks a number substring first, then a case-insensitive name substring, then a pinyin
	 * syllable prefix, then the initials. With pinyin "zhang_san", "san" matches the second
	 * syllable and "zs" matches the initials.
	 */
	public boolean containKey(String key) {
		if(containNumber(key))
			return true;
		else {
			key = key.toLowerCase();
			// compared with name
			if(!TextUtils.isEmpty(mName) && mName.toLowerCase().contains(key))
				return true;
			else {
				// compared with pinyin and jianpin
				String namePinYin = getNamePinyin();
				if(TextUtils.isEmpty(namePinYin)) {
					return false;
				}else {
					String[] pinyinArray = namePinYin.split("_");
					StringBuilder jianPinBuf = new StringBuilder();
					for(String pinyin : pinyinArray) {
						if(!TextUtils.isEmpty(pinyin)) {
							if(pinyin.startsWith(key))
								return true;
							else 
								jianPinBuf.append(pinyin.charAt(0));
						}
					}
					return jianPinBuf.toString().contains(key);
				}
			}
		}
		
	}
	
	
	/**
	 * True only when the whole string is a single character in the range U+4E00 to U+9FA5.
	 */
	private boolean isChinese(String str) {
		String reg = "[\u4e00-\u9fa5]";
		return str.matches(reg);
	}
	
	/**
	 * Scans mName from its last character backwards and returns the first Chinese character it
	 * finds, e.g. "王a" gives "王". With none found, it returns the first character.
	 */
	public String getShowChar() {
		String showChar = "";
		boolean getChineseChar = false;
		for (int i = 0; i < mName.length(); i++) {
			showChar = mName.substring((mName.length() - i - 1),
					mName.length() - i);
			if (isChinese(showChar)) {
				getChineseChar = true;
				break;
			}
		}
		if (!getChineseChar) {
			showChar = mName.substring(0, 1);
		}
		return showChar;
	}
	
	public Bitmap getPhoto() {		
		Bitmap photo = PublicUtil.getContactPhoto(this);
		if (photo != null) {
			photo = ImageUtil.getRoundedCornerBitmap(photo);
		} else {
			photo = ImageUtil.getBitmapByWord(getShowChar(), null);
		}
		return photo;
	}
	
	/**
	 * Local contacts keep a phone number, taking the user number when none is set, and drop all
	 * XMPP fields. XMPP contacts drop the phone number and clear the local name, which reruns the
	 * name fallback; one fixed user number instead gets a fixed local name.
	 */
	public void reset() {
		if(mType == TYPE_LOCAL){
			if(TextUtils.isEmpty(mPNumber))
				mPNumber = mUNumber;
			mUNumber = "";
			mRemark = "";
			mNickname = "";
			mXMPPURI = "";
			mMood = "";
			mNetType = "";
			mPhotoURL = ""; 
		}else {
			mPNumber = "";
			if(mUNumber.equals("950130000")){
				setLocalName("云号助手");
			}else {
				setLocalName("");
			}
		}
	}
}
