package com.garlero.yunhao.xml;

import java.util.HashMap;
import java.util.Vector;

/**
 * 常见问题应答。
 */
public class QuestionResult
{
	private Vector<HashMap<String, String>> questionList;
	private int code;
	private String desc;

	public void setQuestionList(Vector<HashMap<String, String>> questionList)
	{
		this.questionList = questionList;
	}

	public Vector<HashMap<String, String>> getQuestionList()
	{
		return questionList;
	}

	public void setCode(int code)
	{
		this.code = code;
	}

	public int getCode()
	{
		return code;
	}

	public void setDesc(String desc)
	{
		this.desc = desc;
	}

	public String getDesc()
	{
		return desc;
	}
}
