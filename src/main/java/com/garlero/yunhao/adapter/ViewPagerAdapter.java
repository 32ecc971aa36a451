/*
 * Supplies a ViewPager with pages taken straight from a caller-owned list of views, using each
 * view as its own page key. getItemPosition always returns POSITION_NONE, so every
 * notifyDataSetChanged from setViews or setView makes the pager drop its pages and re-create them
 * from the current list.
 */
package com.garlero.yunhao.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

/**
 *
 *         ViewPager适配器
 */
@SuppressWarnings("deprecation")
public class ViewPagerAdapter extends PagerAdapter {
    public List<View> mViews;
    private Context mContext;
    private ViewPager mContainer;

    public ViewPagerAdapter(Context context_, List<View> views) {
        mContext = context_;
        mViews = views;
    }

    /**
     * 设置滑动页面的容器
     *
     * @param vg
     */
    public void setContainer(ViewPager vg) {
        mContainer = vg;
    }

    /**
     * 更新页面
     *
     * @param views
     */
    public void setViews(List<View> views) {
        this.mViews = views;
        notifyDataSetChanged();
    }

    /**
     * 更新页面
     *
     * @param position
     * @param view
     */
    public void setView(int position, View view) {
        // Replacing a page with a different view first detaches the old one from the pager, which
        // needs mContainer set by setContainer or an earlier instantiateItem.
        if (mViews.get(position) == view)
            mViews.set(position, view);
        else {
            mContainer.removeView(mViews.remove(position));
            mViews.add(position, view);
        }
        notifyDataSetChanged();
    }

    /**
     * 获得页面数
     */
    public int getCount() {
        return mViews.size();
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * 是否是同一个view
     */
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the page view itself as its
        // key.
        return view == object;
    }

    /**
     * 销毁页面
     */
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    /**
     * 初始化页面
     */
    public Object instantiateItem(View container, int position) {
        // The first container seen is kept so setView can later detach pages without being passed
        // one.
        if (mContainer == null)
            mContainer = (ViewPager) container;
        View view = mViews.get(position);
        ((ViewPager) container).addView(view, 0);
        return view;
    }
}
