/*
 * Combines a SAX pass and key lookups on one response string. ParseResponseGetRechargeListHandler
 * builds the package list, then code and desc are read with getRegexParameter, and all three go
 * into a GetRechargePackageRsp returned by getRechargePkg.
 */
package com.garlero.yunhao.xml;

import com.garlero.yunhao.utils.Logger;

import java.util.Vector;

public class ResponeGetRechargePackageResult extends GeneralParseXml
{
	private String ResponseXml = "";
	
	private GetRechargePackageRsp responseRechargeList = null;
	
	/**
	 * Replaced in init by the handler's own vector, so the initial empty vector isn't used
	 * afterwards.
	 */
	private Vector<GetRechargePackageElement> RechargeLists = new Vector<GetRechargePackageElement>();
	
	public ResponeGetRechargePackageResult(String ResponseXml) throws Exception
	{
		super();
		Logger.i("ResponeGetRechargePackageResult", "ResponeGetRechargePackageResult info:" + ResponseXml);
		init(ResponseXml);
	}
	
	private void init(String ResponseXml) throws Exception
	{
		this.ResponseXml = ResponseXml;
		ParseResponseGetRechargeListHandler packageListHandler = new ParseResponseGetRechargeListHandler();
		// The boolean from parse isn't checked. The list holds whatever packages were read, and is
		// empty for a null or empty string.
		packageListHandler.parse(this.ResponseXml);
		
		RechargeLists = packageListHandler.getRechargePackageInfo();
		responseRechargeList = new GetRechargePackageRsp();
		responseRechargeList.setResponseLists(RechargeLists);
		// Code and desc come from the raw string, independently of whether the SAX pass succeeded.
		responseRechargeList.setCode(GeneralParseXml.strToInt(getRegexParameter(this.ResponseXml, "code")));
		responseRechargeList.setDesc(getRegexParameter(this.ResponseXml, "desc"));
	}
	
	public String asString()
	{
		return this.ResponseXml;
	}
	
	public GetRechargePackageRsp getRechargePkg()
	{
		return this.responseRechargeList;
	}
	
}
