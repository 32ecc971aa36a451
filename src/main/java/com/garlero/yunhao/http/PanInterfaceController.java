package com.garlero.yunhao.http;

import com.garlero.yunhao.data.PreferencesConfig;
import com.garlero.yunhao.entity.ContactEntity;
import com.garlero.yunhao.utils.Logger;
import com.garlero.yunhao.xml.GeneralParseXml;
import com.garlero.yunhao.xml.GetLockedUIDParser;
import com.garlero.yunhao.xml.GetPhoneParser;
import com.garlero.yunhao.xml.GetPhoneResult;
import com.garlero.yunhao.xml.GetUIDParser;
import com.garlero.yunhao.xml.GetUIDResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 云号业务服务器接口：每个接口是一次表单POST（UTF-8），应答为XML文本，由xml包中的解析类读取。
 * 网络失败时返回null。
 */
public class PanInterfaceController {
	private static final String TAG = "PanInterfaceController";

	/** 业务服务器地址 */
	public static final String BASE_URL = "http://ws.example:8095/service/";

	private static final int TIMEOUT = 10 * 1000;
	private static final String CHARSET = "UTF-8";

	private static PanInterfaceController mInstance = null;

	private PanInterfaceController() {
	}

	public synchronized static PanInterfaceController getInstance() {
		if (mInstance == null) {
			mInstance = new PanInterfaceController();
		}
		return mInstance;
	}

	/**
	 * POST {BASE_URL}{method}，参数为名、值交替；附加timestamp和sign。
	 * @return 应答文本，网络失败返回null
	 */
	private String post(String method, String... params) throws NoSuchAlgorithmException {
		String timestamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		String sign = MD5.MD5_32(method + timestamp);
		try {
			StringBuilder body = new StringBuilder();
			for (int i = 0; i + 1 < params.length; i += 2) {
				appendParam(body, params[i], params[i + 1]);
			}
			appendParam(body, "timestamp", timestamp);
			appendParam(body, "sign", sign);

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			int status = postForm(BASE_URL + method, body.toString(), bos);
			if (status != HttpURLConnection.HTTP_OK) {
				Logger.e(TAG, method + " http status:" + status);
				return null;
			}
			String result = new String(bos.toByteArray(), CHARSET);
			Logger.d(TAG, method + ":" + result);
			return result;
		} catch (IOException e) {
			Logger.e(TAG, method + " failed:" + e);
			return null;
		}
	}

	/**
	 * 表单POST（UTF-8）到url，应答正文写入response
	 * @return HTTP状态码
	 */
	public static int postForm(String url, String body, OutputStream response) throws IOException {
		byte[] data = body.getBytes(CHARSET);
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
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
				byte[] buf = new byte[4096];
				int len;
				while ((len = is.read(buf)) != -1) {
					response.write(buf, 0, len);
				}
				is.close();
			}
			return status;
		} finally {
			conn.disconnect();
		}
	}

	/** 追加一个表单参数（UTF-8编码，null按空串） */
	public static void appendParam(StringBuilder body, String name, String value) throws IOException {
		if (body.length() > 0) {
			body.append('&');
		}
		body.append(URLEncoder.encode(name, CHARSET)).append('=')
				.append(URLEncoder.encode(value == null ? "" : value, CHARSET));
	}

	/** 获取注册验证码 */
	public String SendValidcode(String phone) throws NoSuchAlgorithmException {
		return post("SendValidcode", "phone", phone);
	}

	/** 校验验证码 */
	public String CheckCode(String phone, String validCode, String sendId) throws NoSuchAlgorithmException {
		return post("CheckCode", "phone", phone, "validCode", validCode, "sendId", sendId);
	}

	/** 注册云号 */
	public String registInterface(String phone, String uid, String sendId, String validCode)
			throws NoSuchAlgorithmException {
		return post("registInterface", "phone", phone, "uid", uid, "sendId", sendId, "validCode", validCode);
	}

	/** 手机号登录 */
	public String loginByPhone(String phone, String validCode) throws NoSuchAlgorithmException {
		return post("loginByPhone", "phone", phone, "validCode", validCode);
	}

	/** 设置默认云号 */
	public String setDefaultUidInterface(String uid, String phone) throws NoSuchAlgorithmException {
		return post("setDefaultUidInterface", "uid", uid, "phone", phone);
	}

	/** 套餐列表：1 充值套餐，2 号码类别 */
	public String getRechargeListInterface(int type) throws NoSuchAlgorithmException {
		return post("getRechargeListInterface", "type", String.valueOf(type));
	}

	/** 某类别的可选号码 */
	public String getSpecialUidList(int type, int count) throws NoSuchAlgorithmException {
		return post("getSpecialUidList", "type", String.valueOf(type), "count", String.valueOf(count));
	}

	/** 有效期 */
	public String getExpireDate(String uid) throws NoSuchAlgorithmException {
		return post("getExpireDate", "uid", uid);
	}

	/** 手机号已锁定的号码，失败返回null */
	public GetLockedUIDParser getLockSpecialUid(String phone) throws NoSuchAlgorithmException {
		String result = post("getLockSpecialUid", "phone", phone);
		if (result == null) {
			return null;
		}
		try {
			return new GetLockedUIDParser(result);
		} catch (Exception e) {
			Logger.printStackTrace(e);
			return null;
		}
	}

	/** 锁定号码：1 支付前锁定，2 已支付 */
	public String lockSpecialUid(String uid, String phone, int state) throws NoSuchAlgorithmException {
		return post("lockSpecialUid", "uid", uid, "phone", phone, "state", String.valueOf(state));
	}

	/** 创建充值订单 */
	public String createRechargeInterface(String phone, String uid, String packetId, String payType,
			String channel) throws NoSuchAlgorithmException {
		return post("createRechargeInterface", "phone", phone, "uid", uid, "packetId", packetId,
				"payType", payType, "channel", channel);
	}

	/** 创建充值卡订单 */
	public String createRechargeInterface(String phone, String uid, String packetId, String payType,
			String payWay, String cardInfo) throws NoSuchAlgorithmException {
		return post("createRechargeInterface", "phone", phone, "uid", uid, "packetId", packetId,
				"payType", payType, "payWay", payWay, "cardInfo", cardInfo);
	}

	/** 运营商订单查询，成功返回"Success" */
	public String createOperatorsOrderCheck(String paycode, String orderid, String customerOrderId)
			throws NoSuchAlgorithmException {
		String result = post("createOperatorsOrderCheck", "paycode", paycode, "orderid", orderid,
				"customerOrderId", customerOrderId);
		if (result == null) {
			return null;
		}
		return GeneralParseXml.getRegexParameter(result, "status");
	}

	/** 短信订阅接入码 */
	public String getSmsAccessCode(String phone) throws NoSuchAlgorithmException {
		return post("getSmsAccessCode", "phone", phone);
	}

	/** 账户余额 */
	public String getAccountByUidInterface(String uid) throws NoSuchAlgorithmException {
		return post("getAccountByUidInterface", "uid", uid);
	}

	/** 开机时段 */
	public String getSetTimeInterface(String uid) throws NoSuchAlgorithmException {
		return post("getSetTimeInterface", "uid", uid);
	}

	/** 设置开机时段（HHmm） */
	public String updateSetTimeInterface(String uid, String openTime, String closeTime)
			throws NoSuchAlgorithmException {
		return post("updateSetTimeInterface", "uid", uid, "openTime", openTime, "closeTime", closeTime);
	}

	/** 设置网页密码 */
	public String createWebpwdInterface(String uid, String pwd) throws NoSuchAlgorithmException {
		return post("createWebpwdInterface", "uid", uid, "pwd", pwd);
	}

	/** 设置IVR提示方式 */
	public String setUidRight(int ruleValue) throws NoSuchAlgorithmException {
		return post("setUidRight", "uid", PreferencesConfig.getUserID(), "ruleValue", String.valueOf(ruleValue));
	}

	/** 获取IVR提示方式 */
	public String getUidRight() throws NoSuchAlgorithmException {
		return post("getUidRight", "uid", PreferencesConfig.getUserID());
	}

	/** 版本更新信息 */
	public String getUpdateInfoInterface() throws NoSuchAlgorithmException {
		return post("getUpdateInfoInterface", "version", PreferencesConfig.getVersion());
	}

	/** 常见问题 */
	public String queryCommonQuestions() throws NoSuchAlgorithmException {
		return post("queryCommonQuestions");
	}

	/** 注册备份插件 */
	public String registYMInterface(String uid, String phone) throws NoSuchAlgorithmException {
		return post("registYMInterface", "uid", uid, "phone", phone);
	}

	/** 分享：1 微博，2 短信邀请，3 一键分享 */
	public String SendSmsGroupInterface(boolean weibo, String uid, String type, String target, String signName)
			throws NoSuchAlgorithmException {
		return post("SendSmsGroupInterface", "weibo", String.valueOf(weibo), "uid", uid, "type", type,
				"target", target, "signName", signName);
	}

	/** 分享结果 */
	public String getShareResultInterface(String uid, String type, String pageIndex, String pageSize)
			throws NoSuchAlgorithmException {
		return post("getShareResultInterface", "uid", uid, "type", type, "pageIndex", pageIndex,
				"pageSize", pageSize);
	}

	/** 上传本地联系人号码 all[offset, offset+count) */
	public String uploadLocalContacts(String uid, ArrayList<ContactEntity> all, int offset, int count)
			throws NoSuchAlgorithmException {
		StringBuilder numbers = new StringBuilder();
		for (int i = offset; i < offset + count && i < all.size(); i++) {
			String number = all.get(i).getPNumber();
			if (number == null || number.length() == 0) {
				continue;
			}
			if (numbers.length() > 0) {
				numbers.append('|');
			}
			numbers.append(number);
		}
		return post("uploadLocalContacts", "uid", uid, "offset", String.valueOf(offset), "count",
				String.valueOf(count), "numbers", numbers.toString());
	}

	/** 匹配好友（friendsvalue为DES加密） */
	public String getXMPPFriends(String uid) throws NoSuchAlgorithmException {
		return post("getXMPPFriends", "uid", uid);
	}

	/** 上传单个号码 */
	public String uploadLocalContact(String uid, String phone) {
		try {
			return post("uploadLocalContact", "uid", uid, "phone", phone);
		} catch (Exception e) {
			Logger.printStackTrace(e);
			return null;
		}
	}

	/** 按手机号查云号，无则返回"" */
	public String getUIDByPhone(String phone) {
		try {
			String result = post("getUIDByPhone", "phone", phone);
			if (result == null) {
				return "";
			}
			GetUIDResult rsp = new GetUIDParser(result).getRsp();
			return rsp.getCode() == 0 ? rsp.getUID() : "";
		} catch (Exception e) {
			Logger.printStackTrace(e);
			return "";
		}
	}

	/** 按云号查手机号，无则返回"" */
	public String getPhoneByUID(String uid) {
		try {
			String result = post("getPhoneByUID", "uid", uid);
			if (result == null) {
				return "";
			}
			GetPhoneResult rsp = new GetPhoneParser(result).getRsp();
			return rsp.getCode() == 0 ? rsp.getPhone() : "";
		} catch (Exception e) {
			Logger.printStackTrace(e);
			return "";
		}
	}
}
