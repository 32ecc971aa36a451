/*
 * Extracts account data from a response string in the constructor. The code and four account
 * values are pulled out with getRegexParameter, and the result is exposed through
 * getAccountInfoRsp, while asString returns the stored input.
 */
package com.garlero.yunhao.xml;

import android.util.Log;

import com.garlero.yunhao.data.PreferencesConfig;

public class ResponeAccountInfoResult extends GeneralParseXml
{
	private String ResponseXml = "";
	
	private AccountInfoRsp responseAccountInfo = null;
	
	public ResponeAccountInfoResult(String ResponseXml) throws Exception
	{
		super();
		init(ResponseXml);
	}
	
	private void init(String ResponseXml) throws Exception
	{
		this.ResponseXml = ResponseXml;
		// The raw response is logged only when PreferencesConfig.LOG_ENABLE is set.
		if (PreferencesConfig.LOG_ENABLE)
		{
			Log.v("xx", this.ResponseXml);
		}
		responseAccountInfo = new AccountInfoRsp();
		
		// The code goes through strToInt. The four account fields below are stored as the
		// extracted strings, with no conversion.
		responseAccountInfo.setCode(GeneralParseXml.strToInt(getRegexParameter(this.ResponseXml, "code")));
		
		responseAccountInfo.setTotalAccount(getRegexParameter(this.ResponseXml, "total_account"));
		
		responseAccountInfo.setChinaAccount(getRegexParameter(this.ResponseXml, "china_account"));
		
		responseAccountInfo.setNationalAccount(getRegexParameter(this.ResponseXml, "national_account"));
		
		responseAccountInfo.setSmsAccount(getRegexParameter(this.ResponseXml, "sms_account"));
		
	}
	
	public String asString()
	{
		return this.ResponseXml;
	}
	
	public AccountInfoRsp getAccountInfoRsp()
	{
		return this.responseAccountInfo;
	}
	
}
