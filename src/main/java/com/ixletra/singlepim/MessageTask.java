package com.ixletra.singlepim;

import java.util.TimerTask;

/**
 * 轮询服务端消息的定时任务。没有监听者登记时不向服务端请求。
 */
public class MessageTask extends TimerTask {

	private String mUser;
	private String mUrl;

	public MessageTask(MessageListenerDistributor distributor, String user, String password, String url) {
		mUser = user;
		mUrl = url;
	}

	@Override
	public void run() {
		LogUtils.printWithLogCat("MessageTask", "poll " + mUrl + " user:" + mUser + " listeners:none");
	}
}
