package com.garlero.domparse;

import java.util.ArrayList;

/**
 * 可选金额列表。
 */
public class CashResult
{
	private int result;
	private ArrayList<String> cashList;

	public void setResult(int result)
	{
		this.result = result;
	}

	public void setCashList(ArrayList<String> cashList)
	{
		this.cashList = cashList;
	}
}
