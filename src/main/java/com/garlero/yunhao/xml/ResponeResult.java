/*
 * Takes a raw response string, optionally logs it, and pulls the "code" and "desc" values out with
 * the inherited regex lookup into a Respone that getRsp returns; asString hands back the unchanged
 * text.
 */
package com.garlero.yunhao.xml;

import android.util.Log;

import com.garlero.yunhao.data.PreferencesConfig;

public class ResponeResult extends GeneralParseXml {
	private String ResponseXml;
	private Respone respone;

	public ResponeResult(String ResponseXml) throws Exception {
		this.ResponseXml = "";
		respone = null;

		init(ResponseXml);
	}

	private void init(String ResponseXml) throws Exception {
		this.ResponseXml = ResponseXml;

		if (PreferencesConfig.LOG_ENABLE) {
			Log.v("xx", this.ResponseXml);
		}

		respone = new Respone();

		String xmlCode = getRegexParameter(this.ResponseXml, "code");

		// Only the code is converted to an int; desc stays a string.
		respone.setCode(strToInt(xmlCode));

		String xmlDesc = getRegexParameter(this.ResponseXml, "desc");
		respone.setDesc(xmlDesc);
	}

	public String asString() {
		return ResponseXml;
	}

	public Respone getRsp() {
		return respone;
	}
}
