/*
 * Parses a UID response at construction, reading code, desc, uid and productId into a GetUIDResult
 * that getRsp returns.
 */
package com.garlero.yunhao.xml;

public class GetUIDParser extends GeneralParseXml {
	private String responseXml = "";
	private GetUIDResult uidResult = null;
	
	public GetUIDParser(String xml) throws Exception {
		init(xml);
	}
	private void init(String xml) throws Exception {
		this.responseXml = xml;
		this.uidResult= new GetUIDResult();
		this.uidResult.setCode(strToInt(getRegexParameter(responseXml,"code")));
		this.uidResult.setDesc(getRegexParameter(responseXml,"desc"));
		this.uidResult.setUID(getRegexParameter(responseXml,"uid"));
		// This tag name is matched as written, in mixed case, unlike the lowercase names above it.
		this.uidResult.setProductID(getRegexParameter(responseXml,"productId"));
	}
	public String asString() {
		return this.responseXml;
	}
	public GetUIDResult getRsp() {
		return this.uidResult;
	}
	
}
