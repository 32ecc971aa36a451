/*
 * Runs a one-to-one conversation screen: it works out who the other party is and which send modes
 * apply, shows paged message history, and sends text or recorded audio over XMPP. initView opens
 * either an existing conversation (selfConfig, then loadMessages and refreshView) or a new-message
 * form. In the form, picking a contact or typing a number fills mNumber and mContact before
 * selfConfig runs and showChatView swaps in the message list. Sent and received messages go into
 * the ChatAdapter for display and are kept newest-first in mAllMessages, while deletion, sending
 * and status changes are handed to DataLogic as coded messages. Recording is driven by touch
 * events on the record button, a posted Runnable, a popup with a chronometer and a 20-second
 * CountDownTimer, all sharing threadRecord and startRecodingTime; results come back through
 * handleDataEvent from DataLogic and ThreadLogic.
 */
package com.garlero.yunhao.activitys;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garlero.common.Base64;
import com.garlero.common.ContactUtil;
import com.garlero.common.ImageUtil;
import com.garlero.common.NetworkUtil;
import com.garlero.common.PublicUtil;
import com.garlero.common.ThreadRecord;
import com.garlero.xmpp.XMPPConfiguration;
import com.garlero.xmpp.XMPPManager;
import com.garlero.xmpp.content.MessageContent;
import com.garlero.xmpp.content.UserNode;
import com.garlero.yh95013.R;
import com.garlero.yunhao.adapter.ChatAdapter;
import com.garlero.yunhao.adapter.ContactListAdapter;
import com.garlero.yunhao.adapter.MenuListAdapter;
import com.garlero.yunhao.data.DbHelper;
import com.garlero.yunhao.data.PreferencesConfig;
import com.garlero.yunhao.entity.ContactEntity;
import com.garlero.yunhao.entity.MessageEntity;
import com.garlero.yunhao.observer.DataLogic;
import com.garlero.yunhao.observer.ThreadLogic;
import com.garlero.yunhao.utils.CCUtil;
import com.garlero.yunhao.utils.Logger;
import com.garlero.yunhao.view.ChatInfoListView;
import com.garlero.yunhao.view.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.jivesoftware.smack.packet.Presence;

/**
 * Relies on BaseActivity for the layout hook, initView, the shared handler and the data-event
 * listener contract that registerListener and handleDataEvent fulfil.
 */
public class ChatActivity extends BaseActivity {
    private final static String TAG = "ChatActivity";
    public final static int MODE_SEND_SMS = 0; // 发送云短信
    public final static int MODE_SEND_IM = 1; // 发送免费消息，云呼模式为语音
    /**
     * Only mAllowMode is ever set to MODE_SEND_ALL, in selfConfig; in that case refreshView makes
     * the mode button clickable so mCurMode can move between the other two values.
     */
    public final static int MODE_SEND_ALL = 2; //发送云短信+ 免费消息
    /**
     * Number of history rows moved into view by each call to refreshShowData, so 60 stored
     * messages appear as pages of 25, 25 and 10.
     */
    private final static int mPageCount = 25; //一页显示个数
    private int mCurMode; //发送模式,0：传统短信息，1：即时消息
    private int mAllowMode; //允许的发送模式，0：传统短信息，1：即时消息，2：两者皆可
    private String mNumber; //号码
    private String mUNumber; //即时通讯号码
    /**
     * Filled by selfConfig from the contact, by the receiver text watcher when only SMS is
     * allowed, by mRunnable, or lazily in sendChatMessage through CCUtil.getPNumber.
     */
    private String mPNumber; //电话号码，为空时取mNumber值
    private TextView mBuddyName; //联系人名称控件
    private ContactEntity mContact; //当前选中的通讯录联系人对象
    private Bitmap mContactPhoto; //当前联系人头像
    private EditText mEditText;// 输入框
    private ImageView mTabSel; //切换发送按钮
    private ImageView mMsgMode; //切换发送模式
    private ChatInfoListView infoView; // 消息显示列表
    private TextView mRecordBtn;// 录音按钮
    private ChatAdapter mAdapter;
    private int mClickItemIndex; //点击子项索引
    private final static int CONTEXT_MENU_ITEM_DELETE = 0; // 删除
    private final static int CONTEXT_MENU_ITEM_RESEND = 1; // 重发
    private final static int CONTEXT_MENU_ITEM_COPY_CONTENT = 2; // 复制短信内容
    private MediaPlayer mMediaPlayer; //播放器
    private MessageEntity mPlayingMsg; //播放的消息
    private ThreadRecord threadRecord;// 录音线程
    /**
     * History not yet shown; refreshShowData drains it from the front in pages, so it shrinks each
     * time the list is pulled down.
     */
    private List<MessageEntity> mInitMessages = new ArrayList<MessageEntity>(64);
    /**
     * Rows handed to the adapter, oldest first, grown at the front by refreshShowData.
     */
    private List<MessageEntity> mShowMessages = new ArrayList<MessageEntity>(32);
    /**
     * Every loaded or added message, with new ones inserted at index 0; getReplaceMessage depends
     * on this newest-first order.
     */
    private List<MessageEntity> mAllMessages = new ArrayList<MessageEntity>();
    private MessageEntity mCurrentMessage; //当前操作的消息

    /** 开始录音时间 */
    private long startRecodingTime;
    /** 是否是新建消息 **/
    private boolean isNewChat;
    /** 新聊天界面的头listview **/
    private ListView newchatListview;
    /** 联系人搜索listview **/
    private ListView contactListview;
    /** 隐藏的空list **/
    private ArrayList<ContactEntity> emptylist = new ArrayList<ContactEntity>();
    /** 新建聊天界面对象 **/
    private RelativeLayout newChatLayout;
    /** 联系人列表 **/
    private RelativeLayout contact_layout;
    /** 输入手机号码的editText **/
    private EditText receiverEditText;
    private LinearLayout receiver_edit_layout;
    /** 联系人适配器 **/
    private ContactListAdapter contactNewChatlistadapter;
    /** Xmpp联系人手机本地联系人 **/
    private ArrayList<ContactEntity> xmppContactList;
    private ImageButton contactsListBtn;
    private Chronometer mVoipTimer;
    private ImageView imgVoip;
    private AnimationDrawable mVoipAnim;
    private CountDownTimer mTimer;//录音倒计时器
    private LinearLayout emojiLayout;
    private View viewTimer;
    private View viewCancel;
    /**
     * Touch Y on the record button at ACTION_DOWN; fEndY follows ACTION_MOVE, and their distance
     * decides whether releasing sends or discards the recording.
     */
    private float fStartY;
    private float fEndY;
    /**
     * Limit applied by mLengthWatcher only while mCurMode is MODE_SEND_SMS.
     */
    private int mSmsMaxLength = 150;
    /**
     * Vertical drag threshold in pixels; the initial 230 is replaced each time showVoipPopupWindow
     * computes a value from the screen height.
     */
    private int nSlideDistance = 230;
    private PopupWindow mRecordWindow = null;
    private final static int TAB_MESSAGE = 0; //消息状况
    private final static int TAB_AUDIO = 1; //录音状态
    /**
     * Picks whether the bottom bar shows the text editor with send button or the hold-to-record
     * button; changeTab toggles it.
     */
    private int mCurrentTab = TAB_MESSAGE;
    /**
     * Set once a contact is chosen from the list, so mTextWatcher can clear the whole name when
     * the user starts deleting it.
     */
    private boolean isSelected = false;
    private GestureDetector mGestureDetector; //手势监听器

    @Override
    protected int getContentView() {
        return R.layout.activity_chat;
    }

    @Override
    protected void initView() {
        // The isNewChat extra decides the layout: false shows the history of the number or contact
        // passed in, true hides the list and shows the receiver field with contact search.
        isNewChat = getIntent().getBooleanExtra("isNewChat", false);
        mBuddyName = (TextView) findViewById(R.id.tv_chat_contact_name);
        findViewById(R.id.btn_chat_activity_back).setOnClickListener(mOnClickListener);
        findViewById(R.id.btn_chat_activity_call).setOnClickListener(mOnClickListener);
        infoView = (ChatInfoListView) findViewById(R.id.lv_chat_message_list);
        mAdapter = new ChatAdapter(this);
        mAdapter.setClickListener(mOnClickListener);
        // Each pull-down reveals one more page of older messages, then ends the refresh indicator.
        infoView.setonRefreshListener(new ChatInfoListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshShowData();
                infoView.onRefreshComplete();
            }
        });
        infoView.setAdapter(mAdapter);
        // Touches on the message list go through the same listener as the record button, which
        // forwards them to mGestureDetector.
        infoView.setOnTouchListener(mOnTouchListener);
        /** 找到布局对象 **/
        newChatLayout = (RelativeLayout) findViewById(R.id.newChatLayout);
        newchatListview = (ListView) findViewById(R.id.newchatListview);
        receiver_edit_layout = (LinearLayout) findViewById(R.id.receiver_edit_layout);
        receiverEditText = (EditText) findViewById(R.id.text_editor_history);
        contactsListBtn = (ImageButton) findViewById(R.id.contactsListBtn);
        contactsListBtn.setOnClickListener(mOnClickListener);
        contact_layout = (RelativeLayout) findViewById(R.id.contact_layout);
        contactListview = (ListView) findViewById(R.id.contactListview);
        findViewById(R.id.btn_contact_cancle).setOnClickListener(mOnClickListener);
        contactNewChatlistadapter = new ContactListAdapter(this,ContactListAdapter.TYPE_SELECT_NUMBER);
        // Both the search dropdown and the contact picker list share contactNewChatlistadapter, so
        // setting its data changes both lists at once.
        if (!isNewChat) {
            receiver_edit_layout.setVisibility(View.GONE);
        } else {
            xmppContactList = DataLogic.getInstance().getXMPPContacts();
            //隐藏消息列表，显示新建联系人
            infoView.setVisibility(View.GONE);
            newchatListview.setOnItemClickListener(mItemClickListener);
            contactListview.setOnItemClickListener(mItemClickListener);
            contactListview.setAdapter(contactNewChatlistadapter);
            receiverEditText.addTextChangedListener(mTextWatcher);
            receiverEditText.setFocusable(true);
            receiverEditText.setFocusableInTouchMode(true);
            receiverEditText.requestFocus();
            // The header is turned on only in the new-message form, before the adapter is attached
            // to newchatListview.
            contactNewChatlistadapter.setShowHeader(true);
            newchatListview.setAdapter(contactNewChatlistadapter);
        }

        //表情栏
        emojiLayout = (LinearLayout) findViewById(R.id.ll_emojiLayout);
        mMsgMode = (ImageView) findViewById(R.id.btn_chat_msg_send_mode);
        mMsgMode.setOnClickListener(mOnClickListener);
        mTabSel = (ImageView) findViewById(R.id.btn_chat_msg_poc);
        mTabSel.setOnClickListener(mOnClickListener);
        findViewById(R.id.btn_chat_send_msg).setOnClickListener(mOnClickListener);
        mEditText = (EditText) findViewById(R.id.et_chat_edit_content);
        // Besides capping SMS length, this watcher hides the contact suggestions once the user
        // starts typing a message in a new chat.
        mEditText.addTextChangedListener(mLengthWatcher);
        mRecordBtn = (TextView) findViewById(R.id.btn_chat_record_audio);
        mRecordBtn.setOnTouchListener(mOnTouchListener);
        Button btn_focus = (Button) findViewById(R.id.btn_focus);
        // 创建手势检测器
        mGestureDetector = new GestureDetector(this, mOnGestureListener);
        // A new chat has no receiver yet, so both modes default to IM until selfConfig runs after
        // a contact or number is chosen.
        if (isNewChat) {
            mNumber = "";
            mContact = null;
            mUNumber = null;
            mPNumber = null;
            mAllowMode = MODE_SEND_IM;
            mCurMode = MODE_SEND_IM;
        } else {
            mNumber = getIntent().getStringExtra("number");
            mContact = (ContactEntity) getIntent().getSerializableExtra("contact");
            // selfConfig sets mCurMode from the contact's numbers first, so a sendSmsMode extra
            // other than -1 can then override that choice.
            selfConfig();
            int preMode = getIntent().getIntExtra("sendSmsMode", -1);
            if (preMode != -1) {
                mCurMode = preMode;
            }
            // History loading is deferred to the handler; focusableShowKyBoard then focuses the
            // editor and raises the keyboard.
            loadMessages();
            focusableShowKyBoard();
        }
        // When the caller asks for no keyboard, focus is moved to the btn_focus button instead of
        // the editor.
        boolean isColsekeyboard = getIntent().getBooleanExtra("isColsekeyboard", false);
        if(isColsekeyboard){
            mEditText.clearFocus();
            btn_focus.setFocusable(true);
            btn_focus.setFocusableInTouchMode(true);
            btn_focus.requestFocus();
        }
        // Runs in both layouts; for a new chat it sets the title and returns early because no
        // receiver is known yet.
        refreshView();
    }

    /**
     * Makes the editor focusable in touch mode before requesting focus, then asks PublicUtil to
     * show the soft keyboard for it.
     */
    public void focusableShowKyBoard() {
        mEditText.setFocusable(true);
        mEditText.setFocusableInTouchMode(true);
        mEditText.requestFocus();
        PublicUtil.showKeyBoard(this, mEditText);
    }
    /** 设置联系人信息 */
    private void selfConfig() {
        // Turns mNumber and/or mContact into mUNumber, mPNumber, the allowed and current modes and
        // the avatar. With no contact it tries a lookup by number; a contact with both numbers
        // gets MODE_SEND_ALL and starts in IM, one without an IM number is SMS only, and an
        // unknown number is SMS only.
        if (TextUtils.isEmpty(mNumber)  && mContact == null) {
            return;
        }
        if (mContact == null) {
            mContact = DataLogic.getInstance().getContact(mNumber);
        }
        if (mContact != null) { // 已存在通讯录好友
            if (TextUtils.isEmpty(mNumber)) {
                mNumber = mContact.getNumber();//无号码时取联系人号码
            }
            // Contacts without an IM number keep the default avatar; only the IM branch and the
            // stranger branch pass a head image to the adapter.
            if (!mContact.hasUNumber()) { //不合法的即时通讯号,查询对应联系人是否有电话号码
                mPNumber = mContact.getPNumber();
                mAllowMode = MODE_SEND_SMS;
                mCurMode = MODE_SEND_SMS;
            } else {// 有即时通讯号
                mUNumber = mContact.getUNumber();
                if (mContact.hasPNumber()) {
                    mPNumber = mContact.getPNumber();
                    mAllowMode = MODE_SEND_ALL;
                } else {
                    mAllowMode = MODE_SEND_IM;
                }
                mCurMode = MODE_SEND_IM;
                mContactPhoto = mContact.getPhoto();
                mAdapter.setContactHead(mContactPhoto);
            }
        } else { // 陌生人
            // Strangers get an avatar drawn by ImageUtil from the number itself.
            mContactPhoto = ImageUtil.getBitmapByWord(mNumber, this);
            mAdapter.setContactHead(mContactPhoto);
            mAllowMode = MODE_SEND_SMS;
            mCurMode = MODE_SEND_SMS;
        }
    }
    /** 刷新显示信息 */
    private void refreshView() {
        // Syncs the header, mode button, input hint and background with the current receiver and
        // modes.
        if (isNewChat) { //如果是新建消息，修改抬头显示为新建消息
            mBuddyName.setText("新建信息");
        }
        if (mAllowMode == MODE_SEND_ALL) { //两种发送模式均可
            if (mCurMode == MODE_SEND_SMS) {
                // The mode button shows the mode that a tap would switch to: SMS mode shows the IM
                // icon, and IM mode shows the SMS icon.
                mMsgMode.setImageResource(R.drawable.selector_chatting_im_mode);
                mEditText.setHint(R.string.hint_chatting_send_ip);
            } else if (mCurMode == MODE_SEND_IM) {
                mMsgMode.setImageResource(R.drawable.selector_chatting_sms_mode);
                mEditText.setHint(R.string.hint_chatting_send_im);
            }
            mMsgMode.setClickable(true);
        } else if(mAllowMode == MODE_SEND_SMS){
            mEditText.setHint(R.string.hint_chatting_send_ip);
            mMsgMode.setClickable(false);
            mMsgMode.setImageResource(R.drawable.btn_free_im_disable);
        }else if(mAllowMode == MODE_SEND_IM){
            mEditText.setHint(R.string.hint_chatting_send_im);
            mMsgMode.setClickable(false);
            mMsgMode.setImageResource(R.drawable.btn_sms_disable);
        }
        //设置当前发送模式显示
        if (mCurrentTab == TAB_MESSAGE) {
            mTabSel.setImageResource(R.drawable.selector_chatting_send_mode_ptt);
        } else {
            mTabSel.setImageResource(R.drawable.selector_chatting_send_mode_msg);
        }
        // Without a receiver the header keeps "新建信息" and the unread reset and background choice
        // below are skipped.
        if (TextUtils.isEmpty(mNumber)  && mContact == null) {
            return;
        }
        StringBuffer userInfo = new StringBuffer();
        if(mContact != null){
            userInfo.append(mContact.getName());
            // Clears the unread count for this conversation, passing the contact when there is one
            // and otherwise the bare number.
            DataLogic.getInstance().sendMessageDeley(DataLogic.WHAT_RESET_NEW_MESSAGE, mContact,0);
        }else{
            userInfo.append(mNumber);
            DataLogic.getInstance().sendMessageDeley(DataLogic.WHAT_RESET_NEW_MESSAGE, mNumber, 0);
        }
        mBuddyName.setText(userInfo.toString());
        //修改信息输入显示
        findViewById(R.id.layout_chat_edit_message).setVisibility(View.VISIBLE);
        View mainView = findViewById(R.id.layout_chat_main);
        //设置背景
        if (!TextUtils.isEmpty(mNumber)) {
            // These two numbers get the service background; for 95013X the input bar is hidden and
            // the title is replaced, so that conversation cannot be replied to.
            if (mNumber.equals("950130000")) { //助手
                mainView.setBackgroundResource(R.drawable.chat_service_main_bg);
            } else if (mNumber.equals("95013X")) {
                 findViewById(R.id.layout_chat_edit_message).setVisibility(View.GONE);
                 mBuddyName.setText("系统消息");
                 mainView.setBackgroundResource(R.drawable.chat_service_main_bg);
            } else {
                mainView.setBackgroundResource(R.drawable.chat_default_bg);
            }
        } else {
            mainView.setBackgroundResource(R.drawable.chat_default_bg);
        }
    }
    /** 显示聊天界面 */
    private void showChatView() {
        // Switches from the new-message form to the normal chat: clears the suggestion data, hides
        // the receiver row, shows the history list and redraws the header for the chosen receiver.
        showContactlist(false);
        receiver_edit_layout.setVisibility(View.GONE);
        infoView.setVisibility(View.VISIBLE);
        refreshView();
    }
    /**
     * 加载短信列表
     */
    private void loadMessages() {
        // The database read runs 50 ms later on the handler, after the caller has returned; it
        // replaces mInitMessages, appends it to mAllMessages, shows the first page and scrolls to
        // the last row.
        getHandler().postDelayed(new Runnable() {
            public void run() {
                // A contact with both kinds of number has its history fetched for both, so IM and
                // SMS logs appear together; otherwise only mNumber is queried.
                if(mContact != null && mContact.hasUPNumber()){
                    mInitMessages = DbHelper.getInstance().getMessageLogs(mUNumber, mPNumber);
                }else{
                    mInitMessages = DbHelper.getInstance().getMessageLogs(mNumber);
                }
                // mAllMessages is filled only here and by additions; it is not cleared, so a
                // second call appends the same logs again.
                mAllMessages.addAll(mInitMessages);
                refreshShowData();
                // Scrolling to the adapter count puts the newest row at the bottom of the view.
                infoView.setSelection(mAdapter.getCount());
            }
        }, 50);
    }
    /**
     * Finds the message to show in the conversation summary after delMsg is deleted. It walks
     * mAllMessages newest-first: the first match on the same number that is newer means delMsg was
     * not the latest, so null is returned; an older one is returned as the replacement; equal
     * times, such as delMsg itself, are skipped. Example: delete t=100 with [100, 90] gives the
     * t=90 message; with [120, 100] it gives null.
     */
    private MessageEntity getReplaceMessage(MessageEntity delMsg) {
        if (delMsg != null) {
            for (MessageEntity msg : mAllMessages) { //倒序，靠前比较新
                if (msg.matchNumber(delMsg.getNumber(), false)) {
                    if (msg.getTime() > delMsg.getTime()) {
                        //当前消息要比删除的消息新，则不用替换
                        break;
                    } else if (msg.getTime() < delMsg.getTime()) {
                        return msg;
                    }
                }
            }
        }
        return null;
    }
    /**
     * 更新联系人在线状态
     */
    private void updateContactStatus() {
        // Appends an online or offline label to the contact name, but only for contacts that have
        // an IM number.
        if (mContact != null && mContact.hasUNumber()) {
            StringBuffer userInfo = new StringBuffer();
            userInfo.append(mContact.getName());
            if (mContact.isOnline()) {
                userInfo.append("(在线)");
            } else {
                userInfo.append("(离线)");
            }
            mBuddyName.setText(userInfo.toString());
        }
    }
    /**
     * 显示联系人列表
     * @param ishow
     */
    private void showContactlist(final boolean ishow) {
        // Shows the whole XMPP contact list only while the receiver field is empty, so a typed
        // search result is not overwritten; hiding just replaces the data with emptylist.
        if (ishow) {
            if (TextUtils.isEmpty(receiverEditText.getText().toString().trim())) {
                contactNewChatlistadapter.setData(xmppContactList);
            }
        } else {
            contactNewChatlistadapter.setData(emptylist);
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Stopping the screen also stops any voice message that is playing, so audio does not go
        // on in the background.
        closeMedia();//离开界面时停止播放
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Each time the screen returns, the keyboard is dismissed and the unread count for this
        // conversation is cleared again.
        PublicUtil.hideKeyBoard(this, mEditText);
        mEditText.clearFocus();
        resetNewMessage();
    }
    @Override
    protected void onPause() {
        super.onPause();
        PublicUtil.hideKeyBoard(this, mEditText);
        mEditText.clearFocus();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the unread count once more on exit, so messages that arrived while the screen was
        // open do not stay marked as new.
        resetNewMessage();
    }
    /**
     * 重置未读新消息
     */
    private void resetNewMessage() {
        // With a contact the reset is keyed by the contact object, otherwise by mNumber, which is
        // an empty string in a new chat before any receiver is entered.
        if (mContact != null) {
            DataLogic.getInstance().sendMessageDeley(DataLogic.WHAT_RESET_NEW_MESSAGE, mContact, 0);
        } else {
            DataLogic.getInstance().sendMessageDeley(DataLogic.WHAT_RESET_NEW_MESSAGE, mNumber, 0);
        }
    }
    /**
     * 消息长按菜单
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The row view's tag holds its adapter position, set by ChatAdapter. It is saved in
        // mClickItemIndex, because the delete confirmation reads the item again later.
        mClickItemIndex = (Integer) v.getTag();
        if (mClickItemIndex >= 0 && mClickItemIndex <= mAdapter.getCount()) {
            mCurrentMessage = mAdapter.getItem(mClickItemIndex);
            int type = mCurrentMessage.getType();
            MenuListAdapter menuAdapter = new MenuListAdapter(this);
            // Resend is offered for types 1, 3, 5 and 9; resendMessage itself refuses types 3 and
            // 9 with a toast.
            if (PublicUtil.inSet(type, new int[] {1, 3, 5, 9})) {
                menuAdapter.addItem(CONTEXT_MENU_ITEM_RESEND, R.string.context_menu_item_resend);
            }
            // Copy is left out for types 4, 5, 8 and 9, which the click handler treats as voice,
            // and for types 6 and 7, which addXmppBuddy handles as friend invitation and
            // acceptance.
            if (!PublicUtil.inSet(type, new int[] {4, 5, 8, 9, 6, 7})) {
                menuAdapter.addItem(CONTEXT_MENU_ITEM_COPY_CONTENT, R.string.context_menu_item_copy);
            }
            menuAdapter.addItem(CONTEXT_MENU_ITEM_DELETE, R.string.delete_msg);
            // Playback is stopped before the menu opens, so delete or resend does not act on a
            // message that is still playing.
            closeMedia();
            CustomDialog.createListMenuDialog(this, getString(R.string.context_menu_title), menuAdapter,
                    mMenuItemClickListener, true);
        }
    }
    /**
     * 上下文菜单监听事件
     */
    private AdapterView.OnItemClickListener mMenuItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int menuId, long id) {
            // The menu id is the value passed in the position slot of onItemClick and is matched
            // against the CONTEXT_MENU_ITEM constants.
            switch (menuId) {
                case CONTEXT_MENU_ITEM_DELETE:
                    CustomDialog.createWarningDialog(ChatActivity.this,
                    		true,
                            getString(R.string.dialog_title_warning),
                            getString(R.string.dialog_message_delete),
                            true,
                            null,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The index is checked again inside the confirmation, because
                                    // the adapter can change while the dialog is open.
                                    int count = mAdapter.getCount();
                                    if (mClickItemIndex < 0 || mClickItemIndex >= count) {
                                        return;
                                    }
                                    mCurrentMessage = mAdapter.getItem(mClickItemIndex);
                                    HashMap<String, MessageEntity> deleteMap = new HashMap<String, MessageEntity>(2);
                                    // del_log and replace_log go to DataLogic together.
                                    // replace_log may be null when getReplaceMessage finds no
                                    // older message or when the deleted one was not the latest.
                                    deleteMap.put("del_log", mCurrentMessage);
                                    //替换展示
                                    if (mClickItemIndex == count - 1 && count > 1 && mNumber.equals("95013X")) {
                                        deleteMap.put("replace_log", mAdapter.getItem(count - 2));
                                    }else{
                                        deleteMap.put("replace_log", getReplaceMessage(mCurrentMessage));
                                    }
                                    // Deleting a voice row that is playing releases the player
                                    // first, so playback does not keep running for a row that is
                                    // gone.
                                    if (PublicUtil.inSet(mCurrentMessage.getType(), new int[] {4, 5, 8, 9})
                                            && mCurrentMessage.isPlaying()) {
                                        closeMedia();
                                    }
                                    // The replacement was looked up above, before this removal
                                    // from mAllMessages, because the search needs the deleted
                                    // message still in the list to skip it by time.
                                    mAdapter.removeMessage(mCurrentMessage);
                                    mAdapter.notifyDataSetChanged();
                                    mAllMessages.remove(mCurrentMessage); //从全部中删除
                                    DataLogic.getInstance().sendMessageDeley(DataLogic.WHAT_DEL_MESSAGE, deleteMap, 0);
                                }
                            }, true, null, null);
                    break;
                // Playback is closed first; resendMessage then sends a copy of mCurrentMessage,
                // set when the menu was built.
                case CONTEXT_MENU_ITEM_RESEND:
                    closeMedia();
                    resendMessage();
                    break;
                // Copies the message text as a string; voice and invitation types never get this
                // entry.
                case CONTEXT_MENU_ITEM_COPY_CONTENT: //复制
                    PublicUtil.copy2Clipboard(ChatActivity.this, mCurrentMessage.getContent().toString());
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * 下拉刷新,显示历史记录
     */
    private void refreshShowData() {
        // Moves up to mPageCount messages from the front of mInitMessages to the front of
        // mShowMessages. Inserting each at index 0 reverses them, so a newest-first store shows
        // oldest at the top: [n1, n2, n3] becomes [n3, n2, n1]. Adding the moved count to the
        // first visible position keeps the same row in view after older ones are prepended.
        int size = mInitMessages.size();
        if (size > 0) {
            int selection = infoView.getFirstVisiblePosition();
            if (size > mPageCount) {
                size = mPageCount;
            }
            for (int i = 0; i < size; i++) {
                // remove(0) is what makes pages advance; once mInitMessages is empty, the size
                // check above turns later pulls into no-ops.
                mShowMessages.add(0, mInitMessages.remove(0));
            }
            mAdapter.setList(mShowMessages);
            // Example: 25 rows prepended while row 0 was at the top gives selection 25, the row
            // the user was looking at.
            infoView.setSelection(size + selection);
        }
    }
    /**
     * 切换发送方式
     */
    private void changeTab() {
        // The tab icon always shows the other input mode, so it shows record in text mode and
        // keyboard in record mode. The keyboard is hidden for recording and raised for typing.
        if (mCurrentTab == TAB_MESSAGE) {
            mCurrentTab = TAB_AUDIO;
            mTabSel.setImageResource(R.drawable.selector_chatting_send_mode_msg);
            findViewById(R.id.btn_chat_record_audio).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_chat_send_msg).setVisibility(View.GONE);
            findViewById(R.id.et_chat_edit_content).setVisibility(View.GONE);
            PublicUtil.hideKeyBoard(this, mEditText);
        } else {
            mCurrentTab = TAB_MESSAGE;
            mTabSel.setImageResource(R.drawable.selector_chatting_send_mode_ptt);
            findViewById(R.id.btn_chat_record_audio).setVisibility(View.GONE);
            findViewById(R.id.btn_chat_send_msg).setVisibility(View.VISIBLE);
            findViewById(R.id.et_chat_edit_content).setVisibility(View.VISIBLE);
            PublicUtil.showKeyBoard(this, mEditText);
        }
    }
    /**
     * 停止录音
     */
    private void stopRecord(boolean isSend) {
        // A recording Runnable still queued from ACTION_DOWN is removed first. Recordings shorter
        // than 500 ms are ended with false and a toast; otherwise isSend decides whether the clip
        // is sent. threadRecord and startRecodingTime are then reset, so the next ACTION_DOWN can
        // start again, and the 20-second timer is cancelled.
        getHandler().removeCallbacks(mRunnable);
        if (threadRecord != null) {
            closeVoipPopupWindow();
            // Example: released 300 ms after start gives 300 < 500, so the clip is dropped even if
            // isSend is true.
            if ((System.currentTimeMillis() - startRecodingTime) < 500) {
                threadRecord.endRecording(false);
                PublicUtil.showToast(this, "抱歉，录音时间太短！", Toast.LENGTH_SHORT);
            } else {
                threadRecord.endRecording(isSend);
            }

        }
        threadRecord = null;
        startRecodingTime = 0;
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }
    /**
     * 关闭录音弹窗
     */
    private void closeVoipPopupWindow() {
        // mVoipAnim is created together with mRecordWindow, so checking the window is enough
        // before stopping the animation.
        if (mRecordWindow != null) {
            mRecordWindow.dismiss();
            mVoipAnim.stop();
        }
        if (mVoipTimer != null) {
            mVoipTimer.stop();
        }
    }
    /**
     * 展示timer
     */
    private void showVoipPopupWindow() {
        // The popup and its views are built once and reused; each call resets it to the timer
        // state, because a previous drag may have left the cancel hint showing.
        if (mRecordWindow == null) {
            View view = this.getLayoutInflater().inflate(R.layout.layout_audio_record, null);
            imgVoip = (ImageView) view.findViewById(R.id.img_record_anim);
            mVoipAnim = (AnimationDrawable) imgVoip.getDrawable();
            mVoipTimer = (Chronometer) view.findViewById(R.id.chronometer_voip);
            viewTimer = view.findViewById(R.id.layout_record_timer);
            viewCancel = view.findViewById(R.id.layout_record_cancel);
            mRecordWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, false);
        }
        viewTimer.setVisibility(View.VISIBLE);
        viewCancel.setVisibility(View.INVISIBLE);
        mVoipTimer.setVisibility(View.VISIBLE);
        mRecordWindow.showAtLocation(this.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        // Sets the drag-to-cancel threshold to a quarter of the usable screen height plus 50 px.
        // Example: height 1920 and status bar 60 give nY 960, then (960 - 60) / 2 = 450, so
        // nSlideDistance is 500.
        int nY = getWindowManager().getDefaultDisplay().getHeight() / 2;
        int currentY = (nY - PublicUtil.getStatusHeight(this)) / 2;
        nSlideDistance = currentY + 50;
        // 在视图就绪后启动动画
        imgVoip.post(new Runnable() {
            @Override
            public void run() {
                mVoipAnim.start();
            }
        });
        mRecordWindow.update();
        // Caps a recording at 20 s with 1 s ticks that do nothing; when it finishes, the button is
        // restored and the clip is ended and sent as if released.
        mTimer = new CountDownTimer(20000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }
            @Override
            public void onFinish() {
                mRecordBtn.setText(R.string.chatting_ptt_normal);
                mRecordBtn.setBackgroundResource(R.drawable.btn_start_record_normal);
                PublicUtil.showToast(ChatActivity.this, "抱歉，录音最大时长为20秒！", Toast.LENGTH_LONG);
                stopRecord(true);
            }
        };
        // 开始执行倒计时
        mTimer.start();
    }
    /**
     * 联系人监听
     */
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Choosing a suggestion fixes the receiver: the name fills the receiver field,
            // isSelected arms mTextWatcher's delete rule, and mNumber comes from the contact.
            // selfConfig then works out the modes before the chat view is shown.
            contact_layout.setVisibility(View.GONE);
            newChatLayout.setVisibility(View.VISIBLE);
            mContact = contactNewChatlistadapter.getItem(position);
            if (mContact != null) {
                String name = mContact.getName();
                receiverEditText.setText(name);
                isSelected = true;
                mNumber = mContact.getNumber();
            }
            // If getItem returns null, mContact stays null and selfConfig falls back to mNumber,
            // which may have been typed into the receiver field.
            selfConfig();
            showChatView();
        }
    };
    /** 搜索文本改变监听 */
    private TextWatcher mTextWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
        }
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        	// Runs on each change to the receiver field, reading the whole text rather than the
        	// changed range.
        	String key = receiverEditText.getText().toString().trim();
            if (!TextUtils.isEmpty(key)) {
                // Deleting part of a selected contact name clears the whole field: for a name of 2
                // characters, backspacing to 1 gives 1 < 2. The setText call fires this watcher
                // again with empty text, which empties the suggestions.
                if(isSelected && mContact != null && key.length() < mContact.getName().length()){
                    receiverEditText.setText("");
                    isSelected = false;
                }else{
                    contactNewChatlistadapter.startSearch(ContactUtil.searchContacts(xmppContactList, key),key);
                }
            }else{
                // An empty field shows no suggestions, unlike showContactlist(true), which shows
                // the full list for empty input.
                contactNewChatlistadapter.setData(new ArrayList<ContactEntity>(0));
            }
            Logger.i(TAG, "key is : " + key);
            // Text that PublicUtil treats as a number becomes the receiver directly; mPNumber is
            // updated too when the current allowed mode is SMS only.
            if(PublicUtil.isNumber(key)){
                mNumber = key;
                if(mAllowMode == MODE_SEND_SMS){
                    mPNumber = key;
                }
            }
        }
    };
     /**
     * 录音处理相关
     */
    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returns the gesture detector's result for list touches; since every gesture callback
            // returns false, the list's own scrolling keeps working. Every event on the record
            // button is consumed.
            boolean ret = true;
            if (v.getId() == R.id.lv_chat_message_list) {
                // onTouchEvent is called for each event so the detector sees complete down-to-up
                // sequences.
                ret = mGestureDetector.onTouchEvent(event);
            } else if (v == mRecordBtn) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: // 按下
                        // A press is ignored while the button is disabled by a previous press or
                        // cooldown, or while a recording thread exists.
                        if (mRecordBtn.isClickable() && threadRecord == null) {
                            if (TextUtils.isEmpty(mNumber) && mContact == null) {
                                PublicUtil.showToast(ChatActivity.this, R.string.err_no_receiver, Toast.LENGTH_SHORT);
                                break; //不可发送
                            }
                            closeMedia();
                            mRecordBtn.setText(R.string.chatting_ptt_pressed);
                            mRecordBtn.setBackgroundResource(R.drawable.btn_start_record_pressed);
                            // The button stays unclickable until mRecordLimit runs 1.5 s after
                            // release, which blocks quick repeat recordings.
                            mRecordBtn.setClickable(false);
                            // A cooldown left over from the previous release is cancelled, so it
                            // cannot re-enable the button mid-press.
                            getHandler().removeCallbacks(mRecordLimit);
                            PublicUtil.playPttStart();
                            // Status 1 is the only case that starts recording; for 0 and 2 a toast
                            // is shown and the button stays disabled until release posts
                            // mRecordLimit.
                            int status = PublicUtil.getSDCardStatus();
                            switch (status) {
                                case 0: // SD卡不可用
                                    PublicUtil.showToast(ChatActivity.this, "抱歉，SD卡不可用！", Toast.LENGTH_LONG);
                                    break;
                                case 2: // 存储空间不足
                                    PublicUtil.showToast(ChatActivity.this, "抱歉，存储空间不足！", Toast.LENGTH_LONG);
                                    break;
                                case 1: // SD卡可用
                                    // 引入录音功能
                                    if (isNewChat) {
                                        // Pressing record in a new chat finalises the receiver the
                                        // same way as sending text: configure modes, switch to the
                                        // chat view, load its history and leave new-chat mode.
                                        selfConfig();
                                        showChatView();
                                        loadMessages();
                                        isNewChat = false;
                                    }
                                    // Recording is started through the handler as mRunnable, so
                                    // stopRecord can cancel it with removeCallbacks if the button
                                    // is released before it runs.
                                    getHandler().post(mRunnable);
                                    break;
                                default:
                                    break;
                            }
                            // The start point is recorded for every accepted press, whatever the
                            // storage status.
                            fStartY = event.getY();
                            fEndY = fStartY;
                        }
                        break;
                    case MotionEvent.ACTION_UP: // 松开
                    case MotionEvent.ACTION_CANCEL:
                        // Without a receiver the press never set anything up, so release leaves
                        // the button and cooldown untouched.
                        if (TextUtils.isEmpty(mNumber) && mContact == null) {
                            break;
                        }
                        mRecordBtn.setText(R.string.chatting_ptt_normal);
                        mRecordBtn.setBackgroundResource(R.drawable.btn_start_record_normal);
                        // Re-enables the button 1.5 s after release.
                        getHandler().postDelayed(mRecordLimit, 1500);
                        // A drag further than nSlideDistance cancels the recording; with
                        // nSlideDistance 500, a release 600 px from the press point discards and
                        // one 200 px away sends.
                        boolean isSend = Math.abs(fEndY - fStartY) > nSlideDistance ? false : true;
                        stopRecord(isSend);
                        break;
                    case MotionEvent.ACTION_MOVE: // 移动
                        // Moving past the threshold swaps the popup from timer to cancel hint, and
                        // moving back swaps it again; the same distance rule decides the result on
                        // release.
                        fEndY = event.getY();
                        float dis = Math.abs(fEndY - fStartY);
                        if (dis > nSlideDistance) {
                            if (mVoipTimer != null) {
                                mVoipTimer.setVisibility(View.INVISIBLE);
                            }
                            if (viewTimer != null) {
                                viewTimer.setVisibility(View.INVISIBLE);
                            }
                            if (viewCancel != null) {
                                viewCancel.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (mVoipTimer != null) {
                                mVoipTimer.setVisibility(View.VISIBLE);
                            }
                            if (viewTimer != null) {
                                viewTimer.setVisibility(View.VISIBLE);
                            }
                            if (viewCancel != null) {
                                viewCancel.setVisibility(View.INVISIBLE);
                            }
                        }
                        break;
                }
            } else {
                ret = false;
            }
            return ret;
        }
    };
    /**录音线程*/
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // In SMS-only mode a record object for the phone number is created with message type
            // 9, and mPNumber falls back to mNumber if empty. Only a toast is shown in that mode.
            // In other modes the recording starts, its start time is stored for the 500 ms check
            // and the popup with chronometer and 20-second limit is shown.
            if (mAllowMode == MODE_SEND_SMS) {
                if (TextUtils.isEmpty(mPNumber)) {
                    mPNumber = mNumber;
                }
                threadRecord = new ThreadRecord(mPNumber); //默认录音
                threadRecord.setMessageType(9);
            } else {
                threadRecord = new ThreadRecord(mUNumber); //默认录音
            }
            if (mAllowMode == MODE_SEND_SMS) {
                PublicUtil.showToast(ChatActivity.this, "语音留言暂时无法发送", Toast.LENGTH_LONG);
            } else {
                threadRecord.startRecording();
                threadRecord.start();
                startRecodingTime = System.currentTimeMillis();
                showVoipPopupWindow();
                if (mVoipTimer != null) {
                    // The chronometer base is set to now so the popup counts from zero for each
                    // recording.
                    mVoipTimer.setBase(SystemClock.elapsedRealtime());
                    mVoipTimer.start();
                }
            }
        }
    };
    
    /** 录音限制间隔 **/
    private Runnable mRecordLimit = new Runnable() {
        @Override
        public void run() {
            // Posted on release and cancelled on the next accepted press; restores the idle text
            // and background and lets the button take presses again.
            mRecordBtn.setClickable(true);
            mRecordBtn.setText(R.string.chatting_ptt_normal);

            mRecordBtn.setBackgroundResource(R.drawable.btn_start_record_normal);
        }
    };
    /** 输入框长度监听，主要限制编辑框内发送内容长度 */
    private TextWatcher mLengthWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
             // Typing a message in a new chat clears the contact suggestions, which could
             // otherwise cover the history.
             if (isNewChat) { //新建消息时隐藏联系人选择列表
                showContactlist(false);
            }
            // IM text has no length cap here; only SMS mode cuts input to mSmsMaxLength.
            if (mCurMode == MODE_SEND_SMS) { // 只对传统消息限制长度
                Editable editable = mEditText.getText();
                int len = editable.length();
                // Example: pasting 160 characters with the caret at the end gives a selection end
                // of 160, the text is cut to 150 and the caret is clamped to 150.
                if (len > mSmsMaxLength) {
                    int selEndIndex = Selection.getSelectionEnd(editable);
                    String str = editable.toString();
                    // 截取新字符串
                    String newStr = str.substring(0, mSmsMaxLength);
                    // setText fires this watcher again, but the new length equals mSmsMaxLength,
                    // so the cut does not repeat.
                    mEditText.setText(newStr);
                    editable = mEditText.getText();
                    // 新字符串的长度
                    int newLen = editable.length();
                    // The caret is moved only when it lies past the new end; a caret inside the
                    // kept text stays where it was.
                    if (selEndIndex > newLen) {
                        selEndIndex = editable.length();
                    }
                    // 设置新光标所在的位置
                    Selection.setSelection(editable, selEndIndex);
                }
            }
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    /**手势监听回调*/
    private GestureDetector.OnGestureListener mOnGestureListener = new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // Every gesture callback is a no-op returning false, so the detector observes list
            // touches without consuming any of them.
            return false;
        }
        @Override
        public void onShowPress(MotionEvent e) {
        }
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }
        @Override
        public void onLongPress(MotionEvent e) {
        }
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    };
    /**各种按钮点击回调*/
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves the header buttons, the new-chat controls, the input bar and row
            // views inside ChatAdapter; row views carry their adapter position in the view tag.
            switch (v.getId()) {
                case R.id.btn_chat_activity_back://返回
                    finish();
                    break;
                case R.id.contactsListBtn://点击号码
                    PublicUtil.hideKeyBoard(ChatActivity.this, receiverEditText);
                    showContactlist(true);
                    break;
                case R.id.btn_contact_cancle: //取消，隐藏联系人列表
                    showContactlist(false);
                    break;
                case R.id.tv_send_message_fail://重发消息
                    // The failed-send marker resends the row it belongs to. When its index is out
                    // of range, mCurrentMessage keeps its previous value for resendMessage.
                    mClickItemIndex = (Integer) v.getTag();
                    if (mClickItemIndex >= 0 && mClickItemIndex < mAdapter.getCount()) {
                        MessageEntity message = mAdapter.getItem(mClickItemIndex);
                        mCurrentMessage = message;
                        closeMedia();
                    }
                    // resendMessage reads mCurrentMessage, so it must be set before this call.
                    resendMessage();
                    break;
                case R.id.rl_message_body_layout: //点击消息
                    // Taps on message bodies matter only for voice types; rows with empty content
                    // are ignored because their content is the audio file path passed to
                    // playAudio.
                    mClickItemIndex = (Integer) v.getTag();
                    if (mClickItemIndex < 0 || mClickItemIndex >= mAdapter.getCount()) {
                        break;
                    }
                    MessageEntity message = mAdapter.getItem(mClickItemIndex);
                    if (TextUtils.isEmpty(message.getContent())) {
                        break;
                    }
                    // 语音
                    if (PublicUtil.inSet(message.getType(), new int[] {4, 5, 8, 9})) {
                        // Tapping a different voice row stops the current one first; tapping the
                        // same row leaves the player open, so playAudio stops it instead, giving a
                        // play/stop toggle.
                        if(mPlayingMsg != null && !message.getID().equals(mPlayingMsg.getID())){
                            closeMedia();
                        }
                        mCurrentMessage = message;
                        mPlayingMsg = message;
                        // Status 6 is marked unread in the code, so the first play moves it to 5,
                        // redraws the row and sends the change to DataLogic for the database.
                        if(mPlayingMsg.getStatus() == 6){ // 未读
                            mPlayingMsg.setStatus(5);
                            mAdapter.notifyDataSetChanged();
                            //本地更新数据库
                            DataLogic.getInstance().sendMessageDeley(DataLogic.WHAT_UPDATE_MESSAGE_STATUS, mPlayingMsg, 0);
                        }
                        // The content of a voice message is the path of its audio file.
                        playAudio(mPlayingMsg.getContent());
                    }
                    break;
                case R.id.system_msg_tail_layout://系统消息，邀请
                    // Accepting or sending an invitation needs the server, so without a network
                    // only the network dialog is shown.
                    if (!NetworkUtil.isNetworkAvailable(ChatActivity.this)) {
                        NetworkUtil.networkDialog(ChatActivity.this);
                        break;
                    }
                    mClickItemIndex = (Integer) v.getTag();
                    if (mClickItemIndex >= 0 && mClickItemIndex < mAdapter.getCount()) {
                        MessageEntity msgEntity = mAdapter.getItem(mClickItemIndex);
                        addXmppBuddy(msgEntity);
                    }
                    break;
                case R.id.btn_chat_msg_poc://切换语音
                    changeTab();
                    break;
                case R.id.btn_chat_msg_send_mode: //切换发送方式
                    showSendModeDialog();
                    break;
                case R.id.btn_chat_send_msg: //发送消息
                    sendChatMessage();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * 新建消息且联系人列表可见时，按键先关闭联系人列表
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key, not only back, first closes the contact list while a new chat has it visible;
        // otherwise the key goes to the normal handling.
        boolean ret = false;
        if (isNewChat && contact_layout.getVisibility() != View.GONE) {
            showContactlist(false);
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }
    private void addXmppBuddy(MessageEntity message) {
        String content = message.getContent();
        if (!TextUtils.isEmpty(content)) {
            // Invitation content is an id, then "__", then a remark, for example "12345__hello":
            // the part before the first "__" is turned into an XMPP id by CCUtil and the rest is
            // the remark.
            int index = content.indexOf("__");
            String uid = CCUtil.getXMPPID(content.substring(0, index));
            // Type 6 sends the invitation. The row gets a new id and time, moves from its old
            // position to the end of mShowMessages and is passed to DataLogic to send.
            if (message.getType() == 6) {        // 邀请
                message.setID(String.valueOf(System.currentTimeMillis())); //修改message id
                message.setTime(System.currentTimeMillis());
                //修改显示
                String remark = content.substring(index + 2);
                XMPPManager.getXMPPManager().addContact(uid, remark);
                // Removal is by mClickItemIndex, the adapter position from the click handler, so
                // it assumes mShowMessages has the same order as the adapter.
                mShowMessages.remove(mClickItemIndex);
                mShowMessages.add(message);
                mAdapter.notifyDataSetChanged();
                DataLogic.getInstance().sendMessageDeley(DataLogic.WHAT_SEND_MESSAGE, message, 0);
                PublicUtil.showToast(this, "邀请已发出", Toast.LENGTH_LONG);
            } else if (message.getType() == 7) { // 同意添加好友
                // 发送同意添加信息
                Presence p = new Presence(Presence.Type.subscribed);
                // Type 7 accepts a request: a subscribed presence addressed from this user to the
                // requester, both on XMPP_HOST, approves the subscription, and the requester is
                // then added as a contact.
                p.setTo(uid + "@" + XMPPConfiguration.XMPP_HOST);
                p.setFrom(XMPPConfiguration.getUserName() + "@" + XMPPConfiguration.XMPP_HOST);
                // A failure in the connection chain or in sending leaves the message status
                // unchanged, so the user can tap again.
                try {
                    XMPPManager.getXMPPManager().getConnectionAdapter().getXMPPConnection().sendPacket(p);
                    XMPPManager.getXMPPManager().addContact(uid);
                } catch (Exception e) {
                    PublicUtil.showToast(this, "操作失败，请稍后重试！", Toast.LENGTH_LONG);
                    return;
                }
                // Status 5 records the acceptance on the row, and the log is updated directly
                // through DbHelper rather than through DataLogic.
                message.setStatus(5);
                mAdapter.notifyDataSetChanged();
                //修改数据库状态
                DbHelper.getInstance().updateMessageLog(message);
                PublicUtil.showToast(this, "已同意添加", Toast.LENGTH_LONG);
            }
        }
    }
    /**发送聊天信息*/
    private void sendChatMessage() {
        // Needs a receiver and non-blank text, then works out type, target and XMPP address from
        // mCurMode. IM text is sent at once and added to the list as sending, or as failed when
        // there is no network. SMS content is built, but only a toast is shown for it.
        if (TextUtils.isEmpty(mNumber) && mContact == null) {
            PublicUtil.showToast(ChatActivity.this, R.string.err_no_receiver, Toast.LENGTH_SHORT);
            return;
        }
        final String content = mEditText.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            PublicUtil.showToast(ChatActivity.this, R.string.send_message_fail_empty, Toast.LENGTH_SHORT);
            return;
        }
        // Sending the first message of a new chat turns the form into a normal chat view and loads
        // any earlier history with this receiver.
        if (isNewChat) { // 显示联系人昵称
            if(mContact == null){
                mContact = DataLogic.getInstance().getContact(mNumber);
                // selfConfig would reset mCurMode from the contact's numbers; saving and restoring
                // it keeps the mode the user chose while composing.
                int curMode = mCurMode; //保护上次设置
                selfConfig();
                mCurMode = curMode;
            }
            showChatView();
            loadMessages();
            isNewChat = false;
        }
        // 发送类型 1:即时消息, 3:短信
        int type;
        // 发送号码接收号码
        String toNumber;
        // 发送内容
        String sendContent;
        // 发送地址
        String xmppURI;
        // IM needs the contact's XMPP address; a typed number with no matching contact, or a
        // contact without an IM number, stops here with a toast.
        if (mCurMode == MODE_SEND_IM) { //免费消息
            type = 1;
            toNumber = mUNumber;
            if (!(mContact != null && mContact.hasUNumber())) {
                xmppURI = "";
            } else {
                xmppURI = mContact.getXMPPURI();
            }
            if (TextUtils.isEmpty(xmppURI)) {
                PublicUtil.showToast(ChatActivity.this, R.string.send_message_fail_xmppurl, Toast.LENGTH_LONG);
                return;
            }
            sendContent = content;
        } else {
            type = 3;
            // For SMS the phone number is taken from mNumber when selfConfig left it empty, and
            // the XML body is built by getSmsContent.
            if (TextUtils.isEmpty(mPNumber)) {
                mPNumber = CCUtil.getPNumber(mNumber);
            }
            toNumber = mPNumber;
            xmppURI = MessageContent.SMS_CENTER;
            sendContent = getSmsContent(mPNumber, content);
        }
        if (type == 3) {
            PublicUtil.showToast(ChatActivity.this, "云消息暂时无法发送", Toast.LENGTH_LONG);
        } else { // 普通消息
            try {
                // The current time is both the local message id and its timestamp, so two sends in
                // the same millisecond would share an id.
                long curTime = System.currentTimeMillis();
                MessageEntity message = new MessageEntity();
                message.setID(String.valueOf(curTime));
                message.setNumber(toNumber);
                message.setType(type);
                message.setTime(curTime);
                message.setContent(content);
                // An empty packet id means XMPPManager did not send; nothing is added to the list
                // and the typed text stays in the editor.
                if (NetworkUtil.isNetworkAvailable(ChatActivity.this)) {
                    String packetId = XMPPManager.getXMPPManager().sendChatMessage(xmppURI, sendContent, message);
                    if (TextUtils.isEmpty(packetId)) {
                        PublicUtil.showToast(ChatActivity.this, "抱歉，消息发送失败，请重新发送！", Toast.LENGTH_SHORT);
                        return;
                    }
                    message.setStatus(1); // 发送中
                } else {
                    // Offline sends are still shown, with status 4, so they appear as failed and
                    // can be resent from the row.
                    message.setStatus(4); // 发送失败
                }
                // addMessage shows the row, puts it at the front of mAllMessages and hands it to
                // DataLogic.
                addMessage(message);
                // setTextKeepState clears the editor without resetting its other state, such as
                // the caret.
                mEditText.setTextKeepState("");
            } catch (Exception e) {
                int errRes = R.string.send_message_fail_IM;
                if (mCurMode == MODE_SEND_SMS) {
                    errRes = R.string.send_message_fail_sms;
                }
                PublicUtil.showToast(ChatActivity.this, errRes, Toast.LENGTH_SHORT);
                Log.e(TAG, e.toString());
            }
        }
    }
    /**
     * 重发消息
     */
    private void resendMessage() {
        // Sends a fresh copy of mCurrentMessage with a new id and time; the original row stays and
        // the copy is added with status 1 (sent) or 4 (no network).
        int type = mCurrentMessage.getType();
        if (PublicUtil.inSet(type, new int[] {3, 9})) {
            PublicUtil.showToast(ChatActivity.this, " 重发失败！", Toast.LENGTH_LONG);
            return;
        }
        // Types 1 and 5 pass the check above; the branches below build the XMPP address and body
        // for each type.
        if (PublicUtil.inSet(type, new int[] {1, 3, 5, 9})) {
            int status;
            String toNumber; //接受号码，云呼时为mobile
            String xmppURI = "";
            String xmppContent = "";
            String content = mCurrentMessage.getContent().toString();
            toNumber = mCurrentMessage.getNumber();
            MessageEntity mCurrentMsg;
            long curTime = System.currentTimeMillis();
            // The copy starts from the original's fields; only the id, timestamp and playing flag
            // are reset, so the copy is not shown as playing.
            mCurrentMsg = new MessageEntity(mCurrentMessage);
            mCurrentMsg.setID(String.valueOf(curTime));
            mCurrentMsg.setTime(curTime);
            mCurrentMsg.setPlaying(false);
            // A type 9 copy is addressed to MessageContent.SMS_TO_IVR, with the audio file read
            // from the content path as Base64 inside MSG_AUDIO XML for one recipient.
            if (type == 9) {//云呼录音
                xmppURI = MessageContent.SMS_TO_IVR;
                if (TextUtils.isEmpty(xmppURI)) {
                    PublicUtil.showToast(ChatActivity.this, "消息发送失败，请重新发送！", Toast.LENGTH_LONG);
                    return;
                }
                status = 1;
                mCurrentMsg.setStatus(status);
                // 转化为base64
                MessageContent msg = new MessageContent();
                msg.setFromName(PreferencesConfig.getUserNumber());
                msg.setFromUid(PreferencesConfig.getUserID());
                msg.setType("MSG_AUDIO");
                // encodeFromFile reads the audio at the stored path, so resending fails if that
                // file no longer exists.
                String strBase64 = Base64.encodeFromFile(mCurrentMessage.getContent());
                msg.setAttachment(strBase64);
                msg.setAudioTime(String.valueOf(mCurrentMessage.getDuration()));
                Vector<UserNode> toList = new Vector<UserNode>();
                UserNode to1 = new UserNode();
                to1.setToname(toNumber);
                to1.setUid(toNumber);
                toList.add(to1);
                msg.setToList(toList);
                xmppContent = msg.toCvttXml();
            } else if (type == 1) { // 即时消息
                // IM text resends need the current contact's XMPP address, like a normal IM send.
                if (!(mContact != null && mContact.hasUNumber())) {
                    xmppURI = "";
                } else {
                    xmppURI = mContact.getXMPPURI();
                }
                if (TextUtils.isEmpty(xmppURI)) { // IM方式不行
                    PublicUtil.showToast(ChatActivity.this, R.string.send_message_fail_xmppurl_null, Toast.LENGTH_LONG);
                    return;
                }
                xmppContent = content;
            } else if (type == 5) { // 语音消息
                if (!(mContact != null && mContact.hasUNumber())) {
                    xmppURI = "";
                } else {
                    xmppURI = mContact.getXMPPURI();
                }
                if (TextUtils.isEmpty(xmppURI)) { // IM方式不行
                    PublicUtil.showToast(ChatActivity.this, R.string.send_message_fail_xmppurl_null, Toast.LENGTH_LONG);
                    return;
                }
                // Voice resends wrap the file as Base64 with its duration in the same MSG_AUDIO
                // XML used for type 9, but go to the contact's XMPP address.
                status = 1;
                mCurrentMsg.setStatus(status);
                // 转化为base64
                MessageContent msg = new MessageContent();
                msg.setFromName(PreferencesConfig.getUserNumber());
                msg.setFromUid(PreferencesConfig.getUserID());
                msg.setType("MSG_AUDIO");
                String strBase64 = Base64.encodeFromFile(mCurrentMessage.getContent());
                msg.setAttachment(strBase64);
                msg.setAudioTime(String.valueOf(mCurrentMessage.getDuration()));
                Vector<UserNode> toList = new Vector<UserNode>();
                UserNode to1 = new UserNode();
                to1.setToname(toNumber);
                to1.setUid(toNumber);
                toList.add(to1);
                msg.setToList(toList);
                xmppContent = msg.toCvttXml();
            } else if (type == 3) {
                // SMS resends go to the SMS centre address with the body rebuilt by getSmsContent
                // for the stored number.
                xmppURI = MessageContent.SMS_CENTER;
                xmppContent = getSmsContent(toNumber, content);
            }
            try { // 发送
                // As in sendChatMessage, an empty packet id aborts without adding the copy, and no
                // network adds it as failed.
                if (NetworkUtil.isNetworkAvailable(ChatActivity.this)) {
                    String packetId = XMPPManager.getXMPPManager().sendChatMessage(xmppURI,xmppContent, mCurrentMsg);
                    if (TextUtils.isEmpty(packetId)) {
                        PublicUtil.showToast(ChatActivity.this,"抱歉，消息发送失败，请重新发送！", Toast.LENGTH_SHORT);
                        return;
                    }
                    status = 1;
                } else {
                    status = 4;
                }
                // The status from the network check overwrites the status set in the type
                // branches.
                mCurrentMsg.setStatus(status);
                addMessage(mCurrentMsg);
            } catch (Exception e) {
                int errRes = R.string.send_message_fail_IM;
                if (type == 3) {
                    errRes = R.string.send_message_fail_sms;
                }
                PublicUtil.showToast(ChatActivity.this, errRes, Toast.LENGTH_SHORT);
                Log.e(TAG, e.toString());
            }
        }
    }
    /**
     * 添加聊天信息到列表显示,并发送数据逻辑到保存到数据库
     * @param message
     */
    private void addMessage(MessageEntity message) {
        // Shows a new outgoing message at the bottom, puts it at the front of mAllMessages to keep
        // it newest-first for getReplaceMessage, and posts it to DataLogic with WHAT_SEND_MESSAGE.
        if (message == null) {
            return;
        }
        mAdapter.addMessage(message);
        mAllMessages.add(0, message); //添加到最开始
        infoView.setSelection(mAdapter.getCount()); //设置到最下显示,刷新消息
        DataLogic.getInstance().sendMessageDeley(DataLogic.WHAT_SEND_MESSAGE, message, 0);
    }
    /**
     * 获取短信发送的Content
     * @param phone 目的手机号码
     * @param content 要发送的短信内容
     */
    public static String getSmsContent(String phone, String content) {
        // Wraps an SMS body in MSG_SMS XML with the user's id as sender and one recipient whose
        // uid is the phone number after PublicUtil.dealWithPrefix; it is static so it can be
        // called without this activity.
        MessageContent msg = new MessageContent();
        msg.setFromName("发送者");
        msg.setFromUid(PreferencesConfig.getUserID());
        msg.setType("MSG_SMS");
        msg.setContent(content);
        Vector<UserNode> toList = new Vector<UserNode>();
        UserNode to1 = new UserNode();
        to1.setToname("接收者");
        to1.setUid(PublicUtil.dealWithPrefix(phone));
        toList.add(to1);
        msg.setToList(toList);
        return msg.toCvttXml();
    }
    /**
     * 显示发送模式
     */
    private void showSendModeDialog() {
        // Lists only the modes mAllowMode permits. When only IM is allowed the single entry sits
        // at position 0, which is the checked index passed to the dialog.
        MenuListAdapter menuAdapter = new MenuListAdapter(this, mCurMode);
        int checkItem = mCurMode;
        if (mAllowMode == MODE_SEND_SMS) {
            menuAdapter.addItem(MODE_SEND_SMS, "云短信");
        } else if (mAllowMode == MODE_SEND_IM) {
            menuAdapter.addItem(MODE_SEND_IM, "免费消息");
            checkItem = MODE_SEND_SMS;
        } else {
            menuAdapter.addItem(MODE_SEND_SMS, "云短信");
            menuAdapter.addItem(MODE_SEND_IM, "免费消息");
        }
        CustomDialog.createListMenuDialog(ChatActivity.this,
        		"发送模式选择",
                menuAdapter,
                checkItem,
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int menuId, long id) {
                        Logger.i(TAG, " this is on click" + menuId);
                        // The chosen value becomes mCurMode directly. The mode icon and hint
                        // follow the same rule as refreshView: SMS shows the IM icon, and IM shows
                        // the SMS icon.
                        mCurMode = menuId;
                        int hint = R.string.hint_chatting_send_im;
                        if (mCurMode == MODE_SEND_SMS) {
                            hint = R.string.hint_chatting_send_ip;
                            mMsgMode.setImageResource(R.drawable.selector_chatting_im_mode);
                        } else {
                            mMsgMode.setImageResource(R.drawable.selector_chatting_sms_mode);
                        }
                        mEditText.setHint(hint);
                    }
                },true);
    }
    /**
     * 播放音频
     * @param path 音频文件路径
     */
    private void playAudio(String path) {
        try {
            // Acts as a toggle: if a player exists it is only closed and nothing new starts,
            // otherwise the file is played from the start.
            if (mMediaPlayer != null) {
                closeMedia(); //正在播放则关闭
            } else {
                Logger.d(TAG, "path" + path);
                // The stored path is turned into a file URI; prepare is synchronous, so a missing
                // or unreadable file throws and is reported by the catch block.
                Uri uri = Uri.parse("file://" + path);
                mMediaPlayer = new MediaPlayer();
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC); //设定音频流，使用媒体音频通道
                mMediaPlayer.setDataSource(this, uri); // 获取音频文件位置
                mMediaPlayer.setLooping(false); // 播放到尽头后,停止播放
                mMediaPlayer.prepare(); // 准备播放音频
                mMediaPlayer.start(); // 开始播放音频
                // The completion listener is attached after start; it releases the player and
                // clears the row's playing flag.
                mMediaPlayer.setOnCompletionListener(completionListener);
                mPlayingMsg.setPlaying(true);
                // 刷新消息栏
                mAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            PublicUtil.showToast(ChatActivity.this, "抱歉，该条语音无法播放！", Toast.LENGTH_SHORT);
            e.printStackTrace();
            // A player that failed part way is released and set to null, so the next tap creates a
            // new one instead of only closing this one.
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        }
    }
    /**
     * 关闭音频播放
     */
    private void closeMedia() {
        try {
            if (mMediaPlayer != null) {
                // mPlayingMsg is set before any play starts, so it is the row to clear here;
                // exceptions from stop or release are ignored.
                mMediaPlayer.stop();
                mMediaPlayer.release();
                mMediaPlayer = null;
                mPlayingMsg.setPlaying(false);
                mAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
        }
    }
    /**
     * 录音播放完毕的回调
     */
    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // Does the same cleanup as closeMedia, but clears the playing flag on mCurrentMessage;
            // the click handler sets it to the same message as mPlayingMsg.
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
            mCurrentMessage.setPlaying(false);
            mAdapter.notifyDataSetChanged();
        }
    };
    /**
     * 处理数据事件：消息状态、新消息、头像刷新、录音结束等
     */
    @Override
    @SuppressWarnings("unchecked")
    public void handleDataEvent(Object sender, int eventId, Object data) {
        // Status reports, portrait refreshes and recording errors are handled and return.
        // New-message events clear unread counts and fall through to the matching below. A ringing
        // call from ThreadLogic ends any recording and sends it.
        if (sender == DataLogic.getInstance()) {
            switch (eventId) {
                case DataLogic.WHAT_SEND_MESSAGE_REPORT: // 消息状态变化
                    if (data != null) {
                        // The map is passed to the adapter unchanged; the raw HashMap cast is why
                        // unchecked warnings are suppressed.
                        mAdapter.updateMessageStatus((HashMap) data);
                    }
                    return;
                case DataLogic.WHAT_RECV_NEW_MESSAGE:
                    // Because this screen is open, the unread count is cleared before the message
                    // is added, so it does not count as unread.
                    resetNewMessage();
                    break;
                // A UI-add event only falls through to the shared message handling below.
                case DataLogic.WHAT_UI_ADD_MESSAGE:
                    break;
                case DataLogic.WHAT_UI_UPDATE_SYSTEM_MESSAGE: //刷新头像显示
                    if (data != null) {
                        mAdapter.updateContactPortrait((String)data);
                    }
                    return;
                case DataLogic.WHAT_RECORD_AUDIO_ERROR: // 发送录音失败
                    String errMsgInfo = "发送录音失败！";
                    if (data != null) {
                        errMsgInfo = (String) data;
                    }
                    PublicUtil.showToast(ChatActivity.this, errMsgInfo, Toast.LENGTH_LONG);
                    return;
                default:
                    return;
            }
            // 新消息
            if (data != null) {
                // A message is shown only if it matches the current number, IM number or phone
                // number, so events for other conversations are ignored.
                MessageEntity chatMsg = (MessageEntity) data;
                if (chatMsg.matchNumber(mNumber, false)
                        || chatMsg.matchNumber(mUNumber, false)
                        || chatMsg.matchNumber(mPNumber, false)) {
                    // A type 7 message replaces the earlier friend request in place, so it is not
                    // added to mAllMessages; other types are appended and put at its front.
                    if (chatMsg.getType() == 7) { //覆盖之前的添加好友请求
                        mAdapter.updateSystemMessage(chatMsg);
                    } else {
                        mAdapter.addMessage(chatMsg);
                        mAllMessages.add(0,chatMsg);
                    }
                    infoView.setSelection(mAdapter.getCount());
                }
            } else {
                // A new-message event with no data is shown as a failed recording send.
                PublicUtil.showToast(ChatActivity.this, "发送录音失败！", Toast.LENGTH_LONG);
            }
        } else if (sender == ThreadLogic.getInstance()) {
            switch (eventId) {
                // An incoming call ends an active recording and sends what was captured; with no
                // recording, stopRecord only resets its fields.
                case ThreadLogic.WHAT_CALL_STATE_RINGING: // 录音结束
                    stopRecord(true);
                    break;
                default:
                   break;
            }
        }
    }

    @Override
    public void registerListener() {
        // Subscribes to both event sources that handleDataEvent checks by sender;
        // unregisterListener removes the same two.
        DataLogic.getInstance().addListener(this);
        ThreadLogic.getInstance().addListener(this);
    }

    @Override
    public void unregisterListener() {
        DataLogic.getInstance().removeListener(this);
        ThreadLogic.getInstance().removeListener(this);
    }
}
