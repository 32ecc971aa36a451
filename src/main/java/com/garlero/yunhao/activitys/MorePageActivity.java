package com.garlero.yunhao.activitys;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garlero.common.NetworkUtil;
import com.garlero.common.PublicUtil;
import com.garlero.yh95013.R;
import com.garlero.yunhao.adapter.InviteFriendsListAdapter;
import com.garlero.yunhao.adapter.ShareReulstAdapter;
import com.garlero.yunhao.data.PreferencesConfig;
import com.garlero.yunhao.entity.ContactEntity;
import com.garlero.yunhao.observer.DataLogic;
import com.garlero.yunhao.utils.Logger;
import com.garlero.yunhao.xml.GetShareResult;
import com.garlero.yunhao.xml.QuestionResult;
import com.garlero.yunhao.xml.RspShareResultElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * "更多"的各个子页面, 由 int 参数 SETTING_PAGE 选择:
 * 33 关于云号, 34 意见反馈, 35 客服中心, 36 常见问题, 37 短信邀请(SETTING_FLAG 61 为选择好友,
 * 否则为邀请记录), 38 免费短信, 50 云号检测, 60 好友设置。
 */
public class MorePageActivity extends BaseActivity implements OnClickListener {
	private static final String TAG = "MorePageActivity";

	public static final int PAGE_ABOUT = 33;
	public static final int PAGE_FEEDBACK = 34;
	public static final int PAGE_CALL_CENTER = 35;
	public static final int PAGE_QUESTION = 36;
	public static final int PAGE_SMS_INVITE = 37;
	public static final int PAGE_FREE_SMS = 38;
	public static final int PAGE_YUNHAO_CHECK = 50;
	public static final int PAGE_FRIEND_SETTING = 60;

	/** 短信邀请: 选择好友发送邀请 */
	public static final int FLAG_INVITE_FRIENDS = 61;

	/** 客服电话, 即云号接入号 */
	private static final String SERVICE_NUMBER = PreferencesConfig.CCPrefix1;

	private static final int[] HELP_TITLES = { R.string.help_title1, R.string.help_title2,
			R.string.help_title3, R.string.help_title4, R.string.help_title5,
			R.string.help_title6, R.string.help_title7, R.string.help_title8,
			R.string.help_title9, R.string.help_title10, R.string.help_title11,
			R.string.help_title12, R.string.help_title13 };

	private static final int[] HELP_CONTENTS = { R.string.help_content1, R.string.help_content2,
			R.string.help_content3, R.string.help_content4, R.string.help_content5,
			R.string.help_content6, R.string.help_content7, R.string.help_content8,
			R.string.help_content9, R.string.help_content10, R.string.help_content11,
			R.string.help_content12, R.string.help_content13 };

	private static final int[] SERVICE_TITLES = { R.string.service_title1,
			R.string.service_title2, R.string.service_title3, R.string.service_title4,
			R.string.service_title5, R.string.service_title6 };

	private static final int[] SERVICE_CONTENTS = { R.string.service_content1,
			R.string.service_content2, R.string.service_content3, R.string.service_content4,
			R.string.service_content5, R.string.service_content6 };

	private int mSettingPage;

	private int mSettingFlag;

	// 意见反馈
	private EditText mEtFeedback;

	// 常见问题
	private LinearLayout mQuestionLayout;

	// 短信邀请
	private InviteFriendsListAdapter mInviteAdapter;

	/** 已发送邀请, 等待服务器应答 */
	private boolean mWaitInvite = false;

	// 邀请记录
	private ShareReulstAdapter mResultAdapter;
	private TextView mTvResultEmpty;
	private int mPageIndex = 0;
	private int mPageCount = 0;
	private boolean mLoadingResult = false;

	@Override
	protected int getContentView() {
		mSettingPage = getIntent().getIntExtra("SETTING_PAGE", 0);
		mSettingFlag = getIntent().getIntExtra("SETTING_FLAG", 0);
		switch (mSettingPage) {
		case PAGE_ABOUT:
			return R.layout.activity_more_page_about;
		case PAGE_FEEDBACK:
			return R.layout.activity_more_page_feedback;
		case PAGE_CALL_CENTER:
			return R.layout.activity_more_page_call_center;
		case PAGE_QUESTION:
			return R.layout.activity_more_page_question;
		case PAGE_SMS_INVITE:
			return mSettingFlag == FLAG_INVITE_FRIENDS ? R.layout.activity_more_page_invite
					: R.layout.activity_more_page_share_result;
		case PAGE_FREE_SMS:
			return R.layout.activity_more_page_free_sms;
		case PAGE_YUNHAO_CHECK:
			return R.layout.activity_more_page_check;
		case PAGE_FRIEND_SETTING:
			return R.layout.activity_more_page_friend_setting;
		default:
			return VIEW_NULL;
		}
	}

	@Override
	protected void initView() {
		setTitleBtnLeft(R.drawable.icon_title_btn_back_selector);
		findViewById(R.id.btn_title_left).setOnClickListener(this);
		Logger.d(TAG, "SETTING_PAGE=" + mSettingPage + " SETTING_FLAG=" + mSettingFlag);
		switch (mSettingPage) {
		case PAGE_ABOUT:
			initAboutPage();
			break;
		case PAGE_FEEDBACK:
			initFeedbackPage();
			break;
		case PAGE_CALL_CENTER:
			initCallCenterPage();
			break;
		case PAGE_QUESTION:
			initQuestionPage();
			break;
		case PAGE_SMS_INVITE:
			if (mSettingFlag == FLAG_INVITE_FRIENDS) {
				initInvitePage();
			} else {
				initShareResultPage();
			}
			break;
		case PAGE_FREE_SMS:
			initFreeSmsPage();
			break;
		case PAGE_YUNHAO_CHECK:
			initCheckPage();
			break;
		case PAGE_FRIEND_SETTING:
			initFriendSettingPage();
			break;
		default:
			// 未知页面
			finish();
			break;
		}
	}

	/** 关于云号 */
	private void initAboutPage() {
		setTitleText(getString(R.string.about_us));
		((TextView) findViewById(R.id.tv_about_version)).setText(getString(R.string.version_num)
				+ PreferencesConfig.APP_VERSION);
		findViewById(R.id.tv_about_tel).setOnClickListener(this);
	}

	/** 意见反馈: 以短信发往客服号码 */
	private void initFeedbackPage() {
		setTitleText(getString(R.string.feedback));
		mEtFeedback = (EditText) findViewById(R.id.et_feedback_content);
		findViewById(R.id.btn_feedback_submit).setOnClickListener(this);
	}

	/** 客服中心 */
	private void initCallCenterPage() {
		setTitleText(getString(R.string.customer_service_call));
		LinearLayout itemLayout = (LinearLayout) findViewById(R.id.ll_service_items);
		for (int i = 0; i < SERVICE_TITLES.length; i++) {
			addTextItem(itemLayout, getString(SERVICE_TITLES[i]), getString(SERVICE_CONTENTS[i]));
		}
		findViewById(R.id.btn_service_call).setOnClickListener(this);
	}

	/** 常见问题: 向服务器查询, 失败时显示本地帮助 */
	private void initQuestionPage() {
		setTitleText(getString(R.string.faq));
		mQuestionLayout = (LinearLayout) findViewById(R.id.ll_question_items);
		if (NetworkUtil.isNetworkAvailable(this)) {
			showProgressDialog(null, getString(R.string.quering), true);
			DataLogic.getInstance().sendMessage(DataLogic.WHAT_QUERY_COMMON_QUESTION);
		} else {
			showLocalHelp();
			NetworkUtil.networkDialog(this);
		}
	}

	/** 短信邀请: 未注册云号的本地联系人 */
	private void initInvitePage() {
		setTitleText(getString(R.string.invitefriends));
		ListView lvInvite = (ListView) findViewById(R.id.lv_invite_list);
		lvInvite.setEmptyView(findViewById(R.id.tv_invite_empty));
		ArrayList<ContactEntity> unregContacts = new ArrayList<ContactEntity>();
		for (ContactEntity contact : DataLogic.getInstance().getUnregContacts()) {
			if (contact.isLocal() && !TextUtils.isEmpty(contact.getPNumber())) {
				unregContacts.add(contact);
			}
		}
		mInviteAdapter = new InviteFriendsListAdapter(this, unregContacts);
		mInviteAdapter.setOnClicklistener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Object tag = v.getTag(R.id.rl_invite_item_layout);
				if (tag == null) {
					return;
				}
				ContactEntity contact = (ContactEntity) mInviteAdapter.getItem((Integer) tag);
				String number = contact.getPNumber();
				if (mInviteAdapter.selectList.contains(number)) {
					mInviteAdapter.selectList.remove(number);
				} else {
					mInviteAdapter.selectList.add(number);
				}
				mInviteAdapter.notifyDataSetChanged();
			}
		});
		lvInvite.setAdapter(mInviteAdapter);

		findViewById(R.id.btn_invite_all).setOnClickListener(this);
		findViewById(R.id.btn_invite_invert).setOnClickListener(this);
		findViewById(R.id.btn_invite_cloud).setOnClickListener(this);
		findViewById(R.id.btn_invite_local).setOnClickListener(this);
		findViewById(R.id.btn_invite_result).setOnClickListener(this);
	}

	/** 邀请记录: 分页从服务器读取 */
	private void initShareResultPage() {
		setTitleText(getString(R.string.sharesurcess));
		ListView lvResult = (ListView) findViewById(R.id.lv_share_result);
		mTvResultEmpty = (TextView) findViewById(R.id.tv_share_result_empty);
		mResultAdapter = new ShareReulstAdapter(this);
		lvResult.setAdapter(mResultAdapter);
		lvResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 未注册的号码可重发邀请
				RspShareResultElement element = (RspShareResultElement) mResultAdapter
						.getItem(position);
				if ("0".equals(element.getMissionstate())
						&& !TextUtils.isEmpty(element.getMissiontarget())) {
					sendInvite("onekeyShare", element.getMissiontarget());
				}
			}
		});
		lvResult.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// 滑到底部时加载下一页
				if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
						&& mPageIndex < mPageCount) {
					loadShareResult();
				}
			}
		});
		loadShareResult();
	}

	/** 免费短信 */
	private void initFreeSmsPage() {
		setTitleText(getString(R.string.freeSMS));
		((TextView) findViewById(R.id.tv_free_sms_count)).setText(getString(R.string.sms_account)
				+ PreferencesConfig.getString(PreferencesConfig.SmsAccount, "0"));
		findViewById(R.id.btn_free_sms_invite).setOnClickListener(this);
		findViewById(R.id.btn_free_sms_share).setOnClickListener(this);
	}

	/** 云号检测: 号码、绑定手机、网络与在线状态、有效期 */
	private void initCheckPage() {
		setTitleText(getString(R.string.check_info));
		String uid = PreferencesConfig.getUserID();
		((TextView) findViewById(R.id.tv_check_number)).setText(getString(R.string.yunhao_number)
				+ (TextUtils.isEmpty(uid) ? "" : PreferencesConfig.CCPrefix1 + uid));
		((TextView) findViewById(R.id.tv_check_phone)).setText(getString(R.string.telephone_number)
				+ PreferencesConfig.getUserPhone());
		((TextView) findViewById(R.id.tv_check_expire)).setText(getString(R.string.expire_time)
				+ PreferencesConfig.getExpireTime());
		findViewById(R.id.btn_check_net_setting).setOnClickListener(this);
		refreshCheckState();
	}

	private void refreshCheckState() {
		boolean netAvailable = NetworkUtil.isNetworkAvailable(this);
		boolean online = netAvailable && PreferencesConfig.isOnline();
		((TextView) findViewById(R.id.tv_check_online)).setText(online
				? R.string.user_status_online : R.string.user_status_offline);
		findViewById(R.id.btn_check_net_setting).setVisibility(
				netAvailable ? View.GONE : View.VISIBLE);
	}

	/** 好友设置: 好友推荐、加好友验证 */
	private void initFriendSettingPage() {
		setTitleText(getString(R.string.friends_setting));
		CheckBox cbRecommend = (CheckBox) findViewById(R.id.cb_friend_recommend);
		CheckBox cbVerify = (CheckBox) findViewById(R.id.cb_friend_verify);
		cbRecommend.setChecked(PreferencesConfig.getBoolean("setting_friend_recommend", true));
		cbVerify.setChecked(PreferencesConfig.getBoolean("setting_friend_need_varify", false));
		cbRecommend.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PreferencesConfig.putBoolean("setting_friend_recommend", isChecked);
				if (!isChecked) {
					PublicUtil.showToast(MorePageActivity.this, R.string.friend_recommend_off_tip,
							Toast.LENGTH_LONG);
				}
			}
		});
		cbVerify.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PreferencesConfig.putBoolean("setting_friend_need_varify", isChecked);
			}
		});
	}

	/** 标题加内容的一项 */
	private void addTextItem(LinearLayout layout, String title, String content) {
		TextView tvTitle = new TextView(this);
		tvTitle.setText(title);
		tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
		tvTitle.setPadding(0, 16, 0, 4);
		layout.addView(tvTitle);
		TextView tvContent = new TextView(this);
		tvContent.setText(content);
		layout.addView(tvContent);
	}

	private void showLocalHelp() {
		mQuestionLayout.removeAllViews();
		for (int i = 0; i < HELP_TITLES.length; i++) {
			addTextItem(mQuestionLayout, getString(HELP_TITLES[i]), getString(HELP_CONTENTS[i]));
		}
	}

	private void showQuestions(QuestionResult result) {
		Vector<HashMap<String, String>> questions = null;
		if (result != null) {
			questions = result.getQuestionList();
		}
		if (questions == null || questions.isEmpty()) {
			if (result != null && !TextUtils.isEmpty(result.getDesc())) {
				PublicUtil.showToast(this, result.getDesc(), Toast.LENGTH_SHORT);
			} else {
				PublicUtil.showToast(this, R.string.request_data_error, Toast.LENGTH_SHORT);
			}
			showLocalHelp();
			return;
		}
		mQuestionLayout.removeAllViews();
		for (HashMap<String, String> question : questions) {
			addTextItem(mQuestionLayout, question.get("title"), question.get("answer"));
		}
	}

	private void dialServiceNumber() {
		try {
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + SERVICE_NUMBER)));
		} catch (ActivityNotFoundException e) {
			Logger.printStackTrace(e);
		}
	}

	private void submitFeedback() {
		String content = mEtFeedback.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			PublicUtil.showToast(this, R.string.setting_feedback_fail_empty, Toast.LENGTH_SHORT);
			return;
		}
		PublicUtil.sendLocalSms(this, SERVICE_NUMBER, content);
	}

	private void selectAll(boolean invert) {
		ArrayList<String> selected = new ArrayList<String>(mInviteAdapter.selectList);
		mInviteAdapter.selectList.clear();
		for (int i = 0; i < mInviteAdapter.getCount(); i++) {
			String number = ((ContactEntity) mInviteAdapter.getItem(i)).getPNumber();
			if (!invert || !selected.contains(number)) {
				if (!mInviteAdapter.selectList.contains(number)) {
					mInviteAdapter.selectList.add(number);
				}
			}
		}
		mInviteAdapter.notifyDataSetChanged();
	}

	private String getSelectedNumbers() {
		StringBuilder numbers = new StringBuilder();
		for (String number : mInviteAdapter.selectList) {
			if (numbers.length() > 0) {
				numbers.append(",");
			}
			numbers.append(number);
		}
		return numbers.toString();
	}

	/**
	 * 邀请: onekeyShare 由服务器发送邀请短信; messageShare 用本机发送后登记到服务器。
	 */
	private void sendInvite(String shareType, String numbers) {
		if (!NetworkUtil.isNetworkAvailable(this)) {
			NetworkUtil.networkDialog(this);
			return;
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("shareType", shareType);
		map.put("phoneNumer", numbers);
		if ("onekeyShare".equals(shareType)) {
			// 只有 onekeyShare 有应答
			mWaitInvite = true;
			showProgressDialog(null, "正在发送邀请，请稍候...", true);
		}
		DataLogic.getInstance().sendMessage(DataLogic.WHAT_SMS_NAD_SHARE_SUCCESS, map);
	}

	private void inviteByCloud() {
		if (mInviteAdapter.selectList.isEmpty()) {
			PublicUtil.showToast(this, R.string.chenck_friends, Toast.LENGTH_SHORT);
			return;
		}
		sendInvite("onekeyShare", getSelectedNumbers());
	}

	private void inviteByLocal() {
		if (mInviteAdapter.selectList.isEmpty()) {
			PublicUtil.showToast(this, R.string.chenck_friends, Toast.LENGTH_SHORT);
			return;
		}
		String numbers = getSelectedNumbers();
		PublicUtil.sendLocalSms(this, numbers.replace(",", ";"), getString(R.string.invite_words));
		sendInvite("messageShare", numbers);
		mInviteAdapter.clearInvitee();
	}

	private void loadShareResult() {
		if (mLoadingResult) {
			return;
		}
		if (!NetworkUtil.isNetworkAvailable(this)) {
			// 不再自动加载
			mPageCount = mPageIndex;
			NetworkUtil.networkDialog(this);
			return;
		}
		mLoadingResult = true;
		if (mPageIndex == 0) {
			showProgressDialog(null, getString(R.string.quering), true);
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("shareType", "shareResult");
		map.put("pageIndex", String.valueOf(mPageIndex + 1));
		DataLogic.getInstance().sendMessage(DataLogic.WHAT_SMS_NAD_SHARE_SUCCESS, map);
	}

	private void handleInviteResult(GetShareResult rsp) {
		mWaitInvite = false;
		if (rsp != null && rsp.getCode() == 0) {
			PublicUtil.showToast(this, R.string.your_send_yaoqing_text, Toast.LENGTH_LONG);
			if (mInviteAdapter != null) {
				mInviteAdapter.clearInvitee();
			}
		} else if (rsp != null && !TextUtils.isEmpty(rsp.getDesc())) {
			PublicUtil.showToast(this, rsp.getDesc(), Toast.LENGTH_LONG);
		} else {
			PublicUtil.showToast(this, R.string.setting_share_fail, Toast.LENGTH_LONG);
		}
	}

	private void handleShareResult(GetShareResult rsp) {
		mLoadingResult = false;
		if (rsp == null || rsp.getCode() != 0) {
			if (rsp != null && !TextUtils.isEmpty(rsp.getDesc())) {
				PublicUtil.showToast(this, rsp.getDesc(), Toast.LENGTH_SHORT);
			} else {
				PublicUtil.showToast(this, R.string.request_data_error, Toast.LENGTH_SHORT);
			}
			// 不再自动加载
			mPageCount = mPageIndex;
		} else {
			mPageIndex++;
			mPageCount = rsp.getPageCount();
			if (rsp.getResponseList() != null) {
				mResultAdapter.setData(rsp.getResponseList());
			}
		}
		mTvResultEmpty.setVisibility(mResultAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mSettingPage == PAGE_YUNHAO_CHECK) {
			refreshCheckState();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_title_left:
			finish();
			break;
		case R.id.tv_about_tel:
		case R.id.btn_service_call:
			dialServiceNumber();
			break;
		case R.id.btn_feedback_submit:
			submitFeedback();
			break;
		case R.id.btn_invite_all:
			selectAll(false);
			break;
		case R.id.btn_invite_invert:
			selectAll(true);
			break;
		case R.id.btn_invite_cloud:
			inviteByCloud();
			break;
		case R.id.btn_invite_local:
			inviteByLocal();
			break;
		case R.id.btn_invite_result:
		{
			Intent intent = new Intent(this, MorePageActivity.class);
			intent.putExtra("SETTING_PAGE", PAGE_SMS_INVITE);
			startActivity(intent);
			break;
		}
		case R.id.btn_free_sms_invite:
		{
			Intent intent = new Intent(this, MorePageActivity.class);
			intent.putExtra("SETTING_PAGE", PAGE_SMS_INVITE);
			intent.putExtra("SETTING_FLAG", FLAG_INVITE_FRIENDS);
			startActivity(intent);
			break;
		}
		case R.id.btn_free_sms_share:
			startActivity(new Intent(this, ShareListActivity.class));
			break;
		case R.id.btn_check_net_setting:
			PublicUtil.jump2NetworkSetting(this);
			break;
		default:
			break;
		}
	}

	@Override
	public void handleDataEvent(Object sender, int dataId, Object obj) {
		if (sender != DataLogic.getInstance()) {
			return;
		}
		switch (dataId) {
		// 常见问题
		case DataLogic.WHAT_QUERY_COMMON_QUESTION:
			if (mSettingPage == PAGE_QUESTION) {
				closeProgressDialog();
				showQuestions((QuestionResult) obj);
			}
			break;
		// 邀请或邀请记录失败
		case DataLogic.WHAT_SMS_NAD_SHARE_ERROR:
			if (mWaitInvite) {
				closeProgressDialog();
				handleInviteResult(null);
			} else if (mLoadingResult) {
				closeProgressDialog();
				handleShareResult(null);
			}
			break;
		case DataLogic.WHAT_SMS_NAD_SHARE_SUCCESS:
			if (obj != null) {
				@SuppressWarnings({ "unchecked", "rawtypes" })
				HashMap<String, Object> resultMap = (HashMap) obj;
				String type = (String) resultMap.get("type");
				if ("onekeyShare".equals(type) && mWaitInvite) {
					closeProgressDialog();
					handleInviteResult((GetShareResult) resultMap.get("rsp"));
				} else if ("shareResultType".equals(type) && mLoadingResult) {
					closeProgressDialog();
					handleShareResult((GetShareResult) resultMap.get("rsp"));
				}
			}
			break;
		default:
			break;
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
}
