package com.garlero.yunhao.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台任务线程池。
 * 按需增长的缓存线程池，不限线程数。
 */
public class ThreadPoolUtil {

	private static ExecutorService mExecutor = Executors.newCachedThreadPool();

	public static void execute(Runnable task) {
		mExecutor.execute(task);
	}
}
