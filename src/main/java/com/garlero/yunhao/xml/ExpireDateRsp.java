package com.garlero.yunhao.xml;

/**
 * 有效期查询应答。
 */
public class ExpireDateRsp
{
	private int result;
	private String desc;
	private String expireDate;
	private int isnewbie;
	private int showExpireTime;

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

	public void setExpireDate(String expireDate)
	{
		this.expireDate = expireDate;
	}

	public String getExpireDate()
	{
		return expireDate;
	}

	public void setIsnewbie(int isnewbie)
	{
		this.isnewbie = isnewbie;
	}

	public int getIsnewbie()
	{
		return isnewbie;
	}

	public void setShowExpireTime(int showExpireTime)
	{
		this.showExpireTime = showExpireTime;
	}

	public int getShowExpireTime()
	{
		return showExpireTime;
	}
}
