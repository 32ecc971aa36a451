/*
 * Parses a registration response into a RegisterRsp: the constructor hands the raw text to init,
 * which optionally logs it and then fills eleven fields by separate regex tag lookups on the same
 * string; getRegisterRsp returns the object and asString the raw text.
 */
package com.garlero.yunhao.xml;

import android.util.Log;

import com.garlero.yunhao.data.PreferencesConfig;

public class ResponseRegisterResult extends GeneralParseXml {
	private String ResponseXml;
	private RegisterRsp responseResult;
	private String test;

	public ResponseRegisterResult(String ResponseXml) throws Exception {
		test = "";
		this.ResponseXml = "";
		responseResult = null;
		
		
		init(ResponseXml);
	}
	
	private void init(String ResponseXml) throws Exception {
		this.ResponseXml = ResponseXml;

		if (PreferencesConfig.LOG_ENABLE) {
			Log.v("xx", this.ResponseXml);
		}
		
		responseResult = new RegisterRsp();

		responseResult.setCode(strToInt(
				getRegexParameter(this.ResponseXml, "code")));
		responseResult.setDesc(getRegexParameter(this.ResponseXml, "desc"));
		// Code and ShowExpireTime are the only fields converted to int; the rest are stored as the
		// extracted strings.
		responseResult.setShowExpireTime(strToInt(
				getRegexParameter(this.ResponseXml, "ShowExpireTime")));
		responseResult
				.setSmsCode(getRegexParameter(this.ResponseXml, "smsCode"));
		responseResult.setUid(getRegexParameter(this.ResponseXml, "uid"));
		responseResult.setRegmodule(getRegexParameter(this.ResponseXml,
				"regmodule"));
		responseResult.setRegtime(getRegexParameter(this.ResponseXml, "regtime"));
		responseResult.setExpiretime(getRegexParameter(this.ResponseXml,
				"expiretime"));
		responseResult.setActivekind(getRegexParameter(this.ResponseXml,
				"activekind"));
		responseResult.setState(getRegexParameter(this.ResponseXml, "state"));
		// The setter and the tag differ in name: this field is filled from the "lhtype" tag.
		responseResult.setSpicalUidType(getRegexParameter(this.ResponseXml,
				"lhtype"));
	}

	public String asString() {
		return ResponseXml;
	}

	public RegisterRsp getRegisterRsp() {
		return responseResult;
	}
}
