/*
 * Serializable result of a share request. It holds a status code and description, a list of
 * RspShareResultElement entries, point and page counts, a completion value and a remark number,
 * all stored as given.
 */
package com.garlero.yunhao.xml;

import java.io.Serializable;
import java.util.Vector;

public class GetShareResult implements Serializable{
	
	
	private static final long serialVersionUID = 1L;
	private int code;
	private String desc;
	/**
	 * Null until setResponseList runs. Serializing this object also serializes every element, so
	 * RspShareResultElement must be Serializable for that to succeed.
	 */
	private Vector<RspShareResultElement> responseList;
	private int pointCount;
	private int pageCount;
	private int iscomplete;
	private int remark;
	
	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public Vector<RspShareResultElement> getResponseList() {
		return responseList;
	}
	public void setResponseList(Vector<RspShareResultElement> responseList) {
		this.responseList = responseList;
	}
	public int getPointCount() {
		return pointCount;
	}
	public void setPointCount(int pointCount) {
		this.pointCount = pointCount;
	}
	public int getPageCount() {
		return pageCount;
	}
	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}
	public int getIscomplete() {
		return iscomplete;
	}
	public void setIscomplete(int iscomplete) {
		this.iscomplete = iscomplete;
	}
	public int getRemark() {
		return remark;
	}
	public void setRemark(int remark) {
		this.remark = remark;
	}
	
	
	
}
