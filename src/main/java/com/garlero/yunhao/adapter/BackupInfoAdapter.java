/*
 * Feeds a list view with backup entries, one row per BackupInfo, each showing its time followed by
 * its count in parentheses. One selected position, starting at 0, is marked by showing that row's
 * flag icon. setSelectedIndex changes the selection and redraws the list. Rows are recycled
 * through a ViewHolder kept in the view's tag, so each binding must set every visibility
 * explicitly.
 */
package com.garlero.yunhao.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlero.yh95013.R;
import com.ixletra.singlepim.BackupInfo;

import java.util.List;

public class BackupInfoAdapter extends BaseAdapter {
	
	/**
	 * Caches a row's three child views so that recycled rows skip findViewById.
	 */
	static class ViewHolder {
		ImageView iv_flag;
		TextView tv_time;
		View line;
	}

	private List<BackupInfo> backups;
	private int selectedIndex = 0;
	
	public BackupInfoAdapter(Context ctx, List<BackupInfo> backups) {
		this.ctx = ctx;
		this.backups = backups;
	}
	
	@Override
	public int getCount() {
		return backups.size();
	}

	public void setSelectedIndex(int selectItem) {
		this.selectedIndex = selectItem;
		this.notifyDataSetChanged();
	}
	
	public int selectedIndex() {
		return this.selectedIndex;
	}

	@Override
	public Object getItem(int position) {
		return backups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View view = convertView; 
		if (view == null) {
			view = View.inflate(ctx, R.layout.item_sms_backup, null);
			holder = new ViewHolder();
			holder.iv_flag = (ImageView)view.findViewById(R.id.iv_falg);
			holder.tv_time = (TextView)view.findViewById(R.id.tv_backup_time);
			holder.line = view.findViewById(R.id.v_line);
			view.setTag(holder);
		} else {
			holder = (ViewHolder)view.getTag();
		}
		
		BackupInfo bi = backups.get(position);
		holder.tv_time.setText(bi.time + "(" + bi.count + ")");
		
		if(selectedIndex == position) {
			holder.iv_flag.setVisibility(View.VISIBLE);
		} else {
			holder.iv_flag.setVisibility(View.INVISIBLE);
		}
		
		// The divider is hidden only under the last row. With three backups, only position 2 loses
		// it.
		if(position == backups.size()-1) {
			holder.line.setVisibility(View.GONE);
		} else {
			holder.line.setVisibility(View.VISIBLE);
		}
		
		return view;
	}
	
	private Context ctx;
}
