/*
 * Stand-in for the WeChat open SDK (not served by any registry): the WeChat app and its
 * service are absent here, so nothing is sent or shared; the calls let the app run through its path.
 */
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

	public static class Req extends BaseReq {
		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene;
	}
}
