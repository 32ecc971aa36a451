/*
 * Parses a share result response in two passes: ParserGetShareResultHandler turns the XML into a
 * list of RspShareResultElement entries, then regex tag lookups add code, desc, page count and
 * point count to the GetShareResult returned by getRechargePkg.
 */
package com.garlero.yunhao.xml;

import java.util.Vector;

public class RspShareResultParser extends GeneralParseXml {
	private String resPonseXml;
	private GetShareResult shareResult;
	private Vector<RspShareResultElement> RechargeLists;

	public RspShareResultParser(String xml) throws Exception {
		resPonseXml = "";
		shareResult = null;
		// Replaced in init by the handler's list.
		RechargeLists = new Vector<RspShareResultElement>();

		init(xml);
	}

	private void init(String xml) throws Exception {
		resPonseXml = xml;

		ParserGetShareResultHandler parser = new ParserGetShareResultHandler();
		parser.parse(resPonseXml);

		RechargeLists = parser.getShareResultInfo();
		shareResult = new GetShareResult();
		shareResult.setResponseList(RechargeLists);

		shareResult.setCode(strToInt(
				getRegexParameter(resPonseXml, "code")));
		shareResult.setDesc(getRegexParameter(resPonseXml, "desc"));

		shareResult.setPageCount(strToInt(
				getRegexParameter(resPonseXml, "pagecount")));
		// The point count comes from the "getpointcount" tag.
		shareResult.setPointCount(strToInt(
				getRegexParameter(resPonseXml, "getpointcount")));
	}

	public String asString() {
		return resPonseXml;
	}

	public GetShareResult getRechargePkg() {
		return shareResult;
	}
}
