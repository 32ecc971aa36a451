package com.garlero.yunhao.activitys;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garlero.yh95013.R;
import com.garlero.yunhao.adapter.ViewPagerAdapter;
import com.garlero.yunhao.data.PreferencesConfig;
import com.garlero.yunhao.statistics.AnalysisDataController;

import java.util.ArrayList;
import java.util.List;

/**
 * 新用户引导界面
 */
public class UserGuideActivity extends BaseActivity {

	/**
	 * These are indices into mViewList and ViewPager positions. initView adds the pages at these
	 * indices, so the order there must match.
	 */
	private static final int PAGE1 = 0;
	private static final int PAGE2 = PAGE1 + 1;
	private static final int PAGE3 = PAGE2 + 1;
	private static final int PAGE4 = PAGE3 + 1;
	private final String TAG = UserGuideActivity.class.getSimpleName();
	private View mPage1;
	private View mPage2;
	private View mPage3;
	private View mPage4;
	private List<View> mViewList = new ArrayList<View>(6);
	private ViewPagerAdapter mPagerAdapter;
	private ViewPager mViewPager;

	private int mCurrentTab = 0;
	private GestureDetector mGestureDetector;

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.equals(mPage4) || (v.getId() == R.id.btn_user_guider_end)) {
				showTimeIsOver();
			}
		}
	};

	private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int index) {
			changeTab(index);
		}

		@Override
		public void onPageScrolled(int position, float offset, int offsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};

	private GestureDetector.OnGestureListener mOnGestureListener = new GestureDetector.OnGestureListener() {

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {

		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {

		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			boolean res = false;
			// On the last page, where the pager has nowhere further to go, a leftward fling faster
			// than 100 pixels per second ends the guide.
			if ((mCurrentTab == PAGE4)) {
				if ((velocityX < 0) && (Math.abs(velocityX) > 100)) {
					// 快速向左滑动
					res = true;
					showTimeIsOver();
				}
			}
			return res;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}
	};

	/**
	 * Touches reach the gesture detector only on the last page. Returning true consumes the event
	 * so the ViewPager does not also scroll; on other pages the pager always gets the event.
	 */
	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return mCurrentTab == PAGE4 && mGestureDetector.onTouchEvent(event);
		}

	};

	@Override
	protected int getContentView() {
		return R.layout.activity_user_guide;
	}

	@Override
	protected void initView() {
		// 保存当前版本号
		PreferencesConfig.putString("config_old_app_version",
				PreferencesConfig.getVersionExceptChannel());

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		mPage1 = (ImageView) new ImageView(this);
		mPage1.setBackgroundResource(R.drawable.leadpages1);
		mPage1.setLayoutParams(params);

		mPage2 = (ImageView) new ImageView(this);
		mPage2.setBackgroundResource(R.drawable.leadpages2);
		mPage2.setLayoutParams(params);

		mPage3 = (ImageView) new ImageView(this);
		mPage3.setBackgroundResource(R.drawable.leadpages3);
		mPage3.setLayoutParams(params);

		mPage4 = (View) LayoutInflater.from(this).inflate(R.layout.view_user_guide_last, null);
		mPage4.setOnClickListener(mOnClickListener);
		mPage4.findViewById(R.id.btn_user_guider_end).setOnClickListener(mOnClickListener);

		mViewList.add(PAGE1, mPage1);
		mViewList.add(PAGE2, mPage2);
		mViewList.add(PAGE3, mPage3);
		mViewList.add(PAGE4, mPage4);

		mViewPager = (ViewPager) findViewById(R.id.viewpager_user_guide);
		mViewPager.setOnPageChangeListener(mOnPageChangeListener);
		mPagerAdapter = new ViewPagerAdapter(this, mViewList);
		mViewPager.setAdapter(mPagerAdapter);
		// 设置viewpager的触摸事件
		mViewPager.setOnTouchListener(onTouchListener);
		mPagerAdapter.setContainer(mViewPager);
		mGestureDetector = new GestureDetector(this, mOnGestureListener);
		changeTab(PAGE1);
	}

	private void changeTab(int Tab) {
		// mCurrentTab starts at PAGE1, so the changeTab(PAGE1) call in initView returns here
		// without moving the pager.
		if (Tab == mCurrentTab) {
			return;
		}
		mCurrentTab = Tab;

		mViewPager.setCurrentItem(Tab, true);
	}

	/**
	 * Activated users go to the loading page, and their login info and call log are reported.
	 * Others go to activation. finish() keeps back from returning to the guide.
	 */
	private void showTimeIsOver() {
		// 直接跳转
		if (PreferencesConfig.isActivate()) {
			Intent intent = new Intent(this, LoadingPageActivity.class);
			startActivity(intent);

			// 上报登录信息和通话记录
			AnalysisDataController.postLoginInfo(this);
			AnalysisDataController.postCallLog(this);
		} else {
			Intent intent = new Intent(this, ActiveActivity.class);
			startActivity(intent);
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mPage1 = null;
		mPage2 = null;
		mPage3 = null;
		mPage4 = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void registerListener() {
	}

	@Override
	public void unregisterListener() {
	}

	@Override
	public void handleDataEvent(Object sender, int dataId, Object obj) {
	}

}
