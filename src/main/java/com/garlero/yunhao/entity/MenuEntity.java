package com.garlero.yunhao.entity;

/**
 * "个人中心"菜单项
 */
public class MenuEntity {

	private int mMenuIcon;
	private String mMenuName;
	private String mMenuSimpleName;

	public MenuEntity() {
	}

	public int getMenuIcon() {
		return mMenuIcon;
	}

	public void setMenuIcon(int menuIcon) {
		mMenuIcon = menuIcon;
	}

	public String getMenuName() {
		return mMenuName;
	}

	public void setMenuName(String menuName) {
		mMenuName = menuName;
	}

	public String getMenuSimpleName() {
		return mMenuSimpleName;
	}

	public void setMenuSimpleName(String menuSimpleName) {
		mMenuSimpleName = menuSimpleName;
	}
}
