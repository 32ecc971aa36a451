package com.ixletra.singlepim;

/**
 * 消息监听分发器：服务端消息的监听者登记处（目前没有监听者登记）
 */
public class MessageListenerDistributor {

	public MessageListenerDistributor() {
	}
}
