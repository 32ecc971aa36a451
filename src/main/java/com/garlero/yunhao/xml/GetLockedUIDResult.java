/*
 * Holds a locked-UID response: integer code and state, with money, uid, packageid and paymonth as
 * strings. GetLockedUIDParser fills it field by field. Strings stay null and integers 0 until set.
 */
package com.garlero.yunhao.xml;

public class GetLockedUIDResult {
	private int code;
	private String money;
	private String uid;
	private String packageid;
	private String paymonth;
	private int state;
	
	public void setCode(int code) {
		this.code = code;
	}
	public int getCode() {
		return this.code;
	}
	public void setState(int state) {
		this.state = state;
	}
	public int getState() {
		return this.state;
	}
	public void setMoney(String money) {
		this.money = money;
	}
	public String getMoney() {
		return this.money;
	}
	public void setUID(String uid) {
		this.uid = uid;
	}
	public String getUID() {
		return this.uid;
	}
	public void setPackageID(String pid) {
		this.packageid = pid;
	}
	public String getPackageID() {
		return this.packageid;
	}
	public void setPayMonth(String paymonth) {
		this.paymonth = paymonth;
	}
	public String getPayMonth() {
		return this.paymonth;
	}
}
