package com.garlero.yunhao.xml;

/**
 * 通用应答: 用户号码、手机号、返回码和描述。
 */
public class Respone
{
	private String uid;
	private String phone;
	private int code;
	private String desc;

	public void setUid(String uid)
	{
		this.uid = uid;
	}

	public void setPhone(String phone)
	{
		this.phone = phone;
	}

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
}
