package com.ixletra.singlepim;

import java.util.List;

/**
 * 从服务端下载的联系人
 */
public class ContactInfo {

	/**
	 * 地址
	 */
	public static class Address {
		public String street;
		public String city;
		public String state;
		public String postalCode;
		public String country;
	}

	private String mGuid;
	private String mFirst_name;
	private String mMiddle_name;
	private String mLast_name;
	private String mDisplay_name;
	private String mBody;
	private String mCompany;
	private String mJob_title;
	private String mDepartment;
	private String mGroup;
	private String mHomeFax;
	private String mBusFax;
	private String mOtherPhone;
	private String mBirthday;
	private List<String> mEmail;
	private List<String> mHomeTel;
	private List<String> mMobile;
	private List<String> mBusTel;
	private List<String> mWebPages;
	private Address mHomeAddress;
	private Address mWorkAddress;
	private Address mOtherAddress;

	public String getGuid() {
		return mGuid;
	}

	public void setGuid(String guid) {
		mGuid = guid;
	}

	public String getFirst_name() {
		return mFirst_name;
	}

	public void setFirst_name(String first_name) {
		mFirst_name = first_name;
	}

	public String getMiddle_name() {
		return mMiddle_name;
	}

	public void setMiddle_name(String middle_name) {
		mMiddle_name = middle_name;
	}

	public String getLast_name() {
		return mLast_name;
	}

	public void setLast_name(String last_name) {
		mLast_name = last_name;
	}

	public String getDisplay_name() {
		return mDisplay_name;
	}

	public void setDisplay_name(String display_name) {
		mDisplay_name = display_name;
	}

	public String getBody() {
		return mBody;
	}

	public void setBody(String body) {
		mBody = body;
	}

	public String getCompany() {
		return mCompany;
	}

	public void setCompany(String company) {
		mCompany = company;
	}

	public String getJob_title() {
		return mJob_title;
	}

	public void setJob_title(String job_title) {
		mJob_title = job_title;
	}

	public String getDepartment() {
		return mDepartment;
	}

	public void setDepartment(String department) {
		mDepartment = department;
	}

	public String getGroup() {
		return mGroup;
	}

	public void setGroup(String group) {
		mGroup = group;
	}

	public String getHomeFax() {
		return mHomeFax;
	}

	public void setHomeFax(String homeFax) {
		mHomeFax = homeFax;
	}

	public String getBusFax() {
		return mBusFax;
	}

	public void setBusFax(String busFax) {
		mBusFax = busFax;
	}

	public String getOtherPhone() {
		return mOtherPhone;
	}

	public void setOtherPhone(String otherPhone) {
		mOtherPhone = otherPhone;
	}

	public String getBirthday() {
		return mBirthday;
	}

	public void setBirthday(String birthday) {
		mBirthday = birthday;
	}

	public List<String> getEmail() {
		return mEmail;
	}

	public void setEmail(List<String> email) {
		mEmail = email;
	}

	public List<String> getHomeTel() {
		return mHomeTel;
	}

	public void setHomeTel(List<String> homeTel) {
		mHomeTel = homeTel;
	}

	public List<String> getMobile() {
		return mMobile;
	}

	public void setMobile(List<String> mobile) {
		mMobile = mobile;
	}

	public List<String> getBusTel() {
		return mBusTel;
	}

	public void setBusTel(List<String> busTel) {
		mBusTel = busTel;
	}

	public List<String> getWebPages() {
		return mWebPages;
	}

	public void setWebPages(List<String> webPages) {
		mWebPages = webPages;
	}

	public Address getHomeAddress() {
		return mHomeAddress;
	}

	public void setHomeAddress(Address homeAddress) {
		mHomeAddress = homeAddress;
	}

	public Address getWorkAddress() {
		return mWorkAddress;
	}

	public void setWorkAddress(Address workAddress) {
		mWorkAddress = workAddress;
	}

	public Address getOtherAddress() {
		return mOtherAddress;
	}

	public void setOtherAddress(Address otherAddress) {
		mOtherAddress = otherAddress;
	}

}
