/*
 * Backs a checkable contact list for inviting friends. It keeps its own copy of the contacts, can
 * show a caller-supplied search result instead, and tracks checked rows by phone number in
 * selectList. Row and checkbox clicks both go to one shared listener, which reads the row position
 * from a view tag. clearInvitee drops every selected contact from the full list and, during a
 * search, from the shown result too, then empties the selection.
 */
package com.garlero.yunhao.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlero.common.ImageUtil;
import com.garlero.yh95013.R;
import com.garlero.yunhao.entity.ContactEntity;

import java.util.ArrayList;

public class InviteFriendsListAdapter extends BaseAdapter {
	private View.OnClickListener listener;

	public class ViewHolder {
		CheckBox checkBox;
		TextView phone;
		TextView name;
		ImageView img;
		View itemLayout;
	}

	/**
	 * Full contact list owned by the adapter. The constructor fills it by copying entries, so
	 * removals here do not touch the caller's list.
	 */
	private ArrayList<ContactEntity> childList = new ArrayList<ContactEntity>(256);
	/**
	 * Either the same object as childList or, while a search is active, the caller's search result
	 * list.
	 */
	private ArrayList<ContactEntity> showList;
	private Context mContext;
	private boolean isSearch = false;
	/**
	 * Phone numbers of checked contacts. getView derives each checkbox state from membership here,
	 * so a check survives view recycling.
	 */
	public ArrayList<String> selectList = new ArrayList<String>(256);

	public InviteFriendsListAdapter(Context mContext,ArrayList<ContactEntity> list) {
		this.mContext = mContext;
		for(ContactEntity contact : list){
			this.childList.add(contact);
		}
		this.showList = childList;

	}

	public void setOnClicklistener(View.OnClickListener clicklistener){
		listener = clicklistener;

	}

	public int getCount() {
		return showList.size();
	}

	public Object getItem(int position) {
		return showList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public ArrayList<ContactEntity> getList(){
		return childList;
	}

	/**
	 * An empty or null key restores the full list. Otherwise the given list is shown as is, not
	 * copied, and is the list clearInvitee edits during a search.
	 */
	public void startSearch(ArrayList<ContactEntity> list,String key){
		if (TextUtils.isEmpty(key)) {
			this.showList = this.childList;
			isSearch = false;
		} else {
			this.showList = list;
			isSearch = true;
		}
		this.notifyDataSetChanged();
	}

	private void endSearch() {
		this.showList = this.childList;
		isSearch = false;
		this.notifyDataSetChanged();
	}

	public void clearInvitee(){
		// Walks backwards so that removing index i never shifts an entry not yet visited.
		for(int i=childList.size()-1;i>=0;i--){
			ContactEntity con = childList.get(i);
			if(selectList.contains(con.getPNumber()))
				childList.remove(i);
		}
		// When not searching, showList is childList itself, so its matching entries are already
		// gone.
		if(isSearch) {
			for (int i = showList.size() - 1; i >= 0; i--) {
				ContactEntity con = showList.get(i);
				if (selectList.contains(con.getPNumber()))
					showList.remove(i);
			}
		}
		selectList.clear();
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		ContactEntity item = showList.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_inviteuse_item, null);
			holder.img = (ImageView)convertView.findViewById(R.id.iv_settinginfo);
			holder.itemLayout = convertView.findViewById(R.id.rl_invite_item_layout);
			holder.checkBox = (CheckBox)convertView.findViewById(R.id.cb_invite_check);
			holder.name = (TextView)convertView.findViewById(R.id.tv_invite_name);
			holder.phone = (TextView)convertView.findViewById(R.id.tv_invite_number);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Name and number text is set only for local contacts without a UNumber. Other rows have
		// their text cleared.
		if(item.isLocal() && !item.hasUNumber()) {
			if (TextUtils.isEmpty(item.getName())) {
				holder.name.setText(item.getPNumber());
			} else if (item.getName().length() > 12) {
				// Example: a 15-character name is shown as its first 12 characters plus "...".
				String cutName = item.getName().substring(0, 12) + "...";
				holder.name.setText(cutName);
			} else {
				holder.name.setText(item.getName());
			}
			if (item.getPNumber().length() > 12) {
				String phoneNum = item.getPNumber().substring(0, 12) + "...";
				holder.phone.setText(phoneNum);
			} else {
				holder.phone.setText(item.getPNumber());
			}
		} else {
			holder.name.setText("");
			holder.phone.setText("");
		}
		// The position is stored under this id key so the shared listener can tell which row was
		// tapped, whether the click came from the row or the checkbox.
		holder.itemLayout.setTag(R.id.rl_invite_item_layout,position);
		holder.itemLayout.setOnClickListener(listener);

		holder.checkBox.setTag(R.id.rl_invite_item_layout,position);
		holder.checkBox.setOnClickListener(listener);

		holder.checkBox.setChecked(selectList.contains(item.getPNumber()));

		holder.img.setImageBitmap(ImageUtil.getBitmapByWord(item.getName(),mContext));
		return convertView;
	}
}
