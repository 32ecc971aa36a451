/*
 * Serializable description of one recharge package: ids, names, prices, promotion flag, times, pay
 * month, info and remark. All are kept as strings with no parsing or checks, through plain get/set
 * pairs.
 */
package com.garlero.yunhao.xml;

import java.io.Serializable;

/**
 * 优惠套餐
 */
public class GetRechargePackageElement implements Serializable{
	
	/**
	 * Fixed so that serialized instances stay readable while the field set remains compatible.
	 */
	private static final long serialVersionUID = -963121493217091198L;
	
	private String packageid="";
	private String packagename="";
	private String listprice="";
	private String sellprice="";
	private String ispromotions="";
	private String addtime="";
	private String endtime="";
	private String overtime="";
	private String paymonth="";
	private String PackageInfo="";
	private String remark="";
	/**
	 * Unlike the other fields, packagemark and uid start as null rather than an empty string.
	 */
	private String packagemark;
	private String uid;
	
	
	
	/**
	 * Backed by PackageInfo, the only field whose name starts with a capital.
	 */
	public String getPackageInfo() {
		return PackageInfo;
	}
	
	public void setPackageInfo(String packageInfo) {
		this.PackageInfo = packageInfo;
	}


	/**
	 * Accessor names do not mirror the field names. packageid is read by getPackageId, and
	 * packagename has getPackagename but setPackageName.
	 */
	public String getPackageId() {
		return packageid;
	}

	public void setPackageId(String packageid) {
		this.packageid = packageid;
	}

	public String getPackagename() {
		return packagename;
	}

	public void setPackageName(String packagename) {
		this.packagename = packagename;
	}

	public String getListPrice() {
		return listprice;
	}

	public void setListPrice(String listprice) {
		this.listprice = listprice;
	}

	public String getSellPrice() {
		return sellprice;
	}

	public void setSellPrice(String sellprice) {
		this.sellprice = sellprice;
	}

	public String getIspromotions() {
		return ispromotions;
	}

	public void setIspromotions(String ispromotions) {
		this.ispromotions = ispromotions;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public String getOvertime() {
		return overtime;
	}

	public void setOvertime(String overtime) {
		this.overtime = overtime;
	}

	public String getPayMonth() {
		return paymonth;
	}

	public void setPayMonth(String paymonth) {
		this.paymonth = paymonth;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
	
	public String getPackagemark() {
		return packagemark;
	}

	public void setPackagemark(String packagemark) {
		this.packagemark = packagemark;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}	
	
	

}
