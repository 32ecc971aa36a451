/*
 * Builds the entries of a "more functions" menu from three arrays that run in parallel: icon
 * resource IDs, display names, and tags naming the target screen. A tag is either an activity's
 * simple class name or that name with a suffix appended, so one activity such as MorePageActivity
 * can back several entries that differ only by tag. loadMenuInfo returns the full list minus
 * entries whose icon ID is among the given values.
 */
package com.garlero.common;

import com.garlero.yh95013.R;
import com.garlero.yunhao.activitys.ContactSyncActivity;
import com.garlero.yunhao.activitys.MoreActivity;
import com.garlero.yunhao.activitys.MorePageActivity;
import com.garlero.yunhao.activitys.RechargeActivity;
import com.garlero.yunhao.activitys.SettingActivity;
import com.garlero.yunhao.activitys.ShareListActivity;
import com.garlero.yunhao.activitys.SmsSyncActivity;
import com.garlero.yunhao.activitys.ToolsManageActivity;
import com.garlero.yunhao.entity.MenuEntity;
import com.umeng.ad.UMengAdContainer;

import java.util.ArrayList;
import java.util.List;

public class MenuManager {
	private static MenuManager manager = null;
	
	//关于云号菜单名称标识
	public static String FREEDNAME = MorePageActivity.class.getSimpleName().concat("feedback");
	/**
	 * These tags concatenate without a separator, e.g. "MorePageActivity" + "question" gives
	 * "MorePageActivityquestion".
	 */
	public static String QUESTION = MorePageActivity.class.getSimpleName().concat("question");
	public static String SMSINVITEUSE =MorePageActivity.class.getSimpleName().concat("smsInviteUse");
	public static String CALLCENTER = MorePageActivity.class.getSimpleName().concat("callcenter");
	public static String ABOUTYUNHAO  = MorePageActivity.class.getSimpleName().concat("about");
	
	public static String CHECKVERSION  = MoreActivity.class.getSimpleName().concat("checkVersion");//检查更新
	
	public static String TOOLS = ToolsManageActivity.class.getSimpleName().concat("toolsManage");;
	
	/**
	 * Index i of this array, strMenuNames and strSimpleName describes one entry. loadAllMenuInfo
	 * loops over this array's length, so the other two must be at least as long and must keep the
	 * same order.
	 */
	private int[] strImgIds = new int[]{ R.drawable.setting_set,R.drawable.setting_tools,
		R.drawable.setting_contacts,R.drawable.setting_sms,R.drawable.setting_recharge,
		R.drawable.setting_backup,R.drawable.setting_question,R.drawable.setting_invite,
		R.drawable.setting_share,R.drawable.setting_version_icon,R.drawable.setting_recommended,
		R.drawable.setting_calling,R.drawable.setting_aboutus};
	
	private String[] strMenuNames = new String[]{"","","","",
			"","","","","","","","",""};
	private String[] strSimpleName = new String[]{SettingActivity.class.getSimpleName(),MenuManager.TOOLS,
			ContactSyncActivity.class.getSimpleName(),SmsSyncActivity.class.getSimpleName(),
			RechargeActivity.class.getSimpleName(),MenuManager.FREEDNAME,MenuManager.QUESTION,
			MenuManager.SMSINVITEUSE,ShareListActivity.class.getSimpleName(),MenuManager.CHECKVERSION,
			UMengAdContainer.class.getSimpleName(),MenuManager.CALLCENTER,MenuManager.ABOUTYUNHAO};
	
	
	
	/**
	 * Synchronized, so concurrent first calls still create only one manager.
	 */
	public synchronized static MenuManager getInstance(){
		if(manager == null){
			manager = new MenuManager();
		}
		return manager;
	}
	
	/**
	 * 产生更多功能的菜单信息
	 * @return
	 */
	public List<MenuEntity> loadAllMenuInfo(){
		// Builds fresh entities on every call, in array order.
		List<MenuEntity> menuLists = new ArrayList<MenuEntity>();
		for (int i =0 ; i< strImgIds.length;i++) {
			MenuEntity entity = new MenuEntity();
			entity.setMenuIcon(strImgIds[i]);
			entity.setMenuName(strMenuNames[i]);
			entity.setMenuSimpleName(strSimpleName[i]);
			menuLists.add(entity);
		}
		return menuLists;
	}
	
	// 测试开发调试 隐藏某个按钮
	public List<MenuEntity> loadMenuInfo(int...values){
		List<MenuEntity> menuLists = new ArrayList<MenuEntity>();
		List<MenuEntity> menuinfos = loadAllMenuInfo();
		for (MenuEntity entity : menuinfos) {
			// Filters by icon resource ID, not by position. An entry is kept when
			// PublicUtil.notInSet returns true for its icon ID.
			boolean isSet = PublicUtil.notInSet(entity.getMenuIcon(), values);
			if(isSet)
				menuLists.add(entity);
		}
		return menuLists;
	}

}
