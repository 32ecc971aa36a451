/*
 * Builds a CheckCodeRsp from a response string at construction. The code is looked up in the
 * output of getresult, and desc in the full string.
 */
package com.garlero.yunhao.xml;

import android.util.Log;

import com.garlero.yunhao.data.PreferencesConfig;

public class ResponeCheckCodeResult extends GeneralParseXml
{
	private String ResponseXml = "";
	
	private CheckCodeRsp checkCodeResult = null;
	
	public ResponeCheckCodeResult(String ResponseXml) throws Exception
	{
		super();
		init(ResponseXml);
	}
	
	private void init(String ResponseXml) throws Exception
	{
		this.ResponseXml = ResponseXml;
		if (PreferencesConfig.LOG_ENABLE)
		{
			Log.v("xx", this.ResponseXml);
		}
		checkCodeResult = new CheckCodeRsp();
		// The code lookup runs on getresult's output rather than on the raw response, while desc
		// below searches the whole string.
		checkCodeResult.setResult(GeneralParseXml.strToInt(getRegexParameter(getresult(this.ResponseXml), "code")));
		
		checkCodeResult.setDesc(getRegexParameter(this.ResponseXml, "desc"));
	}
	
	public String asString()
	{
		return this.ResponseXml;
	}
	
	/**
	 * Returns the object filled in by init.
	 */
	public CheckCodeRsp getcheckCodeRsp()
	{
		return this.checkCodeResult;
	}
	
}
