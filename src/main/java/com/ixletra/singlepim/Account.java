package com.ixletra.singlepim;

/**
 * 同步账户：用户名、密码、服务器地址与端口等
 */
public class Account {

	private String mUsername;
	private String mPassword;
	private String mServer_sync_address;
	private String mServer_sync_port;
	private String mServer_web_address;
	private String mDb_name;
	private String mAccount_name;

	public String getUsername() {
		return mUsername;
	}

	public void setUsername(String username) {
		mUsername = username;
	}

	public String getPassword() {
		return mPassword;
	}

	public void setPassword(String password) {
		mPassword = password;
	}

	public String getServer_sync_address() {
		return mServer_sync_address;
	}

	public void setServer_sync_address(String server_sync_address) {
		mServer_sync_address = server_sync_address;
	}

	public String getServer_sync_port() {
		return mServer_sync_port;
	}

	public void setServer_sync_port(String server_sync_port) {
		mServer_sync_port = server_sync_port;
	}

	public void setServer_web_address(String server_web_address) {
		mServer_web_address = server_web_address;
	}

	public void setDb_name(String db_name) {
		mDb_name = db_name;
	}

	public void setAccount_name(String account_name) {
		mAccount_name = account_name;
	}

}
