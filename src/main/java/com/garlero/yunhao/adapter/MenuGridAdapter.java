/*
 * Renders one grid of menu entries as an icon plus a name, with an update badge on the version
 * entry when setUpdate has turned it on. The constructor also reads the screen width and density
 * to size grid cells. View holders cached in view tags let recycled cells skip repeated lookups.
 */
package com.garlero.yunhao.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlero.yh95013.R;
import com.garlero.yunhao.entity.MenuEntity;

import java.util.List;

public class MenuGridAdapter extends BaseAdapter {
    private List<MenuEntity> menuInfolists;
    @SuppressWarnings("unused")
    private int screenWidth = 0;
    /**
     * Display density, used to turn the dp margin below into pixels.
     */
    private float scale = 0.0f;
    @SuppressWarnings("unused")
    private int ImageWidth = 0;
    /**
     * Horizontal grid margin in dp, subtracted from the screen width before it is split into five
     * columns.
     */
    private int gridViewMarginX = 30;
    private Context mContext;
    private boolean  isUpdateIcon = false;

    public MenuGridAdapter(Context callUI, List<MenuEntity> menuMaps){
        this.mContext = callUI;
        this.menuInfolists = menuMaps;
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();
        scale = mContext.getResources().getDisplayMetrics().density;
        // Example: a 1080-pixel screen at density 3 gives 30 × 3 + 0.5 = 90.5, cast to 90, so each
        // of five cells is (1080 − 90) / 5 = 198 pixels.
        ImageWidth = (screenWidth - (int) (gridViewMarginX * scale + 0.5f)) / 5;
    }

    /**
     * Redraws every cell so the version entry picks up the new badge state.
     */
    public void setUpdate(boolean isUpdate){
        this.isUpdateIcon = isUpdate;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return menuInfolists.size();
    }

    @Override
    public Object getItem(int position) {
        return menuInfolists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(mContext,R.layout.layout_menugrid_item, null);
            viewHolder.ivIcon = (ImageView)convertView.findViewById(R.id.ivIcon);
            viewHolder.udapteIcon = (LinearLayout)convertView.findViewById(R.id.ll_update_icon);
            viewHolder.tvName = (TextView)convertView.findViewById(R.id.tvName);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        MenuEntity entity = menuInfolists.get(position);
        viewHolder.ivIcon.setImageResource(entity.getMenuIcon());
        viewHolder.tvName.setText(entity.getMenuName());
        // The badge's visibility is set only for the entry whose icon is the version icon. That
        // entry is recognised by its drawable id, not by its name.
        if(entity.getMenuIcon() == R.drawable.setting_version_icon){
            viewHolder.udapteIcon.setVisibility(isUpdateIcon ? View.VISIBLE : View.GONE);
        }
        return convertView;
    }


    class ViewHolder {
        private ImageView ivIcon;
        private LinearLayout udapteIcon;
        private TextView tvName;
    }
}
