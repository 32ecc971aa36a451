/*
 * Parses a phone-lookup response at construction, reading the code, desc and phone tags into a
 * GetPhoneResult for getRsp. Only code is converted with strToInt, and asString returns the raw
 * text.
 */
package com.garlero.yunhao.xml;

public class GetPhoneParser extends GeneralParseXml {
	private String responseXml = "";
	private GetPhoneResult phoneResult = null;

	public GetPhoneParser(String xml) throws Exception {
		init(xml);
	}

	private void init(String xml) throws Exception {
		this.responseXml = xml;
		this.phoneResult = new GetPhoneResult();
		this.phoneResult.setCode(strToInt(getRegexParameter(responseXml, "code")));
		this.phoneResult.setDesc(getRegexParameter(responseXml, "desc"));
		this.phoneResult.setPhone(getRegexParameter(responseXml, "phone"));
	}

	public String asString() {
		return this.responseXml;
	}

	public GetPhoneResult getRsp() {
		return this.phoneResult;
	}
}
