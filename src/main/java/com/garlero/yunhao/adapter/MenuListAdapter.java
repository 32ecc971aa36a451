/*
 * Lists menu choices for a selection dialog, each held as an id and text in insertion order, and
 * marks one row, chosen by position, as selected. Position lookups walk the map in order, so
 * getItem and getItemId take time linear in the number of items.
 */
package com.garlero.yunhao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garlero.yh95013.R;

import java.util.LinkedHashMap;
import java.util.Map;

public class MenuListAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Insertion ordered. Adding an id that is already present replaces its text but keeps its
     * original position.
     */
    private LinkedHashMap<Integer, String> mChildList = new LinkedHashMap<Integer, String>(4);
    /**
     * Position of the marked row. The default -1 matches no row, so none is marked.
     */
    private int mSelectItem = -1;

    public MenuListAdapter(Context ctx) {
        this.mContext = ctx;
    }

    public MenuListAdapter(Context ctx, int selectItem) {
        this(ctx);
        this.mSelectItem = selectItem;
    }

    public void addItem(int id, int resId) {
        addItem(id, mContext.getString(resId));
    }

    public void addItem(int id, String value) {
        this.mChildList.put(id, value);
    }

    @Override
    public int getCount() {
        return this.mChildList.size();
    }

    @Override
    public String getItem(int position) {
        // A position past the end yields an empty string instead of an exception.
        String  value = "";
        int idx = 0;
        for(Map.Entry<Integer, String> entry : this.mChildList.entrySet()) {
            if(idx == position) {
                value = entry.getValue();
                break;
            }
            idx ++;
        }
        return value;
    }

    @Override
    public long getItemId(int position) {
        // Returns the id given to addItem at this position, or -1 when the position is out of
        // range.
        long id = -1;
        int idx = 0;
        for(Map.Entry<Integer, String> entry : this.mChildList.entrySet()) {
            if(idx == position) {
                id = entry.getKey();
                break;
            }
            idx ++;
        }
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_dialog_selected_item, null);
        }
        if(this.mChildList.size() != 0) {
            TextView menu = (TextView)convertView.findViewById(R.id.tv_item_text);
            menu.setText(getItem(position));
            // The marker is shown for the row whose position equals mSelectItem and hidden on
            // every other row, including recycled views.
            convertView.findViewById(R.id.rb_item_selectd).setVisibility(this.mSelectItem == position ? View.VISIBLE : View.GONE);
        }
        return convertView;
    }
}
