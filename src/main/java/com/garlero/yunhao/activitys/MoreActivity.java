/*
 * Runs the personal-center screen: it shows the user's number, phone and portrait, and a paged
 * menu whose items depend on recharge eligibility and the stored contact and SMS backup flags.
 * initView fetches the account on a background thread and posts the result back to the UI thread
 * through the activity handler. handleDataEvent reacts to events from the DataLogic and
 * ThreadLogic singletons, which reach it only while registerListener has added this activity. Menu
 * taps reach onPageStateChanged, which either starts the matching screen or requests a version
 * check whose answer returns as a data event. Changing the portrait chains camera or gallery, then
 * crop, through onActivityResult, and hands the cropped bitmap to DataLogic.
 */
package com.garlero.yunhao.activitys;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlero.common.ImageUtil;
import com.garlero.common.MenuManager;
import com.garlero.common.NetworkUtil;
import com.garlero.common.PublicUtil;
import com.garlero.yh95013.R;
import com.garlero.yunhao.adapter.MenuListAdapter;
import com.garlero.yunhao.adapter.MenuViewPagerAdapter;
import com.garlero.yunhao.data.PreferencesConfig;
import com.garlero.yunhao.entity.MenuEntity;
import com.garlero.yunhao.http.PanInterfaceController;
import com.garlero.yunhao.observer.DataLogic;
import com.garlero.yunhao.observer.ThreadLogic;
import com.garlero.yunhao.utils.Logger;
import com.garlero.yunhao.view.CustomDialog;
import com.garlero.yunhao.xml.AccountInfoRsp;
import com.garlero.yunhao.xml.GetUpdateInfoResult;
import com.garlero.yunhao.xml.ResponseAccountInfoResult;
import com.umeng.ad.UMengAdContainer;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as click listener for its own views, as tap listener for the menu adapter and as
 * page-change listener for the pager, so one instance receives all three kinds of event.
 */
public class MoreActivity extends BaseActivity implements View.OnClickListener,
		MenuViewPagerAdapter.PageChageLinstener, ViewPager.OnPageChangeListener {

	private static String TAG = MoreActivity.class.getSimpleName();
	/**
	 * Value the update info's isNew and isForce fields carry when an update exists or is forced;
	 * it is compared with equals on the constant, so a null field counts as not set.
	 */
	private static final String UPDATE_FLAG = "1";
	/** 最小距离 */
	private static final int FLING_MIN_DISTANCE = 100;
	/** 最小速度 */
	private static final int FLING_MIN_VELOCITY = 100;

	/**
	 * Request codes that onActivityResult switches on to tell the camera, gallery and crop results
	 * apart, so they must stay distinct.
	 */
	public static final int RESULT_LOAD_PHOTO_IMAGE = 119;
	public static final int RESULT_LOAD_IMAGE = 120;
	public static final int RESULT_CROP_IMAGE = 121;

	private Button btnFressSms;
	private TextView yunhao_telephone;
	private TextView tv_settinginfo_telphone;
	private ImageView personal_image;
	private LinearLayout llSettingInfo;
	private ImageView imgSettingcentrePage1;
	private ImageView imgSettingcentrePage2;
	private ViewPager menuPager;
	private MenuViewPagerAdapter menuPagerAdapter;
	/**
	 * Set in initView before getAccountByUid runs, because the worker thread started there reads
	 * this field.
	 */
	private PanInterfaceController instance;

	/**
	 * Camera output file: set when the camera option is chosen, then deleted and cleared when the
	 * crop result arrives.
	 */
	private File tempFile;
	/**
	 * Uri of tempFile, given to the camera as its output and later to the crop step as its input.
	 */
	private Uri porUri;
	private int showingPoint = 1;

	/**
	 * Codes for accountResponse; only the success code leads to any preference writes.
	 */
	protected static final int GETACCOUNT_SUCCED = 2;
	protected static final int GETACCOUNT_FAILED = 3;
	private TextView mTitleView;
	private GetUpdateInfoResult upDateInfo;
	protected static final int GET_EXPIRED_SUCCED = 4;
	private String expireTime;
	private boolean isDisPalyContact;
	private boolean isDisPalysms;
	/**
	 * Computed from the stored expiry string in initView and again on ThreadLogic message 140;
	 * refreshUI uses it to choose the menu set.
	 */
	private boolean isEnableRecharge = true;

	/**
	 * Runs the account query on a new thread so the network call stays off the UI thread, and does
	 * nothing when no user ID is stored. Every outcome, including any exception, goes to
	 * accountResponse, which applies it on the UI thread.
	 */
	private void getAccountByUid() {
		new Thread() {
			public void run() {
				String uid = PreferencesConfig.getUserID();
				Logger.d(TAG, "uid:" + uid);
				if (uid != null) {
					String result;
					try {
						result = instance.getAccountByUidInterface(uid);
						Logger.d(TAG, "getAccountByUidInterface:" + result);
						if (result != null && result.length() > 0) {
							ResponseAccountInfoResult re = new ResponseAccountInfoResult(
									result);
							final AccountInfoRsp accountInfoRsp = re
									.getAccountInfoRsp();

							// A code of 0 means success; any other code is reported as failure,
							// just like an empty reply.
							if (accountInfoRsp.getCode() == 0) {
								accountResponse(GETACCOUNT_SUCCED,
										accountInfoRsp);
							} else {
								accountResponse(GETACCOUNT_FAILED, null);
							}
						} else {
							accountResponse(GETACCOUNT_FAILED, null);
						}

					} catch (NoSuchAlgorithmException e) {
						accountResponse(GETACCOUNT_FAILED, null);
						e.printStackTrace();
					} catch (Exception e) {
						accountResponse(GETACCOUNT_FAILED, null);
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

	/**
	 * Posts to the activity's handler, so the preference writes run on the handler's thread
	 * whichever thread called this method.
	 */
	private void accountResponse(final int what, final Object obj) {
		getHandler().post(new Runnable() {

			@Override
			public void run() {
				switch (what) {
				case GETACCOUNT_SUCCED:
					AccountInfoRsp accountInfoRsp = (AccountInfoRsp) obj;
					if (accountInfoRsp != null) {
						String smsAccount = accountInfoRsp.getSmsAccount();
						String totalAccount = accountInfoRsp.getTotalAccount();
						// Both balances are stored only when both are present, so a partial reply
						// leaves the previously stored pair untouched.
						if (smsAccount != null && totalAccount != null) {
							PreferencesConfig.putString(
									"SmsAccount", smsAccount);
							PreferencesConfig.putString(
									"TotalMessage",
									totalAccount);
						}
					}
					break;
				case GETACCOUNT_FAILED:
					break;
				default:
					break;
				}

			}
		});

	}

	/**
	 * @see com.garlero.yunhao.activitys.BaseActivity#getContentView()
	 */
	@Override
	protected int getContentView() {
		return R.layout.activity_more;
	}

	/**
	 * @see com.garlero.yunhao.activitys.BaseActivity#initView()
	 */
	@Override
	protected void initView() {
		// This title is replaced by refreshStatus further down, which adds the online state.
		setTitleText(getString(R.string.centraling));
		instance = PanInterfaceController.getInstance();
		getAccountByUid();
		// handleDataEvent answers a 140 from ThreadLogic by recomputing isEnableRecharge and
		// reloading the menu.
		ThreadLogic.getInstance().sendMessage(140);
		mTitleView = (TextView) findViewById(R.id.tv_title);

		btnFressSms = (Button) findViewById(R.id.btn_freesms);
		yunhao_telephone = (TextView) findViewById(R.id.yunhao_telephone);
		tv_settinginfo_telphone = (TextView) findViewById(R.id.tv_settinginfo_telephone_number);
		imgSettingcentrePage1 = (ImageView) findViewById(R.id.img_settingcentre_page1);
		imgSettingcentrePage2 = (ImageView) findViewById(R.id.img_settingcentre_page2);
		personal_image = (ImageView) findViewById(R.id.iv_settinginfo);
		llSettingInfo = (LinearLayout) findViewById(R.id.ll_setting_info);

		menuPager = (ViewPager) this.findViewById(R.id.setting_pagerMenu);

		menuPagerAdapter = new MenuViewPagerAdapter(this);
		// Page changes come back to onPageSelected, which moves the two page dots.
		menuPager.setOnPageChangeListener(this);

		menuPagerAdapter.setOnItemOnclickListener(this);

		btnFressSms.setOnClickListener(this);

		personal_image.setOnClickListener(this);

		llSettingInfo.setOnClickListener(this);

		expireTime = PreferencesConfig.getExpireTime();
		expireTime = expireTime.trim();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date date = null;
		try {
			if (expireTime != null) {
				date = simpleDateFormat.parse(expireTime);
				String tar_str = simpleDateFormat.format(date);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Recharge is enabled only when the trimmed expiry string is non-empty and does not
		// contain "3000"; an empty string or one containing 3000 disables it, whatever the date
		// parse above gives.
		if (!TextUtils.isEmpty(expireTime) && !expireTime.contains("3000")) {
			isEnableRecharge = true;
		} else {
			isEnableRecharge = false;
		}

		String uid = PreferencesConfig.getUserID();
		// The label is the literal prefix "95013" plus the first five characters of the user ID
		// and "...". For example, ID "12345678" gives "9501312345...". A shorter ID is shown whole.
		String subNumUid = (uid.length() > 5 ? uid.substring(0, 5) : uid) + "...";
		yunhao_telephone.setText("95013" + subNumUid);
		tv_settinginfo_telphone.setText(PreferencesConfig.getUserPhone());
		refreshStatus();
		updateUserPortrait();
		// Must run after isEnableRecharge is set above, since the menu set depends on it.
		refreshUI();
		// The adapter is set once refreshUI has given it its menu list.
		menuPager.setAdapter(menuPagerAdapter);
	}

	/**
	 * Picks the icons passed to MenuManager.loadMenuInfo from the recharge flag and the two backup
	 * flags, then gives the resulting list to the adapter. If anything throws, setViews is skipped
	 * and the adapter keeps the list it had.
	 */
	private void refreshUI() {
		try {
			MenuManager instance = MenuManager.getInstance();
			isDisPalyContact = PreferencesConfig.getBoolean(
					"contact_backups", false);
			isDisPalysms = PreferencesConfig.getBoolean(
					"sms_backups", false);
			int recommenVaue = R.drawable.setting_recommended;
			int rechargeVaue = R.drawable.setting_recharge;
			int syncContact = R.drawable.setting_contacts;
			int syncSms = R.drawable.setting_sms;

			imgSettingcentrePage1.setVisibility(View.VISIBLE);
			imgSettingcentrePage2.setVisibility(View.VISIBLE);
			List<MenuEntity> data = null;
			// Every branch passes the recommended icon; the recharge icon is added only when
			// recharge is disabled, the contact icon only when contact backup is off, and the SMS
			// icon only when SMS backup is off. For example, recharge enabled with contact on and
			// SMS off passes recommended and SMS.
			if (isEnableRecharge && isDisPalyContact && isDisPalysms) {
				data = instance.loadMenuInfo(recommenVaue);
			} else if (isEnableRecharge && !isDisPalyContact && !isDisPalysms) {
				data = instance.loadMenuInfo(recommenVaue, syncContact,
						syncSms);
			} else if (isEnableRecharge && isDisPalyContact && !isDisPalysms) {
				data = instance.loadMenuInfo(recommenVaue, syncSms);
			} else if (isEnableRecharge && isDisPalysms && !isDisPalyContact) {
				data = instance.loadMenuInfo(recommenVaue, syncContact);
			} else if (!isEnableRecharge && isDisPalysms && isDisPalyContact) {
				data = instance.loadMenuInfo(recommenVaue, rechargeVaue);
			} else if (isDisPalysms && !isEnableRecharge && !isDisPalyContact) {
				data = instance.loadMenuInfo(recommenVaue, rechargeVaue,
						syncContact);
			} else if (isDisPalyContact && !isDisPalysms && !isEnableRecharge) {
				data = instance.loadMenuInfo(recommenVaue, rechargeVaue,
						syncSms);
			} else if (!isDisPalyContact && !isDisPalysms && !isEnableRecharge) {
				data = instance.loadMenuInfo(recommenVaue, rechargeVaue,
						syncSms, syncContact);
				// Only the branch that passes all four icons hides the page dots; every other
				// branch leaves them visible as set above.
				imgSettingcentrePage1.setVisibility(View.GONE);
				imgSettingcentrePage2.setVisibility(View.GONE);
			} else {
				data = instance.loadMenuInfo(recommenVaue, syncSms,
						syncContact);
			}
			menuPagerAdapter.setViews(data);
		} catch (Exception e) {

		}

	}

	/**
	 * Builds the title from the fixed center label, appending an offline suffix when
	 * PreferencesConfig reports the user as offline.
	 */
	private void refreshStatus() {
		String ostate = "个人中心";
		String state = PreferencesConfig.isOnline() ? ostate : ostate + "(离线)";
		setTitleText(state);
	}

	/**
	 * @see com.garlero.yunhao.activitys.BaseActivity#registerListener()
	 */
	@Override
	public void registerListener() {
		// Events from both singletons reach handleDataEvent only while these registrations stand;
		// unregisterListener removes the same two.
		DataLogic.getInstance().addListener(this);
		ThreadLogic.getInstance().addListener(this);
	}

	/**
	 * @see com.garlero.yunhao.activitys.BaseActivity#unregisterListener()
	 */
	@Override
	public void unregisterListener() {
		DataLogic.getInstance().removeListener(this);
		ThreadLogic.getInstance().removeListener(this);
	}

	/**
	 * @see com.garlero.yunhao.observer.DataEventListener#handleDataEvent(java.lang.Object,
	 *      int, java.lang.Object)
	 */
	@Override
	public void handleDataEvent(Object sender, int dataId, Object obj) {
		// Events are dispatched first on which singleton sent them, so one dataId can mean
		// different things from each; events from any other sender are ignored.
		Logger.d(TAG, "dataId：" + dataId);
		if (sender == DataLogic.getInstance()) {
			switch (dataId) {
			case 119:
				refreshStatus();
				break;
			case 134:
				Logger.d(TAG, "dataId：" + dataId);
				// Repeats the account fetch and the 140 request that initView starts.
				getAccountByUid();
				ThreadLogic.getInstance().sendMessage(140);
				break;
			case DataLogic.WHAT_UI_UPDATE_PHOTO:
				updateUserPortrait();
				break;
			case DataLogic.WHAT_QUERY_UPDATE_INFO:
				closeProgressDialog();
				// The payload is a map holding a "flag" string and an "info" GetUpdateInfoResult.
				// "hideProgress" only updates the adapter's update badge, while "showProgress"
				// reports the result with a dialog or toast.
				if (obj != null) {
					HashMap<String, Object> infoMap = (HashMap<String, Object>) obj;
					String flag = (String) infoMap.get("flag");
					final GetUpdateInfoResult info = (GetUpdateInfoResult) infoMap
							.get("info");
					if ("hideProgress".equals(flag)) {
						boolean isNew = PreferencesConfig.getBoolean(
								"isNew", true);
						// The badge is touched only while isNew is true or absent. When no update
						// is found the key is removed, so it reads as true again, through the
						// default, on the next check.
						if (isNew) {
							if (UPDATE_FLAG.equals(info.getIsNew())) {
								menuPagerAdapter.setUpdateIcon(true);
							} else {
								menuPagerAdapter.setUpdateIcon(false);
								PreferencesConfig
										.romveSharedPreferenceKey("isNew");
							}
						}
					} else if ("showProgress".equals(flag)) {
						if (info.getCode() == 0) {
							if (UPDATE_FLAG.equals(info.getIsNew())) {
								String displayMsg = null;
								// A forced update gets a dialog in which both buttons finish this
								// activity and put message 122 at the front of ThreadLogic's
								// queue. An ordinary update instead uses PublicUtil's dialog with
								// the server's warning text.
								if (UPDATE_FLAG.equals(info.getIsForce())) {

									String content = getString(R.string.update_content);
									// The {version} placeholder in the string resource is replaced
									// with the version the server reported.
									displayMsg = content.replace("{version}",
											info.getVersion());
									CustomDialog dialog = CustomDialog
											.createWarningDialog(
													this,
													true,
													getString(R.string.new_version),
													displayMsg,
													true,
													getString(R.string.update),
													new View.OnClickListener() {

														@Override
														public void onClick(
																View v) {
															// Opens the update URL with whatever app handles
															// ACTION_VIEW, then closes this screen.
															Intent intent = new Intent(
																	Intent.ACTION_VIEW,
																	Uri.parse(info
																			.getUrl()));
															startActivity(intent);
															finish();
															ThreadLogic
																	.getInstance()
																	.sendMessageAtFront(
																			122);

														}
													}, true,
													getString(R.string.Cancel),
													new View.OnClickListener() {
														@Override
														public void onClick(
																View v) {
															finish();
															ThreadLogic
																	.getInstance()
																	.sendMessageAtFront(
																			122);
														}
													}, false);
									// The dialog's content view is looked up after creation so its
									// text can be centred and given side padding.
									TextView content2 = (TextView) dialog
											.getCustomView()
											.findViewById(
													R.id.tv_warning_dialog_content);
									content2.setGravity(Gravity.CENTER);
									content2.setPadding(15, 0, 15, 0);

								} else {
									displayMsg = info.getWarnMessage();
									PublicUtil.showUpdateDialog(this,
											displayMsg, info.getUrl(),
											menuPagerAdapter, true, true, true);
								}
							} else {
								// The server reports no newer version: a toast is shown and isNew
								// is cleared.
								String message = getString(R.string.latest_version);
								PublicUtil
										.showToast(
												this,
												message,
												1);
								PreferencesConfig
										.romveSharedPreferenceKey("isNew");
							}

						} else {
							// A nonzero code from the server gives the same error toast as a
							// failed request.
							PublicUtil.showToast(this,
									getString(R.string.request_data_error),
									1);
						}
					}

				}

				break;
			case DataLogic.WHAT_QUERY_UPDATE_ERROR:
				// Closes the progress dialog opened by the version-check menu item before showing
				// the error toast.
				closeProgressDialog();
				PublicUtil.showToast(this,
						getString(R.string.request_data_error),
						1);
				break;
			case DataLogic.WHAT_REFRESH_PLUGIN:
				refreshUI();
				break;
			default:
				break;
			}

		} else if (sender == ThreadLogic.getInstance()) {
			switch (dataId) {
			case 140:
				// Repeats initView's expiry check so the menu follows a changed expiry, then
				// reloads the menu and sends 320 with "hideDialog" to DataLogic.
				expireTime = PreferencesConfig.getExpireTime();
				expireTime = expireTime.trim();
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
						"yyyy-MM-dd");
				Date date = null;
				try {
					if (expireTime != null) {
						date = simpleDateFormat.parse(expireTime);
						String tar_str = simpleDateFormat.format(date);
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
				if (!TextUtils.isEmpty(expireTime)
						&& !expireTime.contains("3000")) {
					isEnableRecharge = true;
				} else {
					isEnableRecharge = false;
				}
				refreshUI();
				DataLogic.getInstance().sendMessage(
						320, "hideDialog");
				break;
			default:
				break;
			}
		}

	}

	/**
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {

		case R.id.iv_settinginfo:

			// Item ids 0 and 1 match the positions handled in onItemClick below.
			final MenuListAdapter menuAdapter = new MenuListAdapter(this);
			menuAdapter.addItem(0,
					R.string.dialog_item_take_photo);
			menuAdapter.addItem(1,
					R.string.dialog_item_from_gallery);
			CustomDialog.createListMenuDialog(this,
					getString(R.string.dialog_title_sel_pic), menuAdapter,
					new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							Intent intent;
							switch (position) {
							case 0:
								try {

									// The capture goes to a fixed file name in the image
									// directory; tempFile and porUri keep it for the result step.
									tempFile = new File(
											PublicUtil.getImageDirFile(),
											"temp.por");
									porUri = Uri.fromFile(tempFile);
									intent = new Intent(
											MediaStore.ACTION_IMAGE_CAPTURE);
									intent.putExtra(
											MediaStore.EXTRA_OUTPUT,
											porUri);
									startActivityForResult(intent,
											RESULT_LOAD_PHOTO_IMAGE);
								} catch (ActivityNotFoundException e) {

								}
								break;
							case 1:
								ImageUtil.startActivityGallery(
										MoreActivity.this, RESULT_LOAD_IMAGE);
								break;

							default:
								break;
							}

						}
					}, true);

			break;
		case R.id.ll_setting_info:

			intent = new Intent(this, AccountInfoActivity.class);
			startActivity(intent);

			break;
		case R.id.btn_freesms:
			intent = new Intent(this, MorePageActivity.class);
			intent.putExtra("SETTING_PAGE", 38);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Reads the cropped bitmap from the "data" extra. A result without extras is ignored, and one
	 * without the bitmap shows a failure toast.
	 */
	private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			if (photo == null) {
				PublicUtil.showToast(this, "获取图片失败", 0);
            } else {
                cutImage(photo);
            }
		}
	}

	/**
	 * Hands the bitmap to DataLogic instead of saving it here; handleDataEvent redraws the
	 * portrait when a WHAT_UI_UPDATE_PHOTO event arrives.
	 */
	private void cutImage(Bitmap photo) {
        DataLogic.getInstance().sendMessage(DataLogic.WHAT_CROP_HEAD_IMAGE,
                photo);
    }

	/**
	 * Shows the stored portrait with rounded corners, or the default person icon when PublicUtil
	 * has none.
	 */
	private void updateUserPortrait() {
        Bitmap userPortrait = PublicUtil.getUserPortrait();
        if (userPortrait != null) {
            userPortrait = ImageUtil.getRoundedCornerBitmap(userPortrait);
            personal_image.setImageBitmap(userPortrait);
        } else {
            personal_image.setImageResource(R.drawable.icon_person);
        }
    }

	/**
	 * 修改头像
	 * 
	 * @see android.app.Activity#onActivityResult(int, int,
	 *      android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The portrait flow runs camera or gallery, then crop, then getImageToView, and each step
		// starts the next only on RESULT_OK.
		switch (requestCode) {

		case RESULT_LOAD_PHOTO_IMAGE:
			if (resultCode == RESULT_OK) {
                // 启动裁剪
                ImageUtil.startActivityCropImage(this, RESULT_CROP_IMAGE,
                        porUri);
            }
			break;
		case RESULT_LOAD_IMAGE:
			if (resultCode == RESULT_OK && data != null) {
				// 启动裁剪
				Uri selectedImage = data.getData();
				ImageUtil.startActivityCropImage(this, RESULT_CROP_IMAGE,
						selectedImage);
			}
			break;
		case RESULT_CROP_IMAGE:
			// 删除temp.por 文件
			if (tempFile == null) {
                tempFile = new File(PublicUtil.getImageDirFile(),
                        "temp.por");

            }
            if (tempFile != null) {
                tempFile.delete();
                tempFile = null;
            }
			if (resultCode == RESULT_OK && data != null) {
				// 在getImageToView进行判断,是否获取成功
				getImageToView(data);
			}
			break;

		default:
			break;
		}

	}

	/**
	 * @see com.garlero.yunhao.activitys.BaseActivity#onResume()
	 */
	@Override
	protected void onResume() {
		// Each return to this screen requests an update check marked "hideDialog" and refreshes
		// the online title.
		super.onResume();
		DataLogic.getInstance().sendMessage(DataLogic.WHAT_QUERY_UPDATE_INFO,
                "hideDialog");
		refreshStatus();
	}

	/**
	 * Maps the tapped entry's simple name, either a class's simple name or a MenuManager constant,
	 * to an action. The checks are separate ifs rather than else-ifs, so a name matching two of
	 * them would trigger both.
	 */
	@Override
	public void onPageStateChanged(MenuEntity menuEntity) {
		if (SettingActivity.class.getSimpleName().equals(
				menuEntity.getMenuSimpleName())) {
			Intent intent = new Intent(this, SettingActivity.class);
			startActivity(intent);
		}
		if (MenuManager.TOOLS.equals(menuEntity.getMenuSimpleName())) {
            Intent intent = new Intent(this, ToolsManageActivity.class);
            intent.putExtra("TOOLS_PAGE", 1);
            startActivity(intent);
        }
		if (ContactSyncActivity.class.getSimpleName().equals(
				menuEntity.getMenuSimpleName())) {
			Intent intent = new Intent(this, ContactSyncActivity.class);
			startActivity(intent);
		}
		if (SmsSyncActivity.class.getSimpleName().equals(
				menuEntity.getMenuSimpleName())) {
			Intent intent = new Intent(this, SmsSyncActivity.class);
			startActivity(intent);
		}
		if (MenuManager.FREEDNAME.equals(menuEntity.getMenuSimpleName())) {
			Intent intent = new Intent(this, MorePageActivity.class);
			intent.putExtra("SETTING_PAGE",
					34);
			startActivity(intent);
		}
		if (MenuManager.QUESTION.equals(menuEntity.getMenuSimpleName())) {
			// The questions page opens only when a network is available; otherwise NetworkUtil
			// shows its network dialog.
			if (NetworkUtil.isNetworkAvailable(this))
			{
                // 常见问题页面
                Intent intent = new Intent(this, MorePageActivity.class);
                intent.putExtra("SETTING_PAGE", 36);
                startActivity(intent);
            } else {
                NetworkUtil.networkDialog(this);
            }
		}
		if (MenuManager.SMSINVITEUSE.equals(menuEntity.getMenuSimpleName())) {
			Intent intent = new Intent(this, MorePageActivity.class);
			intent.putExtra("SETTING_PAGE", 37);
			intent.putExtra("SETTING_FLAG", 61);
			startActivity(intent);
		}
		if (ShareListActivity.class.getSimpleName().equals(
				menuEntity.getMenuSimpleName())) {
			Intent intent = new Intent(this, ShareListActivity.class);
			startActivity(intent);

		}
		if (MenuManager.CHECKVERSION.equals(menuEntity.getMenuSimpleName())) {
			// The progress dialog opened here is closed by the WHAT_QUERY_UPDATE_INFO or
			// WHAT_QUERY_UPDATE_ERROR handler in handleDataEvent.
			showProgressDialog(null, "正在获取版本信息，请稍后...", true);
			// 广播提示检查更新
			DataLogic.getInstance().sendMessage(
					320,
					"showDialog");
		}
		if (MenuManager.CALLCENTER.equals(menuEntity.getMenuSimpleName())) {
			Intent intent = new Intent(this, MorePageActivity.class);
			intent.putExtra("SETTING_PAGE",
					35);
			startActivity(intent);
		}
		if (MenuManager.ABOUTYUNHAO.equals(menuEntity.getMenuSimpleName())) {
			Intent intent = new Intent(this, MorePageActivity.class);
			intent.putExtra("SETTING_PAGE",
					33);
			startActivity(intent);
		}
		if (UMengAdContainer.class.getSimpleName().equals(menuEntity.getMenuSimpleName())) {
            Intent intent = new Intent(this, UMengAdContainer.class);
            startActivity(intent);
        }
		if (RechargeActivity.class.getSimpleName().equals(
				menuEntity.getMenuSimpleName())) {
			Intent intent = new Intent(this, RechargeActivity.class);
			intent.putExtra("recharge", true);
			startActivity(intent);
		}
	}

	/**
	 * 0（viewpager在空闲状态），1（viewpager在拖拽中）,2（viewpager在设置中）.
	 * 
	 * @see android.support.v4.view.ViewPager.OnPageChangeListener#onPageScrollStateChanged(int)
	 */
	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	/**
	 * @see android.support.v4.view.ViewPager.OnPageChangeListener#onPageScrolled(int,
	 *      float, int)
	 */
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	/**
	 * @see android.support.v4.view.ViewPager.OnPageChangeListener#onPageSelected(int)
	 */
	@Override
	public void onPageSelected(int arg0) {
		// Only two page dots exist: positions 0 and 1 move the selected dot, and any other
		// position leaves both unchanged.
		switch (arg0) {
		case 0:
			imgSettingcentrePage1.setImageDrawable(getResources().getDrawable(
					R.drawable.img_seleceted_point));
			imgSettingcentrePage2.setImageDrawable(getResources().getDrawable(
					R.drawable.img_unselected_point));
			break;
		case 1:
			imgSettingcentrePage1.setImageDrawable(getResources().getDrawable(
					R.drawable.img_unselected_point));
			imgSettingcentrePage2.setImageDrawable(getResources().getDrawable(
					R.drawable.img_seleceted_point));
			break;

		default:
			break;
		}
	}

}
