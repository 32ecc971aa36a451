/*
 * Serializable base holding the string fields shared by its subclasses: user id, record id, name,
 * phone, time, date and type. setUser, isMatched and getValidPhone store, compare or normalize
 * values that may carry an "86" prefix.
 */
package com.garlero.yunhao.entity;

import android.text.TextUtils;

import com.garlero.common.Util;

import java.io.Serializable;

public abstract class BaseEntity implements Serializable{
	private static final long serialVersionUID = -2485632216486649729L;
	
	public String mUid;
	public String mId;
	public String mName;
	public String mPhone;
	public String mTime;
	public String mDate;
	public String mType;
	
	
	public String getId() {
		return mId;
	}
	public void setId(String id) {
		mId = id;
	}
	
	public String getUser(){
		return mUid;
	}
	public void setUser(String user){
		if(user != null && user.length() != 0){
			int idx = user.indexOf("@");
			mUid = (idx > 0)?user.substring(0,idx):user;
		}else{
			mUid = "X";
		}
	}
	
	/**
	 * Matches when the ids are equal or differ only by a leading "86" on either side, e.g. mUid
	 * "8613800000000" matches "13800000000". An empty value on either side never matches.
	 */
	public boolean isMatched(String user) {
		if(TextUtils.isEmpty(mUid) || TextUtils.isEmpty(user)) {
			return false;
		}else {
			return (TextUtils.equals(mUid, user) 
				|| TextUtils.equals(mUid, "86" + user)
				|| TextUtils.equals("86" + mUid, user));
		}
	}
	
	public String getName() {
		return mName;
	}
	public void setName(String name) {
		mName = name;
	}
	
	public String getPhone() {
		return mPhone;
	}
	public void setPhone(String phone) {
		mPhone = phone;
	}
	
	/**
	 * Returns null when Util.isNumeric rejects mPhone. "86" is stripped only at a total length of
	 * 13, so "8613912345678" becomes "13912345678".
	 */
	public String getValidPhone(){
		if(!Util.isNumeric(mPhone)){
			return null;
		}else {
			String validNumber = mPhone;
			if(validNumber.startsWith("86") && validNumber.length() == 13){
				validNumber = validNumber.substring(2);
			}
			return validNumber;
		}
	}
	
	public String getTime(){
		return mTime;
	}
	public void setTime(String time){
		mTime = time;
	}
	public String getDate(){
		return mDate;
	}
	public void setDate(String date){
		mDate = date;
	}
	
	public String getType(){
		return mType;
	}
	public void setType(String type){
		mType = type;
	}
}
