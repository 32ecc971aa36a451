/*
 * Call log entry built on LogEntity, adding an area name looked up on request and a split between
 * CC logs, whose number starts with either configured CC prefix, and phone logs.
 */
package com.garlero.yunhao.entity;

import com.garlero.yunhao.adapter.DBAdapter;
import com.garlero.yunhao.data.PreferencesConfig;
import com.garlero.yunhao.utils.CCUtil;

public class CallLogEntity extends LogEntity {

	private static final long serialVersionUID = -3124906477272100109L;
	
	public static final int CALLLOG_ACCEPTED = 1;
	public static final int CALLLOG_OUT = 2;
	public static final int CALLLOG_MISSED = 3;
	
	private String mArea = null;
	
	public CallLogEntity() {
		super();
	}
	
	public CallLogEntity(CallLogEntity callLog) {
		super(callLog);
	}
	
	public String getArea() {
		return mArea;
	}
	public void setArea(String area) {
		mArea = area;
	}
	
	/**
	 * The area is looked up only when asked for and when the normalized number is not a CC number;
	 * otherwise mArea keeps its previous value.
	 */
	public void setNumber(String number, boolean getArea){
		super.setNumber(number);
		if(getArea && !CCUtil.isCCNumber(mNumber))
			mArea = DBAdapter.getInstance(null).getAreaNameByNumber(mNumber);
	}
	
	public boolean isCCLog() {
		return (mNumber.startsWith(PreferencesConfig.CCPrefix1) 
					|| mNumber.startsWith(PreferencesConfig.CCPrefix2));
	}
	
	public boolean isPhoneLog() {
		return !isCCLog();
	}
	
}
