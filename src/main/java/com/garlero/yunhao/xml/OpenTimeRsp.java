package com.garlero.yunhao.xml;

/**
 * 接听时段应答。
 */
public class OpenTimeRsp
{
	private int code;
	private String desc;
	private String openTime;
	private String closeTime;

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

	public String getDesc()
	{
		return desc;
	}

	public void setOpenTime(String openTime)
	{
		this.openTime = openTime;
	}

	public String getOpenTime()
	{
		return openTime;
	}

	public void setCloseTime(String closeTime)
	{
		this.closeTime = closeTime;
	}

	public String getCloseTime()
	{
		return closeTime;
	}
}
