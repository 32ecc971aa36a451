package com.garlero.yunhao.xml;

import java.io.Serializable;

/**
 * 一条分享任务结果。
 */
public class RspShareResultElement implements Serializable
{
	private String uid;
	private String missiontarget;
	private String missionstate;
	private String addtime;
	private String endtime;

	public void setUid(String uid)
	{
		this.uid = uid;
	}

	public void setMissiontarget(String missiontarget)
	{
		this.missiontarget = missiontarget;
	}

	public String getMissiontarget()
	{
		return missiontarget;
	}

	public void setMissionstate(String missionstate)
	{
		this.missionstate = missionstate;
	}

	public String getMissionstate()
	{
		return missionstate;
	}

	public void setAddtime(String addtime)
	{
		this.addtime = addtime;
	}

	public void setEndtime(String endtime)
	{
		this.endtime = endtime;
	}
}
