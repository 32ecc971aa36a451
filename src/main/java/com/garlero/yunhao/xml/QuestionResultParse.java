/*
 * Builds a QuestionResult from a response string during construction. A QuestionListHandler
 * supplies the question list, and code and desc are pulled from the same string with
 * getRegexParameter, with code converted by strToInt.
 */
package com.garlero.yunhao.xml;

import com.garlero.yunhao.utils.Logger;

public class QuestionResultParse extends GeneralParseXml
{
	private static final String TAG = "QuestionResultParse";
	
	private String resultXml = "";
	
	private QuestionResult questionResult = null;
	
	/**
	 * Logs the raw string, then parses at once, so an exception from init reaches whoever
	 * constructs this object.
	 */
	public QuestionResultParse(String resultXml) throws Exception  
	{
		super();
		this.resultXml = resultXml;
		
		Logger.i(TAG, "question xml :" + resultXml);
		
		init();
	}
	
	private void init() throws Exception
	{
		questionResult = new QuestionResult();
		
		QuestionListHandler questionListHandler = new QuestionListHandler();
		// Note: the question list is parsed before code and desc, each lookup reading the stored
		// string.
		questionListHandler.parse(this.resultXml);
		
		GeneralParseXml generalParseXml = new GeneralParseXml();
		
		//设置问题列表
		questionResult.setQuestionList(questionListHandler.getQuestionList());
		
		//设置Code
		questionResult.setCode(GeneralParseXml.strToInt(generalParseXml.getRegexParameter(resultXml, "code")));
		
		//设置Desc
		questionResult.setDesc(generalParseXml.getRegexParameter(resultXml, "desc"));
		
	}
	
	public QuestionResult getQuestionResult()
	{
		return this.questionResult;
	}

}
