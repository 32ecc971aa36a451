package com.garlero.domparse;

/**
 * 可用业务信息。
 */
public class UsablebizResult
{
	private int result;
	private String threshould;
	private String expiredate;
	private String fee;
	private String feeExpiredate;
	private String smsThreshould;

	public void setResult(int result)
	{
		this.result = result;
	}

	public void setThreshould(String threshould)
	{
		this.threshould = threshould;
	}

	public void setExpiredate(String expiredate)
	{
		this.expiredate = expiredate;
	}

	public void setFee(String fee)
	{
		this.fee = fee;
	}

	public void setFeeExpiredate(String feeExpiredate)
	{
		this.feeExpiredate = feeExpiredate;
	}

	public void setSmsThreshould(String smsThreshould)
	{
		this.smsThreshould = smsThreshould;
	}
}
