package com.garlero.yunhao.sync;

/**
 * 云端联系人数量查询结果
 */
public class SyncContactCountEntity {

	private String mStatus;
	private int mCount;
	private String mErrorInfo;

	public String getStatus() {
		return mStatus;
	}

	public void setStatus(String status) {
		mStatus = status;
	}

	public int getCount() {
		return mCount;
	}

	public void setCount(int count) {
		mCount = count;
	}

	public String getErrorInfo() {
		return mErrorInfo;
	}

	public void setErrorInfo(String errorInfo) {
		mErrorInfo = errorInfo;
	}
}
