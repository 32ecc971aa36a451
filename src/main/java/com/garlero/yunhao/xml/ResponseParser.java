/*
 * Reads only the "code" and "desc" tags from a response string into a ResponseResult, converting
 * the code to int; getRsp returns that object and asString returns the unchanged input.
 */
package com.garlero.yunhao.xml;

public class ResponseParser extends GeneralParseXml {
	
	private String responseXml;
	private ResponseResult result;


	public ResponseParser(String xml) throws Exception {
		this.responseXml = "";
		result = null;
		init(xml);
	}

	private void init(String xml) throws Exception {
		this.responseXml = xml;

		result = new ResponseResult();

		int code = strToInt(getRegexParameter(responseXml, "code"));

		result.setCode(code);
		result.setDesc(getRegexParameter(responseXml, "desc"));
	}

	public String asString() {
		return responseXml;
	}

	public ResponseResult getRsp() {
		return result;
	}
}
