package com.garlero.yunhao.xml;

/**
 * 下发验证码应答。
 */
public class SendCodeRsp
{
	private int result;
	private String desc;
	private String sendNum;
	private String countNum;
	private String sendId;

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

	public String getDesc()
	{
		return desc;
	}

	public void setSendNum(String sendNum)
	{
		this.sendNum = sendNum;
	}

	public void setCountNum(String countNum)
	{
		this.countNum = countNum;
	}

	public void setSendId(String sendId)
	{
		this.sendId = sendId;
	}

	public String getSendId()
	{
		return sendId;
	}
}
