package com.garlero.yunhao.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garlero.yh95013.R;

/**
 * 聊天记录列表：在列表顶部下拉，松开后加载更早的记录
 */
public class ChatInfoListView extends ListView implements AbsListView.OnScrollListener {

	/** 下拉距离与头部位移的比例 */
	private static final int RATIO = 3;

	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;

	private LinearLayout mHeaderView;
	private ImageView mArrowImage;
	private ProgressBar mProgressBar;
	private TextView mTipsText;
	private int mHeaderHeight;

	private int mState = DONE;
	private boolean mIsRecored = false;
	private int mStartY;
	private int mFirstItemIndex;

	private OnRefreshListener mRefreshListener;

	public interface OnRefreshListener {
		public void onRefresh();
	}

	public ChatInfoListView(Context context) {
		super(context);
		init(context);
	}

	public ChatInfoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		mHeaderHeight = (int) (50 * density);
		// 外层高度随 padding 收起，内层固定高度
		mHeaderView = new LinearLayout(context);
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.HORIZONTAL);
		content.setGravity(Gravity.CENTER);
		mArrowImage = new ImageView(context);
		mArrowImage.setImageResource(R.drawable.refresh_buttom_arrow);
		mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mProgressBar.setVisibility(View.GONE);
		mTipsText = new TextView(context);
		mTipsText.setPadding((int) (8 * density), 0, 0, 0);
		content.addView(mArrowImage);
		content.addView(mProgressBar);
		content.addView(mTipsText);
		mHeaderView.addView(content, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, mHeaderHeight));
		mHeaderView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		mHeaderView.setPadding(0, -mHeaderHeight, 0, 0);
		addHeaderView(mHeaderView, null, false);
		setOnScrollListener(this);
		changeHeaderViewByState();
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		mRefreshListener = refreshListener;
	}

	/**
	 * 加载完成，收起头部
	 */
	public void onRefreshComplete() {
		mState = DONE;
		changeHeaderViewByState();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		mFirstItemIndex = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (mFirstItemIndex == 0 && !mIsRecored) {
					mIsRecored = true;
					mStartY = (int) event.getY();
				}
				break;
			case MotionEvent.ACTION_MOVE: {
				int tempY = (int) event.getY();
				if (!mIsRecored && mFirstItemIndex == 0) {
					mIsRecored = true;
					mStartY = tempY;
				}
				if (mState != REFRESHING && mIsRecored) {
					int distance = (tempY - mStartY) / RATIO;
					if (distance <= 0) {
						if (mState != DONE) {
							mState = DONE;
							changeHeaderViewByState();
						}
					} else {
						int state = distance >= mHeaderHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
						if (state != mState) {
							mState = state;
							changeHeaderViewByState();
						}
						mHeaderView.setPadding(0, distance - mHeaderHeight, 0, 0);
						setSelection(0);
					}
				}
				break;
			}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mState == PULL_TO_REFRESH) {
					mState = DONE;
					changeHeaderViewByState();
				} else if (mState == RELEASE_TO_REFRESH) {
					mState = REFRESHING;
					changeHeaderViewByState();
					onRefresh();
				}
				mIsRecored = false;
				break;
			default:
				break;
		}
		return super.onTouchEvent(event);
	}

	private void onRefresh() {
		if (mRefreshListener != null) {
			mRefreshListener.onRefresh();
		} else {
			onRefreshComplete();
		}
	}

	private void changeHeaderViewByState() {
		switch (mState) {
			case RELEASE_TO_REFRESH:
				mArrowImage.setVisibility(View.VISIBLE);
				mArrowImage.setRotation(180);
				mProgressBar.setVisibility(View.GONE);
				mTipsText.setText("松开加载更多");
				break;
			case PULL_TO_REFRESH:
				mArrowImage.setVisibility(View.VISIBLE);
				mArrowImage.setRotation(0);
				mProgressBar.setVisibility(View.GONE);
				mTipsText.setText("下拉加载更多");
				break;
			case REFRESHING:
				mHeaderView.setPadding(0, 0, 0, 0);
				mArrowImage.setVisibility(View.GONE);
				mProgressBar.setVisibility(View.VISIBLE);
				mTipsText.setText("正在加载...");
				break;
			case DONE:
			default:
				mHeaderView.setPadding(0, -mHeaderHeight, 0, 0);
				mArrowImage.setVisibility(View.VISIBLE);
				mArrowImage.setRotation(0);
				mProgressBar.setVisibility(View.GONE);
				mTipsText.setText("下拉加载更多");
				break;
		}
	}
}
