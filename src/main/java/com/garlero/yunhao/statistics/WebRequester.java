package com.garlero.yunhao.statistics;

import com.garlero.yunhao.http.PanInterfaceController;
import com.garlero.yunhao.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 统计数据上传
 */
public class WebRequester {
	private static final String TAG = "WebRequester";

	/** 统计数据地址 */
	public static final String STAT_URL = PanInterfaceController.BASE_URL + "stat";

	/**
	 * 表单POST（UTF-8）
	 * @return HTTP状态码，网络失败返回-1
	 */
	public static int postData(List<NameValuePair> params) {
		try {
			StringBuilder body = new StringBuilder();
			for (NameValuePair pair : params) {
				PanInterfaceController.appendParam(body, pair.getName(), pair.getValue());
			}
			int status = PanInterfaceController.postForm(STAT_URL, body.toString(), new ByteArrayOutputStream());
			Logger.d(TAG, "postData status:" + status);
			return status;
		} catch (IOException e) {
			Logger.e(TAG, "postData failed:" + e);
			return -1;
		}
	}
}
