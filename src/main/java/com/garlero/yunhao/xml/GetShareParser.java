/*
 * Parses a share response at construction into a GetShareResult for getRsp, and keeps the raw text
 * for asString.
 */
package com.garlero.yunhao.xml;

public class GetShareParser extends GeneralParseXml{

private String responseXml = "";
	
	private GetShareResult shareResult = null;
	
	public GetShareParser(String xml) throws Exception {
		init(xml);
	}
	
	private void init(String xml) throws Exception {
		this.responseXml = xml;
		
		this.shareResult = new GetShareResult();
		// Only code, desc, remark and iscomplete are read, so the result's list and counts keep
		// their defaults.
		this.shareResult.setCode(strToInt(getRegexParameter(responseXml,"code")));
		this.shareResult.setDesc(getRegexParameter(responseXml,"desc"));
		this.shareResult.setRemark(strToInt(getRegexParameter(responseXml,"remark")));
		this.shareResult.setIscomplete(strToInt(getRegexParameter(responseXml,"iscomplete")));
		
		
	}
	
	public String asString() {
		return responseXml;
	}
	
	public GetShareResult getRsp() {
		return shareResult;
	}
	
	
}
