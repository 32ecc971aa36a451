/*
 * Shows conversation sessions as rows with the last message, its time, an unread badge, a
 * per-contact count, an online state and a portrait. Portraits are cached by contact number in
 * mContactPortrait. getView fills the cache on demand, and updateContactInfo replaces a contact's
 * entry when it changes. Sessions from "95013X" are drawn as system entries with a fixed name,
 * content and icon. Sessions with no known contact get an add icon and a clickable photo whose tap
 * goes to the listener from setOnClickListener, with the number as the photo's tag.
 */
package com.garlero.yunhao.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlero.common.PublicUtil;
import com.garlero.yh95013.R;
import com.garlero.yunhao.entity.ContactEntity;
import com.garlero.yunhao.entity.MessageEntity;

import java.util.ArrayList;
import java.util.HashMap;

public class MsgLogsAdapter extends BaseAdapter {
    public class ViewHolder {
        ImageView photo;
        ImageView stateImage;
        TextView content;//最后一条消息
        TextView number;
        TextView name;
        TextView time;//最后一条消息时间
        ImageView add;
        TextView newMsg;
    }

    /**
     * Maps a contact number to its portrait. Only non-null photos are stored, so a contact without
     * one is asked for its photo again on every bind.
     */
    private HashMap<String, Bitmap> mContactPortrait = new HashMap<String, Bitmap>(64);
    /**
     * After setData this is the caller's list itself, so clearSessionList and removeItem also
     * change that list.
     */
    private ArrayList<MessageEntity> mChildList = new ArrayList<MessageEntity>(2);
    private Context mContext;
    /**
     * Scratch field reused by every getView call to hold the current row's portrait.
     */
    private Bitmap portrait;
    private View.OnClickListener mListener;

    public MsgLogsAdapter(Context ctx) {
        mContext = ctx;
    }

    public void setData(ArrayList<MessageEntity> talkSession) {
        this.mChildList = talkSession;
        notifyDataSetChanged();
    }

    public void clearSessionList() {
        mChildList.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mChildList.size();
    }

    @Override
    public MessageEntity getItem(int position) {
        return mChildList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void removeItem(MessageEntity item) {
        // Removes only the first element equal to item. If none matches, the list is unchanged but
        // still redraws.
        mChildList.remove(item);
        notifyDataSetChanged();
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        mListener = onClickListener;
    }

    /**
     * Returns the cached portrait when the number is already a key. Otherwise it loads the photo
     * from the contact and caches it if present. A null contact yields null.
     */
    private Bitmap getContactPortrait(ContactEntity contact) {
        if (contact == null) {
            return null;
        }
        String key = contact.getNumber();
        Bitmap mBitmap = null;
        if (mContactPortrait.containsKey(key)) {
            mBitmap = mContactPortrait.get(key);
        } else {
            mBitmap = contact.getPhoto();
            if (mBitmap != null) {
                mContactPortrait.put(key, mBitmap);
            }
        }
        return mBitmap;
    }

    public void updateContactInfo(ContactEntity contact) {
        if (contact == null) {
            return;
        }
        final String key = contact.getNumber();
        // The old entry is dropped first so a contact whose photo was removed falls back to the
        // default head instead of the stale image.
        mContactPortrait.remove(contact.getNumber());
        Bitmap photo = contact.getPhoto();
        if (photo != null) {
            mContactPortrait.put(key, photo);
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_session_list, null);
            holder = new ViewHolder();

            holder.add = (ImageView) convertView.findViewById(R.id.iv_history_add);
            holder.photo = (ImageView) convertView.findViewById(R.id.iv_history_friend_photo);
            holder.name = (TextView) convertView.findViewById(R.id.tv_history_name);
            holder.number = (TextView) convertView.findViewById(R.id.tv_history_number);
            holder.content = (TextView) convertView.findViewById(R.id.tv_history_final_content);
            holder.time = (TextView) convertView.findViewById(R.id.tv_history_final_time);
            holder.newMsg = (TextView) convertView.findViewById(R.id.tv_history_new_msg);
            holder.stateImage = (ImageView) convertView.findViewById(R.id.iv_historyitem_stateimage);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // An out-of-range position returns the view without binding any data.
        if (position < 0 || position > (mChildList.size() - 1)) {
            return convertView;
        }
        MessageEntity itemEntity = mChildList.get(position);
        // Entry types 4, 5, 8 and 9 are shown as voice entries, with their duration in place of
        // text content.
        if (PublicUtil.inSet(itemEntity.getType(), new int[]{4, 5, 8, 9})) {
            holder.content.setText("语音消息：" + itemEntity.getDuration() + "''");
        } else {
            if (!TextUtils.isEmpty(itemEntity.getContent())) {
                holder.content.setText(itemEntity.getContent());
            } else {
                holder.content.setText("");
            }
        }
        if (itemEntity.getTime() != 0) {
            holder.time.setVisibility(View.VISIBLE);
            int dayDifference = PublicUtil.getDateDiff(System.currentTimeMillis(), itemEntity.getTime());
            String time = null;
            if (dayDifference == 0) {
                time = mContext.getString(R.string.chatting_message_date_today);
            } else {
                if (dayDifference == 1) {
                    time = mContext.getString(R.string.chatting_message_date_yesterday);
                }
            }
            // Example: a message from three days ago gets no label, so it shows the formatted date
            // and time. One from yesterday shows the yesterday string plus the time.
            if (TextUtils.isEmpty(time)) {
                time = PublicUtil.formatterDate(itemEntity.getTime()) + " " + PublicUtil.formatterTime(itemEntity.getTime());
            } else {
                time += " " + PublicUtil.formatterTime(itemEntity.getTime());
            }
            holder.time.setText(time);
        } else {
            holder.time.setText("");
        }

        String logNumber = itemEntity.getNumber();
        if (TextUtils.isEmpty(logNumber)) {
            // An empty number becomes "0", so the comparisons below never see null, and a row
            // without a contact shows "0" as its name.
            logNumber = "0";
        }
        if (logNumber.equals("95013X")) {
            holder.number.setVisibility(View.GONE);
        } else {
            // The count text appears only for more than one log; for example, 3 logs show "(3)".
            if (itemEntity.getContactLogCount() > 1) {
                holder.number.setVisibility(View.VISIBLE);
                holder.number.setText("(" + itemEntity.getContactLogCount() + ")");
            } else {
                holder.number.setVisibility(View.GONE);
            }
        }
        ContactEntity contact = itemEntity.getContact();
        // Only contacts with a UNumber show the state icon. Other rows use INVISIBLE, which keeps
        // the icon's space in the layout.
        if (contact != null && contact.hasUNumber()) {
            holder.stateImage.setVisibility(View.VISIBLE);
            holder.stateImage.setImageResource(
                    contact.isOnline() ? R.drawable.network_unknow : R.drawable.network_unknow_offline);
        } else {
            holder.stateImage.setVisibility(View.INVISIBLE);
        }
        if (contact != null) {
            holder.name.setText(contact.getName());
        } else {
            if (logNumber.equals("95013X")) {
                holder.name.setText("系统消息");
                // This fixed content overrides whatever message text was set above for the row.
                holder.content.setText("云友添加请求");
            } else {
                holder.name.setText(logNumber);
            }
        }

        // Only rows with no contact and a number other than "95013X" get the add icon and a
        // clickable photo. The tag carries the number for the shared listener.
        if (contact == null && !logNumber.equals("95013X")) {
            holder.add.setVisibility(View.VISIBLE);
            holder.photo.setTag(logNumber);
            holder.photo.setOnClickListener(mListener);
            holder.photo.setClickable(true);
        } else {
            holder.add.setVisibility(View.GONE);
            holder.photo.setClickable(false);
        }
        if (logNumber.equals("95013X")) {
            holder.photo.setImageResource(R.drawable.cloudccer);
        } else {
            portrait = getContactPortrait(contact);
            if (portrait != null) {
                holder.photo.setImageBitmap(portrait);
            } else {
                holder.photo.setImageResource(R.drawable.default_head);
            }
        }
        // The unread badge is hidden when the count is zero or negative.
        if (itemEntity.getNewCount() > 0) {
            holder.newMsg.setVisibility(View.VISIBLE);
            holder.newMsg.setText("" + itemEntity.getNewCount());
        } else {
            holder.newMsg.setVisibility(View.GONE);
        }
        return convertView;
    }
}
