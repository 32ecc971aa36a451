package com.ixletra.singlepim;

/**
 * 号码的商务信息
 */
public class BusinessInfo {

	// 号码
	public String phone;
	// 名称
	public String name;
}
