package com.garlero.yunhao.statistics;

import com.garlero.yunhao.http.PanInterfaceController;
import com.garlero.yunhao.utils.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 统计数据上传
 */
public class WebRequester {
	private static final String TAG = "WebRequester";

	/** 统计数据地址 */
	public static final String STAT_URL = PanInterfaceController.BASE_URL + "stat";

	private static final int TIMEOUT = 10 * 1000;

	/**
	 * 表单POST（UTF-8）
	 * @return HTTP状态码，网络失败返回-1
	 */
	public static int postData(List<NameValuePair> params) {
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			for (NameValuePair pair : params) {
				if (body.length() > 0) {
					body.append('&');
				}
				String value = pair.getValue();
				body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
			}
			byte[] data = body.toString().getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(STAT_URL).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream os = conn.getOutputStream();
			os.write(data);
			os.close();
			int status = conn.getResponseCode();
			InputStream is = status < 400 ? conn.getInputStream() : conn.getErrorStream();
			if (is != null) {
				byte[] buf = new byte[1024];
				while (is.read(buf) != -1) {
				}
				is.close();
			}
			Logger.d(TAG, "postData status:" + status);
			return status;
		} catch (IOException e) {
			Logger.e(TAG, "postData failed:" + e);
			return -1;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
