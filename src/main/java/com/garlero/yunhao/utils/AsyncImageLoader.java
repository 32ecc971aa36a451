package com.garlero.yunhao.utils;

import android.content.Context;

/**
 * 异步图片加载器
 */
public class AsyncImageLoader {

	private Context mContext;

	public AsyncImageLoader(Context context) {
		mContext = context;
	}
}
