package com.garlero.domparse;

/**
 * 通用结果。
 */
public class Result
{
	private int result;

	public void setResult(int result)
	{
		this.result = result;
	}

	public int getResult()
	{
		return result;
	}
}
