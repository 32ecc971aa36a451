/*
 * Reads the uid and phone values from a response string with getRegexParameter and stores them in
 * a Respone. It is built at construction and read with getRsp.
 */
package com.garlero.yunhao.xml;

import android.util.Log;

import com.garlero.yunhao.data.PreferencesConfig;

public class ResponeBody extends GeneralParseXml
{
	private String ResponseXml = "";
	
	private Respone respone = null;
	
	public ResponeBody(String ResponseXml) throws Exception
	{
		super();
		init(ResponseXml);
	}
	
	private void init(String ResponseXml) throws Exception
	{
		this.ResponseXml = ResponseXml;
		// Logging of the raw XML depends on PreferencesConfig.LOG_ENABLE.
		if (PreferencesConfig.LOG_ENABLE)
		{
			Log.v("xx", this.ResponseXml);
		}
		respone = new Respone();
		// Both values are taken from the full response string.
		respone.setUid(getRegexParameter(this.ResponseXml, "uid"));
		respone.setPhone(getRegexParameter(this.ResponseXml, "phone"));
	}
	
	public String asString()
	{
		return this.ResponseXml;
	}
	
	public Respone getRsp()
	{
		return this.respone;
	}
	
}
