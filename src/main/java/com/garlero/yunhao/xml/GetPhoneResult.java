package com.garlero.yunhao.xml;

/**
 * 按号码查询手机号应答。
 */
public class GetPhoneResult
{
	private int code;
	private String desc;
	private String phone;

	public void setCode(int code)
	{
		this.code = code;
	}

	public int getCode()
	{
		return code;
	}

	public void setDesc(String desc)
	{
		this.desc = desc;
	}

	public void setPhone(String phone)
	{
		this.phone = phone;
	}

	public String getPhone()
	{
		return phone;
	}
}
