package com.garlero.stub;

import java.time.LocalDate;

/**
 * Test code only: plays the billing service and the operator towards the web-service stand-in, which
 * itself never pays an order nor moves an expiry date or a balance.
 */
public class Billing
{
	public static void pay(WebServiceStub.Order order)
	{
		order.settle();
	}

	public static void expireOn(WebServiceStub.Account account, LocalDate date)
	{
		account.expiredate = date;
	}

	public static LocalDate expiry(WebServiceStub.Account account)
	{
		return account.expiredate;
	}

	public static void setSmsBalance(WebServiceStub.Account account, int sms)
	{
		account.smsAccount = sms;
	}

	public static int smsBalance(WebServiceStub.Account account)
	{
		return account.smsAccount;
	}
}
