/*
 * Shows the call history for one number taken from the launching intent, under a header describing
 * the matching contact. initView reads the contact and number, fills the header, then starts a
 * background thread whose query result reaches the handler as a message; the handler builds the
 * adapter on the first load and hands new data to it on later reloads. A long press deletes one
 * entry and the options menu clears them all; each posts a request to DataLogic and then edits the
 * shown list in place. While registered, DataLogic events refresh the header or trigger a reload
 * when a matching contact or call log changes.
 */
package com.garlero.yunhao.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garlero.common.ContactUtil;
import com.garlero.common.ImageUtil;
import com.garlero.yh95013.R;
import com.garlero.yunhao.adapter.ItemCallLogsAdapter;
import com.garlero.yunhao.data.CallLogsHelper;
import com.garlero.yunhao.entity.CallLogEntity;
import com.garlero.yunhao.entity.ContactEntity;
import com.garlero.yunhao.observer.DataLogic;
import com.garlero.yunhao.view.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 通话记录界面
 *
 */
public class CallLogActivity extends BaseActivity {
	private final static String TAG = "CallLogActivity";

	private static final int CALLLOGS_LOADED = 1;
	private final int CALLLOGS_UPDATED = 2;

	/**
	 * Used both when building the menu and when dispatching the selected item, so the two must
	 * agree.
	 */
	public static final int MENU_ITEM_CLEAR_CALLLOG_LIST = 103;

	private ListView callLogsView;

	/**
	 * Each instance of this activity keeps its own list. The handler replaces it, and the delete
	 * and clear callbacks change it in place.
	 */
	private ArrayList<CallLogEntity> callLogs;

	private ItemCallLogsAdapter callLogsAdapter;

	private ContactEntity mContact;

	private String mNumber;

	// 当前长按的通话记录项索引
	private static int mCallLogItemIndex;

	private ImageView mBuddyPortrait, mBuddyStatus;
	private TextView mInfoName, mInfoNumber;

	// 消息处理
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The handler is created during construction of the activity, so these cases run on
			// the UI thread and may touch views and the list safely from there.
			switch (msg.what) {
			// The first load creates the adapter; CALLLOGS_UPDATED only passes the new list to the
			// adapter built here.
			case CALLLOGS_LOADED:
				callLogs = (ArrayList<CallLogEntity>) msg.obj;

				// A null query result leaves the list view without an adapter.
				if (callLogs != null) {
					callLogsAdapter = new ItemCallLogsAdapter(
							CallLogActivity.this, callLogs);
					callLogsView.setAdapter(callLogsAdapter);
				}

				break;
			case CALLLOGS_UPDATED:
				callLogs = (ArrayList<CallLogEntity>) msg.obj;

				if (callLogs != null) {
					callLogsAdapter.setData(callLogs);
				}

			// After the CALLLOGS_UPDATED case, control reaches this label and leaves through its
			// break.
			default:
				break;
			}
		}
	};

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.calllog_activity_back:
				finish();
				break;
			default:
				break;
			}
		}
	};

	// 通话记录项的长按监听器
	private AdapterView.OnItemLongClickListener mItemLongClickLinstener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
				int arg2, long arg3) {
			// 记录当前的索引值
			mCallLogItemIndex = arg2;

			// 弹出对话框
			CustomDialog.createWarningDialog(
					CallLogActivity.this,
					true,
					getString(R.string.dialog_title_warning),
					getString(R.string.dialog_message_delete),
					true,
					null,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Reads the static index when the dialog is confirmed, so it deletes
							// the row long-pressed most recently.
							deleteCallLog(mCallLogItemIndex);
						}
					}, true, null, null);
			// Returning true consumes the long press, so no ordinary item click is delivered for
			// it.
			return true;
		}
	};

	/*
	 * 获取布局文件id
	 * 
	 * @see com.garlero.yunhao.activitys.BaseActivity#getContentView()
	 */
	protected int getContentView() {
		return R.layout.activity_calllog;
	}

	/*
	 * 初始化数值，绑定事件监听等
	 * 
	 * @see com.garlero.yunhao.activitys.BaseActivity#initView()
	 */
	protected void initView() {
		// 从intent对象中获取联系人对象和号码
		this.mContact = (ContactEntity) getIntent().getSerializableExtra(
				"contact");
		// The number is the query key for both loads; when it is null neither load posts a message
		// and the list stays empty.
		this.mNumber = getIntent().getStringExtra("number");

		callLogsView = (ListView) findViewById(R.id.calllog_list);
		callLogsView.setOnItemLongClickListener(mItemLongClickLinstener);

		findViewById(R.id.calllog_activity_back).setOnClickListener(
				mOnClickListener);

		View infoView = findViewById(R.id.include_contact_info_layout);
		mInfoName = (TextView) infoView.findViewById(R.id.tv_info_name);
		mInfoNumber = (TextView) infoView.findViewById(R.id.tv_info_telphone);
		mBuddyPortrait = (ImageView) infoView
				.findViewById(R.id.img_contact_portrait);
		mBuddyStatus = (ImageView) infoView
				.findViewById(R.id.img_info_xmpp_status);

		// 更新联系人头像和号码
		updateContactInfo();

		// 加载通话记录
		loadCallLogs();
	}

	// 加载通话记录
	private void loadCallLogs() {
		// The query runs off the UI thread; this thread only reads mNumber and leaves callLogs to
		// be assigned by the handler.
		new Thread() {
			@Override
			public void run() {
				String phoneNumber = mNumber;
				ArrayList<CallLogEntity> callLosgs;

				if (phoneNumber != null) {
					// 根据号码获取通话记录
					callLosgs = CallLogsHelper.getCallLogsByPhone(phoneNumber,
							CallLogActivity.this);

					// 通过处理器发送加载通话记录的消息
					Message msg = Message.obtain();
					msg.obj = callLosgs;
					msg.what = CALLLOGS_LOADED;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	// 重新加载通话记录
	private void reloadCallLogs() {
		// Same query as loadCallLogs, but tagged CALLLOGS_UPDATED so the existing adapter receives
		// the new list instead of a new adapter being made.
		new Thread() {
			@Override
			public void run() {
				String phoneNumber = mNumber;
				ArrayList<CallLogEntity> callLosgs;

				if (phoneNumber != null) {
					// 根据号码获取通话记录
					callLosgs = CallLogsHelper.getCallLogsByPhone(phoneNumber,
							CallLogActivity.this);

					// 通过处理器发送更新通话记录的消息
					Message msg = Message.obtain();
					msg.obj = callLosgs;
					msg.what = CALLLOGS_UPDATED;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	// 删除一条通话记录
	private void deleteCallLog(int index) {
		if (index >= 0 && index < callLogs.size()) {
			CallLogEntity delCallLog = callLogs.get(index);

			if (delCallLog != null) {
				// 通知更新通话记录
				CallLogEntity replaceCallLog = null;
				// Only when the first row is deleted and a second row exists is that next row sent
				// as replace_log; e.g. deleting index 0 of three rows sends row 1, while deleting
				// index 1 sends null.
				if (index + 1 == 1 && index + 1 < callLogs.size()) {
					replaceCallLog = callLogs.get(index + 1);
				}

				// DataLogic receives both entries in one map under the keys del_log and
				// replace_log, and replace_log may be null.
				HashMap<String, CallLogEntity> logMap = new HashMap<String, CallLogEntity>();
				logMap.put("del_log", delCallLog);
				logMap.put("replace_log", replaceCallLog);

				// 删除通话记录事件
				DataLogic.getInstance().sendMessageDeley(DataLogic.WHAT_DEL_CALLLOG, logMap, 0L);

				// 从列表和界面删除
				callLogs.remove(delCallLog);
				// The row is removed from the screen right after the request is queued, without
				// waiting for DataLogic to finish the delete.
				callLogsAdapter.notifyDataSetChanged();
			}
		}
	}

	// 更新显示联系人信息
	private void updateContactInfo() {
		// 联系人对象和联系人号码都为空就返回
		if (mContact == null && mNumber == null) {
			// With neither value available the header keeps whatever the layout shows.
			return;
		}

		if (mContact != null) {
			// 获得联系人的姓名和头像
			String name = mContact.getName();
			Bitmap photo = mContact.getPhoto();
			mBuddyPortrait.setImageBitmap(photo);
			mBuddyStatus.setVisibility(View.VISIBLE);

			// 设置在线状态图标
			if (mContact.hasUNumber()) {
				// The status icon reflects online state only for contacts that have a cloud
				// number.
				if (mContact.isOnline()) {
					mBuddyStatus.setImageResource(R.drawable.network_unknow);
				} else {
					mBuddyStatus
							.setImageResource(R.drawable.network_unknow_offline);
				}
			} else {
				// INVISIBLE rather than GONE keeps the icon's space in the header layout.
				mBuddyStatus.setVisibility(View.INVISIBLE);
			}

			// 设置姓名和号码
			mInfoName.setText(name);
			mInfoNumber.setText(mNumber);
		} else {
			// 根据号码获取图像
			Bitmap photo = ImageUtil.getBitmapByWord(mNumber, this);
			// Without a contact the number itself is the title, the portrait is generated from it,
			// and the second line is blank.
			mBuddyPortrait.setImageBitmap(photo);

			// 设置姓名和号码
			mInfoName.setText(mNumber);
			mInfoNumber.setText("");
		}
	}

	@Override
	public void handleDataEvent(Object sender, int dataId, final Object obj) {
		// Events from any sender other than the DataLogic singleton are ignored.
		if (sender == DataLogic.getInstance()) {
			switch (dataId) {
			// Takes the new contact only when it matches the one shown, so a screen opened with
			// just a number ignores this event.
			case 120: // 联系人信息已更新
				if (obj != null) {
					// Event 120 carries the changed ContactEntity.
					ContactEntity contact = (ContactEntity) obj;
					if (mContact != null && mContact.matchContact(contact)) { // 与显示的联系人号码一致
						mContact = contact;
						updateContactInfo();
					}
				}
				break;

			case DataLogic.WHAT_UI_ADD_CALLLOG: // 通话记录已更新
				if (obj != null) {
					CallLogEntity callLog = (CallLogEntity) obj;
					// 更新通话记录列表
					boolean match = callLog.matchNumber(mNumber, false);
					if (match) {
						reloadCallLogs();
					}
				}
				break;

			case DataLogic.WHAT_UI_UPDATE_CALLLOG: // 通话记录列表已更新
				// The adapter stays null until the first load's message arrives, so earlier events
				// are dropped here.
				if (callLogsAdapter != null) {
					callLogsAdapter.notifyDataSetChanged();
				}
				break;

			default:
				break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			android.content.Intent data) {
		// Handles a contact chosen under request code 2: the returned URI is read into local
		// contacts, which are forwarded to DataLogic as message 105.
		if (requestCode == 2 && resultCode == RESULT_OK) {
			if (data == null) {
				Toast.makeText(CallLogActivity.this, "抱歉，读取联系人失败!",
						Toast.LENGTH_SHORT).show();
				return;
			}

			Uri uri = data.getData();
			ArrayList<ContactEntity> contact = ContactUtil.getLocalContact(
					CallLogActivity.this, uri);

			// 保存本地联系人，延迟200ms发送
			DataLogic.getInstance().sendMessageDeley(105, contact, 200L);
		}
	};

	/**
	 * 创建菜单
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Clearing first keeps the menu to a single item each time it is prepared.
		menu.clear();
		menu.add(Menu.NONE, MENU_ITEM_CLEAR_CALLLOG_LIST, Menu.NONE,
				R.string.menu_clear_calllog_list).setIcon(R.drawable.menu_trash);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_ITEM_CLEAR_CALLLOG_LIST:
			CustomDialog.createWarningDialog(this, true,
					getString(R.string.dialog_title_warning),
					getString(R.string.dialog_message_delete), true, null,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// 清除该联系人相关的通话记录
							if (!TextUtils.isEmpty(mNumber)) {
								// The stored records are cleared only for a non-empty number; the
								// on-screen list below is emptied either way.
								DataLogic.getInstance().sendMessageDeley(
										212, mNumber, 0L);
							}

							// 清空列表并刷新界面
							if (callLogs != null && callLogsAdapter != null) {
								// Emptying the same list object in place lets the existing adapter
								// reflect the change on notify.
								callLogs.removeAll(callLogs);
								callLogsAdapter.notifyDataSetChanged();
							}
						}
					}, true, null, null);
			break;
		}

		// Returns true for every item, including IDs not handled above.
		return true;
	}

	@Override
	public void registerListener() {
		// Pairs with unregisterListener so DataLogic events reach handleDataEvent only while
		// registered.
		DataLogic.getInstance().addListener(this);
	}

	@Override
	public void unregisterListener() {
		DataLogic.getInstance().removeListener(this);
	}
}
