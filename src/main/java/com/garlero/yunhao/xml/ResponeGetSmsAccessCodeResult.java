/*
 * Parses an SMS access code response. ParseResponseGetSmsAccessCodeListHandler collects the access
 * entries, code and desc come from getRegexParameter, and everything is packed into a
 * GetSmsAccessCodeRsp returned by getSmsAccessCodeRsp. The input is logged at construction.
 */
package com.garlero.yunhao.xml;

import com.garlero.yunhao.utils.Logger;

import java.util.Vector;

public class ResponeGetSmsAccessCodeResult extends GeneralParseXml
{
	private String ResponseXml = "";
	
	private GetSmsAccessCodeRsp responseGetSmsAccessCode = null;
	
	/**
	 * Overwritten in init with the handler's vector, which the response object then shares.
	 */
	private Vector<AccessInfoElement> AccessLists = new Vector<AccessInfoElement>();
	
	public ResponeGetSmsAccessCodeResult(String ResponseXml) throws Exception
	{
		super();
		Logger.i("ResponeGetSmsAccessCodeResult", "ResponeGetSmsAccessCodeResult info:" + ResponseXml);
		init(ResponseXml);
	}
	
	private void init(String ResponseXml) throws Exception
	{
		this.ResponseXml = ResponseXml;
		ParseResponseGetSmsAccessCodeListHandler smsAccessHandler = new ParseResponseGetSmsAccessCodeListHandler();
		// parse's success flag is ignored. The list contains whatever access entries were read
		// before any failure.
		smsAccessHandler.parse(this.ResponseXml);
		
		AccessLists = smsAccessHandler.getAccessList();
		responseGetSmsAccessCode = new GetSmsAccessCodeRsp();
		responseGetSmsAccessCode.setAccessInfoList(AccessLists);
		// Read from the full string whether or not the SAX pass finished.
		responseGetSmsAccessCode.setCode(GeneralParseXml.strToInt(getRegexParameter(this.ResponseXml, "code")));
		responseGetSmsAccessCode.setDesc(getRegexParameter(this.ResponseXml, "desc"));
	}
	
	public String asString()
	{
		return this.ResponseXml;
	}
	
	public GetSmsAccessCodeRsp getSmsAccessCodeRsp()
	{
		return this.responseGetSmsAccessCode;
	}
	
}
