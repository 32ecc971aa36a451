package com.garlero.yunhao.alipay;

/**
 * 定义用常量
 */
public class Constant {
	// 服务器文件地址
	public static final String server_url =  "";
}
