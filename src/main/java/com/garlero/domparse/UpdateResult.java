package com.garlero.domparse;

/**
 * 升级信息。
 */
public class UpdateResult
{
	private int result;
	private int forced;
	private String version;
	private String url;
	private String desc;

	public void setResult(int result)
	{
		this.result = result;
	}

	public int getResult()
	{
		return result;
	}

	public void setForced(int forced)
	{
		this.forced = forced;
	}

	public int getForced()
	{
		return forced;
	}

	public void setVersion(String version)
	{
		this.version = version;
	}

	public String getVersion()
	{
		return version;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public String getUrl()
	{
		return url;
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
