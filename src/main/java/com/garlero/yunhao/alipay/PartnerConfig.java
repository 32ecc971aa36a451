/*
 * Holds the file name of the Alipay plugin package as a constant.
 */
package com.garlero.yunhao.alipay;

public class PartnerConfig
{

	public PartnerConfig()
	{
	}

	public static final String ALIPAY_PLUGIN_NAME = "alipay_plugin_20120428msp.apk";

}
