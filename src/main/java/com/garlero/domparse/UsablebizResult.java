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

	public int getResult()
	{
		return result;
	}

	public void setThreshould(String threshould)
	{
		this.threshould = threshould;
	}

	public String getThreshould()
	{
		return threshould;
	}

	public void setExpiredate(String expiredate)
	{
		this.expiredate = expiredate;
	}

	public String getExpiredate()
	{
		return expiredate;
	}

	public void setFee(String fee)
	{
		this.fee = fee;
	}

	public String getFee()
	{
		return fee;
	}

	public void setFeeExpiredate(String feeExpiredate)
	{
		this.feeExpiredate = feeExpiredate;
	}

	public String getFeeExpiredate()
	{
		return feeExpiredate;
	}

	public void setSmsThreshould(String smsThreshould)
	{
		this.smsThreshould = smsThreshould;
	}

	public String getSmsThreshould()
	{
		return smsThreshould;
	}
}
