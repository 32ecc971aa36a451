/*
 * Parses a recharge order response into a CreateRechargeOrderRsp holding code, desc, money, order
 * id and post URL, each found by a regex tag lookup on the raw text, which stays available through
 * asString.
 */
package com.garlero.yunhao.xml;

import com.garlero.yunhao.utils.Logger;

public class ResponseCreateRechargeOrderResult extends GeneralParseXml {
	private String ResponseXml;
	private CreateRechargeOrderRsp responseRecharge;

	public ResponseCreateRechargeOrderResult(String ResponseXml)
			throws Exception {
		this.ResponseXml = "";
		responseRecharge = null;
		// Logs the raw response through Logger on every call and before init runs, without the
		// LOG_ENABLE check the sibling parsers use.
		Logger.i("ResponseCreateRechargeOrderResult","ResponseCreateRechargeOrderResult\uff1a"+ResponseXml);
		init(ResponseXml);
	}

	private void init(String ResponseXml) throws Exception {
		this.ResponseXml = ResponseXml;

		responseRecharge = new CreateRechargeOrderRsp();

		responseRecharge.setCode(strToInt(
				getRegexParameter(this.ResponseXml, "code")));
		responseRecharge.setDesc(getRegexParameter(this.ResponseXml, "desc"));
		// Code and money become ints; orderid and the "posturl" tag value stay strings.
		responseRecharge.setMoney(strToInt(
				getRegexParameter(this.ResponseXml, "money")));
		responseRecharge.setOrderid(getRegexParameter(this.ResponseXml,
				"orderid"));
		responseRecharge.setPostUrl(getRegexParameter(this.ResponseXml,
				"posturl"));
	}

	public String asString() {
		return ResponseXml;
	}

	public CreateRechargeOrderRsp getRechargeOrderRsp() {
		return responseRecharge;
	}
}
