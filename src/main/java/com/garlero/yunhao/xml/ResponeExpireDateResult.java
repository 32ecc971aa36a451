/*
 * Builds an ExpireDateRsp directly in the constructor from a response string. It reads the code
 * via getresult, and desc, expiredate, isnewbie and ShowExpireTime from the full string.
 */
package com.garlero.yunhao.xml;

import android.util.Log;

import com.garlero.yunhao.data.PreferencesConfig;

public class ResponeExpireDateResult extends GeneralParseXml
{
	private String responseXml = "";
	
	private ExpireDateRsp checkCodeResult = null;
	
	public ResponeExpireDateResult(String ResponseXml) throws Exception
	{
		super();
		this.responseXml = ResponseXml;
		if (PreferencesConfig.LOG_ENABLE)
		{
			Log.v("xx", responseXml);
		}
		checkCodeResult = new ExpireDateRsp();
		// Only the code is read from getresult's output. The other keys are searched in the full
		// response.
		checkCodeResult.setResult(GeneralParseXml.strToInt(getRegexParameter(getresult(responseXml), "code")));
		
		checkCodeResult.setDesc(getRegexParameter(responseXml, "desc"));
		
		checkCodeResult.setExpireDate(getRegexParameter(responseXml, "expiredate"));
		
		// isnewbie and ShowExpireTime are converted to int with strToInt. The key names are passed
		// exactly as written, including the mixed case of ShowExpireTime.
		checkCodeResult.setIsnewbie(GeneralParseXml.strToInt(getRegexParameter(responseXml, "isnewbie")));
		
		checkCodeResult.setShowExpireTime(GeneralParseXml.strToInt(getRegexParameter(responseXml, "ShowExpireTime")));
		
	}
	
	public String asString()
	{
		return this.responseXml;
	}
	
	public ExpireDateRsp getRsp()
	{
		return this.checkCodeResult;
	}
	
}
