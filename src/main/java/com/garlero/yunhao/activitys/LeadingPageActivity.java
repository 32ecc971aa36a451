/*
 * Guide page whose onCreate only sets the activity_more_ii layout. It attaches no gesture or
 * flipper handling.
 */
package com.garlero.yunhao.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.view.GestureDetector;
import android.widget.ViewFlipper;

import com.garlero.yh95013.R;

/**
 * 引导页
 */

public class LeadingPageActivity extends Activity{
	private static final int FLING_MIN_DISTANCE = 100;
	GestureDetector mGestureDetector;
	private static final int FLING_MIN_VELOCITY = 100;
	private int showingPoint = 1;

	private ViewFlipper mFlipper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_ii);
		
	}


	
}
