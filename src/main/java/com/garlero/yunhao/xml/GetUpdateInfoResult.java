package com.garlero.yunhao.xml;

/**
 * 版本更新信息应答。
 */
public class GetUpdateInfoResult
{
	private int code;
	private String desc;
	private String isNew;
	private String version;
	private String isForce;
	private String url;
	private String warnMessage;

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

	public void setIsNew(String isNew)
	{
		this.isNew = isNew;
	}

	public String getIsNew()
	{
		return isNew;
	}

	public void setVersion(String version)
	{
		this.version = version;
	}

	public String getVersion()
	{
		return version;
	}

	public void setIsForce(String isForce)
	{
		this.isForce = isForce;
	}

	public String getIsForce()
	{
		return isForce;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public String getUrl()
	{
		return url;
	}

	public void setWarnMessage(String warnMessage)
	{
		this.warnMessage = warnMessage;
	}

	public String getWarnMessage()
	{
		return warnMessage;
	}
}
