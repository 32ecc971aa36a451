package com.garlero.yunhao.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台任务线程池。
 * 任务可能一直占用线程（如在线程上运行 Looper），所以用按需增长的缓存线程池，不限线程数。
 */
public class ThreadPoolUtil {

	private static ExecutorService mExecutor = Executors.newCachedThreadPool();

	public static void execute(Runnable task) {
		mExecutor.execute(task);
	}
}
