package com.garlero.yunhao.activitys;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garlero.common.NetworkUtil;
import com.garlero.common.PublicUtil;
import com.garlero.yh95013.R;
import com.garlero.yunhao.data.PreferencesConfig;
import com.garlero.yunhao.observer.DataLogic;
import com.garlero.yunhao.view.CustomDialog;
import com.garlero.yunhao.xml.Respone;

import java.util.Map;

/**
 * 工具管理界面，短信备份工具，联系人备份工具
 * 
 */
public class ToolsManageActivity extends BaseActivity implements View.OnClickListener {

	// 控制不同界面跳转
	public static final String PAGE = "TOOLS_PAGE";
	public static final String TYPE = "TOOLS_FLAG";
	public static final int TOOLS_MANAGER = 1;

	public static final int SMS_PLUGIN_VIEW = 2;
	public static final int CONTACT_PLUGIN_VIEW = 3;
	// 用于区分短信备份和联系人备份安装页面点击安装按钮后完成安装后改变状态
	private int clickPage = 0;

	private ImageButton btnBack;

	// 工具管理界面
	private Button btnSmsInstall;
	private Button btnContactInstall;
	private TextView tvSmsIcon;
	private TextView tvContactIcon;
	// 短信备份界面
	private Button btnSmsInstallPlugin;
	private Button btnSmsUnInstall;
	private Button btnSmsEnter;
	private ImageView imgIconInstall;
	// 联系人备份界面
	private Button btnConctactInstall;
	private Button btnConctactEnter;
	private Button btnConctactUnInstall;
	private ImageView iconConctactInstall;

	// 当前动态页面
	private View settingPage = null;
	/**
	 * These fields are static, so they keep their values across instances of this activity instead
	 * of resetting on each launch.
	 */
	private static int pageIndex = 0;
	private static int pageNum = 0;
	private LinearLayout settingPageLayout;
	private TextView tvTitle;
	private static int type;

	// 用于区分安装短信备份和联系人备份插件
	private static final String STRSMS = "sms";
	private static final String STRCONTACT = "contact";
	private static final String INSTALLCONTACT = "contactinstall";
	private static final String INSTALLSMS = "smsinstall";

	@Override
	protected int getContentView() {
		return R.layout.activity_tools_layout;
	}

	@Override
	protected void initView() {
		settingPageLayout = (LinearLayout) findViewById(R.id.ll_tools_page);
		tvTitle = (TextView) findViewById(R.id.tv_tools_page_title);
		btnBack = (ImageButton) findViewById(R.id.btn_setting_page_back);
		btnBack.setOnClickListener(this);

		// An intent that can't be read falls back to index 0, which builds no page.
		try {
			Intent intent = getIntent();
			setPage(intent.getIntExtra(PAGE, 0));
			type = intent.getIntExtra(TYPE, 0);
		} catch (Exception e) {
			setPage(0);
		}

	}

	@Override
	public void handleDataEvent(Object sender, int dataId, Object obj) {
		if (sender == DataLogic.getInstance()) {
			// Every event from DataLogic closes the progress dialog, including ids this switch
			// ignores.
			closeProgressDialog();
			switch (dataId) {
			// Result of an install request sent by registerYM. The "strobj" entry holds the tag
			// that was sent, and the tag tells which page started the request. "sms" and "contact"
			// come from the tool list; "smsinstall" and "contactinstall" come from a plugin detail
			// page. Each branch touches only that page's views, because the other page's fields
			// may never have been assigned. A code of 0 means installed.
			case DataLogic.WHAT_REGIST_YM_SURCESS:

				Map<String, Object> resMap = (Map<String, Object>) obj;
				String strObj = (String) resMap.get("strobj");

				Respone res = (Respone) resMap.get("res");
				if (STRSMS.equals(strObj)) {
					if (res.getCode() == 0) {
						// 成功安装短信备份插件
						PreferencesConfig.putBoolean("sms_backups", true);
						tvSmsIcon.setVisibility(View.VISIBLE);
						btnSmsInstall.setVisibility(View.GONE);
					} else {
						PublicUtil.showToast(this, "安装失败", Toast.LENGTH_LONG);
					}
				}
				if (STRCONTACT.equals(strObj)) {
					if (res.getCode() == 0) {
						// 成功安装通讯录备份插件
						PreferencesConfig.putBoolean("contact_backups", true);
						tvContactIcon.setVisibility(View.VISIBLE);
						btnContactInstall.setVisibility(View.GONE);
					} else {
						PublicUtil.showToast(this, "安装失败", Toast.LENGTH_LONG);
					}
				}
				if (INSTALLCONTACT.equals(strObj)) {
					if (res.getCode() == 0) {
						// 成功安装通讯录备份插件
						PreferencesConfig.putBoolean("contact_backups", true);
						iconConctactInstall.setImageDrawable(getResources().getDrawable(R.drawable.icon_install));
						btnConctactInstall.setVisibility(View.GONE);
						btnConctactEnter.setVisibility(View.VISIBLE);
						btnConctactUnInstall.setVisibility(View.VISIBLE);
					} else {
						PublicUtil.showToast(this, "安装失败", Toast.LENGTH_LONG);
					}
				}
				if (INSTALLSMS.equals(strObj)) {
					if (res.getCode() == 0) {
						// 成功安装短信备份插件
						PreferencesConfig.putBoolean("sms_backups", true);
						btnSmsEnter.setText("进入短信备份");
						imgIconInstall.setImageDrawable(getResources().getDrawable(R.drawable.icon_install));
						btnSmsInstallPlugin.setVisibility(View.GONE);
						btnSmsEnter.setVisibility(View.VISIBLE);
						btnSmsUnInstall.setVisibility(View.VISIBLE);
					} else {
						PublicUtil.showToast(this, "安装失败", Toast.LENGTH_LONG);
					}
				}
				// Sent after every install result, success or failure, and also after a confirmed
				// uninstall.
				DataLogic.getInstance().sendMessage(DataLogic.WHAT_REFRESH_PLUGIN, null);
				break;
			case DataLogic.WHAT_REGIST_YM_ERROR:
				// Failed request: the dialog was already closed above, and the preferences are
				// left unchanged.
				PublicUtil.showToast(this, "安装失败", Toast.LENGTH_LONG);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void registerListener() {
		DataLogic.getInstance().addListener(this);
	}

	@Override
	public void unregisterListener() {
		DataLogic.getInstance().removeListener(this);
	}

	/**
	 * Builds one page into settingPageLayout. TOOLS_MANAGER is the tool list, and the two
	 * PLUGIN_VIEW indices are detail pages. pageNum sets what back does: 2 finishes, 1 returns to
	 * the list. clickPage records which plugin a detail page shows (1 SMS, 2 contacts), and the
	 * list page leaves it unchanged. Any other index builds nothing, and settingPage keeps its
	 * previous view.
	 */
	private void setPage(int pageindex) {
		boolean isDisPalyContact = PreferencesConfig.getBoolean("contact_backups", false);
		boolean isDisPalysms = PreferencesConfig.getBoolean("sms_backups", false);
		switch (pageindex) {
		case TOOLS_MANAGER:
			pageNum = 2;
			settingPage = View.inflate(this, R.layout.layout_tools_manage, null);
			tvTitle.setText(R.string.tools_name);
			RelativeLayout rlContact = (RelativeLayout) settingPage.findViewById(R.id.rl_tools_contact);
			RelativeLayout rlSms = (RelativeLayout) settingPage.findViewById(R.id.rl_tools_sms);
			tvContactIcon = (TextView) settingPage.findViewById(R.id.tv_contact_icon);
			btnContactInstall = (Button) settingPage.findViewById(R.id.btn_contact_install);
			tvSmsIcon = (TextView) settingPage.findViewById(R.id.tv_sms_icon);
			btnSmsInstall = (Button) settingPage.findViewById(R.id.btn_sms_install);
			btnContactInstall.setOnClickListener(this);
			btnSmsInstall.setOnClickListener(this);
			rlSms.setOnClickListener(this);
			rlContact.setOnClickListener(this);
			// For each tool, exactly one of the installed icon and the install button is visible,
			// driven by the saved flag.
			if (isDisPalyContact) {
				tvContactIcon.setVisibility(View.VISIBLE);
				btnContactInstall.setVisibility(View.GONE);
			} else {
				tvContactIcon.setVisibility(View.GONE);
				btnContactInstall.setVisibility(View.VISIBLE);
			}
			if (isDisPalysms) {
				tvSmsIcon.setVisibility(View.VISIBLE);
				btnSmsInstall.setVisibility(View.GONE);
			} else {
				tvSmsIcon.setVisibility(View.GONE);
				btnSmsInstall.setVisibility(View.VISIBLE);
			}
			break;
		case SMS_PLUGIN_VIEW:
			pageNum = 1;
			clickPage = 1;
			tvTitle.setText(R.string.tools_name);

			settingPage = View.inflate(this, R.layout.layout_plugin_view, null);
			ImageView smsIcon = (ImageView) settingPage.findViewById(R.id.icon);
			TextView tvsmsTitle = (TextView) settingPage.findViewById(R.id.title);
			TextView tvsmsDetails = (TextView) settingPage.findViewById(R.id.details);
			btnSmsEnter = (Button) settingPage.findViewById(R.id.btn_enter);
			btnSmsInstallPlugin = (Button) settingPage.findViewById(R.id.btn_install_plugin);
			btnSmsUnInstall = (Button) settingPage.findViewById(R.id.btn_uninstall_plugin);
			imgIconInstall = (ImageView) settingPage.findViewById(R.id.icon_install);
			smsIcon.setImageDrawable(getResources().getDrawable(R.drawable.sms_backups_icon));
			tvsmsTitle.setText("短信备份");
			tvsmsDetails.setText("短信备份到云端，加密存储，随时找回，安全无忧。");
			btnSmsInstallPlugin.setOnClickListener(this);
			// Installed: enter and uninstall are shown and install is hidden; otherwise the
			// reverse.
			if (isDisPalysms) {
				btnSmsEnter.setText("进入短信备份");
				imgIconInstall.setImageDrawable(getResources().getDrawable(R.drawable.icon_install));
				btnSmsInstallPlugin.setVisibility(View.GONE);
				btnSmsEnter.setVisibility(View.VISIBLE);
				btnSmsUnInstall.setVisibility(View.VISIBLE);
			} else {
				imgIconInstall.setImageDrawable(getResources().getDrawable(R.drawable.icon_uninstall));
				btnSmsInstallPlugin.setVisibility(View.VISIBLE);
				btnSmsEnter.setVisibility(View.GONE);
				btnSmsUnInstall.setVisibility(View.GONE);
			}
			btnSmsUnInstall.setOnClickListener(this);
			btnSmsEnter.setOnClickListener(this);
			btnSmsInstallPlugin.setOnClickListener(this);
			break;
		case CONTACT_PLUGIN_VIEW:
			pageNum = 1;
			clickPage = 2;
			tvTitle.setText(R.string.tools_name);

			settingPage = View.inflate(this, R.layout.layout_plugin_view, null);
			ImageView contactIcon = (ImageView) settingPage.findViewById(R.id.icon);
			TextView tvContactTitle = (TextView) settingPage.findViewById(R.id.title);
			TextView tvContactDetails = (TextView) settingPage.findViewById(R.id.details);
			contactIcon.setImageDrawable(getResources().getDrawable(R.drawable.contact_backups_icon));
			btnConctactEnter = (Button) settingPage.findViewById(R.id.btn_enter);
			btnConctactInstall = (Button) settingPage.findViewById(R.id.btn_install_plugin);
			btnConctactUnInstall = (Button) settingPage.findViewById(R.id.btn_uninstall_plugin);
			iconConctactInstall = (ImageView) settingPage.findViewById(R.id.icon_install);
			tvContactTitle.setText("通讯录备份");
			tvContactDetails.setText("联系人备份到云端，加密存储，随时找回，安全无忧。");
			if (isDisPalyContact) {
				btnConctactEnter.setVisibility(View.VISIBLE);
				btnConctactEnter.setText("进入通讯录备份");
				iconConctactInstall.setImageDrawable(getResources().getDrawable(R.drawable.icon_install));
				btnConctactEnter.setVisibility(View.VISIBLE);
				btnConctactUnInstall.setVisibility(View.VISIBLE);
				btnConctactInstall.setVisibility(View.GONE);
			} else {
				iconConctactInstall.setImageDrawable(getResources().getDrawable(R.drawable.icon_uninstall));
				btnConctactInstall.setVisibility(View.VISIBLE);
				btnConctactEnter.setVisibility(View.GONE);
				btnConctactUnInstall.setVisibility(View.GONE);
			}
			btnConctactInstall.setOnClickListener(this);
			btnConctactEnter.setOnClickListener(this);
			btnConctactUnInstall.setOnClickListener(this);
			break;
		default:
			break;
		}

		pageIndex = pageindex;

		if (settingPage != null)
			settingPageLayout.addView(settingPage, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back is always consumed and routed through changeView. From a detail page it returns to
		// the tool list instead of leaving the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			changeView();
			return true;
		}
		super.onKeyDown(keyCode, event);
		return false;
	}

	/**
	 * 发送插件安装请求
	 */
	private void registerYM(String type) {
		showProgressDialog("", "正在安装中...", true);
		DataLogic.getInstance().sendMessage(DataLogic.WHAT_REGIST_YM_SURCESS, type);
	}

	/**
	 * 安装插件
	 */
	private void installPlugin() {
		switch (clickPage) {
		case 1:
			// 判断网络是否可用
			if (NetworkUtil.isNetworkAvailable(getApplicationContext())) {
				// 安装短信备份插件
				registerYM(INSTALLSMS);
			} else {
				PublicUtil.showToast(this, "当前网络不可用，请检测网络是否正常", Toast.LENGTH_SHORT);
			}
			break;
		case 2:
			// 判断网络是否可用
			if (NetworkUtil.isNetworkAvailable(getApplicationContext())) {
				// 安装通讯录备份插件
				registerYM(INSTALLCONTACT);
			} else {
				PublicUtil.showToast(this, "当前网络不可用，请检测网络是否正常", Toast.LENGTH_SHORT);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 卸载插件
	 */
	private void unInstallPlugin() {
		switch (clickPage) {
		case 1:
			CustomDialog.createWarningDialog(this, true, "卸载插件", "确定卸载短信备份工具？卸载后不影响已备份网络资料", true, null, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					PreferencesConfig.putBoolean("sms_backups", false);
					imgIconInstall.setImageDrawable(getResources().getDrawable(R.drawable.icon_uninstall));
					btnSmsInstallPlugin.setVisibility(View.VISIBLE);
					btnSmsUnInstall.setVisibility(View.GONE);
					btnSmsEnter.setVisibility(View.GONE);

					DataLogic.getInstance().sendMessage(DataLogic.WHAT_REFRESH_PLUGIN, null);

				}
			}, true, null, null);
			break;
		case 2:
			CustomDialog.createWarningDialog(this, true, "卸载插件", "确定卸载通讯录备份工具？卸载后不影响已备份网络资料", true, null, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					PreferencesConfig.putBoolean("contact_backups", false);
					iconConctactInstall.setImageDrawable(getResources().getDrawable(R.drawable.icon_uninstall));
					btnConctactInstall.setVisibility(View.VISIBLE);
					btnConctactUnInstall.setVisibility(View.GONE);
					btnConctactEnter.setVisibility(View.GONE);

					DataLogic.getInstance().sendMessage(DataLogic.WHAT_REFRESH_PLUGIN, null);
				}
			}, true, null, null);
			break;
		default:
			break;
		}
	}

	/**
	 * 根据当前界面状态来决定界面返回操作
	 */
	public void changeView() {
		// With pageNum 0, when no page was ever built, back does nothing.
		switch (pageNum) {
		case 1:
			changePage(TOOLS_MANAGER);
			break;
		case 2:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 根据点击状态知道点击界面
	 */
	public void changePage() {
		// clickPage stays 0 until a detail page has been built, and in that case nothing opens.
		switch (clickPage) {
		case 1:
			Intent smsIntent = new Intent(this, SmsSyncActivity.class);
			startActivity(smsIntent);
			break;
		case 2:
			Intent contactSyncIntent = new Intent(this, ContactSyncActivity.class);
			startActivity(contactSyncIntent);
			break;
		default:
			break;
		}
	}

	public void changePage(int pageNum) {
		// setPage only adds to the layout, so the current page must be removed first or both pages
		// stack.
		settingPageLayout.removeAllViews();
		setPage(pageNum);
	}

	/**
	 * Both detail pages inflate the same layout, so they share the btn_enter, btn_install_plugin
	 * and btn_uninstall_plugin ids. The handlers behind these buttons read clickPage to choose
	 * between SMS and contacts.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_setting_page_back:
			changeView();
			break;
		case R.id.btn_enter:
			changePage();
			break;
		case R.id.btn_uninstall_plugin:
			unInstallPlugin();
			break;
		case R.id.btn_install_plugin:
			installPlugin();
			break;
		case R.id.rl_tools_contact:
			changePage(CONTACT_PLUGIN_VIEW);
			break;
		case R.id.btn_contact_install:
			// 判断网络是否可用
			if (NetworkUtil.isNetworkAvailable(getApplicationContext())) {
				// 安装通讯录备份插件
				registerYM(STRCONTACT);
			} else {
				PublicUtil.showToast(this, "当前网络不可用，请检测网络是否正常", Toast.LENGTH_SHORT);
			}
			break;
		case R.id.rl_tools_sms:
			changePage(SMS_PLUGIN_VIEW);
			break;
		case R.id.btn_sms_install:
			// 判断网络是否可用
			if (NetworkUtil.isNetworkAvailable(getApplicationContext())) {
				// 安装短信备份插件
				registerYM(STRSMS);
			} else {
				PublicUtil.showToast(this, "当前网络不可用，请检测网络是否正常", Toast.LENGTH_SHORT);
			}
			break;
		default:
			break;
		}
	}

}
