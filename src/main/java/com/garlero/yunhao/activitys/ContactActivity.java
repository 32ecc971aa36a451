/*
 * Shows two swipeable contact lists in a ViewPager: the local address book on page 0 and XMPP
 * friends on page 1. A shared search box filters both lists at once, and an alphabet strip beside
 * the address list jumps to letter headers. Long-pressing a contact opens a custom menu dialog to
 * call, text, delete it or set a remark, and an add button opens the add-friend dialog. Contact
 * lists arrive through handleDataEvent from DataLogic while registerListener is in effect. Each
 * page starts as a loading placeholder that is replaced by the real list on the first update with
 * contacts or a ready flag. mCurrentTab picks which adapter item clicks and the search hint use,
 * and mSearchMode decides whether incoming updates replace a list or are re-filtered by the search
 * key.
 */
package com.garlero.yunhao.activitys;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garlero.common.ContactUtil;
import com.garlero.common.NetworkUtil;
import com.garlero.common.PublicUtil;
import com.garlero.xmpp.XMPPManager;
import com.garlero.yh95013.R;
import com.garlero.yunhao.CCApplication;
import com.garlero.yunhao.adapter.ContactListAdapter;
import com.garlero.yunhao.adapter.MenuListAdapter;
import com.garlero.yunhao.adapter.ViewPagerAdapter;
import com.garlero.yunhao.data.PreferencesConfig;
import com.garlero.yunhao.entity.ContactEntity;
import com.garlero.yunhao.entity.MessageEntity;
import com.garlero.yunhao.observer.DataLogic;
import com.garlero.yunhao.utils.CCUtil;
import com.garlero.yunhao.utils.Logger;
import com.garlero.yunhao.view.CustomDialog;
import com.garlero.yunhao.view.RapidView;

import java.util.ArrayList;
import java.util.List;

public class ContactActivity extends BaseActivity {
	public static final String TAG = "ContactActivity";

	/**
	 * Tab ids double as ViewPager page indices and as insertion positions in mViewList, so they
	 * must stay 0 and 1.
	 */
	private final static int TAB_ADDRESS_LIST = 0X00;
	private final static int TAB_XMPP_LIST = 0X01;
	/**
	 * Ids put into the add menu and compared against the value SelectContactListener receives.
	 */
	private final static int ADD_YUNHAO_FRIENDS = 11;
	private final static int ADD_CONTACTS = 12;
	/**
	 * Ids put into the long-press menu adapter and compared against the menuId that
	 * mMenuItemClickListener receives.
	 */
	private final static byte CONTEXT_MENU_ITEM_LOCAL_CALL = 0x01;
	private final static byte CONTEXT_MENU_ITEM_YUNHAO_CALL = 0x02;
	private final static byte CONTEXT_MENU_ITEM_SEND_CLOUD_SMS = 0x04;
	private final static byte CONTEXT_MENU_ITEM_SEND_FREE_SMS = 0x05;
	private final static byte CONTEXT_MENU_ITEM_DELETE_CONTACT = 0x07;
	private final static byte CONTEXT_MENU_ITEM_YUNHAO_REMARKS = 0x0F;
	private ImageView imgSearch;
	private LinearLayout llLocalContact, llXmppcontact;
	private ImageView xmppContactIcon;
	private ImageView localContactIcon;
	private TextView xmppContacttitle;
	private TextView localContactTitle;
	private RelativeLayout xmppLayout;
	private LinearLayout searchLayout;
	private ImageView friendListImage;
	private ImageButton mClearButton;

	private RapidView mRapidView;
	private ContactListAdapter mAddressAdapter;
	private ContactListAdapter mXmppAdapter;

	private ListView mAddressListView;
	private ListView mXmppListView;
	private View mAddressLayout;
	private EditText mSearchEdit;
	private TextView mToast;
	private ContactEntity currentContact;

	private View mLoadingView1;
	private View mLoadingView2;

	/**
	 * Page index currently shown; changeTab returns early when asked for this same value.
	 */
	private int mCurrentTab;
	private int mItem;
	/**
	 * True while the trimmed search text is non-empty; handleDataEvent and onKeyDown read it.
	 */
	private boolean mSearchMode;
	private ViewPagerAdapter mPagerAdapter;
	private List<View> mViewList = new ArrayList<View>(2);
	private ViewPager mViewPager;

	/**
	 * Starting on the XMPP tab makes initView's changeTab(TAB_ADDRESS_LIST) differ from the
	 * current tab, so that call is not skipped and the tab styles get applied.
	 */
	public ContactActivity() {
		super();
		mCurrentTab = TAB_XMPP_LIST;
	}

	/**
	 * Maps a touch on the index strip to one of 27 slots and scrolls the address list to that
	 * slot's header, showing the slot's character in mToast while the finger is down.
	 */
	private final View.OnTouchListener mRapidListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			float y = event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				((RapidView) v).setTouch(true);
				mToast.setVisibility(View.VISIBLE);
				break;
			case MotionEvent.ACTION_UP:
				((RapidView) v).setTouch(false);
				mToast.setVisibility(View.GONE);
				break;
			case MotionEvent.ACTION_MOVE:
				mToast.setVisibility(View.VISIBLE);
				break;
			}
			// Height is divided as an int before the cast, so a 540 or 550 pixel strip both give
			// 20; a touch at y=105 then gives slot 5, and a y below or beyond the strip clamps to
			// 0 or 26.
			float dis = (float) (mRapidView.getHeight() / 27);
			int pos = (int) (y / dis);
			if (pos <= 0)
				pos = 0;
			else if (pos >= 26)
				pos = 26;

			// A -1 result means the slot has no header, so the list position is left unchanged.
			int index = mAddressAdapter.getHeaderSelection(pos);
			if (index != -1) {
				mAddressListView.setSelection(index);
			}

			// The character is only updated while the toast is visible, which is between
			// ACTION_DOWN and ACTION_UP.
			if (mToast.getVisibility() == View.VISIBLE) {
				String str = String.valueOf(mAddressAdapter.getChar(pos));
				mToast.setText(str);
			}
			return true;
		}
	};

	/**
	 * Handles a choice in the long-press menu dialog; it relies on currentContact having been set
	 * in onCreateContextMenu just before that dialog was shown.
	 */
	private AdapterView.OnItemClickListener mMenuItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int menuId,
				long id) {
			// This is read before the switch, so every branch touches currentContact, even the
			// ones that do not use the number.
			String number = currentContact.getNumber();
			switch (menuId) {
			case CONTEXT_MENU_ITEM_LOCAL_CALL:
				CCUtil.CallPhone(ContactActivity.this, number, false);
				break;
			case CONTEXT_MENU_ITEM_YUNHAO_CALL:
				CCUtil.CallPhone(ContactActivity.this, number, true);
				break;
			case CONTEXT_MENU_ITEM_SEND_CLOUD_SMS:
				String pNumber = currentContact.getPNumber();
				PublicUtil.sendLocalSms(ContactActivity.this, pNumber, "");
				break;
			case CONTEXT_MENU_ITEM_SEND_FREE_SMS:
				sendIM();
				break;
			case CONTEXT_MENU_ITEM_YUNHAO_REMARKS:// 设置备注
				// The input is prefilled with the existing remark when it is neither empty nor
				// null, and with an empty string otherwise.
				CustomDialog.createInputDialog(ContactActivity.this, true,
						"备注",
						!"".equals(currentContact.getRemark())
								&& currentContact.getRemark() != null ? currentContact
								.getRemark().toString() : "",
						"请为云友添加备注", 8, InputType.TYPE_CLASS_TEXT, true,
						"提交", new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								switch (v.getId()) {
								// Only a click reported with the edit-text id saves the remark;
								// any other view id is ignored.
								case R.id.et_warning_dialog_edittext:
									EditText edit = (EditText) v;
									String remark = edit.getText().toString();
									currentContact.setRemark(remark);
									// The changed contact goes to DataLogic as message 113 with no
									// delay, and DataLogic's handling of it is what persists the
									// change.
									DataLogic.getInstance().sendMessageDeley(
											113,
											currentContact, 0);
									break;
								default:
									break;
								}
							}
						}, true,
						"取消", null);

				break;
			case CONTEXT_MENU_ITEM_DELETE_CONTACT:
				CustomDialog.createWarningDialog(ContactActivity.this, true,
						getString(R.string.btn_call_delete_xmpp_budy),
						getString(R.string.xmpp_delete_tip), true, null,
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Deletion is only posted to the handler when a network is
								// available; otherwise the network dialog is shown and nothing is
								// deleted.
								if (NetworkUtil
										.isNetworkAvailable(ContactActivity.this)) {
									getHandler().post(new Runnable() {

										@Override
										public void run() {
											XMPPManager.getXMPPManager()
													.deleteContact(
															currentContact
																	.getXMPPURI());
										}
									});
								} else {
									NetworkUtil
											.networkDialog(ContactActivity.this);
								}
							}
						}, true, null, null);
				break;
			default:
				break;
			}

		}

	};
	/**
	 * Handles the add menu built in mOnClickListener: one choice opens the add-friend dialog, the
	 * other opens the new-contact screen.
	 */
	private AdapterView.OnItemClickListener SelectContactListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			switch (position) {
			case ADD_YUNHAO_FRIENDS:
				showAddFriendDialog();
				break;
			case ADD_CONTACTS:
				ContactUtil.createNewContact(getParent(), null, null);
				break;
			}
		}
	};
	/**
	 * Routes the two tab headers, the add button, the clear button and the search toggle.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rr_title_frist:
				changeTab(TAB_ADDRESS_LIST);
				break;
			case R.id.rr_title_second:
				changeTab(TAB_XMPP_LIST);
				break;
			case R.id.iv_add_contact:
				MenuListAdapter adapter = new MenuListAdapter(
						ContactActivity.this);
				adapter.addItem(ADD_YUNHAO_FRIENDS, R.string.yunhao_friends);
				adapter.addItem(ADD_CONTACTS, R.string.add_contacts);
				CustomDialog.createListMenuDialog(ContactActivity.this,
						getString(R.string.add_title), adapter,
						SelectContactListener, true);
				break;
			case R.id.btn_clear:
				clearSearchKey();
				break;
			case R.id.iv_show_or_hide_search:
				onSearchClick();
				break;
			default:
				break;
			}
		}
	};
	private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// Keeps the tab headers in step with swipes; changeTab's early return stops a loop
			// when changeTab itself moved the pager.
			changeTab(position);

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			// Resets the index strip and hides the letter toast while swiping, so a letter does
			// not stay on screen over the other page.
			mRapidView.setTouch(false);
			mToast.setVisibility(View.GONE);
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};
	/**
	 * Opens the detail screen for the tapped contact, taken from the adapter of the current tab
	 * and passed as the "contact" extra.
	 */
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Intent intent = new Intent(ContactActivity.this,
					ContactInfoActivity.class);
			ContactEntity contact = null;
			if (mCurrentTab == TAB_ADDRESS_LIST) {
				contact = mAddressAdapter.getItem(position);
			} else {
				contact = mXmppAdapter.getItem(position);
			}
			intent.putExtra("contact", contact);
			startActivity(intent);
		}
	};
	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@SuppressWarnings("static-access")
		@Override
		public void afterTextChanged(Editable s) {
			// The key is trimmed, so a key of only spaces counts as no search, leaves search mode
			// and hides the clear button.
			String key = s.toString().trim();
			if (key.length() > 0)
				mClearButton.setVisibility(View.VISIBLE);
			else
				mClearButton.setVisibility(View.INVISIBLE);
			mSearchMode = !key.equals("");

			// Both lists are filtered with the same key at once, whichever tab is visible, so
			// switching tabs keeps the search applied.
			mAddressAdapter.startSearch(ContactUtil.searchContacts(
					DataLogic.getInstance().getLocalContacts(), key), key);
			mXmppAdapter.startSearch(ContactUtil.searchContacts(DataLogic
					.getInstance().getXMPPContacts(), key), key);
			// With no key, the hint is reset to show the full count.
			if (!mSearchMode)
				refreshSearchHint();
		}
	};

	private AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// 列表滚动时隐藏软键盘
			PublicUtil.hideKeyBoard(ContactActivity.this, mSearchEdit);
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	};

	/**
	 * The layout inflated for this activity.
	 */
	protected int getContentView() {
		return R.layout.activity_contact;
	};
        
	/**
	 * Finds and wires all views. Both adapters must exist before the final changeTab call, because
	 * refreshSearchHint reads their counts.
	 */
	protected void initView() {
		// 好友列表上的可隐藏的浮动搜索框

		searchLayout = (LinearLayout) findViewById(R.id.ll_search_area);
		// 显示隐藏好友列表按钮
		friendListImage = (ImageView) findViewById(R.id.iv_friend_list);

		imgSearch = (ImageView) findViewById(R.id.iv_show_or_hide_search);
		// 两个Tab下的图标
		localContactIcon = (ImageView) findViewById(R.id.img_localContact_icon);
		xmppContactIcon = (ImageView) findViewById(R.id.img_xmppContact_icon);
		// EditText右侧的清除搜索内容的按钮
		mClearButton = (ImageButton) findViewById(R.id.btn_clear);
		// EditText搜索框
		mSearchEdit = (EditText) findViewById(R.id.et_search_weight_input_keyword);
		// 两个Tab
		localContactTitle = (TextView) findViewById(R.id.tv_localContact_title);
		xmppContacttitle = (TextView) findViewById(R.id.tv_xmppContact_title);
		// 本地联系人与云通讯录的Tab
		llLocalContact = (LinearLayout) findViewById(R.id.rr_title_frist);
		llXmppcontact = (LinearLayout) findViewById(R.id.rr_title_second);
		llLocalContact.setOnClickListener(mOnClickListener);
		llXmppcontact.setOnClickListener(mOnClickListener);
		// 注册监听事件
		imgSearch.setOnClickListener(mOnClickListener);

		mSearchEdit.addTextChangedListener(mTextWatcher);
		mClearButton.setOnClickListener(mOnClickListener);
		// 本地联系人与云通讯录两个Tab的点击事件
		llLocalContact.setOnClickListener(mOnClickListener);
		llXmppcontact.setOnClickListener(mOnClickListener);

		// Placeholders shown in each page until handleDataEvent swaps in the real lists.
		mLoadingView1 = getLayoutInflater().inflate(
				R.layout.layout_contact_loading, null);
		mLoadingView2 = getLayoutInflater().inflate(
				R.layout.layout_xmpp_loading, null);

		findViewById(R.id.iv_add_contact).setOnClickListener(mOnClickListener);
		xmppLayout = (RelativeLayout) findViewById(R.id.xmpp_layout);
		// The address page is a separate inflated layout holding the list, the alphabet strip and
		// the letter toast.
		mAddressLayout = getLayoutInflater().inflate(
				R.layout.layout_rapidview_listview, null);
		mToast = (TextView) mAddressLayout.findViewById(R.id.textview_toast);
		mRapidView = (RapidView) mAddressLayout
				.findViewById(R.id.rapidview_img);

		mToast.setVisibility(View.GONE);
		mRapidView.setVisibility(View.VISIBLE);
		mRapidView.setOnTouchListener(mRapidListener);

		mAddressListView = (ListView) mAddressLayout
				.findViewById(R.id.lv_layout_listview);
		mAddressListView.setFastScrollEnabled(false);
		mAddressListView.setOnScrollListener(mScrollListener);
		mAddressAdapter = new ContactListAdapter(ContactActivity.this);
		mAddressListView.setAdapter(mAddressAdapter);
		mAddressListView.setOnItemClickListener(mItemClickListener);
		registerForContextMenu(mAddressListView);

		mXmppListView = (ListView) getLayoutInflater().inflate(
				R.layout.layout_listview, null);
		mXmppAdapter = new ContactListAdapter(ContactActivity.this);
		// The XMPP list uses the built-in fast scroller and no letter headers, while the address
		// list relies on the RapidView strip instead.
		mXmppListView.setFastScrollEnabled(true);
		mXmppAdapter.setShowHeader(false);
		mXmppListView.setAdapter(mXmppAdapter);
		mXmppListView.setOnItemClickListener(mItemClickListener);
		mXmppListView.setOnScrollListener(mScrollListener);
		registerForContextMenu(mXmppListView);

		// Index 0 must be added before index 1, because List.add with an index throws if the index
		// is past the end.
		mViewList.add(TAB_ADDRESS_LIST, mLoadingView1);
		mViewList.add(TAB_XMPP_LIST, mLoadingView2);

		mViewPager = (ViewPager) findViewById(R.id.viewpager_contact_lists);
		mViewPager.setOnPageChangeListener(mOnPageChangeListener);
		mPagerAdapter = new ViewPagerAdapter(this, mViewList);
		mViewPager.setAdapter(mPagerAdapter);
		mPagerAdapter.setContainer(mViewPager);

		// Applies the initial tab styling and search hint.
		changeTab(TAB_ADDRESS_LIST);
	}

	/**
	 * 显示添加好友对话框
	 */
	private void showAddFriendDialog() {
		// Shows the add-friend dialog. The OK button closes it first, then checks in turn for a
		// network, a repeat tap within 500 ms, a valid id, an existing friend and the user's own
		// id, and only then sends the invitation.
		final CustomDialog dialog = new CustomDialog(this,
				R.layout.layout_add_friend_dialog);
		View view = dialog.getCustomView();

		final EditText mUid = (EditText) view.findViewById(R.id.et_add_uid);

		final EditText remark = (EditText) view
				.findViewById(R.id.et_add_xmpp_remark);
		Button btnOK = (Button) view.findViewById(R.id.btn_add_friend_dialog_ok);
		btnOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				if (!NetworkUtil.isNetworkAvailable(ContactActivity.this)) {
					NetworkUtil.networkDialog(ContactActivity.this);
					return;
				}
				// 避免500毫秒内重复点击加好友按钮
				if (PublicUtil.isFastDoubleClick(500)) {
					return;
				}
				String uid = mUid.getText().toString().trim();
				// 将线上用户的UID转换成XMPPID
				String xmppID = CCUtil.getXMPPID(uid);
				// The input is rejected if it cannot be converted to an XMPP id or fails
				// CCUtil.isCCUID.
				if (TextUtils.isEmpty(xmppID) || !CCUtil.isCCUID(uid)) {
					PublicUtil.showToast(ContactActivity.this,
							"请输入有效的好友云号码！", Toast.LENGTH_LONG);
				} else {
					if (DataLogic.getInstance().getXMPPContact(uid) != null) {
						ContactEntity xmppContact = DataLogic.getInstance().getXMPPContact(
								uid);
						PublicUtil.showToast(ContactActivity.this,
								xmppContact.getName() + "（" + uid
										+ "）" + "已经是您的云友了，不能重复添加",
								Toast.LENGTH_LONG);
					}
					else if (uid.equals(PreferencesConfig.getUserID())
							|| uid.equals(PreferencesConfig.getUserNumber())) {
						PublicUtil.showToast(ContactActivity.this,
								"抱歉，不能添加自己为好友！", Toast.LENGTH_SHORT);
					}
					else {
						XMPPManager.getXMPPManager().addContact(xmppID,
								remark.getText().toString());

						PublicUtil
								.showToast(ContactActivity.this, "添加好友( "
										+ uid + " )邀请已发出", Toast.LENGTH_LONG);
						// 保存添加好友的消息记录
						long curTime = System.currentTimeMillis();
						MessageEntity message = new MessageEntity();
						message.setID(String.valueOf(curTime));
						message.setTime(curTime);
						message.setNumber("95013X");
						message.setType(6);
						message.setContent(uid + "__"
								+ remark.getText().toString());
						message.setStatus(6);
						DataLogic.getInstance().sendMessageDeley(
								252, message, 0);
						closeProgressDialog();

					}
				}
			}
		});
		view.findViewById(R.id.btn_add_friend_dialog_cancel)
				.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		PublicUtil.hideKeyBoard(ContactActivity.this, mSearchEdit);
		CCApplication.isPlaySound = true;

		mSearchEdit.clearFocus();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@SuppressWarnings("static-access")
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		mItem = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;

		MenuListAdapter adapter = new MenuListAdapter(this);
		if (mItem >= 0 || mItem < (adapter.getCount())) {
			ContactEntity contact;
			if (v == mAddressListView)
				contact = mAddressAdapter.getItem(mItem);
			else
				contact = mXmppAdapter.getItem(mItem);
			currentContact = contact;

			// 云话
			adapter.addItem(CONTEXT_MENU_ITEM_YUNHAO_CALL, R.string.yunhao_call);

			// 本地通话
			adapter.addItem(CONTEXT_MENU_ITEM_LOCAL_CALL,
					R.string.contact_local_call);

			// 发送短信
			if ("950130000".equals(contact.getNumber())) {
				adapter.addItem(CONTEXT_MENU_ITEM_SEND_FREE_SMS,
						R.string.send_free_sms);
			} else {
				// 本地短信
				String pNumber = contact.getPNumber();
				if (CCUtil.isPhoneNumber(pNumber)) {
					adapter.addItem(CONTEXT_MENU_ITEM_SEND_CLOUD_SMS, "本号短信");
				}

				// 免费短信
				if (contact.hasUNumber()) {
					adapter.addItem(CONTEXT_MENU_ITEM_SEND_FREE_SMS,
							R.string.send_free_sms);
				}
				// 只有xmppcontact可以删除与编辑
				if (contact.isXMPP()) {
					adapter.addItem(CONTEXT_MENU_ITEM_DELETE_CONTACT,
							R.string.btn_call_delete_xmpp_budy);
					adapter.addItem(CONTEXT_MENU_ITEM_YUNHAO_REMARKS,
							R.string.context_item_edit_remark);
				}
			}

			CustomDialog.createListMenuDialog(this, currentContact.getName(),
					adapter, mMenuItemClickListener, true);
		}
	}

	/**
	 * 拨打电话
	 */
	public void call(String phone, boolean isYunhaoCall) {
		if (!TextUtils.isEmpty(phone)) {
			if (isYunhaoCall) {
				if (!phone.startsWith("95013"))
					phone = "95013" + phone;
			}
			try {
				Intent intentselfcall = new Intent(Intent.ACTION_CALL,
						Uri.parse("tel:" + phone));
				startActivity(intentselfcall);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 发送Cloud短信
	 */
	public void sendCloudSMS() {
		Intent cloudIntent = new Intent(this, ChatActivity.class);
		cloudIntent.putExtra("sendSmsMode", 0);
		cloudIntent.putExtra("contact", currentContact);
		String pNumber = currentContact.getPNumber();
		if (!TextUtils.isEmpty(pNumber)) {
			cloudIntent.putExtra("number", pNumber);
			startActivity(cloudIntent);
		}
	}

	/**
	 * 发送免费短信
	 */
	public void sendIM() {
		Intent cloudIntent = new Intent(this, ChatActivity.class);
		cloudIntent.putExtra("sendSmsMode", 1);
		cloudIntent.putExtra("contact", currentContact);
		String uNumber = currentContact.getUNumber();
		if (!TextUtils.isEmpty(uNumber)) {
			cloudIntent.putExtra("number", uNumber);
			startActivity(cloudIntent);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		return true;
	}

	/**
	 * 接收联系人数据更新
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void handleDataEvent(Object sender, int dataId, Object obj) {
		if (sender == DataLogic.getInstance()) {
			switch (dataId) {
			case 122: {
				if (obj != null) {
					ArrayList<ContactEntity> localContacts = (ArrayList<ContactEntity>) obj;
					// Outside search mode the new list replaces the adapter data; during a search
					// it is re-filtered with the current key, so the results shown keep matching
					// the typed text.
					if (!mSearchMode) {
						mAddressAdapter.setData(localContacts);
					} else {
						String key = mSearchEdit.getText().toString().trim();
						mAddressAdapter.startSearch(ContactUtil.searchContacts(
								DataLogic.getInstance().getLocalContacts(), key), key);
					}
					// 当第一次更新通讯录完成之后才去更新通讯录的界面
					if (!mViewList.contains(mAddressLayout)) {
						// The placeholder is replaced once a non-empty list arrives or DataLogic
						// reports local contacts ready, so an empty address book still leaves the
						// loading screen.
						if (localContacts.size() > 0
								|| DataLogic.getInstance()
										.isLocalContactsReady()) {
							// The swap is posted rather than done inline, and clearing the key
							// afterwards resets the search and the hint for the newly shown list.
							getHandler().postDelayed(new Runnable() {
								@Override
								public void run() {
									mPagerAdapter.setView(TAB_ADDRESS_LIST,
											mAddressLayout);
									clearSearchKey();
								}
							}, 0);
						}
					}
				} else {
					mAddressAdapter.notifyDataSetChanged();
				}
			}
				break;
			case 123: {
				if (obj != null) {
					ArrayList<ContactEntity> xmppContacts = (ArrayList<ContactEntity>) obj;
					// During a search, the update is re-filtered with the current key instead of
					// replacing the shown results, as in the local branch above.
					if (!mSearchMode) {
						mXmppAdapter.setData(xmppContacts);

					} else {
						String key = mSearchEdit.getText().toString().trim();

						mXmppAdapter.startSearch(ContactUtil.searchContacts(
								DataLogic.getInstance().getXMPPContacts(), key),
								key);
					}
					// Unlike the address page, the XMPP page is swapped in right away, without
					// clearing the search key.
					if (!mViewList.contains(mXmppListView)) {
						if (xmppContacts.size() > 0
								|| DataLogic.getInstance().isXMPPContactsReady())
							mPagerAdapter.setView(TAB_XMPP_LIST, mXmppListView);
					}
				} else {
					mXmppAdapter.notifyDataSetChanged();
				}
			}
				break;
			}
			// Recounts the hint after any DataLogic event, including ids not handled above.
			refreshSearchHint();
		}

	}

	/**
	 * 切换好友列表的显示与隐藏
	 */
	private void showXMPPContacts(boolean show) {
		if (show) {
			friendListImage.setImageDrawable(getResources().getDrawable(
					R.drawable.btn_hide));
			searchLayout.setVisibility(View.GONE);
			xmppLayout.setVisibility(View.VISIBLE);
			// 显示好友列表时同时隐藏软键盘
			PublicUtil.hideKeyBoard(ContactActivity.this, mSearchEdit);
			imgSearch.setVisibility(View.VISIBLE);
		} else {
			friendListImage.setImageDrawable(getResources().getDrawable(
					R.drawable.btn_show));
			searchLayout.setVisibility(View.VISIBLE);
			xmppLayout.setVisibility(View.GONE);
			imgSearch.setVisibility(View.INVISIBLE);
		}
		mRapidView.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * 当好友列表中的搜索按钮被点击的时候调用的方法
	 */
	public void onSearchClick() {
		if (xmppLayout.getVisibility() == xmppLayout.VISIBLE) {
			focusableShowKyBoard();
			imgSearch.setVisibility(View.INVISIBLE);
		} else {
			imgSearch.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 获取键盘焦点并显示软键盘
	 */
	public void focusableShowKyBoard() {
		mSearchEdit.setFocusable(true);
		mSearchEdit.setFocusableInTouchMode(true);
		mSearchEdit.requestFocus();
		PublicUtil.showKeyBoard(this, mSearchEdit);
	}

	/**
	 * 改变Tab窗口
	 * 
	 * @param viewId
	 */

	@SuppressWarnings("deprecation")
	private void changeTab(int viewId) {
		if (viewId == mCurrentTab)
			return;
		mCurrentTab = viewId;
		if (viewId == TAB_ADDRESS_LIST) {
			mViewPager.setCurrentItem(0, true);
			// 设置Tab按下的样式

			localContactTitle.setSelected(true);
			xmppContacttitle.setSelected(false);

			localContactTitle.setTextColor(getResources().getColor(
					R.color.white));
			xmppContacttitle.setTextColor(getResources().getColor(
					R.color.bluetitletwotext));

			// Each tab hides its own icon and shows the other tab's icon.
			localContactIcon.setVisibility(View.INVISIBLE);
			xmppContactIcon.setVisibility(View.VISIBLE);
		} else if (viewId == TAB_XMPP_LIST) {
			mViewPager.setCurrentItem(1, true);
			// 设置Tab按下的样式

			xmppContacttitle.setSelected(true);
			localContactTitle.setSelected(false);

			localContactTitle.setTextColor(getResources().getColor(
					R.color.bluetitletwotext));
			xmppContacttitle.setTextColor(getResources().getColor(R.color.white));

			localContactIcon.setVisibility(View.VISIBLE);
			xmppContactIcon.setVisibility(View.INVISIBLE);
		}
		refreshSearchHint();

	}

	/**
	 * Setting empty text fires afterTextChanged, which leaves search mode and shows the full lists
	 * again.
	 */
	private void clearSearchKey() {
		mSearchEdit.setText("");
		refreshSearchHint();
	}

	/**
	 * Puts the current tab's adapter count into the hint; 42 items on the address tab give
	 * "共42个联系人号码".
	 */
	private void refreshSearchHint() {
		int cnt;
		String searchHint;
		if (mCurrentTab == TAB_ADDRESS_LIST) {
			cnt = mAddressAdapter.getCount();
			searchHint = "共" + cnt + "个联系人号码";
		} else {
			cnt = mXmppAdapter.getCount();
			searchHint = "共" + cnt + "位云友";
		}

		mSearchEdit.setHint(searchHint);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// In search mode Back only clears the search and hides the keyboard, and the key is
		// consumed; otherwise it falls through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && mSearchMode) {
			clearSearchKey();
			PublicUtil.hideKeyBoard(ContactActivity.this, mSearchEdit);
			mSearchEdit.clearFocus();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	public void registerListener() {
		Logger.d("addListener", "-2");
		DataLogic.getInstance().addListener(this);
	}

	@Override
	public void unregisterListener() {
		Logger.d("addListener", "100");
		DataLogic.getInstance().removeListener(this);
	}
}
