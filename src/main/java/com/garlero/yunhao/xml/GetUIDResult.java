package com.garlero.yunhao.xml;

/**
 * 按手机号查询号码应答。
 */
public class GetUIDResult
{
	private int code;
	private String desc;
	private String uID;
	private String productID;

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

	public void setUID(String uID)
	{
		this.uID = uID;
	}

	public String getUID()
	{
		return uID;
	}

	public void setProductID(String productID)
	{
		this.productID = productID;
	}
}
