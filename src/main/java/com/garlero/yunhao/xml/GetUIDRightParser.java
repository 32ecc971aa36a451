/*
 * Parses a UID-rights response in its constructor and stores code, desc and rulevalue on itself
 * instead of in a separate result object. The public setters can overwrite the parsed values
 * afterwards.
 */
package com.garlero.yunhao.xml;

public class GetUIDRightParser extends GeneralParseXml{
	private int code;
	private String desc;
	private String ruleValue;
	
	private String responseXml = "";
	
	public GetUIDRightParser(String xml) throws Exception {
		this.responseXml = xml;
		this.setCode(strToInt(getRegexParameter(responseXml,"code")));
		this.setDesc(getRegexParameter(responseXml, "desc"));
		this.setRuleValue(getRegexParameter(responseXml, "rulevalue"));
	}
	public void setCode(int code) {
		this.code = code;
	}
	public int getCode() {
		return this.code;
	}
	public void setRuleValue(String ruleValue) {
		this.ruleValue = ruleValue;
	}
	public String getRuleValue() {
		return this.ruleValue;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public String getDesc() {
		return this.desc;
	}
}
