/*
 * Stand-in for the WeChat open SDK (not served by any registry): the WeChat app and its
 * service are absent here, so nothing is sent or shared; the calls let the app run through its path.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {
	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
