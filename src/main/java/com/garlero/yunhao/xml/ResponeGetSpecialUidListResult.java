/*
 * Parses a special uid list response. ParseGetSpecialUidListHandler collects one
 * GetRechargePackageElement per uid, which is carried in a GetRechargePackageRsp alongside the
 * code and desc read from the same string.
 */
package com.garlero.yunhao.xml;

import com.garlero.yunhao.utils.Logger;

import java.util.Vector;

public class ResponeGetSpecialUidListResult extends GeneralParseXml
{
	private String responseXml = "";
	
	private GetRechargePackageRsp response = null;
	
	/**
	 * The initial capacity of 5 matters only until init swaps in the handler's vector.
	 */
	private Vector<GetRechargePackageElement> uidList = new Vector<GetRechargePackageElement>(5);
	
	public ResponeGetSpecialUidListResult(String ResponseXml) throws Exception
	{
		super();
		Logger.i("ResponeGetSpecialUidListResult", "ResponeGetSpecialUidListResult info:" + ResponseXml);
		init(ResponseXml);
	}
	
	private void init(String ResponseXml) throws Exception
	{
		this.responseXml = ResponseXml;
		ParseGetSpecialUidListHandler specialUidListHandler = new ParseGetSpecialUidListHandler();
		// Returns a flag that isn't checked here. On failure or empty input, the list holds only
		// the uids parsed so far.
		specialUidListHandler.parse(this.responseXml);
		
		uidList = specialUidListHandler.getResponseList();
		response = new GetRechargePackageRsp();
		response.setResponseLists(uidList);
		// The code goes through strToInt; desc is kept as a string.
		response.setCode(GeneralParseXml.strToInt(getRegexParameter(this.responseXml, "code")));
		response.setDesc(getRegexParameter(this.responseXml, "desc"));
	}
	
	public String asString()
	{
		return this.responseXml;
	}
	
	public GetRechargePackageRsp getPkgResponse()
	{
		return this.response;
	}
	
}
