package com.garlero.yunhao.xml;

/**
 * 手机号校验应答。
 */
public class CheckPhoneRsp
{
	private int result;
	private String desc;

	public void setResult(int result)
	{
		this.result = result;
	}

	public void setDesc(String desc)
	{
		this.desc = desc;
	}
}
