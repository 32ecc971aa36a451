/*
 * Feeds a list of contact entities to a list view: each row shows a name, a number line, an
 * online-state icon and a portrait, plus an optional letter header when the row's initial differs
 * from the row above. setData replaces the list and rebuilds a map from initial-letter bucket
 * (0–25 for A–Z, 26 for '#') to the first row in that bucket, which getHeaderSelection reads so a
 * side index can jump to a letter. Portraits are cached by phone number, and the cache is
 * refreshed for entities flagged as updated. createView clears that flag after drawing the row.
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

import com.garlero.common.ContactUtil;
import com.garlero.common.Util;
import com.garlero.xmpp.utils.NetworkType;
import com.garlero.yh95013.R;
import com.garlero.yunhao.entity.ContactEntity;

import java.util.ArrayList;
import java.util.HashMap;

public class ContactListAdapter extends BaseAdapter {
	private Context ctx;

	/**
	 * Portrait cache keyed by the entity's phone number, read and filled only by
	 * getContactPortrait.
	 */
	private HashMap<String, Bitmap> mContactPortrait = new HashMap<String, Bitmap>(
			64);

	private ArrayList<ContactEntity> mChildList = new ArrayList<ContactEntity>(2);

	/**
	 * Holds the portrait of the row last drawn; it is written and read only inside createView.
	 */
	private Bitmap portrait;

	private boolean showHeader = true;

	private int showType;

	public static int TYPE_SHOW_CONTACT = 0;
	public static int TYPE_SELECT_NUMBER = 1;

	public ContactListAdapter(Context ctx) {
		this.ctx = ctx;
		this.showType = TYPE_SHOW_CONTACT;
	}

	public ContactListAdapter(Context ctx, int type) {
		this.ctx = ctx;
		this.showType = type;
	}

	public void setData(ArrayList<ContactEntity> data) {
		mChildList = data;
		initIndexMap();
		notifyDataSetChanged();
	}

	/**
	 * Bucket number from getNumber mapped to the first list position in that bucket; cleared and
	 * refilled by initIndexMap on each setData.
	 */
	private HashMap<Integer, Integer> mHeaders = new HashMap<Integer, Integer>(
			27);

	/**
	 * Walks the list once in order and stores a bucket's position only if the bucket has no entry
	 * yet, so the earliest row wins. Example: names "Amy", "Bob", "Ann" give A→0 and B→1.
	 */
	private void initIndexMap() {
		mHeaders.clear();
		if (mChildList == null)
			return;
		final int cnt = mChildList.size();
		for (int i = 0; i < cnt; i++) {
			final ContactEntity entity = mChildList.get(i);
			final String name = entity.getName();
			if (TextUtils.isEmpty(name)) {
				// no name
				char hc = '#';
				if (mHeaders.get(getNumber(hc)) == null) {
					mHeaders.put(getNumber(hc), i);
				}
				continue;
			}
			// Uses the stored pinyin when present, otherwise converts the name, so Chinese names
			// are bucketed by their romanized initial.
			String header = entity.getNamePinyin();
			if (TextUtils.isEmpty(header)) {
				header = ContactUtil.getPinYin(name);
			}
			char headerChar = TextUtils.isEmpty(header) ? '#' : header.trim()
					.toUpperCase().charAt(0);
			// Digits, punctuation and any other non A–Z initial all share the '#' bucket.
			if (headerChar < 'A' || headerChar > 'Z') {
				headerChar = '#';
			}
			if (mHeaders.get(getNumber(headerChar)) == null) {
				final int index = getNumber(headerChar);
				mHeaders.put(index, i);
			}
		}
	}

	/**
	 * @return 选定某头字母开始找到的第一个条目位置
	 * */
	public int getHeaderSelection(int number) {
		// Returns -1 when the map is empty or no row falls in the requested bucket.
		if (mHeaders == null || mHeaders.size() == 0
				|| mHeaders.get(number) == null) {
			return -1;
		}
		return mHeaders.get(number);
	}

	/**
	 * @return 按字母划分的>=0
	 * */
	public int getNumber(char c) {
		// Example: 'C' (67) gives 2, while '#' (35) gives -30, which is clamped to 26.
		int num = c - 65; // anything outside A-Z, e.g. Chinese characters, maps to 26
		if (num < 0 || num >= 26) {
			num = 26;
		}
		return num;
	}

	/**
	 * Inverse of getNumber: 0–25 give 'A'–'Z' (2 → 'C'), values above 25 give '#', and negatives
	 * give 'A'.
	 */
	public char getChar(int i) {
		char head;
		if (i < 0) {
			head = 'A';
		} else if (i > 25) {
			head = '#';
		} else {
			head = (char) (i + 65);
		}
		return head;
	}

	public void setShowHeader(boolean showHeader) {
		this.showHeader = showHeader;
	}

	/**
	 * Swaps in the filtered list and redraws; mHeaders keeps the positions built by the last
	 * setData.
	 */
	public void startSearch(ArrayList<ContactEntity> data, String constraint) {
		mChildList = data;

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mChildList.size();
	}

	@Override
	public ContactEntity getItem(int position) {
		return mChildList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returns the cached bitmap unless the entity is flagged updated. Otherwise it reads the
	 * entity's photo and caches it when it is non-null, so a null photo returns null and leaves
	 * any old cache entry in place.
	 */
	private Bitmap getContactPortrait(ContactEntity entity) {
		if (entity == null)
			return null;
		Bitmap bm = null;
		String number = entity.getNumber();
		if (mContactPortrait.containsKey(number) && !entity.isUpdated()) {
			bm = mContactPortrait.get(number);
		} else {
			bm = entity.getPhoto();
			if (bm != null) {
				mContactPortrait.put(number, bm);
			}
		}
		return bm;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Positions outside the list return convertView as given, which may be null.
		if (position >= 0 && position < getCount()) {
			ContactViewHolder holder = null;
			// Inflates only when no recycled row is offered, then keeps the child views in a
			// holder set as the view's tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(ctx).inflate(
						R.layout.adapter_contact_list, null);
				holder = new ContactViewHolder();
				holder.firstCharHint = (TextView) convertView
						.findViewById(R.id.tv_first_char_hint);
				holder.name = (TextView) convertView
						.findViewById(R.id.tv_contact_name);
				holder.info = (TextView) convertView
						.findViewById(R.id.tv_contact_info);
				holder.quickContact = (ImageView) convertView
						.findViewById(R.id.qcb_contact_badge);
				holder.stateImage = (ImageView) convertView
						.findViewById(R.id.img_contact_state);
				convertView.setTag(holder);
			} else {
				holder = (ContactViewHolder) convertView.getTag();
			}
			createView(holder, position);
		}
		return convertView;
	}

	/** 由数据构造创建view */
	private void createView(ContactViewHolder holder, int position) {
		ContactEntity entity = mChildList.get(position);
		String name;
		name = entity.getName();
		// 所属块名字
		if (showHeader) {
			// The previous block stays "" for the first row or when the previous name is empty, so
			// such rows always show a header. Example: previous "LI" → "L" and current "LIU" → "L"
			// hides the header, while current "MA" → "M" shows "M".
			String preBlockName = "";
			String curBlockName = "";
			ContactEntity preEntity = null;
			if (position - 1 >= 0) {
				preEntity = mChildList.get(position - 1);
			}

			if (preEntity != null && !TextUtils.isEmpty(preEntity.getName())) {
				preBlockName = preEntity.getNamePinyin();
				if (TextUtils.isEmpty(preBlockName)) {
					preBlockName = ContactUtil.getPinYin(preEntity.getName());
				}
				if (TextUtils.isEmpty(preBlockName)) {
					preBlockName = "?";
				}
				preBlockName = preBlockName.toUpperCase().substring(0, 1);

				if (!Util.isLetter(preBlockName)) {
					preBlockName = "#";
				}
			}

			if (!TextUtils.isEmpty(name)) {
				curBlockName = entity.getNamePinyin();
				if (TextUtils.isEmpty(curBlockName)) {
					curBlockName = ContactUtil.getPinYin(name);
				}
				if (TextUtils.isEmpty(curBlockName)) {
					curBlockName = "?";
				}
				curBlockName = curBlockName.toUpperCase().substring(0, 1);
			}

			if (!Util.isLetter(curBlockName)) {
				curBlockName = "#";
			}
			if (TextUtils.equals(preBlockName, curBlockName))
				holder.firstCharHint.setVisibility(View.GONE);
			else {
				holder.firstCharHint.setVisibility(View.VISIBLE);
				holder.firstCharHint.setText(curBlockName);
			}
		}
		// Local contacts show their phone number; other contacts show their UNumber, or blank if
		// it is empty.
		if (entity.isLocal()) {
			holder.info.setText(entity.getNumber());
		} else {
			if (TextUtils.isEmpty(entity.getUNumber())) {
				holder.info.setText("");
			} else {
				holder.info.setText(entity.getUNumber());
			}
		}

		if (entity.hasUNumber()) {
			holder.stateImage.setVisibility(View.VISIBLE);

			if (entity.isOnline()) {
				holder.stateImage.setImageResource(NetworkType
						.getNetworkImage(entity.getNetType()));
			} else {
				holder.stateImage
						.setImageResource(R.drawable.network_unknow_offline);
			}
		} else {
			holder.stateImage.setVisibility(View.INVISIBLE);
		}

		holder.name.setText(name);

		// In number-selection mode the info line is replaced. Example: UNumber "8001" and PNumber
		// "5550" show "8001,5550", and it is left blank when the text equals the name.
		if (showType == TYPE_SELECT_NUMBER) {
			String sNumber = "";
			if (entity.hasUNumber()) {
				sNumber = entity.getUNumber();
				if (entity.hasPNumber()) {
					sNumber = sNumber + ",";
					sNumber = sNumber + entity.getPNumber();
				}
			} else {
				sNumber = entity.getPNumber();
			}
			if (!TextUtils.equals(name, sNumber)) {
				holder.info.setText(sNumber);
			} else {
				holder.info.setText("");
			}
		}
		portrait = getContactPortrait(entity);
		if (portrait != null)
			holder.quickContact.setImageBitmap(portrait);
		else
			holder.quickContact.setImageResource(R.drawable.default_head);

		// Clears the flag so later binds of this entity reuse the cached portrait.
		entity.setUpdated(false);
	}

	/**
	 * Child views of one row, stored as the row's tag so recycled rows skip findViewById.
	 */
	static class ContactViewHolder {
		public ImageView stateImage;
		public ImageView photo;
		public TextView info;
		public TextView name;
		public TextView firstCharHint;
		public ImageView quickContact;
	}
}
