package com.garlero.yunhao.activitys;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garlero.common.ContactUtil;
import com.garlero.common.PublicUtil;
import com.garlero.yh95013.R;
import com.garlero.yunhao.CCApplication;
import com.garlero.yunhao.data.PreferencesConfig;
import com.garlero.yunhao.entity.MessageEntity;
import com.garlero.yunhao.observer.DataEventListener;
import com.garlero.yunhao.observer.DataLogic;
import com.garlero.yunhao.observer.ThreadLogic;
import com.garlero.yunhao.utils.CCUtil;
import com.garlero.yunhao.utils.Logger;
import com.garlero.yunhao.view.CustomDialog;
import com.garlero.yunhao.view.NavigationBar;
import com.garlero.yunhao.xml.GetUpdateInfoResult;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * The host screen shows the four tab activities as child windows inside one container and switches
 * between them from the bottom navigation bar. It also reacts to events from DataLogic and
 * ThreadLogic.
 */
public class CCActivity extends ActivityGroup implements NavigationBar.NavigationBarClickListener, DataEventListener {

	// 菜单项标识
	private static final int MENU_ITEM_QUIT = 101;
	private static final int MENU_ITEM_CLEAR_SESSION_LIST = 102;
	private static final int MENU_ITEM_CLEAR_CALLLOG_LIST = 103;
	private static final int MENU_ITEM_MARK_MESSAGE_READ = 104;

	private static final String UPDATE_FALG = "1";

	public static final int WHAT_UI_UPDATE_CALLLOG_INFO = 133;

	// 已知Activity
	public static final class ConValue {
		public static Class[] mTabClassArray = { PhoneActivity.class, ContactActivity.class, MessageActivity.class,
				MoreActivity.class };
	}

	private Hashtable<String, View> mActivityViews = new Hashtable<String, View>(4);
	// 主体区域
	private ViewGroup mContainer;
	// 当前选中Tab下标
	private int mCurTab;

	// 底部导航栏
	public static NavigationBar mNavigationBar;

	private TextView mNewMessageTip;

	// 切换时的布局参数
	private ViewGroup.LayoutParams mActivityLayoutParams = new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

	private PopupWindow mPopupWindow;

	// resultcode
	// 新建联系人，此时的requestcode就是这个
	public static final int RESULT_CREATE_NEW_CONTACT = 2;

	Handler mHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (PreferencesConfig.LOG_ENABLE) {
			Log.d("TOCActivity", "TOCActivity:onCreate...");
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		getScreenSize();
		// The listeners registered here are removed again in onDestroy. This keeps the singletons
		// from calling back into a destroyed activity.
		DataLogic.getInstance().addListener(this);
		ThreadLogic.getInstance().addListener(this);

		initView();
		// 验证是否要更新
		DataLogic.getInstance().sendMessage(DataLogic.WHAT_QUERY_UPDATE_INFO, "hide");
		String content = getIntent().getStringExtra("tips");
		// The extra is removed after reading, so later reads of this intent get no tips.
		getIntent().removeExtra("tips");

		if (!TextUtils.isEmpty(content) && PreferencesConfig.isFirstUse()) {
			PreferencesConfig.putBoolean("FisrtUse", false);

			// The first-use flag is cleared before the dialog is built, so the tips appear at most
			// once. The expiry check is deferred to the dialog's click so the two dialogs don't
			// stack.
			CustomDialog dialog = CustomDialog.createWarningDialog(this, true,
					getString(R.string.dialog_title_warning), content, true, null, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							checkIsExpire();
						}
					}, false, null, null, false);
			TextView text = (TextView) dialog.getCustomView().findViewById(R.id.tv_warning_dialog_content);
			text.setGravity(Gravity.LEFT);
			text.setPadding(15, 0, 15, 0);

		} else {
			checkIsExpire();
		}

	}

	private void checkIsExpire() {
		CCApplication.isExpire = CCUtil.isExpire();
		if (CCApplication.isExpire) {
			CustomDialog.createWarningDialog(this, true, getString(R.string.alert), getString(R.string.expire), true,
					getString(R.string.onling_pay), new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							startActivity(new Intent(CCActivity.this, RechargeActivity.class));
						}
					}, true, getString(R.string.next_say), null);
		}
	}

	// 获取屏幕尺寸
	protected void getScreenSize() {
		DisplayMetrics dm = new DisplayMetrics();
		// 取得窗口属性
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// 窗口的宽度
		PublicUtil.setScreenWidth(dm.widthPixels);
		// 窗口高度
		PublicUtil.setScreenHeight(dm.heightPixels);
		if (PreferencesConfig.LOG_ENABLE) {
			Log.i("TOCActivity", "ScreenWidth = " + dm.widthPixels + "& ScreenHeight = " + dm.heightPixels);
		}
	}

	/**
	 * 初始化视图组件
	 */
	private void initView() {
		// 当前选中状态
		mCurTab = -1;
		// 主体区域
		mContainer = (ViewGroup) findViewById(R.id.container);
		// 底部导航栏
		mNavigationBar = new NavigationBar(this);
		((ViewGroup) findViewById(R.id.ll_navigation_bar_layout)).addView(mNavigationBar.getView(),
				mActivityLayoutParams);
		mNavigationBar.setOnNavigationBarClickLinstener(this);
		mNewMessageTip = (TextView) mNavigationBar.getView().findViewById(R.id.iv_unread_msg);
		mNavigationBar.initAnimationView();
	}

	@Override
	protected void onDestroy() {
		if (PreferencesConfig.LOG_ENABLE) {
			Log.d("TOCActivity", "TOCActivity:onDestroy...");
		}

		DataLogic.getInstance().removeListener(this);
		ThreadLogic.getInstance().removeListener(this);
		PublicUtil.clearAllNotification();
		// Destroying this host activity triggers an application-wide exit, unless an exit is
		// already under way.
		if (!CCApplication.isExit) {
			CCApplication.getApplication().doExit(true);
		}

		super.onDestroy();
	}

	@Override
	public void onNavigationBarClickListener(int itemId) {

		switchActivity(itemId);
	}

	/**
	 * 切换Activity
	 * 
	 * @param index Tab下标
	 */
	private void switchActivity(final int index) {
		// An out-of-range index is ignored, and the current tab is left unchanged.
		if ((index >= 0) && (index < ConValue.mTabClassArray.length)) {
			// 如果点击的Tab已经选中
			if (mCurTab == index) {

				if (mCurTab == 0) {

					LocalActivityManager manager = getLocalActivityManager();
					Activity act = manager.getActivity(ConValue.mTabClassArray[mCurTab].getSimpleName());
					if (act != null) {
						((PhoneActivity) act).showDialPad();
					}
				}

				return;
			}
			// 当前Tab选中
			mCurTab = index;

			Logger.d("---tmpTime---", "---1" + new Date().toLocaleString());

			String className = ConValue.mTabClassArray[mCurTab].getSimpleName();
			// 判断当前Activity是否已经启动
			View currentView = (View) mActivityViews.get(className);

			// 如果当前Activity不存在
			if (currentView == null) {
				Intent intent = new Intent(this, ConValue.mTabClassArray[mCurTab]);

				// Each tab's child activity is started only once and keyed by its simple class
				// name, the same key used in mActivityViews. Later switches only toggle
				// visibility, so a tab keeps its state. Two tab classes with the same simple name
				// would collide.
				Window subWindow = getLocalActivityManager().startActivity(className, intent);
				// 通过子窗口获得顶层View
				currentView = subWindow.getDecorView();

				mContainer.addView(currentView, mActivityLayoutParams);
				mActivityViews.put(className, currentView);

			}
			// 只显示当前Activity的视图
			Iterator<String> iter = mActivityViews.keySet().iterator();
			while (iter.hasNext()) {
				View view = (View) mActivityViews.get(iter.next());
				// 隐藏其他Activity
				if (!view.equals(currentView)) {
					view.setVisibility(View.GONE);
				}
			}
			currentView.setVisibility(View.VISIBLE);
			// 通讯录教程
			if (ContactActivity.class.getSimpleName().equals(className) && PreferencesConfig.isFirstContact()) {
				// The contact tutorial popup is shown only when there is at least one contact.
				// Switching to any other tab dismisses it.
				int contactSize = DataLogic.getInstance().getXMPPContacts().size();
				if (contactSize > 0) {
					mPopupWindow = PublicUtil.showTipsPopWindow(R.layout.activity_leading_contact,
							R.id.rl_tips_layout, this, 1);
				}
			} else if (mPopupWindow != null) {
				mPopupWindow.dismiss();
				mPopupWindow = null;
			}

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == RESULT_CREATE_NEW_CONTACT) {
			if (data != null && resultCode == RESULT_OK) {
				Uri uri = data.getData();
				// The new contact is read from the returned Uri and handed on after a 200 ms
				// delay.
				DataLogic.getInstance().sendMessageDeley(105, ContactUtil.getLocalContact(this, uri), 200L);
			}

		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt each time it is prepared, so clearing it first avoids duplicate
		// items. The items depend on the current tab and on message state.
		menu.clear();
		menu.add(0, MENU_ITEM_QUIT, 0, R.string.menu_exit).setIcon(R.drawable.menu_exit);

		// mCurTab stays -1 until the first tab is chosen. This guard keeps the array lookup from
		// using index -1.
		if (mCurTab != -1) {

			String currentActivity = ConValue.mTabClassArray[mCurTab].getSimpleName();

			if (currentActivity.equals(MessageActivity.class.getSimpleName())) {
				ArrayList<MessageEntity> chatMessages = DataLogic.getInstance().getMessageLogs();
				if (chatMessages != null && chatMessages.size() > 0) {
					menu.add(0, MENU_ITEM_CLEAR_SESSION_LIST, 0, R.string.menu_clear_session_list).setIcon(
							R.drawable.menu_trash);
				}
				if (CCApplication.getApplication().getNewMessageCount() > 0) {
					menu.add(0, MENU_ITEM_MARK_MESSAGE_READ, 0, R.string.menu_mark_message_read).setIcon(
							R.drawable.menu_trash);
				}

			} else if (currentActivity.equals(PhoneActivity.class.getSimpleName())) {
				menu.add(0, MENU_ITEM_CLEAR_CALLLOG_LIST, 0, R.string.menu_clear_calllog_list).setIcon(
						R.drawable.menu_trash);
			}
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_ITEM_QUIT:
			CustomDialog.createWarningDialog(this, true, getString(R.string.dialog_title_warning), "确定退出云号？",
					true, null, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							finish();
							ThreadLogic.getInstance().sendMessageAtFront(122);
						}
					}, true, null, null);
			break;
		case MENU_ITEM_CLEAR_SESSION_LIST:
			CustomDialog.createWarningDialog(this, true, getString(R.string.dialog_title_warning), "确定删除全部信息？",
					true, null, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							DataLogic.getInstance().clearMessageLogs();
						}
					}, true, null, null);
			break;
		case MENU_ITEM_CLEAR_CALLLOG_LIST:
			CustomDialog.createWarningDialog(this, true, getString(R.string.dialog_title_warning),
					getString(R.string.dialog_message_alldelete), true, null, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							DataLogic.getInstance().sendMessage(DataLogic.WHAT_CLEAR_CALLLOGS);
						}
					}, true, null, null);
			break;
		case MENU_ITEM_MARK_MESSAGE_READ:
			DataLogic.getInstance().sendMessageAtFirst(136);
			break;
		}
		return true;
	}

	@Override
	protected void onResume() {
		DataLogic.getInstance().sendMessageAtFront(134);

		if (CCApplication.getApplication().isBackground() || CCApplication.getApplication().getBackground()) {
			CCApplication.getApplication().moveToForeground(this);
		}
		super.onResume();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isHandle = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is consumed and the app moves to the background, so the default handling that
			// would finish this host activity never runs.
			CCApplication.getApplication().moveToBackground(this);
			isHandle = true;
		} else {
			isHandle = super.onKeyDown(keyCode, event);
		}
		return isHandle;
	}

	@Override
	public void notifyEvent(final Object sender, final int what, final Object obj) {
		// Listeners may be notified from worker threads. The Handler was created with this
		// activity, so it is bound to the main looper, and posting here makes handleDataEvent
		// always run on the UI thread, where touching views is allowed.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				handleDataEvent(sender, what, obj);
			}
		});
	}

	public void handleDataEvent(Object sender, final int dataId, final Object obj) {
		if (sender == DataLogic.getInstance()) {

			switch (dataId) {
			case DataLogic.WHAT_RECV_NEW_MESSAGE:
			case DataLogic.WHAT_RESET_NEW_MESSAGE: {
				// UI刷新消息数量和消息列表
				int count = CCApplication.getApplication().getNewMessageCount();
				if (count == 0) {
					mNewMessageTip.setVisibility(View.GONE);
				} else {
					mNewMessageTip.setVisibility(View.VISIBLE);
					// Counts above 99 show "..." instead of the number. For example, 150 displays
					// as "...".
					if (count > 99) {
						mNewMessageTip.setText("...");
					} else {
						mNewMessageTip.setText(count + "");
					}
				}
			}
				break;
			case DataLogic.WHAT_QUERY_UPDATE_INFO:
				
				if (null != obj) {
					// obj must be a HashMap holding a String under "flag" and a
					// GetUpdateInfoResult under "info". Any other type fails the cast at runtime.
					final HashMap<String, Object> infoMap = (HashMap<String, Object>) obj;
					String flag = (String) infoMap.get("flag");
					if ("hideDialog".equals(flag)) {
						final GetUpdateInfoResult resultInfo = (GetUpdateInfoResult) infoMap.get("info");
						if ("1".equals(resultInfo.getIsNew())) {
							 if ("1".equals(resultInfo.getIsForce())) {
								 String strVersion=getString(R.string.update_content);
								 // The "{version}" placeholder in the template is filled in. For
								 // example, with version "2.1", "{version}" becomes "2.1".
								 strVersion=strVersion.replace("{version}", resultInfo.getVersion()); 
								CustomDialog dialog = CustomDialog.createWarningDialog(
										this,
										true,
										getString(R.string.new_version),
										strVersion,
										true,
										getString(R.string.update),
										new View.OnClickListener() {

											@Override
											public void onClick(View v) {

												Intent dwonLoadIntent = new Intent("android.intent.action.VIEW",
														Uri.parse(resultInfo.getUrl()));
												startActivity(dwonLoadIntent);
												CCActivity.this.finish();
												ThreadLogic.getInstance().sendMessageAtFront(122);
											}
										}, true, getString(R.string.cancel), new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												CCActivity.this.finish();
												ThreadLogic.getInstance().sendMessageAtFront(122);
											}
										}, false);
								 TextView text = (TextView) dialog.getCustomView().findViewById(R.id.tv_warning_dialog_content);
								 text.setGravity(Gravity.CENTER);
								 text.setPadding(15, 0, 15, 0);
							
							} else {
								 // The optional update prompt appears only while the "IsShow"
								 // preference is true, which is the default.
								 if (PreferencesConfig.getBoolean("IsShow", true)) {
									 PublicUtil.showUpdateDialog(this,resultInfo.getWarnMessage(), resultInfo.getUrl(),
										null, false, false, true);
								 }
							}
						} else {
							// When no new version is reported, the stored "isNew" key is removed.
							PreferencesConfig.romveSharedPreferenceKey("isNew");
						}
					}
				}
				break;
			default:
				break;
			}
		} else if (sender == ThreadLogic.getInstance()) {
			switch (dataId) {
			case 99:
				CustomDialog.createWarningDialog(CCActivity.this, true, getString(R.string.dialog_title_caution),
						"该号码已经无效，请退出客户端重新注册。", true, null, new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								ThreadLogic.getInstance().sendMessageAtFront(122);
							}
						}, false, null, null, false);
				break;
			default:
				break;
			}
		}
	}
}
