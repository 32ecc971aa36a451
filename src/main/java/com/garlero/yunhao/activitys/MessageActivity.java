/*
 * Shows the list of message sessions and opens a chat screen when a row is tapped; a long press
 * opens a custom list dialog of actions for that session. initView binds the list to a
 * MsgLogsAdapter and registers it for context menus. onCreateContextMenu stores the pressed
 * session in mCurrentSession and builds the dialog, and mMenuItemClickListener then acts on that
 * stored session. Session data arrives through handleDataEvent from the DataLogic singleton, which
 * this activity joins and leaves via registerListener and unregisterListener. Several actions are
 * sent back to DataLogic as messages rather than done here.
 */
package com.garlero.yunhao.activitys;

import android.content.Intent;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garlero.common.ContactUtil;
import com.garlero.yh95013.R;
import com.garlero.yunhao.CCApplication;
import com.garlero.yunhao.adapter.MenuListAdapter;
import com.garlero.yunhao.adapter.MsgLogsAdapter;
import com.garlero.yunhao.entity.ContactEntity;
import com.garlero.yunhao.entity.MessageEntity;
import com.garlero.yunhao.observer.DataLogic;
import com.garlero.yunhao.utils.CCUtil;
import com.garlero.yunhao.utils.Logger;
import com.garlero.yunhao.view.CustomDialog;

import java.util.ArrayList;

public class MessageActivity extends BaseActivity {

    final private static String TAG = "MessageActivity";

    /**
     * These five ids are given to MenuListAdapter.addItem and matched in mMenuItemClickListener
     * against the value it receives as its position argument, so they must stay distinct.
     */
    final private static byte CONTEXT_MENU_ITEM_DELETE = 0;

    final private static byte CONTEXT_MENU_ITEM_MARK_READ = 1;

    final private static byte CONTEXT_MENU_ITEM_ADD_CONTACT = 2;

    final private static byte CONTEXT_MENU_ITEM_PHONE_CALL = 3;

    final private static byte CONTEXT_MENU_ITEM_CC_CALL = 4;

    private ListView mListView;

    private MsgLogsAdapter mAdapter;

    /**
     * Session most recently tapped or long-pressed; the menu listener reads it, so it has to be
     * set by onCreateContextMenu before any menu action runs. It is cleared in onResume and after
     * a confirmed delete.
     */
    private MessageEntity mCurrentSession;

    /**
     * Row position taken from the context menu info; it is range-checked against the adapter count
     * before being used.
     */
    private int mClickItemIndex;

    /**
     * The open action dialog, kept so dismissDialog can cancel it when a row is tapped.
     */
    private CustomDialog customDialog;

    /**
     * Shared by the new-session button and by views inside list rows, because initView also hands
     * it to the adapter.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.img_session_create:
                    Intent intent = new Intent(MessageActivity.this, ChatActivity.class);
                    // The isNewChat flag starts a chat with no contact or number attached.
                    intent.putExtra("isNewChat", true);
                    startActivity(intent);
                    break;
                case R.id.iv_history_friend_photo:
                    // The row photo carries the session number in its tag; untagged photos do
                    // nothing. The contact form is opened through the parent activity rather than
                    // this one.
                    if (v.getTag() != null) {
                        ContactUtil.createNewContact(MessageActivity.this.getParent(),
                                                     null,
                                                     v.getTag().toString());
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 消息列表条目点击事件
     */
    private AdapterView.OnItemClickListener mItemClickListener =
                                                                   new AdapterView.OnItemClickListener() {
                                                                       @Override
                                                                       public void onItemClick(
                                                                               AdapterView<?> parent,
                                                                               View view,
                                                                               int position,
                                                                               long id) {
                                                                           // Reacts only to the session list, and closes any
                                                                           // open action dialog first so it is not left showing
                                                                           // behind the chat screen.
                                                                           if (parent.getId() == R.id.lv_session_list) {
                                                                               dismissDialog();
                                                                               mCurrentSession = mAdapter.getItem(position);
                                                                               Intent intent = new Intent(
                                                                                       MessageActivity.this,
                                                                                       ChatActivity.class);
                                                                               // getContact can return null, which
                                                                               // onCreateContextMenu also checks for, so the raw
                                                                               // number is passed as a separate extra as well.
                                                                               ContactEntity contact = mCurrentSession.getContact();
                                                                               intent.putExtra("contact",
                                                                                               contact);
                                                                               intent.putExtra("isColsekeyboard",
                                                                                               true);
                                                                               intent.putExtra("number",
                                                                                               mCurrentSession.getNumber());

                                                                               startActivity(intent);
                                                                           }
                                                                       }
                                                                   };

    /**
     * 条目长按菜单选择监听
     */
    private AdapterView.OnItemClickListener mMenuItemClickListener =
                                                                       new AdapterView.OnItemClickListener() {
                                                                           @Override
                                                                           public void onItemClick(
                                                                                   AdapterView<?> parent,
                                                                                   View view,
                                                                                   int menuId,
                                                                                   long id) {
                                                                               // The number is read once from the stored session.
                                                                               // Every action except delete skips its work when the
                                                                               // number is empty.
                                                                               String mNumber = mCurrentSession.getNumber();
                                                                               switch (menuId) {
                                                                                   case CONTEXT_MENU_ITEM_DELETE:
                                                                                       // Delete first asks for confirmation. Only the
                                                                                       // confirm callback sends the delete request to
                                                                                       // DataLogic and clears mCurrentSession.
                                                                                       CustomDialog.createWarningDialog(MessageActivity.this,
                                                                                                                        true,
                                                                                                                        getString(R.string.dialog_title_warning),
                                                                                                                        getString(R.string.dialog_message_delete),
                                                                                                                        true,
                                                                                                                        null,
                                                                                                                        new View.OnClickListener() {
                                                                                                                            public void onClick(
                                                                                                                                    View v) {
                                                                                                                                DataLogic.getInstance()
                                                                                                                                         .sendMessage(DataLogic.WHAT_DEL_INDEX_MESSAGE,
                                                                                                                                                      mCurrentSession);
                                                                                                                                mCurrentSession = null;
                                                                                                                            }
                                                                                                                        },
                                                                                                                        true,
                                                                                                                        null,
                                                                                                                        null);
                                                                                       break;
                                                                                   case CONTEXT_MENU_ITEM_MARK_READ:
                                                                                       // The unread count is zeroed locally so the row
                                                                                       // updates at once. DataLogic is then asked to reset
                                                                                       // unread state for this one number.
                                                                                       mCurrentSession.setNewCount(0);
                                                                                       if (!TextUtils.isEmpty(mNumber)) {
                                                                                           DataLogic.getInstance()
                                                                                                    .sendMessage(DataLogic.WHAT_RESET_NEW_MESSAGE,
                                                                                                                 mNumber);
                                                                                       }
                                                                                       mAdapter.notifyDataSetChanged();
                                                                                       break;
                                                                                   case CONTEXT_MENU_ITEM_ADD_CONTACT:
                                                                                       if (!TextUtils.isEmpty(mNumber)) {
                                                                                           // Opens the contact form prefilled with the session
                                                                                           // number; this entry appears only when the session
                                                                                           // has no contact.
                                                                                           ContactUtil.createNewContact(MessageActivity.this.getParent(),
                                                                                                                        null,
                                                                                                                        mNumber);
                                                                                       }
                                                                                       break;
                                                                                   case CONTEXT_MENU_ITEM_PHONE_CALL:
                                                                                       if (!TextUtils.isEmpty(mNumber)) {

                                                                                           // The two call entries differ only in the boolean
                                                                                           // passed to CallPhone: false here for the 本号呼叫
                                                                                           // entry, true below for 云号呼叫.
                                                                                           CCUtil.CallPhone(MessageActivity.this,
                                                                                                            mNumber,
                                                                                                            false);
                                                                                       }
                                                                                       break;
                                                                                   case CONTEXT_MENU_ITEM_CC_CALL:
                                                                                       if (!TextUtils.isEmpty(mNumber)) {
                                                                                           CCUtil.CallPhone(MessageActivity.this,
                                                                                                            mNumber,
                                                                                                            true);
                                                                                       }
                                                                                       break;
                                                                                   default:
                                                                                       break;
                                                                               }
                                                                           }
                                                                       };

    @Override
    protected int getContentView() {
        // Layout that must contain img_session_create and lv_session_list, which initView looks
        // up.
        return R.layout.activity_session_list;
    }

    @Override
    protected void initView() {
        // The adapter is created and attached before it receives the click listener, and the list
        // is registered for context menus last, so long presses reach onCreateContextMenu.
        findViewById(R.id.img_session_create).setOnClickListener(mOnClickListener);
        mListView = (ListView) findViewById(R.id.lv_session_list);
        mListView.setOnItemClickListener(mItemClickListener);
        mAdapter = new MsgLogsAdapter(this);
        mListView.setAdapter(mAdapter);
        mAdapter.setOnClickListener(mOnClickListener);
        registerForContextMenu(mListView);
    }

    @Override
    protected void onResume() {
        // Clears the stored session before resuming, so a menu action cannot fall back on a
        // session chosen before the activity was paused.
        mCurrentSession = null;
        super.onResume();

    }

    @Override
    protected void onStart() {
        // Only delegates to the base class.
        super.onStart();
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.garlero.yunhao.activitys.BaseActivity#handleDataEvent(java.lang.Object,
     * int, java.lang.Object)
     */
    @Override
    public void handleDataEvent(Object sender, int dataId, Object obj) {
        // Events from any sender other than the DataLogic instance are ignored.
        if (sender == DataLogic.getInstance()) {
            switch (dataId) {
                // Events 120 and 121 carry an optional ContactEntity. When one is present, the
                // adapter updates the matching contact info; the list is refreshed either way.
                case 120:
                case 121:
                    if (obj != null && obj instanceof ContactEntity) {
                        mAdapter.updateContactInfo((ContactEntity) obj);
                    }
                    mAdapter.notifyDataSetChanged();
                    break;
                case 136:
                    // Event 136 zeroes the unread count on every loaded row and the
                    // application-wide counter. It then sends a reset with a null number, which
                    // differs from the per-number reset used by the mark-read entry.
                    for (int i = 0; i < mAdapter.getCount(); ++i) {
                        mAdapter.getItem(i).setNewCount(0);
                    }
                    mAdapter.notifyDataSetChanged();
                    CCApplication.getApplication().setNewMessageCount(0);
                    DataLogic.getInstance()
                             .sendMessage(DataLogic.WHAT_RESET_NEW_MESSAGE,
                                          null);
                    break;
                // A non-null payload is treated as the full session list and replaces the adapter
                // data after each entry is logged. A null payload only refreshes the existing
                // rows.
                case DataLogic.WHAT_UI_UPDATE_INDEX_MESSAGES:
                    if (obj != null) {
                        ArrayList<MessageEntity> chatLogs = (ArrayList<MessageEntity>) obj;
                        for (MessageEntity e : chatLogs) {
                            Logger.d(TAG, e.toString());
                        }
                        mAdapter.setData(chatLogs);
                    } else {
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.app.Activity#onCreateContextMenu(android.view.ContextMenu,
     * android.view.View, android.view.ContextMenu.ContextMenuInfo)
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        // The cast assumes the menu comes from the ListView registered in initView, whose menu
        // info is an AdapterContextMenuInfo.
        int pos = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
        MenuListAdapter adapter = new MenuListAdapter(this);
        mClickItemIndex = pos;
        // An out-of-range position returns before any dialog is built, leaving mCurrentSession
        // unchanged.
        if (mClickItemIndex < 0 || mClickItemIndex >= mAdapter.getCount()) {
            return;
        }
        mCurrentSession = mAdapter.getItem(mClickItemIndex);
        MessageEntity itemEntity = mAdapter.getItem(mClickItemIndex);
        // Sessions whose number equals "95013X", ignoring case, get no contact or call entries.
        // For example, another number with no contact and 2 unread messages gets add-contact, both
        // calls, mark-read and delete; a "95013X" session with 0 unread gets only delete.
        if (!itemEntity.getNumber().equalsIgnoreCase("95013X")) {
            ContactEntity ce = itemEntity.getContact();
            if (ce == null) {
                adapter.addItem(CONTEXT_MENU_ITEM_ADD_CONTACT,
                                R.string.add_contact);
            }
            adapter.addItem(CONTEXT_MENU_ITEM_CC_CALL, "云号呼叫");
            adapter.addItem(CONTEXT_MENU_ITEM_PHONE_CALL, "本号呼叫");
        }
        // Mark-read is offered only while the session has unread messages.
        if (itemEntity.getNewCount() > 0) {
            adapter.addItem(CONTEXT_MENU_ITEM_MARK_READ, "标记为已读");
        }
        // Delete is always added, so the dialog never opens empty. The ContextMenu argument itself
        // is left unfilled because the actions are shown in the CustomDialog instead.
        adapter.addItem(CONTEXT_MENU_ITEM_DELETE, "删除会话");

        // The dialog is kept in customDialog so that a later row tap can dismiss it through
        // dismissDialog.
        customDialog = CustomDialog.createListMenuDialog(MessageActivity.this,
                                                         getString(R.string.context_menu_title),
                                                         adapter,
                                                         mMenuItemClickListener,
                                                         true);

    }

    /**
     * Cancels the dialog only while it is showing and then drops the reference. Any exception
     * thrown while cancelling is caught and ignored.
     */
    public void dismissDialog() {
        try {
            if (customDialog != null && customDialog.isShowing()) {
                customDialog.cancel();
                customDialog = null;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void registerListener() {
        // Adds this activity to DataLogic's listeners, which is how handleDataEvent receives
        // events.
        DataLogic.getInstance().addListener(this);
    }

    @Override
    public void unregisterListener() {
        // Removes this activity from DataLogic's listeners; it pairs with registerListener.
        DataLogic.getInstance().removeListener(this);
    }
}
