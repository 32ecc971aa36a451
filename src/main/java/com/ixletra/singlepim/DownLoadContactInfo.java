package com.ixletra.singlepim;

import java.util.List;

/**
 * 一页下载的联系人
 */
public class DownLoadContactInfo {

	private String mTotalcount;
	private String mLastkey;
	private List<ContactInfo> mContactList;

	public String getTotalcount() {
		return mTotalcount;
	}

	public void setTotalcount(String totalcount) {
		mTotalcount = totalcount;
	}

	public String getLastkey() {
		return mLastkey;
	}

	public void setLastkey(String lastkey) {
		mLastkey = lastkey;
	}

	public List<ContactInfo> getContactList() {
		return mContactList;
	}

	public void setContactList(List<ContactInfo> contactList) {
		mContactList = contactList;
	}

}
