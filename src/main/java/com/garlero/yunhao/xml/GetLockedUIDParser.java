/*
 * Parses a locked-UID response when constructed. It keeps the raw text for asString and fills a
 * GetLockedUIDResult that getRsp returns.
 */
package com.garlero.yunhao.xml;

public class GetLockedUIDParser extends GeneralParseXml {
	private String responseXml = "";
	private GetLockedUIDResult uidResult = null;
	
	public GetLockedUIDParser(String xml) throws Exception {
		init(xml);
	}
	private void init(String xml) throws Exception {
		this.responseXml = xml;
		this.uidResult= new GetLockedUIDResult();
		// Each value is looked up by tag name through getRegexParameter. code and state go through
		// strToInt and the rest stay strings. Any exception from these helpers leaves the
		// constructor.
		this.uidResult.setCode(strToInt(getRegexParameter(responseXml,"code")));
		this.uidResult.setMoney(getRegexParameter(responseXml,"money"));
		this.uidResult.setUID(getRegexParameter(responseXml,"uid"));
		this.uidResult.setPackageID(getRegexParameter(responseXml,"packageid"));
		this.uidResult.setPayMonth(getRegexParameter(responseXml,"paymonth"));
		this.uidResult.setState(strToInt(getRegexParameter(responseXml,"state")));
	}
	public String asString() {
		return this.responseXml;
	}
	public GetLockedUIDResult getRsp() {
		return this.uidResult;
	}
	
}
