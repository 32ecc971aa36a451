/*
 * Binds call log entries to list rows showing a direction icon and label, the call length, and a
 * date and time that reads as today or yesterday for recent calls. The data list is either an
 * empty internal list or one handed in by the caller and used directly. addCalllog puts new
 * entries at the top. Rows are recycled through a holder cached in the view tag.
 */
package com.garlero.yunhao.adapter;

import android.content.Context;
import android.provider.CallLog.Calls;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlero.common.PublicUtil;
import com.garlero.yh95013.R;
import com.garlero.yunhao.entity.CallLogEntity;

import java.util.ArrayList;
import java.util.List;

public class ItemCallLogsAdapter extends BaseAdapter {
	public class CallLogsItemViewHolder {
		ImageView photo;
		ImageView stateImage;
		TextView content;
		TextView date;
		TextView name;
		TextView time;
		TextView calllogs_type;
		TextView longtime;
	}

	/**
	 * Starts empty. It is replaced by the caller's list when one is passed to the constructor or
	 * setData, so later additions go into that caller's list.
	 */
	private List<CallLogEntity> list = new ArrayList<CallLogEntity>(4);
	private Context ctx;

	private int mMode;

	public ItemCallLogsAdapter(Context ctx) {
		this.ctx = ctx;
	}

	public ItemCallLogsAdapter(Context ctx, List<CallLogEntity> list) {
		this.ctx = ctx;
		this.list = list;
	}

	public void setData(List<CallLogEntity> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}

	public void setMode(int type) {
		this.mMode = type;
	}

	public void addCalllog(CallLogEntity item) {
		// Inserting at index 0 keeps the newest call first.
		list.add(0, item);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		System.currentTimeMillis();
		CallLogsItemViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(R.layout.calllogsitem_layout, null);
			holder = new CallLogsItemViewHolder();
			holder.photo = (ImageView) convertView.findViewById(R.id.img_calllog_type);
			holder.calllogs_type = (TextView) convertView.findViewById(R.id.calllogs_type);
			holder.date = (TextView) convertView.findViewById(R.id.calllogs_date);
			holder.time = (TextView) convertView.findViewById(R.id.calllogs_time);
			holder.longtime = (TextView) convertView.findViewById(R.id.calllogs_longtime);
			convertView.setTag(holder);
		} else {
			holder = (CallLogsItemViewHolder) convertView.getTag();
		}
		CallLogEntity itemEntity = list.get(position);
		if (itemEntity == null)
			return convertView;

		itemEntity.getDuration();
		// A zero duration is shown as a fixed not-connected label instead of a length.
		if (itemEntity.getDuration() != 0) {
			holder.longtime.setText(PublicUtil.getCallTime(itemEntity.getDuration()));
		} else {
			holder.longtime.setText("未接通");
		}
		if (itemEntity.getTime() != 0) {
			// The formatted date set here stays only for calls two or more days old. For a day
			// difference of 0 or 1 it is replaced below by the today or yesterday string.
			holder.date.setText(PublicUtil.formatterDate(itemEntity.getTime()));
			int dayDifference = PublicUtil.getDateDiff(System.currentTimeMillis(), itemEntity.getTime());
			holder.date.setVisibility(View.VISIBLE);
			if (dayDifference == 0) {
				holder.date.setText(R.string.chatting_message_date_today);
				holder.time.setText(PublicUtil.formatterTime(itemEntity.getTime()));
			} else if (dayDifference == 1) {
				holder.date.setText(R.string.chatting_message_date_yesterday);
				holder.time.setText(PublicUtil.formatterTime(itemEntity.getTime()));
			} else {

				// Older calls keep the date in the date view, and the time text gets three leading
				// spaces.
				String time = "   " + PublicUtil.formatterTime(itemEntity.getTime());
				holder.time.setText(time);
			}
		} else {
			// A zero timestamp clears both views so a recycled row does not keep another call's
			// date.
			holder.date.setText("");
			holder.time.setText("");
		}

		// The type values are the platform CallLog.Calls constants. A missed call falls through to
		// the voicemail case below.
		int type = itemEntity.getType();
		switch (type) {

		case Calls.INCOMING_TYPE:
			holder.photo.setImageResource(R.drawable.ic_calllog_incomming);
			holder.calllogs_type.setText("来电");
			break;
		case Calls.OUTGOING_TYPE:
			holder.photo.setImageResource(R.drawable.ic_calllog_outgoing);
			holder.calllogs_type.setText("去电");
			break;
		case Calls.MISSED_TYPE:
		// Voicemail uses the same icon and label as a missed call. Any other type clears the icon
		// and label.
		case Calls.VOICEMAIL_TYPE:
			holder.photo.setImageResource(R.drawable.ic_calllog_missed);
			holder.calllogs_type.setText("未接");
			break;
		default:
			holder.photo.setImageDrawable(null);
			holder.calllogs_type.setText("");
			break;

		}
		return convertView;
	}
}
