/*
 * Stand-in for the PIM backup server on pim.example that the backup library com.ixletra.singlepim talks to:
 * port 5006 /SrvXMLAPI (users, statistics, SMS and schedule backups, look-ups) and port 8010 /SrvXMLSync
 * (contact groups, contact backups and restores with id mapping). Plain JDK HTTP server, in-memory state,
 * one request form: POST path?cmd=NAME&user=..&pwd=..&params, XML body in UTF-8; every reply is one line.
 * Not the real server: it keeps only what the library's calls need.
 */
package com.garlero.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PimServerStub {

	public static final int API_PORT = 5006;
	public static final int SYNC_PORT = 8010;
	static final int SMS_PAGE = 50;

	private static HttpServer sApiServer;
	private static HttpServer sSyncServer;
	private static ExecutorService sExecutor;
	private static PimStore sStore;

	public static synchronized void start() throws IOException {
		if (sApiServer != null) {
			return;
		}
		sStore = new PimStore();
		sExecutor = Executors.newCachedThreadPool();
		sApiServer = HttpServer.create(new InetSocketAddress("pim.example", API_PORT), 0);
		sApiServer.createContext("/SrvXMLAPI", new Handler(false));
		sApiServer.setExecutor(sExecutor);
		sSyncServer = HttpServer.create(new InetSocketAddress("pim.example", SYNC_PORT), 0);
		sSyncServer.createContext("/SrvXMLSync", new Handler(true));
		sSyncServer.setExecutor(sExecutor);
		sApiServer.start();
		sSyncServer.start();
	}

	public static synchronized void stop() {
		if (sApiServer != null) {
			sApiServer.stop(0);
			sSyncServer.stop(0);
			sExecutor.shutdownNow();
			sApiServer = null;
			sSyncServer = null;
		}
	}

	/** The server's state, for reading from tests in the same process. */
	public static synchronized PimStore store() {
		return sStore;
	}

	private static class Handler implements HttpHandler {
		private final boolean mSync;

		Handler(boolean sync) {
			mSync = sync;
		}

		@Override
		public void handle(HttpExchange ex) throws IOException {
			String reply;
			try {
				Map<String, String> q = parseQuery(ex.getRequestURI().getRawQuery());
				String body = new String(readAll(ex.getRequestBody()), "UTF-8");
				PimStore store = store();
				synchronized (store) {
					reply = mSync ? store.sync(q, body) : store.api(q, body);
				}
			} catch (Exception e) {
				e.printStackTrace();
				reply = mSync ? "<status>-1</status>" : "-1";
			}
			byte[] out = reply.replace("\r", "&#13;").replace("\n", "&#10;").getBytes("UTF-8");
			ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
			ex.sendResponseHeaders(200, out.length);
			OutputStream os = ex.getResponseBody();
			os.write(out);
			os.close();
		}
	}

	static Map<String, String> parseQuery(String raw) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		if (raw == null) {
			return q;
		}
		for (String pair : raw.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			q.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}
		return q;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/** Inner XML of every <tag>..</tag>, by string scan. */
	static List<String> values(String xml, String tag) {
		List<String> list = new ArrayList<String>();
		String open = "<" + tag + ">";
		String close = "</" + tag + ">";
		int from = 0;
		while (true) {
			int s = xml.indexOf(open, from);
			if (s < 0) {
				break;
			}
			int e = xml.indexOf(close, s + open.length());
			if (e < 0) {
				break;
			}
			list.add(xml.substring(s + open.length(), e));
			from = e + close.length();
		}
		return list;
	}

	static String value(String xml, String tag) {
		List<String> l = values(xml, tag);
		return l.isEmpty() ? null : l.get(0);
	}

	static String escape(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static String unescape(String s) {
		return s == null ? null : s.replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static int toInt(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	static <K, V> Map<K, V> newMap() {
		return new LinkedHashMap<K, V>();
	}
}
