/*
 * Shows two call-log lists, the CC list and the phone list, as pages of a ViewPager under two
 * title tabs, with a dial pad whose typed digits filter the list on the current tab. DataLogic
 * pushes new lists into handleDataEvent, which stores them in ccCallLogs and phoneCallLogs and
 * hands them to each CallLogsAdapter. The TextWatcher then filters those stored lists through
 * getShowListOnTextChange after every key press or deletion. Tapping a row dials it, while a long
 * press builds a custom list dialog whose choices act on the curCallLog captured when that dialog
 * was built. The dial pad collapses whenever a list scrolls or a page moves.
 */
package com.garlero.yunhao.activitys;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garlero.common.ContactUtil;
import com.garlero.common.PublicUtil;
import com.garlero.yh95013.R;
import com.garlero.yunhao.CCApplication;
import com.garlero.yunhao.adapter.CallLogsAdapter;
import com.garlero.yunhao.adapter.MenuListAdapter;
import com.garlero.yunhao.adapter.ViewPagerAdapter;
import com.garlero.yunhao.entity.CallLogEntity;
import com.garlero.yunhao.entity.ContactEntity;
import com.garlero.yunhao.observer.DataLogic;
import com.garlero.yunhao.utils.CCUtil;
import com.garlero.yunhao.utils.Logger;
import com.garlero.yunhao.utils.ToneVibrator;
import com.garlero.yunhao.view.CustomDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PhoneActivity extends BaseActivity implements OnClickListener,
		OnItemClickListener {
	private final static String TAG = "PhoneActivity";
	/**
	 * These ids are passed to MenuListAdapter.addItem and compared in mMenuItemClickListener
	 * against the position argument of onItemClick, so their values must match what that dialog
	 * delivers for each row.
	 */
	private final static byte CONTEXT_MENU_ITEM_DELETE = 0;
	private final static byte CONTEXT_MENU_ITEM_CONTACT_INFO = 1;
	private final static byte CONTEXT_MENU_ITEM_CALLOG_INFO = 2;
	private final static byte CONTEXT_MENU_ITEM_DIAL_NATIVE = 3;
	private final static byte CONTEXT_MENU_ITEM_DIAL_YUNHAO = 4;
	private final static byte CONTEXT_MENU_ITEM_FREE_MESSAGE = 5;
	private final static byte CONTEXT_MENU_ITEM_YUNHAO_MESSAGE = 6;
	private final static byte CONTEXT_MENU_ITEM_ADD_CONTACT = 7;

	/**
	 * Each tab id is also a ViewPager page index and an mViewList index, so page 0 is always the
	 * CC list and page 1 the phone list.
	 */
	private static final int TAB_CC_LIST = 0;
	private static final int TAB_PHONE_LIST = 1;
	// listview
	private CallLogsAdapter ccCallLogsAdapter;
	private CallLogsAdapter phoneCallLogsAdapter;
	/**
	 * Holds the two list views in tab order; mPagerAdapter.setView can later put tipsView into the
	 * CC slot.
	 */
	private List<View> mViewList = new ArrayList<View>(2);
	private ViewPagerAdapter mPagerAdapter;
	private ListView ccCallLogsView;
	private ListView phoneCallLogsView;
	protected static final int GETALLCALLLOSG_SUCCED = 33;
	protected static final int GETALLCALLLOSG_FAILED = 34;
	protected static final int DELETECALLLOGS_SUCCED = 35;

	// titleBar 控件
	private ViewPager mViewPager;
	private ImageView callBarView;
	private TextView mTitleFirst, mTitleSecond;
	private ImageView iv_callrecord_animation_zhuhao,
			iv_callrecord_animation_yunhao;

	private TextView tv_addContact;

	private LinearLayout mDialLayout;
	private TextView mNumberTextView;
	/**
	 * The last full list delivered by DataLogic; filtering always starts from this list, not from
	 * the adapter's filtered rows, so clearing the dial pad can bring every row back.
	 */
	private ArrayList<CallLogEntity> ccCallLogs = new ArrayList<CallLogEntity>();// 云号记录数据
	private ArrayList<CallLogEntity> phoneCallLogs = new ArrayList<CallLogEntity>();

	private ToneVibrator toneVibrator;
	boolean isYunhaoCall = false;
	/**
	 * Set in onCreateContextMenu and read later by mMenuItemClickListener once the user picks a
	 * dialog entry.
	 */
	private CallLogEntity curCallLog = null;
	/**
	 * Starts equal to TAB_CC_LIST, which makes the first changeTab call in initView do nothing.
	 */
	private int mCurrentTab = TAB_CC_LIST;
	private LinearLayout tipsView;

	@Override
	protected int getContentView() {
		return R.layout.activity_callrecord;
	}

	@Override
	protected void initView() {
		toneVibrator = ToneVibrator.getInstance(this);
		ccCallLogsView = (ListView) getLayoutInflater().inflate(
				R.layout.layout_listview, null);
		ccCallLogsView.setDivider(getResources().getDrawable(
				R.drawable.linetwo));
		// 设置callLogsAdapter
		ccCallLogsAdapter = new CallLogsAdapter(this, ccCallLogsView);
		// The CC adapter runs in mode 0 and the phone adapter in mode 1, and only the CC adapter
		// is given this activity as its click listener.
		ccCallLogsAdapter.setMode(0);
		ccCallLogsAdapter.setOnClickListener(this);
		ccCallLogsView.setSelector(R.drawable.selector_list_item);
		ccCallLogsView.setFastScrollEnabled(true);
		ccCallLogsView.setAdapter(ccCallLogsAdapter);
		// Both lists share scrollListener, so scrolling either one collapses the dial pad.
		ccCallLogsView.setOnScrollListener(scrollListener);

		phoneCallLogsView = (ListView) getLayoutInflater().inflate(
				R.layout.layout_listview, null);
		phoneCallLogsView.setDivider(getResources().getDrawable(
				R.drawable.linetwo));
		phoneCallLogsView.setSelector(R.drawable.selector_list_item);
		phoneCallLogsAdapter = new CallLogsAdapter(this, phoneCallLogsView);
		phoneCallLogsAdapter.setMode(1);
		phoneCallLogsView.setAdapter(phoneCallLogsAdapter);
		phoneCallLogsView.setOnScrollListener(scrollListener);

		// Registering makes a long press reach onCreateContextMenu, which opens a CustomDialog
		// instead of filling the system menu.
		registerForContextMenu(ccCallLogsView);
		registerForContextMenu(phoneCallLogsView);

		phoneCallLogsView.setOnItemClickListener(this);
		ccCallLogsView.setOnItemClickListener(this);

		mViewPager = (ViewPager) findViewById(R.id.viewpager_calllogs_lists);
		mViewPager.setOnPageChangeListener(mOnPageChangeListener);
		// Adding at the tab index keeps list positions equal to the tab ids.
		mViewList.add(TAB_CC_LIST, ccCallLogsView);
		mViewList.add(TAB_PHONE_LIST, phoneCallLogsView);
		mPagerAdapter = new ViewPagerAdapter(this, mViewList);
		mViewPager.setAdapter(mPagerAdapter);
		mPagerAdapter.setContainer(mViewPager);

		// calllog titlebar
		mTitleFirst = (TextView) findViewById(R.id.callrecord_title_first);
		// The initial selected look of the first title comes from this call and the layout,
		// because changeTab(TAB_CC_LIST) below returns at once while mCurrentTab already equals
		// TAB_CC_LIST.
		mTitleFirst.setSelected(true);
		mTitleFirst.setOnClickListener(this);
		mTitleSecond = (TextView) findViewById(R.id.callrecord_title_second);
		mTitleSecond.setOnClickListener(this);

		// 电信和云号通话记录动画
		iv_callrecord_animation_zhuhao = (ImageView) findViewById(R.id.iv_callrecord_animation_zhuhao);
		iv_callrecord_animation_yunhao = (ImageView) findViewById(R.id.iv_callrecord_animation_yunhao);
		changeTab(TAB_CC_LIST);

		tv_addContact = (TextView) findViewById(R.id.tv_addContact);
		tv_addContact.setOnClickListener(this);

		// dialpad init
		mDialLayout = (LinearLayout) findViewById(R.id.keyboard_number);
		mNumberTextView = (TextView) findViewById(R.id.textview_id);
		// matcher also runs on every setText("") made by this class, so clearing the number
		// refilters the current list.
		mNumberTextView.addTextChangedListener(matcher);
		// Reads the static navigation bar of CCActivity, so that bar must already exist when this
		// view is built.
		callBarView = (ImageView) CCActivity.mNavigationBar.getView()
				.findViewById(R.id.iv_navigationbar_calllog);

		findViewById(R.id.phone_call).setOnClickListener(this);
		findViewById(R.id.cc_call).setOnClickListener(this);
		findViewById(R.id.btn_del_id).setOnClickListener(this);
		findViewById(R.id.btn_del_id).setOnLongClickListener(
				mOnLongClickListener);
		findViewById(R.id.d_one).setOnClickListener(mDialPadClickListener);
		findViewById(R.id.d_two).setOnClickListener(mDialPadClickListener);
		findViewById(R.id.d_three).setOnClickListener(mDialPadClickListener);
		findViewById(R.id.d_four).setOnClickListener(mDialPadClickListener);
		findViewById(R.id.d_five).setOnClickListener(mDialPadClickListener);
		findViewById(R.id.d_six).setOnClickListener(mDialPadClickListener);
		findViewById(R.id.d_seven).setOnClickListener(mDialPadClickListener);
		findViewById(R.id.d_eight).setOnClickListener(mDialPadClickListener);
		findViewById(R.id.d_nine).setOnClickListener(mDialPadClickListener);
		findViewById(R.id.d_zero).setOnClickListener(mDialPadClickListener);
		findViewById(R.id.d_star).setOnClickListener(mDialPadClickListener);
		findViewById(R.id.d_pound).setOnClickListener(mDialPadClickListener);
		
		// Wraps the tips layout in its own container; it replaces the CC list page when DataLogic
		// delivers an empty CC list.
		tipsView = new LinearLayout(this);
		View tips = View.inflate(this, R.layout.activity_phone_tips, null);
		
		tipsView.addView(tips,new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
	}


	@Override
	protected void onStart() {
		Logger.d(TAG, "onStart");

		super.onStart();
	}

	@Override
	protected void onResume() {
		CCApplication.isPlaySound = true;
		super.onResume();
	}


	private void deleteCallLogsByPhone(String phoneNumber) {
		// A null or empty number is ignored; otherwise the number is posted to DataLogic with id
		// 212 and no delay, and neither list is edited here.
		if (!TextUtils.isEmpty(phoneNumber)) {
			DataLogic.getInstance().sendMessageDeley(
					212, phoneNumber, 0L);
		}
	}

	@Override
	public void handleDataEvent(Object sender, int dataId, Object obj) {
		// Events from any other sender are ignored.
		if (sender == DataLogic.getInstance()) {
			switch (dataId) {
			case 120: {
				// Id 120 carries no data; both adapters just redraw what they hold.
				ccCallLogsAdapter.notifyDataSetChanged();
				phoneCallLogsAdapter.notifyDataSetChanged();
			}
				break;
			// 获取所有呼叫记录
			case DataLogic.WHAT_UI_UPDATE_CC_CALLLOGS:
				if (obj != null) {
					// The unchecked cast expects obj to be an ArrayList of CallLogEntity. On an
					// empty list the CC page shows tipsView and the method returns early, so the
					// adapter keeps its old rows and the typed number stays.
					ccCallLogs = (ArrayList<CallLogEntity>) obj;
					if (ccCallLogs.isEmpty()) {
						mPagerAdapter.setView(TAB_CC_LIST, tipsView);
						return;
					} 
					if (!TextUtils.isEmpty(mNumberTextView.getText().toString().trim())) {
						// Clearing the number first fires matcher with empty text, which already
						// sees the new ccCallLogs, before setData below loads them with no
						// highlight.
						mNumberTextView.setText(""); // 清空拨号盘
					}
					mPagerAdapter.setView(TAB_CC_LIST, ccCallLogsView);
					ccCallLogsAdapter.setData(ccCallLogs, "");
				}
				break;
			case DataLogic.WHAT_UI_UPDATE_PHONE_CALLLOGS:
				if (obj != null) {
					phoneCallLogs = (ArrayList<CallLogEntity>) obj;
					// The phone list has no empty-list tips view; an empty list just shows no
					// rows.
					phoneCallLogsAdapter.setData(phoneCallLogs, "");
				}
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

	@Override
	public void onClick(View v) {
		// Read before any case clears the text, so the call and add-contact cases still use what
		// was typed.
		String number = mNumberTextView.getText().toString();
		switch (v.getId()) {
		case R.id.callrecord_title_first:
			changeTab(TAB_CC_LIST);
			mNumberTextView.setText("");
			mViewPager.setVisibility(View.VISIBLE);
			tv_addContact.setVisibility(View.GONE);
			break;
		case R.id.callrecord_title_second:
			changeTab(TAB_PHONE_LIST);
			mNumberTextView.setText("");
			mViewPager.setVisibility(View.VISIBLE);
			tv_addContact.setVisibility(View.GONE);
			break;
		case R.id.tv_addContact:
			// 清空拨号盘
			mNumberTextView.setText("");
			mViewPager.setVisibility(View.VISIBLE);
			tv_addContact.setVisibility(View.GONE);
			ContactUtil.createNewContact(PhoneActivity.this, null, number);
			break;
		case R.id.btn_del_id:
			String target = mNumberTextView.getText().toString();
			if (target.length() == 0) {
				return;
			}

			if (target.length() == 1) {
			}

			// 不是手机号时恢复列表显示
			if (!PublicUtil.isMobilePhone(target)) {
				mViewPager.setVisibility(View.VISIBLE);
				tv_addContact.setVisibility(View.INVISIBLE);
			}

			// Drops the last character, for example "1380" becomes "138"; setText then refilters
			// through matcher.
			target = target.substring(0, target.length() - 1);
			mNumberTextView.setText(target);
			break;
		case R.id.phone_call:
			mNumberTextView.setText("");
			mViewPager.setVisibility(View.VISIBLE);
			tv_addContact.setVisibility(View.GONE);
			// The number is cleared before dialing, but the call uses the copy saved at the top;
			// the phone button dials with flag false and the CC button below with flag true.
			CCUtil.CallPhone(this, number, false);
			break;
		case R.id.cc_call:

			mNumberTextView.setText("");
			mViewPager.setVisibility(View.VISIBLE);
			tv_addContact.setVisibility(View.GONE);
			CCUtil.CallPhone(this, number, true);
			break;
		case R.id.all_calllogs_friend_photo:
			// The tag holds the number to add; nothing happens if no tag was set.
			if (v.getTag() != null) {
				ContactUtil.createNewContact(getParent(), null, v.getTag()
						.toString());
			}
			break;
		case R.id.btn_warning_dialog_ok:
			// 跳转到网络设置界面
			PublicUtil.jump2NetworkSetting(this);
			break;
		default:
			break;
		}
	}

	/**
	 * 标签页切换
	 * 
	 * @param id
	 */
	private void changeTab(int id) {
		// Does nothing when id is already current. mCurrentTab is updated before setCurrentItem,
		// so the onPageSelected callback that this triggers finds the tab current and returns at
		// once.
		if (id != mCurrentTab) {
			mCurrentTab = id;
			if (id == TAB_CC_LIST) {

				mViewPager.setCurrentItem(TAB_CC_LIST, true);
				mTitleFirst.setSelected(true);
				mTitleSecond.setSelected(false);
				mTitleFirst.setTextColor(getResources()
						.getColor(R.color.white));
				mTitleSecond.setTextColor(getResources().getColor(
						R.color.bluetitletwotext));
				// The yunhao animation marks the CC tab and the zhuhao animation marks the phone
				// tab.
				iv_callrecord_animation_yunhao.setVisibility(View.VISIBLE);
				iv_callrecord_animation_zhuhao.setVisibility(View.INVISIBLE);

			} else if (id == TAB_PHONE_LIST) {

				mViewPager.setCurrentItem(TAB_PHONE_LIST, true);
				mTitleFirst.setSelected(false);
				mTitleSecond.setSelected(true);
				mTitleFirst.setTextColor(getResources().getColor(
						R.color.bluetitletwotext));
				mTitleSecond.setTextColor(getResources()
						.getColor(R.color.white));
				iv_callrecord_animation_yunhao.setVisibility(View.INVISIBLE);
				iv_callrecord_animation_zhuhao.setVisibility(View.VISIBLE);
			}
		}
	}

	// dialPad ------------------------------------------------------
	private View.OnClickListener mDialPadClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {

			// Each key adds one character, so the number stops at 20 characters: at exactly 20 a
			// key press only shows the toast.
			if (mNumberTextView.getText().length() == 20) {
				PublicUtil.showToast(PhoneActivity.this, "您输入的号码长度已达上限！",
						Toast.LENGTH_SHORT);
				return;
			}
			switch (v.getId()) {
			case R.id.d_one:
				// The second argument is the tone index for toneVibrator; star, zero and pound all
				// use 0.
				refreshNumbers("1", 1);
				break;
			case R.id.d_two:
				refreshNumbers("2", 2);
				break;
			case R.id.d_three:
				refreshNumbers("3", 3);
				break;
			case R.id.d_four:
				refreshNumbers("4", 4);
				break;
			case R.id.d_five:
				refreshNumbers("5", 5);
				break;
			case R.id.d_six:
				refreshNumbers("6", 6);
				break;
			case R.id.d_seven:
				refreshNumbers("7", 7);
				break;
			case R.id.d_eight:
				refreshNumbers("8", 8);
				break;
			case R.id.d_nine:
				refreshNumbers("9", 9);
				break;
			case R.id.d_star:
				refreshNumbers("*", 0);
				break;
			case R.id.d_zero:
				refreshNumbers("0", 0);
				break;
			case R.id.d_pound:
				refreshNumbers("#", 0);
				break;
			default:
				break;
			}
		}
	};

	private View.OnLongClickListener mOnLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			// Returning true for the delete button consumes the long press, so no normal click
			// also deletes a character after the whole number is cleared.
			boolean ret = false;
			switch (v.getId()) {
			case R.id.btn_del_id:
				mNumberTextView.setText("");
				mViewPager.setVisibility(View.VISIBLE);
				tv_addContact.setVisibility(View.GONE);
				ret = true;
				break;
			default:
				break;
			}
			return ret;
		}
	};

	/**
	 * 刷新显示拨打的号码及播放按键音
	 * 
	 * @param num
	 * @param numeral
	 */
	private void refreshNumbers(String num, int numeral) {
		// Appends the key's character; setText fires matcher, which refilters the list.
		String target = mNumberTextView.getText().toString();
		target = target + num;
		mNumberTextView.setText(target);
		Logger.d(TAG, "toneVibrator:" + toneVibrator);
		if (toneVibrator != null) {
			Logger.d(TAG, "toneVibrator:" + toneVibrator);
			toneVibrator.tone(numeral);
		}
	}

	/**
	 * 滚动listview时拨号盘收起
	 */
	OnScrollListener scrollListener = new OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Any scroll state change, including going idle, hides the dial pad.
			showDialPad(false);
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	};

	/**
	 * pageView切换时拨号盘收起
	 */
	private ViewPager.OnPageChangeListener mOnPageChangeListener = new OnPageChangeListener() {
		@Override
		public void onPageSelected(int arg0) {
			// Keeps the titles in step with a swipe and clears the number so the new tab starts
			// unfiltered.
			changeTab(arg0);
			mNumberTextView.setText("");
			mViewPager.setVisibility(View.VISIBLE);
			tv_addContact.setVisibility(View.GONE);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			// Called many times during a swipe; showDialPad(false) only acts while the pad is not
			// already GONE.
			showDialPad(false);
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};

	/**
	 * 拨号盘根据数字输入搜索动态改变式样
	 */
	TextWatcher matcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// With two or more characters both adapters highlight matches and the current tab's
			// adapter gets the filtered rows, for example "13" keeps numbers containing "13". If
			// nothing matches, the adapter keeps its old rows while getShowListOnTextChange hides
			// the pager and shows tv_addContact.
			if (s.length() >= 2) {
				ccCallLogsAdapter.setHighText(true);
				phoneCallLogsAdapter.setHighText(true);
				// 搜索符合条件返回的数据
				if (mCurrentTab == TAB_CC_LIST) {
					List<CallLogEntity> list = getShowListOnTextChange(
							ccCallLogs, s.toString());
					if (list.size() > 0) {
						ccCallLogsAdapter.setData(list, mNumberTextView
								.getText().toString());
					}
				} else if (mCurrentTab == TAB_PHONE_LIST) {
					List<CallLogEntity> list = getShowListOnTextChange(
							phoneCallLogs, s.toString());
					if (list.size() > 0) {
						phoneCallLogsAdapter.setData(list, mNumberTextView
								.getText().toString());
					}
				}
			} else {
				// With one character the list is still filtered but shown without highlight; with
				// empty text getShowListOnTextChange returns the full stored list.
				ccCallLogsAdapter.setHighText(false);
				phoneCallLogsAdapter.setHighText(false);
				/* 清空拨号盘文字不做高亮显示 */
				if (mCurrentTab == TAB_CC_LIST) {
					List<CallLogEntity> list = getShowListOnTextChange(
							ccCallLogs, s.toString());
					if (list.size() > 0) {
						ccCallLogsAdapter.deleteHighText(list, mNumberTextView
								.getText().toString());
					}
				} else if (mCurrentTab == TAB_PHONE_LIST) {
					List<CallLogEntity> list = getShowListOnTextChange(
							phoneCallLogs, s.toString());
					if (list.size() > 0) {
						phoneCallLogsAdapter.deleteHighText(list,
								mNumberTextView.getText().toString());
					}
				}
			}
		}
	};

	/**
	 * 设置拨号盘的显示状态
	 * 
	 * @param isShow
	 */
	@SuppressWarnings("deprecation")
	public void showDialPad(boolean isShow) {
		// Acts only when the current visibility differs from the one asked for, so repeated hide
		// calls from scroll callbacks do nothing. Showing also switches the navigation-bar icon to
		// its down form, hiding switches it back.
		if ((isShow && mDialLayout.getVisibility() != View.VISIBLE)
				|| (!isShow && mDialLayout.getVisibility() != View.GONE)) {
			if (isShow) {
				mDialLayout.setVisibility(View.VISIBLE);
				// 改变下面显示的tab
				callBarView
						.setImageResource(R.drawable.selector_main_tab_calllog_down);
			} else {
				mDialLayout.setVisibility(View.GONE);
				// 改变下面显示的tab
				callBarView.setImageResource(R.drawable.selector_main_tab_calllog);
			}
		}
	}

	public void showDialPad() {
		// Toggles: a GONE pad is shown, a VISIBLE or INVISIBLE one is hidden.
		if (mDialLayout.getVisibility() == View.GONE) {
			showDialPad(true);
		} else {
			showDialPad(false);
		}
	}

	/**
	 * 根据用户输入匹配合适的数据并重新排序
	 */
	public List<CallLogEntity> getShowListOnTextChange(
			List<CallLogEntity> callLogs, String s) {
		// 输入不为空时筛选，否则返回原数据
		if (!TextUtils.isEmpty(s)) {
			// Keeps each entry whose number contains s, but only the first entry per number, then
			// sorts with CCUtil.showComparator. For example numbers 13800, 13800, 2138 with s "13"
			// give 13800 and 2138 before sorting. Empty s returns the given list itself,
			// unfiltered.
			List<CallLogEntity> showlist = new ArrayList<CallLogEntity>();
			for (CallLogEntity callLogEntity : callLogs) {
				boolean isExist = false;
				// 判断是否存在重复元素
				for (CallLogEntity log : showlist) {
					if (TextUtils.equals(callLogEntity.getNumber(),
							log.getNumber())) {
						isExist = true;
					}
				}
				if ((callLogEntity.getNumber()).contains(s) && !isExist) {
					showlist.add(callLogEntity);
				}
			}
			Logger.d(TAG, "showlist:" + showlist);
			// With no match the pager is hidden and tv_addContact shown: an enabled underlined
			// "add s to contacts" link when DataLogic knows no contact for s, or the contact's
			// name, disabled, when it does.
			if (showlist.size() == 0) {
				mViewPager.setVisibility(View.INVISIBLE);
				tv_addContact.setVisibility(View.VISIBLE);

				ContactEntity contact = DataLogic.getInstance()
						.getContact(s);
				if (contact == null) {
					tv_addContact.setEnabled(true);
					tv_addContact.setText(Html
							.fromHtml("<u>添加" + s + "至通讯录</u>"));
				} else {
					tv_addContact.setText(contact.getName());
					tv_addContact.setEnabled(false);
				}

			}
			// 通话记录根据数字排序
			Collections.sort(showlist, CCUtil.showComparator);
			return showlist;
		}
		return callLogs;
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view,
			int position, long id) {
		if (mCurrentTab == TAB_CC_LIST) {
			// Out-of-range positions are ignored; CC rows dial with flag true and phone rows with
			// flag false.
			if (position < 0 || position >= ccCallLogsAdapter.getCount()) {
				return;
			}
			CallLogEntity callLogEntity = ccCallLogsAdapter
					.getItem(position);
			String number = callLogEntity.getNumber();
			CCUtil.CallPhone(this, number, true);
		} else {
			if (position < 0 || position >= phoneCallLogsAdapter.getCount()) {
				return;
			}
			CallLogEntity callLogEntity = phoneCallLogsAdapter
					.getItem(position);
			String number = callLogEntity.getNumber();
			CCUtil.CallPhone(this, number, false);
		}
	}

	// contextMenu----------------------------------------------------------
	private static int mSelectItem;

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {

		// The cast holds because only the two ListViews are registered, and list views supply
		// AdapterContextMenuInfo.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		final int pos = info.position;
		mSelectItem = pos;
		MenuListAdapter adapter = new MenuListAdapter(this);
		// 获取当前选中的条目
		if (mCurrentTab == TAB_CC_LIST) {
			// curCallLog is only replaced when the position is inside the current adapter; if it
			// is still null no dialog opens.
			if (mSelectItem >= 0 && mSelectItem < ccCallLogsAdapter.getCount()) {
				curCallLog = ccCallLogsAdapter.getItem(mSelectItem);
			}
		} else {

			if (mSelectItem >= 0
					&& mSelectItem < phoneCallLogsAdapter.getCount()) {
				curCallLog = phoneCallLogsAdapter.getItem(mSelectItem);
			}
		}
		if (curCallLog == null) {
			return;
		}

		CallLogEntity callLog = null;
		if (mCurrentTab == TAB_PHONE_LIST) {
			callLog = phoneCallLogsAdapter.getItem(mSelectItem);
			isYunhaoCall = true;
		} else {
			callLog = ccCallLogsAdapter.getItem(mSelectItem);
		}
		if (callLog != null) {
			String number = callLog.getNumber();
			// An entry with an empty number gets no dialog at all.
			if (TextUtils.isEmpty(number)) {
				return;
			}
			// Both dial entries always come first; the message entry is added only when
			// CCUtil.isPhoneNumber accepts the number.
			adapter.addItem(CONTEXT_MENU_ITEM_DIAL_YUNHAO,
					R.string.yunhao_call);// 云号呼叫
			adapter.addItem(CONTEXT_MENU_ITEM_DIAL_NATIVE,
					R.string.local_call);// 本机呼叫

			// 本号 在手机本地存有收短信功能
			if (CCUtil.isPhoneNumber(number)) {
				adapter.addItem(CONTEXT_MENU_ITEM_YUNHAO_MESSAGE, "本号短信");
			}
			ContactEntity contact = callLog.getContact();
			// An entry with no contact offers add contact. A contact offers contact info, plus
			// free message only when its UNumber equals this number.
			if (contact == null) { // 陌生人
				adapter.addItem(CONTEXT_MENU_ITEM_ADD_CONTACT,
						R.string.add_contact);
			} else { // 联系人

				if (contact.hasUNumber()
						&& TextUtils.equals(contact.getUNumber(), number)) {
					adapter.addItem(CONTEXT_MENU_ITEM_FREE_MESSAGE,
							R.string.send_free_sms);// 免费短信
				}
				adapter.addItem(CONTEXT_MENU_ITEM_CONTACT_INFO,
						R.string.contact_info);
			}
		}
		// Call-log details and delete are always the last two entries, whatever was added above.
		adapter.addItem(CONTEXT_MENU_ITEM_CALLOG_INFO, R.string.calllog_info);// 通话记录详情
		adapter.addItem(CONTEXT_MENU_ITEM_DELETE, R.string.delete);
		CustomDialog.createListMenuDialog(this,
				getString(R.string.context_menu_title), adapter,
				mMenuItemClickListener, true);
	}

	/**
	 * 长按listitem弹出的对话框条目点击监听类
	 */
	private OnItemClickListener mMenuItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int menuId,
				long id) {
			// Uses curCallLog as captured when the dialog was built and gives up only when both
			// its number and contact are missing.
			final String logNumber = curCallLog.getNumber();
			final ContactEntity contact = curCallLog.getContact();
			if (TextUtils.isEmpty(logNumber) && contact == null) {
				return;
			}
			switch (menuId) {
			case CONTEXT_MENU_ITEM_DELETE:
				// 删除该通话记录
				CustomDialog.createWarningDialog(PhoneActivity.this, true,
						getString(R.string.dialog_title_warning),
						getString(R.string.dialog_message_delete), true, null,
						new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								deleteCallLogsByPhone(logNumber);
							}
						}, true, null, null);
				break;
			case CONTEXT_MENU_ITEM_CONTACT_INFO:
				Intent contactIntent = new Intent(PhoneActivity.this,
						ContactInfoActivity.class);
				// The contact extra is non-null here, since this entry is only offered for entries
				// that have a contact.
				contactIntent.putExtra("contact", contact);
				startActivity(contactIntent);
				break;
			case CONTEXT_MENU_ITEM_CALLOG_INFO:
				Intent callogIntent = new Intent(PhoneActivity.this,
						CallLogActivity.class);
				callogIntent.putExtra("contact", contact);
				callogIntent.putExtra("number", logNumber);
				startActivity(callogIntent);
				break;
			case CONTEXT_MENU_ITEM_DIAL_NATIVE:
				// 电信呼叫
				CCUtil.CallPhone(PhoneActivity.this, logNumber, false);
				break;
			case CONTEXT_MENU_ITEM_DIAL_YUNHAO:
				// 云号呼叫
				CCUtil.CallPhone(PhoneActivity.this, logNumber, true);
				break;
			case CONTEXT_MENU_ITEM_FREE_MESSAGE:
				Intent cloudIntent = new Intent(PhoneActivity.this,
						ChatActivity.class);
				cloudIntent.putExtra("sendSmsMode", 1);
				cloudIntent.putExtra("contact", contact);
				cloudIntent.putExtra("number", logNumber);
				startActivity(cloudIntent);
				break;
			case CONTEXT_MENU_ITEM_ADD_CONTACT:
				// 添加陌生人到联系人
				ContactUtil.createNewContact(PhoneActivity.this, null,
						logNumber);
				break;
			case CONTEXT_MENU_ITEM_YUNHAO_MESSAGE:
				// 手机本地号码短信功能
				PublicUtil.sendLocalSms(PhoneActivity.this, logNumber, "");
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 2 with RESULT_OK is handled. A null Intent shows a failure toast;
		// otherwise the local contacts read from the returned Uri are posted to DataLogic with id
		// 105 and a delay argument of 200.
		if (requestCode == 2
				&& resultCode == RESULT_OK) {
			if (data == null) {
				Toast.makeText(this, "抱歉，读取联系人失败!", Toast.LENGTH_SHORT).show();
			} else {
				Uri contactData = data.getData();
				ArrayList<ContactEntity> netAdapter = ContactUtil.getLocalContact(
						PhoneActivity.this, contactData);
				DataLogic.getInstance().sendMessageDeley(
						105, netAdapter, 200L);
			}
		}
	}
}
