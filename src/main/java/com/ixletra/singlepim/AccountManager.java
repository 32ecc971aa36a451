package com.ixletra.singlepim;

import android.content.Context;

/**
 * 账户管理：保存init时设置的账户（进程内有效）
 */
public class AccountManager {

	private static Account sAccount;

	public AccountManager() {
	}

	public AccountManager(Context context) {
	}

	public void setSyncType(String syncType) {
	}

	public void setAccount(Account account) {
		sAccount = account;
	}

	/**
	 * 查询当前账户
	 * 
	 * @return 当前账户，未设置时为null
	 */
	public Account queryDefaultAccount() {
		return sAccount;
	}
}
