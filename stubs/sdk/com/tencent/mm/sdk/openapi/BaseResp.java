/*
 * Stand-in for the WeChat open SDK (not served by any registry): the WeChat app and its
 * service are absent here, so nothing is sent or shared; the calls let the app run through its path.
 */
package com.tencent.mm.sdk.openapi;

public class BaseResp {

	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
		int ERR_AUTH_DENIED = -4;
	}

	public int errCode;
}
