/*
 * Reads registration responses from an InputStream by handing it to CCUtil.readXML at
 * construction. The resulting list of RegisterRsp records is returned by getRegisterRspList.
 */
package com.garlero.yunhao.xml;

import com.garlero.yunhao.utils.CCUtil;

import java.io.InputStream;
import java.util.List;

public class ResponeRegisterResult extends GeneralParseXml
{
	private static final String TAG = "ResponeRegisterResult";
	private RegisterRsp responseResult = null;
	private String test = "";
	private List<RegisterRsp> readXML;
	
	public ResponeRegisterResult(InputStream ResponseXml) throws Exception
	{
		super();
		init(ResponseXml);
	}
	
	private void init(InputStream ResponseXml) throws Exception
	{
		// Exceptions from readXML propagate out of the constructor.
		readXML = CCUtil.readXML(ResponseXml);
		
	}
	
	public String asString()
	{
		return this.test;
	}
	
	public List<RegisterRsp> getRegisterRspList()
	{
		return this.readXML;
	}
	
}
