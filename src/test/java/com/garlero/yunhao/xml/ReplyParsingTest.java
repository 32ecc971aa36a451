package com.garlero.yunhao.xml;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

/** The reply documents that activation and recharge rest on, shaped as the web service sends them. */
public class ReplyParsingTest
{
	private static final String HEAD = "<?xml version=\"1.0\" encoding=\"utf-8\"?><response>";

	private static String reply(int code, String desc, String body)
	{
		return HEAD + "<result><code>" + code + "</code><desc>" + desc + "</desc></result>" + body + "</response>";
	}

	@Test
	public void registerReplyGivesAccountOrChoiceCode() throws Exception
	{
		RegisterRsp rsp = new ResponseRegisterResult(reply(0, "成功", "<uid>9501310000001</uid><regtime>2026-12-16 10:00:00</regtime>"
				+ "<expiretime>2027-01-15</expiretime><activekind>reg</activekind><regmodule>android</regmodule><state>1</state>"
				+ "<lhtype>0</lhtype><smsCode></smsCode><ShowExpireTime>1</ShowExpireTime>")).getRegisterRsp();
		assertEquals(0, rsp.getCode());
		assertEquals("9501310000001", rsp.getUid());
		assertEquals("2026-12-16 10:00:00", rsp.getRegtime());
		assertEquals("2027-01-15", rsp.getExpiretime());
		assertEquals("reg", rsp.getActivekind());
		assertEquals(1, rsp.getShowExpireTime());

		assertEquals(103401, new ResponseRegisterResult(reply(103401, "请选择号码", "")).getRegisterRsp().getCode());
		RegisterRsp assign = new ResponseRegisterResult(reply(103405, "系统分配号码", "")).getRegisterRsp();
		assertEquals(103405, assign.getCode());
		assertEquals("", assign.getUid());
	}

	@Test
	public void expiryReplyAndRevokedNumber() throws Exception
	{
		ExpireDateRsp rsp = new ResponeExpireDateResult(reply(0, "成功",
				"<expiredate>2027-01-15</expiredate><isnewbie>1</isnewbie><ShowExpireTime>1</ShowExpireTime>")).getRsp();
		assertEquals(0, rsp.getResult());
		assertEquals("2027-01-15", rsp.getExpireDate());
		assertEquals(1, rsp.getIsnewbie());
		assertEquals(1, rsp.getShowExpireTime());

		ExpireDateRsp revoked = new ResponeExpireDateResult(reply(103901, "号码无效", "")).getRsp();
		assertEquals(103901, revoked.getResult());
		assertEquals("", revoked.getExpireDate());
	}

	@Test
	public void packageListKeepsEveryPackageInOrder() throws Exception
	{
		String item = "<PackageInfo><packageid>%d</packageid><packagename>%s</packagename><listprice>10</listprice>"
				+ "<sellprice>%d</sellprice><ispromotions>0</ispromotions><addtime>2026-01-01</addtime><endtime>2099-12-31</endtime>"
				+ "<overtime>2099-12-31</overtime><paymonth>%d</paymonth><remark>r</remark><packagemark>0</packagemark></PackageInfo>";
		GetRechargePackageRsp rsp = new ResponeGetRechargePackageResult(reply(0, "成功", "<packagelist>"
				+ String.format(item, 1, "包月套餐", 10, 1) + String.format(item, 3, "包年套餐", 100, 12) + "</packagelist>"))
				.getRechargePkg();
		assertEquals(0, rsp.getCode());
		Vector<GetRechargePackageElement> list = rsp.getResponseList();
		assertEquals(2, list.size());
		assertEquals("1", list.get(0).getPackageId());
		assertEquals("包年套餐", list.get(1).getPackagename());
	}

	@Test
	public void failingCodeKeepsItsDescription() throws Exception
	{
		CheckCodeRsp rsp = new ResponeCheckCodeResult(reply(1, "验证码错误", "")).getcheckCodeRsp();
		assertEquals(1, rsp.getResult());
		assertEquals("验证码错误", rsp.getDesc());
		assertEquals(-1, new ResponeCheckCodeResult("").getcheckCodeRsp().getResult());
	}
}
