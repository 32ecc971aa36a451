/*
 * Builds a four-tab bottom bar from an inflated layout and slides a highlight image under the
 * chosen tab. A click or changeTab sets mIndex, recolours the tabs and calls startAnimation, which
 * moves the highlight from its last x offset to the new one; the listener then gets the index.
 * setOnNavigationBarClickLinstener must run before initAnimationView or any click, since both call
 * the listener without a null check.
 */
package com.garlero.yunhao.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlero.yh95013.R;

/**
 * 
 * 自定义底部导航类
 * 
 */

public class NavigationBar implements View.OnClickListener {
	private ImageView mAnimationView;
	private ImageView mAnimationViewNor;
	private ImageView mCallLog;
	private ImageView mContact;
	private ImageView mChat;
	private ImageView mSetting;
	private TextView mCallLogTv;
	private TextView mContactTv;
	private TextView mChatTv;
	private TextView mSettingTv;
	private LinearLayout mCallLogll;
	private LinearLayout mContactll;
	private LinearLayout mChatll;
	private LinearLayout mSettingll;

	/**
	 * mXDelta is the target x offset of the latest slide and fromYDelta its start. The animation
	 * listener copies the end into fromYDelta, so the next slide begins where this one stopped.
	 */
	private int mXDelta;
	private int fromYDelta;

	/**
	 * The three arrays are parallel: changeTab finds a clicked id here and uses the same index in
	 * the text and image arrays.
	 */
	public LinearLayout mBarList[];
	public TextView mBarListTv[];
	public ImageView mBarListIv[];

	private static final String TAG = "NavigationBar";

	private Context mContext;
	private View mView;
	/**
	 * Index of the selected tab, 0 to 3. onClick compares against it to skip a redundant tab
	 * change.
	 */
	private int mIndex = 0;

	private NavigationBarClickListener mListener;

	public interface NavigationBarClickListener {
		void onNavigationBarClickListener(int viewId);
	}

	public NavigationBar(Context context) {
		mContext = context;
		mView = LayoutInflater.from(mContext).inflate(
				R.layout.navigationbar_layout, null);
		initView();
		// initView must run first, because the arrays copy the field references, which are null
		// before it.
		mBarList = new LinearLayout[] { this.mCallLogll, this.mContactll,this.mChatll, this.mSettingll };
		mBarListTv = new TextView[] { mCallLogTv, mContactTv,this.mChatTv, mSettingTv };
		mBarListIv = new ImageView[] { this.mCallLog, this.mContact, this.mChat,this.mSetting };
	}

	private void initView() {
		mAnimationView = (ImageView) mView.findViewById(R.id.iv_navigationbar_animation_view);
		mAnimationViewNor = (ImageView) mView.findViewById(R.id.iv_navigationbar_animation_view_nor);

		mCallLog = (ImageView) mView.findViewById(R.id.iv_navigationbar_calllog);
		mContact = (ImageView) mView.findViewById(R.id.iv_navigationbar_contact);
		mChat = (ImageView) mView.findViewById(R.id.iv_navigationbar_chatlist);
		mSetting = (ImageView) mView.findViewById(R.id.iv_navigationbar_setting);

		mCallLogTv = (TextView) mView.findViewById(R.id.tv_navigationbar_calllog);
		mContactTv = (TextView) mView.findViewById(R.id.tv_navigationbar_contact);
		mChatTv = (TextView) mView.findViewById(R.id.tv_navigationbar_chatlist);
		mSettingTv = (TextView) mView.findViewById(R.id.tv_navigationbar_setting);

		mCallLogll = (LinearLayout) mView.findViewById(R.id.main_navigationbar_calllog);
		mContactll = (LinearLayout) mView.findViewById(R.id.main_navigationbar_contact);
		mChatll = (LinearLayout) mView.findViewById(R.id.main_navigationbar_chatlist);
		mSettingll = (LinearLayout) mView.findViewById(R.id.main_navigationbar_setting);

		mCallLogll.setOnClickListener(this);
		mContactll.setOnClickListener(this);
		mChatll.setOnClickListener(this);
		mSettingll.setOnClickListener(this);

	}

	/**
	 * 初始化动画Item
	 */
	public void initAnimationView() {

		// Selects the first tab and notifies the listener with index 0.
		changeTab(mCallLogll.getId());
		mListener.onNavigationBarClickListener(mIndex);
		mCallLogTv.setTextColor(mContext .getResources().getColor(R.color.white));

	}

	public View getView() {
		return mView;
	}

	public void setOnNavigationBarClickLinstener(NavigationBarClickListener linstener) {
		this.mListener = linstener;
	}

	public void changeTab(int id) {
		for (int i = 0; i < mBarList.length; i++) {
			if (id == mBarList[i].getId()) {
				mBarListIv[i].setSelected(true);
				mBarListTv[i].setTextColor(mContext.getResources().getColor(R.color.white));
				mIndex = i;
				startAnimation();
			} else {
				mBarListIv[i].setSelected(false);
				mBarListTv[i].setTextColor(mContext.getResources().getColor(R.color.grey));
			}
		}
	}

	public void onConfigurationChanged(int mCurId) {
		startAnimation();
	}

	private void startAnimation() {
		// Each tab gets an equal slice of the bar width, and the highlight is centred within its
		// tab's parent. With a 400 px bar, a 100 px parent and a 60 px highlight, index 2 gives
		// 100*2 + 20 = 220. Before layout every width is 0, so the offset comes out 0.
		int delta = mView.getWidth() / mBarList.length;
		// 移动的距离等于pos*delta+(父布局宽度-动画视图宽度)/2
		mXDelta = delta * mIndex + ((((ViewGroup) mBarList[mIndex].getParent()).getWidth() - mAnimationView.getWidth()) >> 1);
		TranslateAnimation anim = new TranslateAnimation(fromYDelta, mXDelta, 0.0f, 0.0f);
		anim.setDuration(500);
		// A TranslateAnimation moves only the drawing, so fill-after keeps the highlight at its
		// new offset once the 500 ms slide ends.
		anim.setFillAfter(true);
		anim.setFillBefore(true);
		mAnimationView.startAnimation(anim);
		anim.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
				fromYDelta = mXDelta;
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Tapping the tab that is already selected skips the tab change, but the listener is still
		// notified with the same index.
		if (v.getId() != mBarList[mIndex].getId()) {
			changeTab(v.getId());
			mAnimationViewNor.setVisibility(View.GONE);
			mAnimationView.setBackgroundResource(R.drawable.main_tab_select);
			mAnimationView.setVisibility(View.VISIBLE);
		}
		mListener.onNavigationBarClickListener(mIndex);
	}

}
