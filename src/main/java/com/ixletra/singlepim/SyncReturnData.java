package com.ixletra.singlepim;

/**
 * 同步结果数据
 */
public class SyncReturnData {

	private int mSync_State;
	private int miSendNum;
	private int miRecvNum;
	private int miSendTotalNum;
	private int miRecvTotalNum;
	private int miConflictNum;
	private int miErrorNum;
	private int miCurTotalNum;
	private int miServerUpdateNum;
	private int miServerAddNum;
	private int miServerDelNum;
	private int miClientUpdateNum;
	private int miClientAddNum;
	private int miClientDelNum;
	private int mReason;
	private long mNetTime;
	private long mSyncTime;

	public int getSync_State() {
		return mSync_State;
	}

	public void setSync_State(int sync_State) {
		mSync_State = sync_State;
	}

	public int getiSendNum() {
		return miSendNum;
	}

	public void setiSendNum(int iSendNum) {
		miSendNum = iSendNum;
	}

	public int getiRecvNum() {
		return miRecvNum;
	}

	public void setiRecvNum(int iRecvNum) {
		miRecvNum = iRecvNum;
	}

	public int getiSendTotalNum() {
		return miSendTotalNum;
	}

	public void setiSendTotalNum(int iSendTotalNum) {
		miSendTotalNum = iSendTotalNum;
	}

	public int getiRecvTotalNum() {
		return miRecvTotalNum;
	}

	public void setiRecvTotalNum(int iRecvTotalNum) {
		miRecvTotalNum = iRecvTotalNum;
	}

	public int getiConflictNum() {
		return miConflictNum;
	}

	public void setiConflictNum(int iConflictNum) {
		miConflictNum = iConflictNum;
	}

	public int getiErrorNum() {
		return miErrorNum;
	}

	public void setiErrorNum(int iErrorNum) {
		miErrorNum = iErrorNum;
	}

	public int getiCurTotalNum() {
		return miCurTotalNum;
	}

	public void setiCurTotalNum(int iCurTotalNum) {
		miCurTotalNum = iCurTotalNum;
	}

	public int getiServerUpdateNum() {
		return miServerUpdateNum;
	}

	public void setiServerUpdateNum(int iServerUpdateNum) {
		miServerUpdateNum = iServerUpdateNum;
	}

	public int getiServerAddNum() {
		return miServerAddNum;
	}

	public void setiServerAddNum(int iServerAddNum) {
		miServerAddNum = iServerAddNum;
	}

	public int getiServerDelNum() {
		return miServerDelNum;
	}

	public void setiServerDelNum(int iServerDelNum) {
		miServerDelNum = iServerDelNum;
	}

	public int getiClientUpdateNum() {
		return miClientUpdateNum;
	}

	public void setiClientUpdateNum(int iClientUpdateNum) {
		miClientUpdateNum = iClientUpdateNum;
	}

	public int getiClientAddNum() {
		return miClientAddNum;
	}

	public void setiClientAddNum(int iClientAddNum) {
		miClientAddNum = iClientAddNum;
	}

	public int getiClientDelNum() {
		return miClientDelNum;
	}

	public void setiClientDelNum(int iClientDelNum) {
		miClientDelNum = iClientDelNum;
	}

	public int getReason() {
		return mReason;
	}

	public void setReason(int reason) {
		mReason = reason;
	}

	public long getNetTime() {
		return mNetTime;
	}

	public void setNetTime(long netTime) {
		mNetTime = netTime;
	}

	public void setSyncTime(long syncTime) {
		mSyncTime = syncTime;
	}

	/**
	 * 清空计数，状态回到0
	 */
	public void clear() {
		mSync_State = 0;
		miSendNum = 0;
		miRecvNum = 0;
		miSendTotalNum = 0;
		miRecvTotalNum = 0;
		miConflictNum = 0;
		miErrorNum = 0;
		miCurTotalNum = 0;
		miServerUpdateNum = 0;
		miServerAddNum = 0;
		miServerDelNum = 0;
		miClientUpdateNum = 0;
		miClientAddNum = 0;
		miClientDelNum = 0;
		mReason = 0;
	}
}
