package com.garlero.yunhao.xml;

/**
 * 验证码校验应答。
 */
public class CheckCodeRsp
{
	private int result;
	private String desc;

	public void setResult(int result)
	{
		this.result = result;
	}

	public int getResult()
	{
		return result;
	}

	public void setDesc(String desc)
	{
		this.desc = desc;
	}

	public String getDesc()
	{
		return desc;
	}
}
