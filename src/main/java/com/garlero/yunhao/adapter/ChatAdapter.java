/*
 * Backs a chat list with MessageEntity rows and draws each row in one of three layouts: the row at
 * a fixed sender number, the friend-request system rows of types 6 and 7, and all other messages.
 * Callers change the data through setList, addMessage, removeMessage, updateSystemMessage,
 * updateMessageStatus and updateContactPortrait, and each of these calls notifyDataSetChanged. The
 * list then asks getItemViewType and getView, and getView passes each row to createView1,
 * createView2 or createView. Every clickable child gets the single listener from setClickListener,
 * with the row position as its tag. Set that listener before rows are bound, because binding reads
 * the field at that moment. Portraits for system rows come from a static cache that all adapter
 * instances share.
 */
package com.garlero.yunhao.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlero.common.ImageUtil;
import com.garlero.common.PublicUtil;
import com.garlero.yh95013.R;
import com.garlero.yunhao.entity.ContactEntity;
import com.garlero.yunhao.entity.MessageEntity;
import com.garlero.yunhao.observer.DataLogic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChatAdapter extends BaseAdapter {
	protected static final String TAG = "ChatAdapter";
	/**
	 * Age in milliseconds (180,000 ms, three minutes) after which a message still in status 1 is
	 * drawn with the failure marker.
	 */
	private final int TIME_OUT = 180000;
	/**
	 * One holder class serves all three layouts, and each create method fills only the views its
	 * own layout has. So failFlag is set only by createView1 and sendFail only by createView.
	 * Because getItemViewType keeps a recycled row in the same layout, a holder is only reused by
	 * the method that built it.
	 */
	static class ViewHolder {
		ImageView failFlag;
		public TextView date;
		ImageView timeLeft;
		ImageView timeRight;
		public TextView content;
		public TextView markread;
		int flag;
		private LinearLayout rl_chat_layout;
		public TextView sendFail;
		private ImageView audioPlay;
		private ImageView audioMark;
		private RelativeLayout audioMarkLayout;
		private RelativeLayout messageBodyLayout;
		private AnimationDrawable mAudioPlay;
		private TextView messageTitle, nickname, remark;
		private ImageView head;
		private TextView btnAdd;
		private View sysMsg, sysMsgTail;
	}

	/**
	 * Static cache of contact portraits keyed by UNumber, filled by getContactPortrait and
	 * updateContactPortrait; the shown code never removes entries.
	 */
	private static HashMap<String, Bitmap> mContactPortrait = new HashMap<String, Bitmap>(
			2);
	/**
	 * setList replaces this field with the caller's own list, so getList hands back that same list
	 * object.
	 */
	private List<MessageEntity> chatMessages = new ArrayList<MessageEntity>(2);
	private Activity mActivity;
	private Bitmap mUserHead;
	private Bitmap mContactHead;
	/**
	 * Time of the previous row, rewritten on every bind at a position above 0 and compared with
	 * the current row's time to decide whether a date header is shown.
	 */
	private long mLastMessageTime;
	private View.OnClickListener mClickListener;

	public ChatAdapter(Activity activity) {
		mActivity = activity;
		// The user's portrait is loaded once per adapter and rounded; if there is none, outgoing
		// rows keep whatever image the layout supplies.
		if (mUserHead == null) {
			mUserHead = PublicUtil.getUserPortrait();
			if (mUserHead != null) {
				mUserHead = ImageUtil.getRoundedCornerBitmap(mUserHead);
			}
		}
	}

	public void setContactHead(Bitmap bmp) {
		mContactHead = bmp;
	}

	public void setClickListener(View.OnClickListener lis) {
		mClickListener = lis;
	}

	/**
	 * Skips a message whose ID is already in the list, scanning from the newest entry back.
	 * notifyDataSetChanged still runs when nothing was added.
	 */
	public void addMessage(MessageEntity obj) {
		String uid = obj.getID();
		boolean isEx = false;
		for (int i = chatMessages.size() - 1; i >= 0; i--) {
			String uidy = chatMessages.get(i).getID();
			if (uidy.equals(uid)) {
				isEx = true;
				break;
			}
		}
		if (!isEx) {
			chatMessages.add(obj);
		}
		notifyDataSetChanged();
	}

	public void removeMessage(MessageEntity obj) {
		chatMessages.remove(obj);
		notifyDataSetChanged();
	}

	/**
	 * Moves a repeated system message to the end: the newest entry with the same type and content
	 * is removed and msg is appended. If nothing matches, msg is simply appended. Example: a
	 * second type-6 "1001__hi" removes the first one.
	 */
	public void updateSystemMessage(MessageEntity msg) {
		String remark = msg.getContent();
		int type = msg.getType();
		for (int i = chatMessages.size() - 1; i >= 0; i--) {
			MessageEntity obj = chatMessages.get(i);
			if (obj.getType() == type && obj.getContent().equals(remark)) {
				chatMessages.remove(i);
				break;
			}
		}
		chatMessages.add(msg);
		notifyDataSetChanged();
	}

	/**
	 * Reads the "packetid" and "send_status" keys. Types 1, 5 and 9 become status 2 whatever
	 * send_status says. Type 3 becomes 2 only for "0", and 3 for any other or missing value. A
	 * matching ID of another type is passed over and the scan goes on. If no row is changed, no
	 * refresh happens.
	 */
	public void updateMessageStatus(HashMap<String, String> map) {
		String uid = map.get("packetid");
		String fail = map.get("send_status");
		for (int i = chatMessages.size() - 1; i >= 0; i--) {
			MessageEntity obj1 = chatMessages.get(i);
			if (obj1.getID().equals(uid)) {
				if (PublicUtil.inSet(obj1.getType(), new int[] { 1, 5, 9 })) {
					obj1.setStatus(2);
					notifyDataSetChanged();
					return;
				} else if (obj1.getType() == 3) {
					// a send code of "0" means success, anything else a failure
					if (!TextUtils.isEmpty(fail)) {
						int status = fail.equals("0") ? 2 : 3;
						obj1.setStatus(status);
					} else {
						obj1.setStatus(3);
					}
					notifyDataSetChanged();
					return;
				}
			}
		}
	}

	public void setList(List<MessageEntity> list) {
		chatMessages = list;
		notifyDataSetChanged();
	}

	public List<MessageEntity> getList() {
		return chatMessages;
	}

	@Override
	public int getCount() {
		return chatMessages.size();
	}

	@Override
	public MessageEntity getItem(int position) {
		return chatMessages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position itself serves as the ID, so IDs shift when an earlier entry is removed.
		return position;
	}

	/**
	 * Returns the cached bitmap unless the contact reports isUpdated. In that case the photo is
	 * reloaded and, when not null, replaces the cache entry. A null contact or one without a
	 * UNumber yields null, and the caller then shows the default head.
	 */
	private Bitmap getContactPortrait(ContactEntity contact) {
		Bitmap portrait = null;
		if (contact != null && contact.hasUNumber()) {
			String uid = contact.getUNumber();
			if (mContactPortrait.containsKey(uid) && !contact.isUpdated()) {
				portrait = mContactPortrait.get(uid);
			} else {
				portrait = contact.getPhoto();
				if (portrait != null) {
					mContactPortrait.put(uid, portrait);
				}
			}
		}
		return portrait;
	}

	/**
	 * Attaches the fresh contact to the first message whose number matches uid. It caches the
	 * photo only when nothing is cached yet and the contact is flagged updated. An existing entry
	 * is refreshed later by getContactPortrait.
	 */
	public void updateContactPortrait(String uid) {
		ContactEntity contact = DataLogic.getInstance().getXMPPContact(uid);
		if (contact == null) {
			return;
		}
		for (MessageEntity msg : chatMessages) {
			if (msg.getNumber().equals(uid)) {
				msg.setContact(contact);
				break;
			}
		}
		if (contact.hasUNumber()) {
			String buddyId = contact.getUNumber();
			if (!mContactPortrait.containsKey(buddyId) && contact.isUpdated()) {
				Bitmap portrait = contact.getPhoto();
				if (portrait != null) {
					mContactPortrait.put(buddyId, portrait);
				}
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct values getItemViewType returns (0, 1 and 2).
		return 3;
	}

	/**
	 * The row's layout, so that a recycled row keeps its layout: 1 for createView1, 2 for
	 * createView2 and 0 for createView.
	 */
	@Override
	public int getItemViewType(int position) {
		MessageEntity entity = chatMessages.get(position);
		// The number check comes before the type check, so a type 6 or 7 message from this number
		// still gets layout 1.
		if (entity.getNumber().equals("950130000")) {
			return 1;
		} else if (PublicUtil.inSet(entity.getType(), new int[] { 6, 7 })) {
			return 2;
		}
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MessageEntity entity = chatMessages.get(position);
		int type = getItemViewType(position);
		if (type == 1) {
			return createView1(position, convertView, entity);
		} else if (type == 2) {
			return createView2(position, convertView, entity);
		}
		return createView(position, convertView, entity);
	}

	/**
	 * Draws ordinary chat bubbles. Outgoing types 1, 3, 5 and 9 sit right with the user's
	 * portrait, and the others sit left with the contact portrait set through setContactHead.
	 */
	private View createView(int position, View convertView,
			MessageEntity message) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(
					R.layout.adapter_chat_item_iii, null);
			holder = new ViewHolder();
			holder.date = (TextView) convertView
					.findViewById(R.id.tv_chatting_date);
			holder.timeLeft = (ImageView) convertView
					.findViewById(R.id.tv_chatting_time_left);
			holder.timeRight = (ImageView) convertView
					.findViewById(R.id.tv_chatting_time_right);
			holder.markread = (TextView) convertView
					.findViewById(R.id.tv_audio_markread);
			holder.content = (TextView) convertView
					.findViewById(R.id.tv_chatting_content);
			holder.rl_chat_layout = (LinearLayout) convertView
					.findViewById(R.id.ll_chat_layout);
			holder.sendFail = (TextView) convertView
					.findViewById(R.id.tv_send_message_fail);
			holder.audioPlay = (ImageView) convertView
					.findViewById(R.id.iv_audio_play);
			holder.audioMark = (ImageView) convertView
					.findViewById(R.id.iv_audio_mark);
			holder.audioMarkLayout = (RelativeLayout) convertView
					.findViewById(R.id.rl_audio_mark_layout);
			holder.messageBodyLayout = (RelativeLayout) convertView
					.findViewById(R.id.rl_message_body_layout);
			holder.mAudioPlay = (AnimationDrawable) holder.audioPlay
					.getDrawable();
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		// The listener and tag are set on every bind, so a recycled row reports its current
		// position rather than the one it was built for.
		holder.sendFail.setOnClickListener(mClickListener);
		holder.sendFail.setTag(position);
		holder.flag = message.getType();
		// Example: previous message at 10,000 ms and this one at 55,000 ms gives a gap of 45,000
		// ms. That is under 50,000, so the date header is hidden. Position 0 always shows its
		// date.
		if (position != 0 && chatMessages.get(position - 1) != null)
			mLastMessageTime = chatMessages.get(position - 1).getTime();
		if (position != 0 && (message.getTime() - mLastMessageTime) < 50000) {
			holder.date.setVisibility(View.GONE);
		} else {
			holder.date.setVisibility(View.VISIBLE);
			holder.date.setText(PublicUtil.getMessageShowTime(message.getTime()));
		}
		// outgoing messages are aligned right with the user's portrait
		if (PublicUtil.inSet(holder.flag, new int[] { 1, 3, 5, 9 })) {
			holder.rl_chat_layout.setGravity(Gravity.RIGHT);
			holder.timeLeft.setVisibility(View.GONE);
			holder.timeRight.setVisibility(View.VISIBLE);
			if (mUserHead != null) {
				holder.timeRight.setImageBitmap(mUserHead);
			}
		} else {
			holder.rl_chat_layout.setGravity(Gravity.LEFT);
			holder.timeLeft.setVisibility(View.VISIBLE);
			holder.timeRight.setVisibility(View.GONE);
			if (mContactHead != null) {
				holder.timeLeft.setImageBitmap(mContactHead);
			}
		}
		holder.messageBodyLayout.setTag(position);
		holder.messageBodyLayout.setOnClickListener(mClickListener);
		mActivity.registerForContextMenu(holder.messageBodyLayout);
		// Reset before the switch so a recycled row does not keep a failure marker or read mark
		// from its previous message.
		holder.sendFail.setVisibility(View.GONE);
		holder.markread.setVisibility(View.GONE);
		switch (holder.flag) {
		case 4:
		case 8:
			holder.markread.setVisibility(View.VISIBLE);
			holder.markread
					.setText(message.getStatus() == 5 ? R.string.chatting_item_audio_markread
							: R.string.chatting_item_audio_unread);
			// falls through to the received-message background
		case 0:
		case 2:
			holder.messageBodyLayout
					.setBackgroundResource(R.drawable.selector_chat_receive);
			break;
		case 1:
		case 5:
		case 9:
			// && binds tighter than ||, so the marker shows for status 3 or 4 at any age, or for
			// status 1 once TIME_OUT has passed. Example: status 1 sent 200,000 ms ago is flagged.
			if (PublicUtil.inSet(message.getStatus(), new int[] { 3, 4 })
					|| message.getStatus() == 1
					&& System.currentTimeMillis() - message.getTime() >= TIME_OUT) {
				holder.sendFail.setVisibility(View.VISIBLE);
			}
			holder.messageBodyLayout
					.setBackgroundResource(R.drawable.selector_chat_send_free);
			break;
		case 3:
			if (PublicUtil.inSet(message.getStatus(), new int[] { 3, 4 })
					|| message.getStatus() == 1
					&& System.currentTimeMillis() - message.getTime() >= TIME_OUT) {
				holder.sendFail.setVisibility(View.VISIBLE);
			}
			// Type 3 uses the same failure rule as 1, 5 and 9 but a different background.
			holder.messageBodyLayout.setBackgroundResource(R.drawable.selector_chat_send_charge);
			break;
		}
		// audio messages show their duration instead of text
		if (PublicUtil.inSet(holder.flag, new int[] { 5, 4, 9, 8 })) {
			// Example: a duration of 12 is shown as 12''. The animation is started or stopped on
			// every bind so a recycled row does not keep playing after its message stops.
			holder.content.setText(message.getDuration() + "''");
			holder.audioMarkLayout.setVisibility(View.VISIBLE);
			if (message.isPlaying() == true) {
				holder.audioMark.setVisibility(View.GONE);
				holder.audioPlay.setVisibility(View.VISIBLE);
				holder.mAudioPlay.start();
			} else {
				holder.mAudioPlay.stop();
				holder.audioMark.setVisibility(View.VISIBLE);
				holder.audioPlay.setVisibility(View.GONE);
			}
		} else {
			holder.content.setText(message.getContent());
			holder.audioPlay.setVisibility(View.GONE);
			holder.audioMark.setVisibility(View.GONE);
			holder.audioMarkLayout.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Draws rows from the fixed number with service colors. Outgoing rows only make the portrait
	 * slot INVISIBLE, which keeps its space. They show the failFlag image rather than sendFail
	 * text.
	 */
	private View createView1(int position, View convertView,
			MessageEntity message) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(
					R.layout.adapter_chat_item, null);
			holder = new ViewHolder();
			holder.date = (TextView) convertView
					.findViewById(R.id.tv_chatting_date);
			holder.timeLeft = (ImageView) convertView
					.findViewById(R.id.tv_chatting_time_left);
			holder.markread = (TextView) convertView
					.findViewById(R.id.tv_audio_markread);
			holder.content = (TextView) convertView
					.findViewById(R.id.tv_chatting_content);
			holder.rl_chat_layout = (LinearLayout) convertView
					.findViewById(R.id.ll_chat_layout);
			holder.failFlag = (ImageView) convertView
					.findViewById(R.id.tv_send_message_fail);
			holder.audioPlay = (ImageView) convertView
					.findViewById(R.id.iv_audio_play);
			holder.audioMark = (ImageView) convertView
					.findViewById(R.id.iv_audio_mark);
			holder.audioMarkLayout = (RelativeLayout) convertView
					.findViewById(R.id.rl_audio_mark_layout);
			holder.messageBodyLayout = (RelativeLayout) convertView
					.findViewById(R.id.rl_message_body_layout);
			holder.mAudioPlay = (AnimationDrawable) holder.audioPlay
					.getDrawable();
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		holder.flag = message.getType();
		if (position != 0 && chatMessages.get(position - 1) != null)
			mLastMessageTime = chatMessages.get(position - 1).getTime();
		if (position != 0 && (message.getTime() - mLastMessageTime) < 50000) {
			holder.date.setVisibility(View.GONE);
		} else {
			holder.date.setVisibility(View.VISIBLE);
			holder.date.setText(PublicUtil.getMessageShowTime(message.getTime()));
		}
		if (PublicUtil.inSet(holder.flag, new int[] { 1, 3, 5, 9 })) {
			holder.timeLeft.setVisibility(View.INVISIBLE);
		} else {
			holder.timeLeft.setVisibility(View.VISIBLE);
		}
		holder.messageBodyLayout.setTag(position);
		holder.messageBodyLayout.setOnClickListener(mClickListener);
		mActivity.registerForContextMenu(holder.messageBodyLayout);
		holder.failFlag.setVisibility(View.GONE);
		holder.markread.setVisibility(View.GONE);

		switch (holder.flag) {
		case 4:
		case 8:
			holder.markread.setVisibility(View.VISIBLE);
			holder.markread
					.setText(message.getStatus() == 5 ? R.string.chatting_item_audio_markread
							: R.string.chatting_item_audio_unread);
			// falls through to the received-message style
		case 0:
			holder.content
					.setTextColor(mActivity
							.getResources()
							.getColor(R.color.chatting_message_service_receive));
			holder.messageBodyLayout
					.setBackgroundResource(R.drawable.chat_service_msg_receive_bg);
			break;
		case 1:
		case 5:
		case 9:
			if (PublicUtil.inSet(message.getStatus(), new int[] { 3, 4 })
					|| message.getStatus() == 1
					&& System.currentTimeMillis() - message.getTime() >= TIME_OUT) {
				// On failure the portrait slot is fully removed (GONE) so the failure image can
				// take its place.
				holder.timeLeft.setVisibility(View.GONE);
				holder.failFlag.setVisibility(View.VISIBLE);
				// Unlike createView, the failure image gets its listener and position tag only
				// while it is shown.
				holder.failFlag.setOnClickListener(mClickListener);
				holder.failFlag.setTag(position);
			}
			holder.content
					.setTextColor(mActivity
							.getResources()
							.getColor(R.color.chatting_message_service_send));
			holder.messageBodyLayout
					.setBackgroundResource(R.drawable.chat_service_msg_send_bg);
			break;
		}
		if (PublicUtil.inSet(holder.flag, new int[] { 5, 4, 9, 8 })) {
			holder.content.setText(message.getDuration() + "''");
			holder.audioMarkLayout.setVisibility(View.VISIBLE);
			if (message.isPlaying() == true) {
				holder.audioMark.setVisibility(View.GONE);
				holder.audioPlay.setVisibility(View.VISIBLE);
				holder.mAudioPlay.start();
			} else {
				holder.mAudioPlay.stop();
				holder.audioMark.setVisibility(View.VISIBLE);
				holder.audioPlay.setVisibility(View.GONE);
			}
		} else {
			holder.content.setText(message.getContent());
			holder.audioPlay.setVisibility(View.GONE);
			holder.audioMark.setVisibility(View.GONE);
			holder.audioMarkLayout.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Draws friend-request system rows. The content names the other user, and the action button is
	 * shown as done or pending depending on the contact and the message status.
	 */
	private View createView2(int position, View convertView,
			MessageEntity message) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(
					R.layout.adapter_chat_item_system, null);
			holder = new ViewHolder();
			holder.date = (TextView) convertView
					.findViewById(R.id.tv_chatting_system_date);
			holder.messageTitle = (TextView) convertView
					.findViewById(R.id.tv_system_msg_title);
			holder.nickname = (TextView) convertView
					.findViewById(R.id.tv_system_nickname);
			holder.remark = (TextView) convertView
					.findViewById(R.id.tv_chatting_system_remark);
			holder.head = (ImageView) convertView
					.findViewById(R.id.tv_system_head);
			holder.btnAdd = (TextView) convertView
					.findViewById(R.id.tv_system_msg_btn);
			holder.sysMsg = convertView.findViewById(R.id.rl_system_msg_body);
			holder.sysMsgTail = convertView.findViewById(R.id.system_msg_tail_layout);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		if (position != 0 && chatMessages.get(position - 1) != null)
			mLastMessageTime = chatMessages.get(position - 1).getTime();
		// content is "<uid>__<remark>"
		String remark = message.getContent();
		// Content must contain "__". Example: "1001__hello" gives uid "1001" and remark "hello".
		// Without the separator, indexOf returns -1 and substring throws
		// StringIndexOutOfBoundsException.
		int index = remark.indexOf("__");
		String uid = remark.substring(0, index);
		remark = remark.substring(index + 2);
		holder.remark.setText(remark == null ? "" : remark);
		// The lookup may return null; both the portrait and the button state below handle that.
		ContactEntity con = DataLogic.getInstance().getXMPPContact(uid);
		holder.flag = message.getType();
		if (holder.flag == 6) {
			holder.messageTitle.setText(R.string.add_xmpp_buddy);
		} else if (holder.flag == 7) {
			holder.messageTitle.setText(R.string.add_buddy_invitation);
		}
		Bitmap head = getContactPortrait(con);
		if (head != null) {
			holder.head.setImageBitmap(head);
		} else {
			holder.head.setImageResource(R.drawable.default_head);
		}
		if (position != 0
				&& (message.getTime() - mLastMessageTime) < 50000) {
			holder.date.setVisibility(View.GONE);
		} else {
			holder.date.setVisibility(View.VISIBLE);
			holder.date.setText(PublicUtil.getMessageShowTime(message.getTime()));
		}
		// The uid is the default nickname, replaced by the contact's name when that is non-empty.
		holder.nickname.setText(uid);
		if (con != null) {
			if (!TextUtils.isEmpty(con.getName())) {
				holder.nickname.setText(con.getName());
			} else {
				holder.nickname.setText(uid);
			}
			// A contact with a UNumber is drawn as already handled: done label, done icon, and a
			// tail that cannot be clicked. A message still in status 6 is set to status 5 here,
			// during binding, and passed to DataLogic with code 256 and a delay argument of 30. So
			// this happens only once the row is drawn.
			if (con.hasUNumber()) {
				if (holder.flag == 6) {
					holder.btnAdd.setText("已添加");
				} else {
					holder.btnAdd.setText("已同意");
				}
				holder.sysMsgTail.setClickable(false);
				holder.btnAdd.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.btn_add_to_buddy_already, 0, 0, 0);
				if (message.getStatus() == 6) {
					message.setStatus(5);
					DataLogic.getInstance().sendMessageDeley(
							256, message, 30L);
				}
			}
		} else {
			// Without a contact, status 5 alone decides the done state. Otherwise the tail is made
			// clickable with its position tag, so the listener can act on the request.
			if (message.getStatus() == 5) {
				if (holder.flag == 6) {
					holder.btnAdd.setText("已添加");
				} else {
					holder.btnAdd.setText("已同意");
				}
				holder.btnAdd.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.btn_add_to_buddy_already, 0, 0, 0);
				holder.sysMsgTail.setClickable(false);
			} else {
				if (holder.flag == 6) {
					holder.btnAdd.setText("添加");
				} else {
					holder.btnAdd.setText("同意");
				}
				holder.btnAdd
						.setCompoundDrawablesWithIntrinsicBounds(
								R.drawable.btn_add_to_buddy, 0, 0, 0);
				holder.sysMsgTail.setTag(position);
				holder.sysMsgTail.setClickable(true);
				holder.sysMsgTail.setOnClickListener(mClickListener);
			}
		}
		// The whole system bubble reports clicks with its position and takes part in the
		// activity's context menu.
		holder.sysMsg.setTag(position);
		holder.sysMsg.setOnClickListener(mClickListener);
		mActivity.registerForContextMenu(holder.sysMsg);
		return convertView;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// No row is selectable as a list item; clicks reach mClickListener only through the child
		// views set up in the create methods.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}
}
