/*
 * Binds call-log entries to list rows, showing each entry's caller name, number, repeat count,
 * date, area, call-type icon and portrait. getView reads three pieces of adapter state: the entry
 * list, the search text to highlight and the flag that turns highlighting on. The setData and
 * deleteHighText methods replace that state and redraw at once. setHighText, removeItem and
 * setMode only change state, so rows reflect those changes only after a later
 * notifyDataSetChanged. Rows are recycled through a holder kept in the view's tag.
 */
package com.garlero.yunhao.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.CallLog.Calls;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlero.common.ImageUtil;
import com.garlero.common.PublicUtil;
import com.garlero.yh95013.R;
import com.garlero.yunhao.entity.CallLogEntity;
import com.garlero.yunhao.entity.ContactEntity;
import com.garlero.yunhao.utils.AsyncImageLoader;
import com.garlero.yunhao.utils.ContactPhotoLoader;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class CallLogsAdapter extends BaseAdapter {

	private ListView lv;
	/**
	 * Starts empty so getCount works before any data is set. The list constructor and setData
	 * replace it by reference, not by copy.
	 */
	private List<CallLogEntity> list = new ArrayList<CallLogEntity>(4);
	private Context ctx;
	private ContactPhotoLoader photoLoader;
	private View.OnClickListener listener;
	private int mMode;
	private Bitmap portrait;
	private String hightext = "";// 用于高亮
	/**
	 * Highlighting is on by default, but it also needs a non-empty hightext to take effect.
	 */
	private boolean isHighText = true;
	private AsyncImageLoader ail;
	private static final String TAG = "CallLogsAdapter";

	/**
	 * Only this constructor creates the AsyncImageLoader; the list constructor leaves ail unset.
	 */
	public CallLogsAdapter(Context ctx, ListView lv) {
		super();
		this.ctx = ctx;
		this.lv = lv;
		ail = new AsyncImageLoader(ctx);
		photoLoader = ContactPhotoLoader.getInstance();
	}

	public CallLogsAdapter(Context ctx, List<CallLogEntity> list) {
		super();
		this.ctx = ctx;
		this.list = list;
		photoLoader = ContactPhotoLoader.getInstance();
	}

	public void setData(List<CallLogEntity> userlist) {
		this.list = userlist;
		notifyDataSetChanged();
	}

	public void setData(List<CallLogEntity> calllogList, String hightext) {
		this.list = calllogList;
		this.hightext = hightext;
		notifyDataSetChanged();
	}

	/**
	 * Has the same effect as the two-argument setData: it replaces the list and the highlight
	 * text, then redraws.
	 */
	public void deleteHighText(List<CallLogEntity> list, String hightext) {
		this.list = list;
		this.hightext = hightext;
		notifyDataSetChanged();

	}

	public void setHighText(boolean isHightText) {
		this.isHighText = isHightText;
	}

	/**
	 * Clears the list object itself, so a list that the caller passed in through setData or the
	 * constructor is emptied too.
	 */
	public void clearCallLogList() {
		this.list.clear();
		notifyDataSetChanged();
	}

	public void setMode(int mode) {
		mMode = mode;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public CallLogEntity getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Removes the item by equals and does not redraw; call notifyDataSetChanged afterwards for the
	 * row to disappear.
	 */
	public void removeItem(CallLogEntity item) {
		list.remove(item);
	}

	public void setOnClickListener(View.OnClickListener l) {
		listener = l;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final CallLogEntity itemEntity = list.get(position);
		CallLogsItemViewHolder itemViewHolder = null;

		if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(
					R.layout.calllogs_item, null);

			itemViewHolder = new CallLogsItemViewHolder();
			itemViewHolder.phoneTypeImg = (ImageView) convertView
					.findViewById(R.id.allcalllogs_type);
			itemViewHolder.name = (TextView) convertView
					.findViewById(R.id.all_calllogs_name);// 姓名
			itemViewHolder.number = (TextView) convertView
					.findViewById(R.id.all_calllogs_phone);// 号码
			itemViewHolder.count = (TextView) convertView
					.findViewById(R.id.all_calllogs_number);// 次数
			itemViewHolder.area = (TextView) convertView
					.findViewById(R.id.all_calllogs_area);// 区域
			itemViewHolder.time = (TextView) convertView
					.findViewById(R.id.all_calllogs_final_time);// 时间
			itemViewHolder.date = (TextView) convertView
					.findViewById(R.id.all_calllogs_final_date);// 日期
			itemViewHolder.calllog_portraitimage = (ImageView) convertView
					.findViewById(R.id.calllog_portraitimage);
			itemViewHolder.calllog_details_rl = (RelativeLayout) convertView
					.findViewById(R.id.calllog_details_rl);

			convertView.setTag(itemViewHolder);
		} else {
			itemViewHolder = (CallLogsItemViewHolder) convertView.getTag();
		}

		if (itemEntity != null) {
			ContactEntity contactEntity;
			CharSequence name;
			CharSequence phoneNumberstring = itemEntity.getNumber();
			// The name falls back from the linked contact's name, to the cached name if it is not
			// empty, to the raw number. For example, with no contact and an empty cached name, the
			// number appears in both text views.
			name = phoneNumberstring;

			contactEntity = itemEntity.getContact();
			if (contactEntity != null) {
				name = contactEntity.getName();
			} else {
				CharSequence cacheName = itemEntity.getCacheName();
				if (!TextUtils.isEmpty(cacheName)) {
					name = cacheName;
				}
			}

			// 显示连续通话的次数
			if (1 == itemEntity.getNumberLogCount()) {
				// A single call shows no count; any other value, such as 3, shows "(3)".
				itemViewHolder.count.setText("");
			} else {
				itemViewHolder.count.setText("(" + itemEntity.getNumberLogCount() + ")");
			}

			// 高亮匹配的文字
			if (this.isHighText && !TextUtils.isEmpty(hightext)) {
				// The name and the number are each matched separately and highlighted only if they
				// contain the text, so getHighText always finds an index. For example, number
				// 13800138000 with text 800 is coloured from index 2 to 5.
				if (name.toString().contains(hightext)) {
					name = getHighText(name.toString(), hightext);
				}
				if (phoneNumberstring.toString().contains(hightext)) {
					phoneNumberstring = getHighText(
							phoneNumberstring.toString(), hightext);
				}
			}

			itemViewHolder.name.setText(name);
			itemViewHolder.number.setText(phoneNumberstring);

			long date = itemEntity.getTime();
			String res = "", time = "";

			// A time of 0 means no timestamp, so both the time and date labels are blanked.
			if (date != 0) {
				itemViewHolder.time.setVisibility(View.VISIBLE);
				long now = System.currentTimeMillis();
				// The day difference from now picks the date label: 0 gives the today string, 1
				// the yesterday string, and any other value a formatted date. The clock time is
				// shown in all three cases.
				int diffDay = PublicUtil.getDateDiff(now, date);
				if (diffDay == 0) {
					res = ctx.getString(R.string.chatting_message_date_today);
				} else if (diffDay == 1) {
					res = ctx.getString(R.string.chatting_message_date_yesterday);
				} else {
					res = PublicUtil.formatterDate(date);
				}
				time = PublicUtil.formatterTime(date);
				itemViewHolder.time.setText(time);
				itemViewHolder.date.setText(res);
			} else {
				itemViewHolder.time.setText("");
				itemViewHolder.date.setText("");
			}

			// 地方
			String area = itemEntity.getArea();
			itemViewHolder.area.setText(area);
			// 电话状态
			int type = itemEntity.getType();
			switch (type) {
			case Calls.INCOMING_TYPE:
				itemViewHolder.phoneTypeImg
						.setImageResource(R.drawable.ic_calllog_incomming);
				break;
			case Calls.OUTGOING_TYPE:
				itemViewHolder.phoneTypeImg
						.setImageResource(R.drawable.ic_calllog_outgoing);
				break;
			case Calls.MISSED_TYPE:
			// Type 4 also uses the missed icon; unlisted types show no icon.
			case 4:
				itemViewHolder.phoneTypeImg
						.setImageResource(R.drawable.ic_calllog_missed);
				break;
			default:
				itemViewHolder.phoneTypeImg.setImageDrawable(null);
				break;
			}

			// 头像
			Bitmap image = null;
			// The portrait is the contact's photo if there is one, otherwise a bitmap built from
			// the displayed name. toString gives the plain text even when the name was turned into
			// highlighted spans.
			if (contactEntity != null) {
				image = contactEntity.getPhoto();
			}
			if (null == image) {
				image = ImageUtil.getBitmapByWord(name.toString(), ctx);
			}
			Bitmap cachedImage = image;
			if (null != cachedImage) {
				itemViewHolder.calllog_portraitimage
						.setImageBitmap(cachedImage);
			}
		}

		return convertView;
	}

	/**
	 * Holds a row's looked-up child views so that a recycled row can be rebound without searching
	 * its layout again.
	 */
	public class CallLogsItemViewHolder {
		private RelativeLayout calllog_details_rl;
		ImageView phoneTypeImg;
		TextView name;
		TextView date;
		TextView time;
		TextView mood;
		TextView area;
		TextView longtime;
		TextView number;
		TextView count;
		ImageView calllog_portraitimage;// 头像
		ImageView calllogs_calling;
	}

	/**
	 * Timestamp's deprecated field getters work in the default time zone, so the comparison
	 * follows local calendar days.
	 */
	public static String getDisplayTime(long date) {
		Timestamp nowTimestamp = new Timestamp(date);
		Timestamp currentTimestamp = new Timestamp(System.currentTimeMillis());
		// Only year, month and day are compared. A time today gives H:mm with padded minutes, e.g. 9:05.
		// The previous day in the same month gives 昨天. Otherwise the zero-based month is shifted,
		// so 15 January gives "1-15".
		String timeStr = "";
		if (nowTimestamp.getYear() == currentTimestamp.getYear()
				&& nowTimestamp.getMonth() == currentTimestamp.getMonth()
				&& nowTimestamp.getDate() == currentTimestamp.getDate()) {
			timeStr = nowTimestamp.getHours() + ":";
			if (nowTimestamp.getMinutes() < 10) {
				timeStr = timeStr + "0" + nowTimestamp.getMinutes();
			} else {
				timeStr = timeStr + nowTimestamp.getMinutes();
			}
		} else if (nowTimestamp.getYear() == currentTimestamp.getYear()
				&& nowTimestamp.getMonth() == currentTimestamp.getMonth()
				&& nowTimestamp.getDate() == currentTimestamp.getDate() - 1) {
			timeStr = "昨天";
		} else {
			timeStr = (nowTimestamp.getMonth() + 1) + "-"
					+ nowTimestamp.getDate();
		}
		return timeStr;
	}

	/**
	 * 显示高亮字体,返回SpannableStringBuilder
	 */
	private SpannableStringBuilder getHighText(String text, String hightext) {
		// Colours only the first occurrence of hightext blue; the single-character branch produces
		// the same span as the general one. It returns null for an empty hightext, which getView
		// never passes because it checks first. For example, text "Wang Li" with hightext "Li" is
		// coloured from index 5 to 7.
		SpannableStringBuilder style = null;
		if (TextUtils.isEmpty(hightext)) {

		} else {
			style = new SpannableStringBuilder(text);
			if (hightext.length() == 1) {
				int index = text.indexOf(hightext);
				style.setSpan(new ForegroundColorSpan(Color.BLUE), index, index + 1,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				int index = text.indexOf(hightext);
				style.setSpan(new ForegroundColorSpan(Color.BLUE), index, index
						+ hightext.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return style;
	}
}
