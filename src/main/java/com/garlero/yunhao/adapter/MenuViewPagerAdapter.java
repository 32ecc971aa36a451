/*
 * Splits a flat menu list into pages of nine and builds each page as a grid backed by its own
 * MenuGridAdapter. A tap on a grid cell passes the tapped entry to the registered
 * PageChageLinstener. Every page reports POSITION_NONE, so each notifyDataSetChanged from setViews
 * or setUpdateIcon makes the pager rebuild its pages with the new list or update flag.
 */
package com.garlero.yunhao.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.garlero.yh95013.R;
import com.garlero.yunhao.entity.MenuEntity;

import java.util.ArrayList;
import java.util.List;

public class MenuViewPagerAdapter extends PagerAdapter {
    private Context mContext;
    public List<MenuEntity> pageList;
    /**
     * Menu entries per page, and also the stride used to find a page's first entry.
     */
    private int perPageNum = 9;
    private PageChageLinstener listener;
    private List<MenuEntity> menuList;
    private GridView grid;
    //添加标识用与控制 update-view的显示
    private boolean updateFalg = false;

    public MenuViewPagerAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * pageList must be set through this constructor or setViews before the pager asks for a count
     * or a page.
     */
    public MenuViewPagerAdapter(Context context, List<MenuEntity> pageList) {
        this.mContext = context;
        this.pageList = pageList;
    }

    public void setOnItemOnclickListener(PageChageLinstener listener) {
        this.listener = listener;
    }

    public void setViews(List<MenuEntity> pageList) {
        this.pageList = pageList;
        notifyDataSetChanged();
    }

    //设置标识是否有新版本的更新
    public void setUpdateIcon(boolean updateFalg){
        this.updateFalg = updateFalg;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Example: 10 entries give ceil(10 / 9) = 2 pages, the second holding one entry. An empty
        // list gives 0 pages.
        return  (int) Math.ceil((double) pageList.size() / perPageNum);
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public int getItemPosition(Object object) {
        // Makes the pager discard and recreate every page after a data change rather than keep
        // stale grids.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(View container, int position) {
        // Example: page 1 of a 12-entry list covers indexes 9 to 17, and the bounds check keeps
        // only 9, 10 and 11.
        int initialPosition = position * perPageNum;
        menuList = new ArrayList<>();
        for (int i = initialPosition; i < (perPageNum + initialPosition); i++) {
            if (i < pageList.size())
                menuList.add(pageList.get(i));
        }
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.layout_menu_gridview, null);
        grid = (GridView) layout.findViewById(R.id.menu_grid);
        MenuGridAdapter adapter = new MenuGridAdapter(mContext, menuList);
        grid.setAdapter(adapter);
        // The update flag is passed on at creation, so each rebuilt page shows the current badge
        // state.
        adapter.setUpdate(updateFalg);
        grid.setOnItemClickListener(new ContactOnItemClickListener(mContext, adapter));
        ((ViewPager) container).addView(layout);
        return layout;
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        return view == obj;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        View view = (View) object;
        ((ViewPager) container).removeView(view);
    }

    //设置 menu-item 的跳转
    private class ContactOnItemClickListener implements GridView.OnItemClickListener {
        private BaseAdapter adapter;

        public ContactOnItemClickListener(Context mContext, BaseAdapter listAdapter) {
            this.adapter = listAdapter;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            MenuEntity entity = (MenuEntity) adapter.getItem(position);
            // The listener must be registered with setOnItemOnclickListener before any cell is
            // tapped.
            listener.onPageStateChanged(entity);
        }
    }

    public interface PageChageLinstener {
        void onPageStateChanged(MenuEntity menuEntity);
    }
}
