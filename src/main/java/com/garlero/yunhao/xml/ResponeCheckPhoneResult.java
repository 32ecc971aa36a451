/*
 * Fills a CheckPhoneRsp with the code, converted by strToInt, and the desc from a response string
 * at construction. Unlike its siblings, it logs nothing.
 */
package com.garlero.yunhao.xml;

public class ResponeCheckPhoneResult extends GeneralParseXml
{
	private String ResponseXml = "";
	
	private CheckPhoneRsp checkPhoneResult = null;
	
	public ResponeCheckPhoneResult(String ResponseXml) throws Exception
	{
		super();
		init(ResponseXml);
	}
	
	private void init(String ResponseXml) throws Exception
	{
		this.ResponseXml = ResponseXml;
		checkPhoneResult = new CheckPhoneRsp();
		// Both lookups search the full response string, with no getresult step.
		checkPhoneResult.setResult(GeneralParseXml.strToInt(getRegexParameter(this.ResponseXml, "code")));
		
		checkPhoneResult.setDesc(getRegexParameter(this.ResponseXml, "desc"));
	}
	
	public String asString()
	{
		return this.ResponseXml;
	}
	
	/**
	 * The same instance is returned on every call.
	 */
	public CheckPhoneRsp getcheckPhoneRsp()
	{
		return this.checkPhoneResult;
	}
	
}
