/*
 * Parses an account balance response into an AccountInfoRsp: the constructor passes the raw text
 * to init, which optionally logs it and reads the code and four account values by regex tag
 * lookup; getAccountInfoRsp returns the object and asString the raw text.
 */
package com.garlero.yunhao.xml;

import android.util.Log;

import com.garlero.yunhao.data.PreferencesConfig;

public class ResponseAccountInfoResult extends GeneralParseXml {
	private String ResponseXml;
	private AccountInfoRsp responseAccountInfo;

	public ResponseAccountInfoResult(String ResponseXml) throws Exception {
		this.ResponseXml = "";
		responseAccountInfo = null;

		init(ResponseXml);
	}

	private void init(String ResponseXml) throws Exception {
		this.ResponseXml = ResponseXml;

		if (PreferencesConfig.LOG_ENABLE) {
			Log.v("xx", this.ResponseXml);
		}

		responseAccountInfo = new AccountInfoRsp();

		// Only the code is converted to int; the total, china, national and sms account values
		// stay as the extracted strings.
		responseAccountInfo.setCode(strToInt(
				getRegexParameter(this.ResponseXml, "code")));
		responseAccountInfo.setTotalAccount(getRegexParameter(this.ResponseXml,
				"total_account"));
		responseAccountInfo.setChinaAccount(getRegexParameter(this.ResponseXml,
				"china_account"));
		responseAccountInfo.setNationalAccount(getRegexParameter(
				this.ResponseXml, "national_account"));
		responseAccountInfo.setSmsAccount(getRegexParameter(this.ResponseXml,
				"sms_account"));
	}

	public String asString() {
		return ResponseXml;
	}

	public AccountInfoRsp getAccountInfoRsp() {
		return responseAccountInfo;
	}
}
