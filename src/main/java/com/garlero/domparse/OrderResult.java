package com.garlero.domparse;

/**
 * 订单数据。
 */
public class OrderResult
{
	private int result;
	private String order;

	public void setResult(int result)
	{
		this.result = result;
	}

	public void setOrder(String order)
	{
		this.order = order;
	}
}
