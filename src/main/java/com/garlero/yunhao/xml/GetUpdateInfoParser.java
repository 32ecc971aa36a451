/*
 * Parses an update-check response at construction into a GetUpdateInfoResult that getInfo returns.
 * asString returns the raw response.
 */
package com.garlero.yunhao.xml;

public class GetUpdateInfoParser extends GeneralParseXml {
	private String responseXml = "";
	private GetUpdateInfoResult info = null;

	public GetUpdateInfoParser(String xml) throws Exception {
		init(xml);
	}

	private void init(String xml) throws Exception {
		this.responseXml = xml;
		this.info = new GetUpdateInfoResult();
		// Only code is converted with strToInt. isnew and isforce stay raw strings, so callers
		// compare them as text.
		this.info.setCode(strToInt(getRegexParameter(responseXml, "code")));
		this.info.setDesc(getRegexParameter(responseXml, "desc"));
		this.info.setIsNew(getRegexParameter(responseXml, "isnew"));
		this.info.setVersion(getRegexParameter(responseXml, "version"));
		this.info.setIsForce(getRegexParameter(responseXml, "isforce"));
		this.info.setUrl(getRegexParameter(responseXml, "url"));
		this.info.setWarnMessage(getRegexParameter(responseXml, "warnmessage"));
	}

	public String asString() {
		return this.responseXml;
	}

	public GetUpdateInfoResult getInfo() {
		return this.info;
	}
}
