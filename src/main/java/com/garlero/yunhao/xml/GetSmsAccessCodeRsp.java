package com.garlero.yunhao.xml;

import java.util.Vector;

/**
 * 短信订购接入码应答。
 */
public class GetSmsAccessCodeRsp
{
	private Vector<AccessInfoElement> accessInfoList;
	private int code;
	private String desc;

	public void setAccessInfoList(Vector<AccessInfoElement> accessInfoList)
	{
		this.accessInfoList = accessInfoList;
	}

	public Vector<AccessInfoElement> getAccessInfoList()
	{
		return accessInfoList;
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

	public String getDesc()
	{
		return desc;
	}
}
