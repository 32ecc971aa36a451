/*
 * Plain data holder for one registration record: a numeric code, a description and string fields
 * for uid, SMS code, activation kind, product, registration module, times and state, each with an
 * unchecked getter and setter. ResponeRegisterResult hands out lists of these.
 */
package com.garlero.yunhao.xml;

public class RegisterRsp {
	/**
	 * Stays 0 until setCode is called. It is read and written only through getCode and setCode.
	 */
	private int Code;
	private String Desc;
	/**
	 * Set and read through setUid and getUid, with no validation or trimming.
	 */
	private String uid;
	private String smsCode;
	private String activekind;
	private String productid;
	private String regmodule;
	private String regtime;
	private String expiretime;
	private String state;
	
	/**
	 * The only int besides Code, and 0 until set. The string fields stay null until set.
	 */
	private int showExpireTime;
	
	/**
	 * Reached through getSpicalUidType and setSpicalUidType, whose spelling callers must match.
	 */
	private String spicalUidType;

	
	
	public int getShowExpireTime() {
		return showExpireTime;
	}

	public void setShowExpireTime(int showExpireTime) {
		this.showExpireTime = showExpireTime;
	}

	public String getSpicalUidType() {
		return spicalUidType;
	}

	public void setSpicalUidType(String spicalUidType) {
		this.spicalUidType = spicalUidType;
	}

	public String getActivekind() {
		return activekind;
	}

	public void setActivekind(String activekind) {
		this.activekind = activekind;
	}

	public String getProductid() {
		return productid;
	}

	public void setProductid(String productid) {
		this.productid = productid;
	}

	public String getRegmodule() {
		return regmodule;
	}

	public void setRegmodule(String regmodule) {
		this.regmodule = regmodule;
	}

	public int getCode() {
		return Code;
	}

	public void setCode(int code) {
		Code = code;
	}

	public String getDesc() {
		return Desc;
	}

	public void setDesc(String desc) {
		Desc = desc;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getSmsCode() {
		return smsCode;
	}

	public void setSmsCode(String smsCode) {
		this.smsCode = smsCode;
	}

	public String getRegtime() {
		return regtime;
	}

	public void setRegtime(String regtime) {
		this.regtime = regtime;
	}

	public String getExpiretime() {
		return expiretime;
	}

	public void setExpiretime(String expiretime) {
		this.expiretime = expiretime;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}
	
	
}
