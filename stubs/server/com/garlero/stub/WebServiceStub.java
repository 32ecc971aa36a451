/*
 * Stand-in for the app's web service: the server behind
 * com.garlero.yunhao.http.PanInterfaceController (http://ws.example:8095/service/<method>), the
 * statistics sender com.garlero.yunhao.statistics.WebRequester (.../service/stat) and the crash-report
 * server CrashHandler posts to (http://crashlog.example/Public/SendLogForEmail, port 80).
 * stubs/hosts maps both host names to this machine. Plain JDK com.sun.net.httpserver, in-memory state:
 * verification codes (delivered as an SMS through the carrier set with setSmsCarrier), accounts with a
 * trial period, free, locked and special numbers, packages, orders (created unpaid; nothing over HTTP
 * marks one paid), shares, contacts matching, statistics and crash reports. On registration it creates
 * the user's XMPP account on the local XMPP server (Prosody) by in-band registration.
 */
package com.garlero.stub;

import com.garlero.xmpp.XMPPConfiguration;
import com.garlero.yunhao.data.DataConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BiConsumer;
import java.util.function.IntPredicate;
import java.util.logging.Logger;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class WebServiceStub {
	private static final Logger LOG = Logger.getLogger("WebServiceStub");

	public static final int SERVICE_PORT = 8095;
	public static final int CRASH_PORT = 80;
	public static final String SERVICE_PATH = "/service/";
	public static final String CRASH_PATH = "/Public/SendLogForEmail";
	public static final String SERVICE_URL = "http://ws.example:" + SERVICE_PORT + SERVICE_PATH;

	public static final int CODE_OK = 0;
	public static final int CODE_FAIL = 1;
	public static final int CODE_CHOOSE_NUMBER = 103401;
	public static final int CODE_SERVER_ASSIGNS = 103405;
	public static final int CODE_NUMBER_TAKEN = 103133;
	public static final int CODE_NUMBER_INVALID = 103901;
	public static final int CODE_SEND_LIMIT = 110407;
	public static final int CODE_SHARED_TODAY = 110502;

	public static final int TRIAL_DAYS = 30;
	public static final int SEND_LIMIT_PER_DAY = 5;
	public static final long CODE_VALID_MILLIS = 30 * 60 * 1000L;
	public static final int FIRST_NUMBER = 10000001;
	public static final int POINTS_PER_MISSION = 10;

	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final DateTimeFormatter ORDER_DAY = DateTimeFormatter.ofPattern("yyMMdd");

	/** A web-service account (one number bound to one phone). */
	public static class Account {
		public final String uid;
		public final String phone;
		public final String regtime;
		public final String productid;
		LocalDate expiredate;
		public int isnewbie = 1;
		public int showExpireTime = 1;
		int totalAccount;
		int chinaAccount;
		int nationalAccount;
		int smsAccount;
		public String openTime = "0000";
		public String closeTime = "2400";
		public String webPwd;
		public int ruleValue;
		public boolean ymRegistered;
		public int shareDays;
		public LocalDate lastShareDay;
		public final Set<String> uploadedNumbers = new LinkedHashSet<String>();
		public final List<Mission> missions = new ArrayList<Mission>();

		Account(String uid, String phone, String productid, LocalDate expiredate) {
			this.uid = uid;
			this.phone = phone;
			this.regtime = LocalDateTime.now().format(TIME);
			this.productid = productid;
			this.expiredate = expiredate;
		}
	}

	/** An SMS invitation to one phone; state 0 = not registered yet, 2 = registered. */
	public static class Mission {
		public final String target;
		public int state;
		public final String addtime;
		public final String endtime;

		Mission(String target, int state) {
			this.target = target;
			this.state = state;
			this.addtime = LocalDateTime.now().format(TIME);
			this.endtime = LocalDateTime.now().plusDays(30).format(TIME);
		}
	}

	/** A recharge package (type 1) or a number category (type 2). */
	public static class Package {
		public final int packageid;
		public final String name;
		public final int listprice;
		public final int sellprice;
		public final int paymonth;
		public final String remark;
		final IntPredicate numbers;

		Package(int packageid, String name, int listprice, int sellprice, int paymonth, String remark,
				IntPredicate numbers) {
			this.packageid = packageid;
			this.name = name;
			this.listprice = listprice;
			this.sellprice = sellprice;
			this.paymonth = paymonth;
			this.remark = remark;
			this.numbers = numbers;
		}
	}

	/** A number held for a phone while it is being bought; state 1 locked, 2 paid pending. */
	public static class Lock {
		public final String uid;
		public final String phone;
		public final Package category;
		public int state = 1;

		Lock(String uid, String phone, Package category) {
			this.uid = uid;
			this.phone = phone;
			this.category = category;
		}
	}

	/** An order; created unpaid. Nothing in the stand-in pays it: only code among the tests plays the billing service. */
	public class Order {
		public final String orderid;
		public final String uid;
		public final String phone;
		public final Package pkg;
		public final String payType;
		public final String channel;
		public final String cardInfo;
		public final int money;
		private boolean paid;

		Order(String orderid, String uid, String phone, Package pkg, String payType, String channel,
				String cardInfo) {
			this.orderid = orderid;
			this.uid = uid;
			this.phone = phone;
			this.pkg = pkg;
			this.payType = payType;
			this.channel = channel;
			this.cardInfo = cardInfo;
			this.money = pkg.sellprice;
		}

		public boolean isPaid() {
			synchronized (WebServiceStub.this) {
				return paid;
			}
		}

		/** The billing service's confirmation: the order is paid, then applied (expiry and balance, or the bought number). */
		void settle() {
			Account created = null;
			synchronized (WebServiceStub.this) {
				if (paid) {
					return;
				}
				paid = true;
				if ("1".equals(payType)) {
					Lock lock = locksByPhone.get(phone);
					if (lock != null && lock.uid.equals(uid) && !accountsByPhone.containsKey(phone)) {
						created = createAccount(uid, phone, String.valueOf(pkg.packageid),
								LocalDate.now().plusMonths(pkg.paymonth));
						locksByPhone.remove(phone);
					}
				} else {
					Account account = accountsByUid.get(uid);
					if (account != null) {
						LocalDate today = LocalDate.now();
						LocalDate from = account.expiredate.isAfter(today) ? account.expiredate : today;
						account.expiredate = from.plusMonths(pkg.paymonth);
						account.totalAccount += money;
						account.isnewbie = 0;
					}
				}
			}
			if (created != null) {
				createXmppAccount(created);
			}
		}
	}

	private final SecureRandom mRandom = new SecureRandom();
	private final Map<String, Account> accountsByPhone = new HashMap<String, Account>();
	private final Map<String, Account> accountsByUid = new HashMap<String, Account>();
	private final Set<String> revokedUids = new LinkedHashSet<String>();
	private final Map<String, String[]> codes = new HashMap<String, String[]>(); // sendId -> phone, code, millis
	private final Map<String, Integer> sendCounts = new HashMap<String, Integer>(); // phone|day -> count
	private final Map<String, Lock> locksByPhone = new HashMap<String, Lock>();
	private final Map<String, Order> orders = Collections.synchronizedMap(new LinkedHashMap<String, Order>());
	private final List<Package> packages = new ArrayList<Package>();
	private final List<Package> categories = new ArrayList<Package>();
	private final List<String[]> accessInfos = new ArrayList<String[]>();
	private final List<String[]> questions = new ArrayList<String[]>();
	private final List<Map<String, String>> statistics = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	private final List<Map<String, String>> crashReports = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	private String[] latestVersion; // version, url, isforce, warnmessage
	private boolean serverAssignsNumber;
	/** Each start hands out numbers from its own block, so XMPP accounts of earlier runs are never met again. */
	private final int firstNumber = FIRST_NUMBER + new java.util.Random().nextInt(8000) * 10000;
	private int sendSeq;
	private int orderSeq;
	private BiConsumer<String, String> mSmsCarrier;
	private HttpServer mService;
	private HttpServer mCrashServer;
	private ExecutorService mExecutor;

	public WebServiceStub() {
		packages.add(new Package(1, "包月套餐", 10, 10, 1, "有效期延长1个月", null));
		packages.add(new Package(2, "包季套餐", 30, 28, 3, "有效期延长3个月", null));
		packages.add(new Package(3, "包年套餐", 120, 100, 12, "有效期延长12个月", null));
		categories.add(new Package(11, "尾号三连号", 100, 88, 12, "如10000111，含12个月有效期", new IntPredicate() {
			public boolean test(int n) {
				return n % 10 == n / 10 % 10 && n % 10 == n / 100 % 10;
			}
		}));
		categories.add(new Package(12, "尾号ABAB", 60, 50, 12, "如10001212，含12个月有效期", new IntPredicate() {
			public boolean test(int n) {
				int d0 = n % 10, d1 = n / 10 % 10, d2 = n / 100 % 10, d3 = n / 1000 % 10;
				return d0 == d2 && d1 == d3 && d0 != d1;
			}
		}));
		categories.add(new Package(13, "尾号顺子", 300, 268, 12, "如10001234，含12个月有效期", new IntPredicate() {
			public boolean test(int n) {
				int d0 = n % 10, d1 = n / 10 % 10, d2 = n / 100 % 10, d3 = n / 1000 % 10;
				return d1 == d0 - 1 && d2 == d0 - 2 && d3 == d0 - 3;
			}
		}));
		accessInfos.add(new String[] { "1065800895013", "YH", "订阅成功%n回复TD退订" });
		questions.add(new String[] { "什么是云号？", "云号是绑定在您手机上的网络号码，可以免费发消息、拨打电话。" });
		questions.add(new String[] { "试用期过后怎么办？", "在“充值”中选择套餐续费即可继续使用。" });
		questions.add(new String[] { "更换手机后号码还在吗？", "用原手机号重新获取验证码登录即可找回云号。" });
	}

	// ---------------------------------------------------------------- life cycle and test access

	/** Binds the service (port 8095) and the crash-report server (port 80) on the addresses of their host names. */
	public synchronized void start() throws IOException {
		mExecutor = Executors.newCachedThreadPool();
		mService = HttpServer.create(new InetSocketAddress("ws.example", SERVICE_PORT), 0);
		mService.createContext(SERVICE_PATH, new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				handleService(exchange);
			}
		});
		mService.setExecutor(mExecutor);
		try {
			mCrashServer = HttpServer.create(new InetSocketAddress("crashlog.example", CRASH_PORT), 0);
		} catch (IOException e) {
			mService = null;
			throw e;
		}
		mCrashServer.createContext(CRASH_PATH, new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				handleCrash(exchange);
			}
		});
		mCrashServer.setExecutor(mExecutor);
		mService.start();
		mCrashServer.start();
		LOG.info("web service on " + SERVICE_URL + ", crash reports on port " + CRASH_PORT);
	}

	public synchronized void stop() {
		if (mService != null) {
			mService.stop(0);
			mService = null;
		}
		if (mCrashServer != null) {
			mCrashServer.stop(0);
			mCrashServer = null;
		}
		if (mExecutor != null) {
			mExecutor.shutdownNow();
			mExecutor = null;
		}
	}

	/** Where verification SMS go: (sender address, message body), as a carrier delivers them. */
	public synchronized void setSmsCarrier(BiConsumer<String, String> carrier) {
		mSmsCarrier = carrier;
	}

	/** true: an unknown phone gets 103405 (the server picks the number); false: 103401 (the user chooses). */
	public synchronized void setServerAssignsNumber(boolean assigns) {
		serverAssignsNumber = assigns;
	}

	/** Operator action: the number becomes invalid (getExpireDate answers 103901). */
	public synchronized void revoke(String uid) {
		Account account = accountsByUid.remove(uid);
		if (account != null) {
			accountsByPhone.remove(account.phone);
		}
		revokedUids.add(uid);
	}

	/** Publishes a new client version. */
	public synchronized void publishVersion(String version, String url, boolean force, String warnMessage) {
		latestVersion = new String[] { version, url, force ? "1" : "0", warnMessage };
	}

	/** Orders by order id (created unpaid). */
	public Map<String, Order> getOrders() {
		return orders;
	}

	public synchronized Account getAccountByPhone(String phone) {
		return accountsByPhone.get(phone);
	}

	public synchronized Account getAccountByUid(String uid) {
		return accountsByUid.get(uid);
	}

	/** Posted statistics forms (ExtInfo decoded). */
	public List<Map<String, String>> getStatistics() {
		return statistics;
	}

	/** Posted crash reports (content, email, title). */
	public List<Map<String, String>> getCrashReports() {
		return crashReports;
	}

	// ---------------------------------------------------------------- HTTP

	private void handleService(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			String method = path.substring(SERVICE_PATH.length());
			Map<String, String> p = readForm(exchange);
			if ("stat".equals(method)) {
				Map<String, String> record = new LinkedHashMap<String, String>(p);
				if (record.containsKey("ExtInfo")) {
					record.put("ExtInfo", URLDecoder.decode(record.get("ExtInfo"), "UTF-8"));
				}
				statistics.add(record);
				reply(exchange, 200, "OK", "text/plain");
				return;
			}
			if ("pay/upomp".equals(method)) {
				Order order = orders.get(p.get("orderid"));
				reply(exchange, 200, order == null ? envelope(CODE_FAIL, "订单不存在").end()
						: envelope(CODE_OK, "成功").el("orderid", order.orderid).el("money", order.money)
								.el("status", order.isPaid() ? "Success" : "Unpaid").end(), "text/xml");
				return;
			}
			String timestamp = p.get("timestamp");
			if (timestamp == null || !md5(method + timestamp).equals(p.get("sign"))) {
				reply(exchange, 200, envelope(CODE_FAIL, "签名错误").end(), "text/xml");
				return;
			}
			String body = dispatch(method, p);
			if (body == null) {
				reply(exchange, 404, "no such method", "text/plain");
			} else {
				reply(exchange, 200, body, "text/xml");
			}
		} catch (Exception e) {
			LOG.warning("request failed: " + e);
			reply(exchange, 500, "error", "text/plain");
		}
	}

	private void handleCrash(HttpExchange exchange) throws IOException {
		try {
			crashReports.add(readForm(exchange));
			reply(exchange, 200, "OK", "text/plain");
		} catch (Exception e) {
			reply(exchange, 500, "error", "text/plain");
		}
	}

	private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
		Map<String, String> form = new LinkedHashMap<String, String>(PimServerStub.parseQuery(exchange.getRequestURI().getRawQuery()));
		form.putAll(PimServerStub.parseQuery(new String(PimServerStub.readAll(exchange.getRequestBody()), StandardCharsets.US_ASCII)));
		return form;
	}

	private static void reply(HttpExchange exchange, int status, String body, String type) throws IOException {
		byte[] data = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		exchange.sendResponseHeaders(status, data.length);
		OutputStream os = exchange.getResponseBody();
		os.write(data);
		os.close();
	}

	private String dispatch(String method, Map<String, String> p) throws Exception {
		switch (method) {
		case "SendValidcode": return sendValidcode(p.get("phone"));
		case "CheckCode": return checkCode(p.get("phone"), p.get("validCode"), p.get("sendId"));
		case "registInterface": return regist(p.get("phone"), p.get("uid"), p.get("sendId"), p.get("validCode"));
		case "loginByPhone": return login(p.get("phone"));
		case "setDefaultUidInterface": return setDefaultUid(p.get("uid"), p.get("phone"));
		case "getRechargeListInterface": return rechargeList(p.get("type"));
		case "getSpecialUidList": return specialUidList(p.get("type"), p.get("count"));
		case "getExpireDate": return expireDate(p.get("uid"));
		case "getLockSpecialUid": return lockedUid(p.get("phone"));
		case "lockSpecialUid": return lockUid(p.get("uid"), p.get("phone"), p.get("state"));
		case "createRechargeInterface":
			return createOrder(p.get("phone"), p.get("uid"), p.get("packetId"), p.get("payType"),
					p.containsKey("payWay") ? p.get("payWay") : p.get("channel"), p.get("cardInfo"));
		case "createOperatorsOrderCheck": return orderCheck(p.get("orderid"), p.get("customerOrderId"));
		case "getSmsAccessCode": return smsAccessCode();
		case "getAccountByUidInterface": return accountInfo(p.get("uid"));
		case "getSetTimeInterface": return openTime(p.get("uid"));
		case "updateSetTimeInterface": return setOpenTime(p.get("uid"), p.get("openTime"), p.get("closeTime"));
		case "createWebpwdInterface": return webPwd(p.get("uid"), p.get("pwd"));
		case "setUidRight": return setRule(p.get("uid"), p.get("ruleValue"));
		case "getUidRight": return getRule(p.get("uid"));
		case "getUpdateInfoInterface": return updateInfo(p.get("version"));
		case "queryCommonQuestions": return commonQuestions();
		case "registYMInterface": return registYM(p.get("uid"), p.get("phone"));
		case "SendSmsGroupInterface":
			return share("true".equals(p.get("weibo")), p.get("uid"), p.get("type"), p.get("target"));
		case "getShareResultInterface": return shareResult(p.get("uid"), p.get("pageIndex"), p.get("pageSize"));
		case "uploadLocalContacts": return upload(p.get("uid"), p.get("numbers"));
		case "uploadLocalContact": return upload(p.get("uid"), p.get("phone"));
		case "getXMPPFriends": return friends(p.get("uid"));
		case "getUIDByPhone": return uidByPhone(p.get("phone"));
		case "getPhoneByUID": return phoneByUid(p.get("uid"));
		default: return null;
		}
	}

	// ---------------------------------------------------------------- registration

	private String sendValidcode(String phone) {
		if (!isMobile(phone)) {
			return envelope(CODE_FAIL, "手机号码格式不正确").end();
		}
		String code;
		String sendId;
		int count;
		BiConsumer<String, String> carrier;
		synchronized (this) {
			String key = phone + "|" + LocalDate.now();
			Integer sent = sendCounts.get(key);
			count = sent == null ? 0 : sent;
			if (count >= SEND_LIMIT_PER_DAY) {
				return envelope(CODE_SEND_LIMIT, "今天获取验证码的次数已达上限").end();
			}
			count++;
			sendCounts.put(key, count);
			code = String.format("%06d", mRandom.nextInt(1000000));
			sendId = "S" + (++sendSeq);
			codes.put(sendId, new String[] { phone, code, String.valueOf(System.currentTimeMillis()) });
			carrier = mSmsCarrier;
		}
		String text = "您的云号验证码是" + code + "，三十分钟内有效，请勿泄露。";
		if (carrier != null) {
			carrier.accept(DataConfig.VERIFICATION_CODE_NUMBER, text);
		} else {
			LOG.info("no SMS carrier: verification SMS to " + phone + " not delivered");
		}
		return envelope(CODE_OK, "验证码已发送").el("sendId", sendId).el("sendNum", count)
				.el("countNum", SEND_LIMIT_PER_DAY).end();
	}

	private synchronized boolean codeMatches(String phone, String validCode, String sendId) {
		String[] entry = sendId == null ? null : codes.get(sendId);
		return entry != null && entry[0].equals(phone) && entry[1].equals(validCode)
				&& System.currentTimeMillis() - Long.parseLong(entry[2]) <= CODE_VALID_MILLIS;
	}

	private String checkCode(String phone, String validCode, String sendId) {
		if (codeMatches(phone, validCode, sendId)) {
			return envelope(CODE_OK, "验证成功").end();
		}
		return envelope(CODE_FAIL, "验证码错误或已过期").end();
	}

	private String regist(String phone, String uid, String sendId, String validCode) {
		if (!codeMatches(phone, validCode, sendId)) {
			return envelope(CODE_FAIL, "验证码错误或已过期").end();
		}
		Account account;
		synchronized (this) {
			account = accountsByPhone.get(phone);
			if (account != null) {
				return registerDoc(account, "login");
			}
			if (uid == null || uid.isEmpty() || "102".equals(uid)) {
				uid = nextNumbers(null, 1).get(0);
			} else if (!isNumber(uid) || !isFree(uid, phone) || categoryOf(uid) != null) {
				return envelope(CODE_NUMBER_TAKEN, "该号码不可用，请重新选择").end();
			}
			account = createAccount(uid, phone, "0", LocalDate.now().plusDays(TRIAL_DAYS));
			locksByPhone.remove(phone);
		}
		createXmppAccount(account);
		return registerDoc(account, "reg");
	}

	private String login(String phone) {
		synchronized (this) {
			Account account = accountsByPhone.get(phone);
			if (account != null) {
				return registerDoc(account, "login");
			}
			if (serverAssignsNumber) {
				return envelope(CODE_SERVER_ASSIGNS, "该手机号尚未注册云号").end();
			}
			return envelope(CODE_CHOOSE_NUMBER, "该手机号尚未注册云号，请选择号码").end();
		}
	}

	private synchronized String setDefaultUid(String uid, String phone) {
		Account account = accountsByPhone.get(phone);
		if (account != null && account.uid.equals(uid)) {
			return envelope(CODE_OK, "成功").end();
		}
		return envelope(CODE_FAIL, "号码与手机号不匹配").end();
	}

	/** Only the reply that creates the account says "reg"; a login of an existing one says "login". */
	private String registerDoc(Account a, String activekind) {
		return envelope(CODE_OK, "成功").el("uid", a.uid).el("regtime", a.regtime)
				.el("expiretime", a.expiredate.format(DAY)).el("activekind", activekind)
				.el("regmodule", "android").el("productid", a.productid).el("state", 1)
				.el("lhtype", a.productid).el("smsCode", "").el("ShowExpireTime", a.showExpireTime).end();
	}

	/** Caller holds the lock. */
	private Account createAccount(String uid, String phone, String productid, LocalDate expire) {
		Account account = new Account(uid, phone, productid, expire);
		accountsByPhone.put(phone, account);
		accountsByUid.put(uid, account);
		for (Account other : accountsByUid.values()) {
			for (Mission m : other.missions) {
				if (m.target.equals(phone) && m.state != 2) {
					m.state = 2;
					other.smsAccount += POINTS_PER_MISSION;
				}
			}
		}
		return account;
	}

	/** In-band registration on the XMPP server: user = number, password as the app derives it. */
	private void createXmppAccount(Account account) {
		String user = account.uid.startsWith("95013") ? account.uid.substring(5) : account.uid;
		String password = md5(account.uid + account.regtime.trim()).toUpperCase().substring(0, 16);
		XMPPConnection conn = null;
		try {
			ConnectionConfiguration config = new ConnectionConfiguration(XMPPConfiguration.XMPP_HOST,
					XMPPConfiguration.XMPP_PORT, XMPPConfiguration.XMPP_HOST);
			config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
			config.setReconnectionAllowed(false);
			conn = new XMPPConnection(config);
			conn.connect();
			new AccountManager(conn).createAccount(user, password);
		} catch (Exception e) {
			LOG.warning("XMPP account " + user + " not created: " + e);
		} finally {
			if (conn != null && conn.isConnected()) {
				conn.disconnect();
			}
		}
	}

	// ---------------------------------------------------------------- numbers

	private synchronized String rechargeList(String type) {
		XmlDoc doc = envelope(CODE_OK, "成功").open("packagelist");
		for (Package pkg : "2".equals(type) ? categories : packages) {
			doc.open("PackageInfo").el("packageid", pkg.packageid).el("packagename", pkg.name)
					.el("listprice", pkg.listprice).el("sellprice", pkg.sellprice)
					.el("ispromotions", pkg.listprice > pkg.sellprice ? 1 : 0).el("addtime", "2024-01-01")
					.el("endtime", "2099-12-31").el("overtime", "2099-12-31").el("paymonth", pkg.paymonth)
					.el("remark", pkg.remark).el("packagemark", 0).close("PackageInfo");
		}
		return doc.close("packagelist").end();
	}

	private synchronized String specialUidList(String type, String count) {
		int n = PimServerStub.toInt(count, 5);
		Package category = null;
		int typeId = PimServerStub.toInt(type, 0);
		if (typeId != 0) {
			category = findPackage(categories, String.valueOf(typeId));
			if (category == null) {
				return envelope(CODE_FAIL, "号码类别不存在").end();
			}
		}
		XmlDoc doc = envelope(CODE_OK, "成功").open("uidlist");
		for (String uid : nextNumbers(category, Math.max(0, Math.min(n, 100)))) {
			doc.el("uid", uid);
		}
		return doc.close("uidlist").end();
	}

	/** Free numbers of a category (null: ordinary numbers, which belong to no category). Caller holds the lock. */
	private List<String> nextNumbers(Package category, int count) {
		List<String> list = new ArrayList<String>();
		for (int n = firstNumber; n <= 99999999 && list.size() < count; n++) {
			String uid = String.valueOf(n);
			if (categoryOf(uid) == category && isFree(uid, null)) {
				list.add(uid);
			}
		}
		return list;
	}

	private Package categoryOf(String uid) {
		int n = Integer.parseInt(uid);
		for (Package c : categories) {
			if (c.numbers.test(n)) {
				return c;
			}
		}
		return null;
	}

	/** Not bound, not revoked, not locked by another phone. Caller holds the lock. */
	private boolean isFree(String uid, String phone) {
		if (accountsByUid.containsKey(uid) || revokedUids.contains(uid)) {
			return false;
		}
		for (Lock lock : locksByPhone.values()) {
			if (lock.uid.equals(uid) && !lock.phone.equals(phone)) {
				return false;
			}
		}
		return true;
	}

	private synchronized String lockedUid(String phone) {
		Lock lock = locksByPhone.get(phone);
		if (lock == null) {
			return envelope(CODE_OK, "成功").el("uid", "").el("state", 0).el("packageid", "")
					.el("money", "").el("paymonth", "").end();
		}
		return envelope(CODE_OK, "成功").el("uid", lock.uid).el("state", lock.state)
				.el("packageid", lock.category == null ? 0 : lock.category.packageid)
				.el("money", lock.category == null ? 0 : lock.category.sellprice)
				.el("paymonth", lock.category == null ? 0 : lock.category.paymonth).end();
	}

	private synchronized String lockUid(String uid, String phone, String state) {
		if (uid == null || !isNumber(uid) || !isMobile(phone)) {
			return envelope(CODE_FAIL, "参数错误").end();
		}
		if ("1".equals(state)) {
			if (!isFree(uid, phone)) {
				return envelope(CODE_NUMBER_TAKEN, "该号码已被占用，请重新选择").end();
			}
			locksByPhone.put(phone, new Lock(uid, phone, categoryOf(uid)));
			return envelope(CODE_OK, "成功").end();
		}
		if ("2".equals(state)) {
			Account account = accountsByPhone.get(phone);
			if (account != null && account.uid.equals(uid)) {
				return envelope(CODE_OK, "成功").end();
			}
			Lock lock = locksByPhone.get(phone);
			if (lock == null || !lock.uid.equals(uid)) {
				return envelope(CODE_FAIL, "号码未锁定").end();
			}
			lock.state = 2;
			return envelope(CODE_OK, "成功").end();
		}
		return envelope(CODE_FAIL, "参数错误").end();
	}

	// ---------------------------------------------------------------- expiry, orders

	private synchronized String expireDate(String uid) {
		Account a = accountsByUid.get(uid);
		if (a == null) {
			return envelope(CODE_NUMBER_INVALID, "该号码已经无效").end();
		}
		return envelope(CODE_OK, "成功").el("expiredate", a.expiredate.format(DAY)).el("isnewbie", a.isnewbie)
				.el("ShowExpireTime", a.showExpireTime).end();
	}

	private synchronized String createOrder(String phone, String uid, String packetId, String payType,
			String channel, String cardInfo) {
		Package pkg;
		if ("1".equals(payType)) {
			Lock lock = locksByPhone.get(phone);
			if (lock == null || !lock.uid.equals(uid) || lock.category == null) {
				return envelope(CODE_FAIL, "请先锁定号码").end();
			}
			pkg = lock.category;
		} else if ("3".equals(payType)) {
			Account account = accountsByUid.get(uid);
			if (account == null) {
				return envelope(CODE_NUMBER_INVALID, "该号码已经无效").end();
			}
			pkg = findPackage(packages, packetId);
			if (pkg == null) {
				return envelope(CODE_FAIL, "套餐不存在").end();
			}
		} else {
			return envelope(CODE_FAIL, "支付类型错误").end();
		}
		if (cardInfo != null && cardInfo.split(",").length != 2) {
			return envelope(CODE_FAIL, "充值卡信息不正确").end();
		}
		String orderid = "YH" + LocalDate.now().format(ORDER_DAY) + String.format("%06d", ++orderSeq);
		orders.put(orderid, new Order(orderid, uid, phone, pkg, payType, channel, cardInfo));
		return envelope(CODE_OK, "成功").el("orderid", orderid).el("money", pkg.sellprice)
				.el("posturl", SERVICE_URL + "pay/upomp?orderid=" + orderid).end();
	}

	private synchronized String orderCheck(String orderid, String customerOrderId) {
		Order order = orders.get(customerOrderId);
		if (order == null) {
			order = orders.get(orderid);
		}
		if (order == null) {
			return envelope(CODE_FAIL, "订单不存在").el("status", "NotFound").end();
		}
		return envelope(CODE_OK, "成功").el("status", order.paid ? "Success" : "Unpaid").end();
	}

	private static Package findPackage(List<Package> list, String id) {
		for (Package pkg : list) {
			if (String.valueOf(pkg.packageid).equals(id)) {
				return pkg;
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- account settings

	private synchronized String smsAccessCode() {
		XmlDoc doc = envelope(CODE_OK, "成功").open("accesslist");
		for (String[] info : accessInfos) {
			doc.open("accessinfo").el("accesscode", info[0]).el("upcontent", info[1]).el("downcontent", info[2])
					.close("accessinfo");
		}
		return doc.close("accesslist").end();
	}

	private synchronized String accountInfo(String uid) {
		Account a = accountsByUid.get(uid);
		if (a == null) {
			return envelope(CODE_NUMBER_INVALID, "该号码已经无效").end();
		}
		return envelope(CODE_OK, "成功").el("total_account", a.totalAccount).el("china_account", a.chinaAccount)
				.el("national_account", a.nationalAccount).el("sms_account", a.smsAccount).end();
	}

	private synchronized String openTime(String uid) {
		Account a = accountsByUid.get(uid);
		if (a == null) {
			return envelope(CODE_NUMBER_INVALID, "该号码已经无效").end();
		}
		return envelope(CODE_OK, "成功").el("openTime", a.openTime).el("closeTime", a.closeTime).end();
	}

	private synchronized String setOpenTime(String uid, String open, String close) {
		Account a = accountsByUid.get(uid);
		if (a == null) {
			return envelope(CODE_NUMBER_INVALID, "该号码已经无效").end();
		}
		if (!isHHmm(open) || !isHHmm(close)) {
			return envelope(CODE_FAIL, "时间格式不正确").end();
		}
		a.openTime = open;
		a.closeTime = close;
		return envelope(CODE_OK, "设置成功").end();
	}

	private static boolean isHHmm(String t) {
		if (t == null || !t.matches("\\d{4}")) {
			return false;
		}
		int h = Integer.parseInt(t.substring(0, 2)), m = Integer.parseInt(t.substring(2));
		return (h < 24 && m < 60) || (h == 24 && m == 0);
	}

	private synchronized String webPwd(String uid, String pwd) {
		Account a = accountsByUid.get(uid);
		if (a == null) {
			return envelope(CODE_NUMBER_INVALID, "该号码已经无效").end();
		}
		if (pwd == null || !pwd.matches("\\d{6}")) {
			return envelope(CODE_FAIL, "密码须为6位数字").end();
		}
		a.webPwd = pwd;
		return envelope(CODE_OK, "设置成功").end();
	}

	private synchronized String setRule(String uid, String value) {
		Account a = accountsByUid.get(uid);
		int rule = PimServerStub.toInt(value, -1);
		if (a == null) {
			return envelope(CODE_NUMBER_INVALID, "该号码已经无效").end();
		}
		if (rule < 0 || rule > 3) {
			return envelope(CODE_FAIL, "参数错误").end();
		}
		a.ruleValue = rule;
		return envelope(CODE_OK, "设置成功").end();
	}

	private synchronized String getRule(String uid) {
		Account a = accountsByUid.get(uid);
		if (a == null) {
			return envelope(CODE_NUMBER_INVALID, "该号码已经无效").end();
		}
		return envelope(CODE_OK, "成功").el("rulevalue", a.ruleValue).end();
	}

	private synchronized String updateInfo(String clientVersion) {
		if (latestVersion == null || compareVersions(latestVersion[0], clientVersion) <= 0) {
			return envelope(CODE_OK, "已是最新版本").el("isnew", 0).el("version", clientVersion).el("isforce", 0)
					.el("url", "").el("warnmessage", "").end();
		}
		return envelope(CODE_OK, "成功").el("isnew", 1).el("version", latestVersion[0])
				.el("isforce", latestVersion[2]).el("url", latestVersion[1]).el("warnmessage", latestVersion[3]).end();
	}

	private static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = (b == null ? "" : b).split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = PimServerStub.toInt(i < x.length ? x[i] : "0", 0) - PimServerStub.toInt(i < y.length ? y[i] : "0", 0);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private synchronized String commonQuestions() {
		XmlDoc doc = envelope(CODE_OK, "成功").open("questionlist");
		for (String[] q : questions) {
			doc.open("question").el("title", q[0]).el("answer", q[1]).close("question");
		}
		return doc.close("questionlist").end();
	}

	private synchronized String registYM(String uid, String phone) {
		Account a = accountsByUid.get(uid);
		if (a == null) {
			return envelope(CODE_NUMBER_INVALID, "该号码已经无效").end();
		}
		if (!a.phone.equals(phone)) {
			return envelope(CODE_FAIL, "号码与手机号不匹配").end();
		}
		a.ymRegistered = true;
		return envelope(CODE_OK, "开通成功").end();
	}

	// ---------------------------------------------------------------- shares

	private synchronized String share(boolean weibo, String uid, String type, String target) {
		Account a = accountsByUid.get(uid);
		if (a == null) {
			return envelope(CODE_NUMBER_INVALID, "该号码已经无效").end();
		}
		if (weibo || "1".equals(type)) {
			LocalDate today = LocalDate.now();
			if (today.equals(a.lastShareDay)) {
				return envelope(CODE_SHARED_TODAY, "今天已经分享过了").el("remark", a.shareDays).el("iscomplete", 0).end();
			}
			a.shareDays = today.minusDays(1).equals(a.lastShareDay) ? a.shareDays + 1 : 1;
			a.lastShareDay = today;
			a.smsAccount += 10;
			int complete = 0;
			if (a.shareDays == 15) {
				a.smsAccount += 50;
				complete = 1;
			}
			return envelope(CODE_OK, "分享成功").el("remark", a.shareDays).el("iscomplete", complete).end();
		}
		int added = 0;
		for (String phone : (target == null ? "" : target).split("[,;|\\s]+")) {
			if (!isMobile(phone) || phone.equals(a.phone)) {
				continue;
			}
			boolean known = false;
			for (Mission m : a.missions) {
				known |= m.target.equals(phone);
			}
			if (!known) {
				boolean registered = accountsByPhone.containsKey(phone);
				a.missions.add(new Mission(phone, registered ? 2 : 0));
				if (registered) {
					a.smsAccount += POINTS_PER_MISSION;
				}
				added++;
			}
		}
		if (added == 0) {
			return envelope(CODE_FAIL, "没有可邀请的手机号码").end();
		}
		return envelope(CODE_OK, "邀请已发送").el("remark", added).el("iscomplete", 0).end();
	}

	private synchronized String shareResult(String uid, String pageIndex, String pageSize) {
		Account a = accountsByUid.get(uid);
		if (a == null) {
			return envelope(CODE_NUMBER_INVALID, "该号码已经无效").end();
		}
		int size = Math.max(1, PimServerStub.toInt(pageSize, 20));
		int page = Math.max(1, PimServerStub.toInt(pageIndex, 1));
		int registered = 0;
		for (Mission m : a.missions) {
			if (m.state == 2) {
				registered++;
			}
		}
		XmlDoc doc = envelope(CODE_OK, "成功").el("pagecount", (a.missions.size() + size - 1) / size)
				.el("getpointcount", registered * POINTS_PER_MISSION).open("missionlist");
		for (int i = (page - 1) * size; i < Math.min(a.missions.size(), page * size); i++) {
			Mission m = a.missions.get(i);
			doc.open("missioninfo").el("uid", a.uid).el("missiontarget", m.target).el("missionstate", m.state)
					.el("addtime", m.addtime).el("endtime", m.endtime).close("missioninfo");
		}
		return doc.close("missionlist").end();
	}

	// ---------------------------------------------------------------- contacts

	private synchronized String upload(String uid, String numbers) {
		Account a = accountsByUid.get(uid);
		if (a == null) {
			return envelope(CODE_NUMBER_INVALID, "该号码已经无效").el("status", "fail").end();
		}
		for (String number : (numbers == null ? "" : numbers).split("\\|")) {
			String n = number.replaceAll("[^0-9]", "");
			if (n.startsWith("86") && n.length() == 13) {
				n = n.substring(2);
			}
			if (!n.isEmpty()) {
				a.uploadedNumbers.add(n);
			}
		}
		return envelope(CODE_OK, "成功").el("status", "ok").end();
	}

	private String friends(String uid) throws Exception {
		StringBuilder plain = new StringBuilder();
		synchronized (this) {
			Account a = accountsByUid.get(uid);
			if (a == null) {
				return envelope(CODE_NUMBER_INVALID, "该号码已经无效").end();
			}
			for (String number : a.uploadedNumbers) {
				Account friend = accountsByPhone.get(number);
				if (friend != null && friend != a) {
					if (plain.length() > 0) {
						plain.append('|');
					}
					plain.append(friend.uid).append('$').append(number).append("$3");
				}
			}
		}
		return envelope(CODE_OK, "成功").el("friendsvalue", desEncode(plain.toString())).end();
	}

	/** DES/CBC/NoPadding, zero-padded, with the key and IV the app decodes with; Base64. */
	private static String desEncode(String plain) throws Exception {
		Class<?> util = Class.forName("com.garlero.common.EncryptUtil");
		String key = (String) util.getField("xmppServKey").get(null);
		String iv = (String) util.getField("xmppServIv").get(null);
		byte[] data = plain.getBytes(StandardCharsets.UTF_8);
		byte[] padded = new byte[(data.length + 7) / 8 * 8];
		System.arraycopy(data, 0, padded, 0, data.length);
		Cipher cipher = Cipher.getInstance("DES/CBC/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE,
				SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes())),
				new IvParameterSpec(iv.getBytes()));
		return Base64.getEncoder().encodeToString(cipher.doFinal(padded));
	}

	private synchronized String uidByPhone(String phone) {
		Account a = accountsByPhone.get(phone);
		if (a == null) {
			return envelope(CODE_FAIL, "该手机号未注册云号").end();
		}
		return envelope(CODE_OK, "成功").el("uid", a.uid).el("productId", a.productid).end();
	}

	private synchronized String phoneByUid(String uid) {
		Account a = uid == null ? null : accountsByUid.get(uid);
		if (a == null && uid != null && uid.startsWith("95013")) {
			a = accountsByUid.get(uid.substring(5));
		}
		if (a == null) {
			return envelope(CODE_FAIL, "该号码不存在").end();
		}
		return envelope(CODE_OK, "成功").el("phone", a.phone).end();
	}

	// ---------------------------------------------------------------- helpers

	private static boolean isMobile(String phone) {
		return phone != null && phone.matches("1[0-9]{10}");
	}

	private static boolean isNumber(String uid) {
		return uid != null && uid.matches("[1-9][0-9]{7}");
	}

	static String md5(String s) {
		try {
			byte[] bs = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : bs) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static XmlDoc envelope(int code, String desc) {
		return new XmlDoc(code, desc);
	}

	/** Reply document: &lt;response&gt;&lt;result&gt;code, desc&lt;/result&gt; ... &lt;/response&gt;, element text only. */
	static class XmlDoc {
		private final StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><response>");

		XmlDoc(int code, String desc) {
			open("result").el("code", code).el("desc", desc).close("result");
		}

		XmlDoc open(String name) {
			sb.append('<').append(name).append('>');
			return this;
		}

		XmlDoc close(String name) {
			sb.append("</").append(name).append('>');
			return this;
		}

		XmlDoc el(String name, Object value) {
			String text = value == null ? "" : value.toString();
			return open(name).text(text).close(name);
		}

		private XmlDoc text(String text) {
			sb.append(text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
			return this;
		}

		String end() {
			return sb.append("</response>").toString();
		}
	}
}
