package com.ixletra.singlepim;

/**
 * 联系人分组
 */
public class GroupInfo {

	public static final String TYPE_ADD = "add";
	public static final String TYPE_UPDATE = "update";
	public static final String TYPE_DEL = "del";

	private String mGuid;
	private String mLuid;
	private String mGname;
	private String mType;
	private String mVersion;

	public String getGuid() {
		return mGuid;
	}

	public void setGuid(String guid) {
		mGuid = guid;
	}

	public String getLuid() {
		return mLuid;
	}

	public void setLuid(String luid) {
		mLuid = luid;
	}

	public String getGname() {
		return mGname;
	}

	public void setGname(String gname) {
		mGname = gname;
	}

	public String getType() {
		return mType;
	}

	public void setType(String type) {
		mType = type;
	}

	public String getVersion() {
		return mVersion;
	}

	public void setVersion(String version) {
		mVersion = version;
	}

}
