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

	public void setForced(int forced)
	{
		this.forced = forced;
	}

	public void setVersion(String version)
	{
		this.version = version;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public void setDesc(String desc)
	{
		this.desc = desc;
	}
}
