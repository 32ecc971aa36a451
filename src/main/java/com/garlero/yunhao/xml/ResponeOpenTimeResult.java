/*
 * Builds an OpenTimeRsp from a response string during construction. The code is taken from
 * getresult's output, while desc, openTime and closeTime come from the full string, and the result
 * is read with getOpenTimeRsp.
 */
package com.garlero.yunhao.xml;

import android.util.Log;

import com.garlero.yunhao.data.PreferencesConfig;

public class ResponeOpenTimeResult extends GeneralParseXml
{
	private static final String TAG = "ResponeOpenTimeResult";
	private OpenTimeRsp responseResult = null;
	private String test = "";
	private String ResponseXml = "";
	
	public ResponeOpenTimeResult(String ResponseXml) throws Exception
	{
		super();
		init(ResponseXml);
	}
	
	private void init(String ResponseXml) throws Exception
	{
		this.ResponseXml = ResponseXml;
		// Raw XML logging is gated by PreferencesConfig.LOG_ENABLE.
		if (PreferencesConfig.LOG_ENABLE)
		{
			Log.v("xx", this.ResponseXml);
		}
		responseResult = new OpenTimeRsp();
		responseResult.setCode(GeneralParseXml.strToInt(getRegexParameter(getresult(this.ResponseXml), "code")));
		
		responseResult.setDesc(getRegexParameter(this.ResponseXml, "desc"));
		
		// The opening and closing times are stored as the extracted strings, with no parsing into
		// times.
		responseResult.setOpenTime(getRegexParameter(this.ResponseXml, "openTime"));
		
		responseResult.setCloseTime(getRegexParameter(this.ResponseXml, "closeTime"));
	}
	
	public String asString()
	{
		return this.ResponseXml;
	}
	
	public OpenTimeRsp getOpenTimeRsp()
	{
		return this.responseResult;
	}
	
}
