package com.garlero.yunhao.entity;

/**
 * 一件商品: 编号、名称、说明和价格。
 */
public class WareEntity
{
	private String id;
	private String name;
	private String desc;
	private String fee;

	public boolean isValid()
	{
		return id != null && id.length() > 0 && name != null && fee != null;
	}

	public void setID(String id)
	{
		this.id = id;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setDesc(String desc)
	{
		this.desc = desc;
	}

	public void setFee(String fee)
	{
		this.fee = fee;
	}
}
