package com.garlero.yunhao.xml;

import java.util.Vector;

/**
 * 充值套餐列表应答 (也用来承载靓号列表)。
 */
public class GetRechargePackageRsp
{
	private Vector<GetRechargePackageElement> responseList;
	private int code;
	private String desc;

	public void setResponseLists(Vector<GetRechargePackageElement> responseList)
	{
		this.responseList = responseList;
	}

	public Vector<GetRechargePackageElement> getResponseList()
	{
		return responseList;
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
