/*
 * Builds a SendCodeRsp from a raw response string: after optional logging, init fills result,
 * desc, sendNum, countNum and sendId by regex tag lookups, and getSendCodeRsp and asString return
 * the parsed object and the raw text.
 */
package com.garlero.yunhao.xml;

import android.util.Log;

import com.garlero.yunhao.data.PreferencesConfig;

public class ResponeSendCodeResult extends GeneralParseXml {
	private String ResponseXml;
	private SendCodeRsp sendCodeResult;

	public ResponeSendCodeResult(String ResponseXml) throws Exception {
		this.ResponseXml = "";
		sendCodeResult = null;

		init(ResponseXml);
	}

	private void init(String ResponseXml) throws Exception {
		this.ResponseXml = ResponseXml;

		if (PreferencesConfig.LOG_ENABLE) {
			Log.v("xx", this.ResponseXml);
		}
		
		sendCodeResult = new SendCodeRsp();

		// The result code is searched only in the part returned by the inherited getresult, while
		// the other four fields are searched in the whole response.
		sendCodeResult.setResult(strToInt(
				getRegexParameter(getresult(this.ResponseXml), "code")));
		sendCodeResult
				.setDesc(getRegexParameter(this.ResponseXml, "desc"));
		sendCodeResult.setSendNum(getRegexParameter(this.ResponseXml,
				"sendNum"));
		sendCodeResult.setCountNum(getRegexParameter(this.ResponseXml,
				"countNum"));
		sendCodeResult.setSendId(getRegexParameter(this.ResponseXml,
				"sendId"));
	}

	public String asString() {
		return ResponseXml;
	}

	public SendCodeRsp getSendCodeRsp() {
		return sendCodeResult;
	}
}
