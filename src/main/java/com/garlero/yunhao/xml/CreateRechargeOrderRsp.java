package com.garlero.yunhao.xml;

/**
 * 创建充值订单应答。
 */
public class CreateRechargeOrderRsp
{
	private int code;
	private String desc;
	private int money;
	private String orderid;
	private String postUrl;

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

	public void setMoney(int money)
	{
		this.money = money;
	}

	public void setOrderid(String orderid)
	{
		this.orderid = orderid;
	}

	public String getOrderid()
	{
		return orderid;
	}

	public void setPostUrl(String postUrl)
	{
		this.postUrl = postUrl;
	}

	public String getPostUrl()
	{
		return postUrl;
	}
}
