package com.ixletra.singlepim;

/**
 * 可能认识的人
 */
public class MaybePeopleInfo {

	// 号码
	public String phone;
	// 名称
	public String name;
}
