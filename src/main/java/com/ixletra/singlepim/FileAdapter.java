package com.ixletra.singlepim;

import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Map;

/**
 * 同步锚与日志文件，保存在 files/&lt;服务器主机&gt;/&lt;用户名&gt;/ 下
 */
public class FileAdapter {

	public static final String PIM_TIME_LOG = "PimTimeLog.txt";
	public static final String CTAnchorFile = "CTAnchor.txt";
	public static final String GroupAnchorFile = "GroupAnchor.txt";
	public static final String GroupLogFile = "GroupLog.txt";
	private static final String PimLogFile = "PimLog.txt";
	private static final String CntdevinfoFile = "Cntdevinfo.txt";
	private static final String ImeiFile = "Imei.txt";

	/**
	 * 当前账户的目录，没有账户时为null
	 */
	private static File getAccountDir(File root) {
		try {
			Account account = new AccountManager().queryDefaultAccount();
			if (account == null || root == null) {
				return null;
			}
			URL url = new URL(account.getServer_sync_address().trim());
			return new File(root, url.getHost() + "/" + account.getUsername().trim());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static File getFile(String name) {
		if (SyncOperater.mContext == null) {
			return null;
		}
		File dir = getAccountDir(SyncOperater.mContext.getFilesDir());
		return dir == null ? null : new File(dir, name);
	}

	/**
	 * 删除SD卡上的文件
	 */
	public static void deleteSdCardFile(String name) {
		try {
			if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				return;
			}
			File dir = getAccountDir(new File(Environment.getExternalStorageDirectory(), SyncOperater.mContext.getPackageName()));
			if (dir != null) {
				File f = new File(dir, name);
				if (f.exists()) {
					f.delete();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 复制目录
	 */
	public static void copyFolder(String oldPath, String newPath) {
		try {
			File from = new File(oldPath);
			File[] files = from.listFiles();
			if (files == null) {
				return;
			}
			File to = new File(newPath);
			to.mkdirs();
			for (File f : files) {
				if (f.isDirectory()) {
					copyFolder(f.getPath(), newPath + "/" + f.getName());
				} else {
					InputStream in = new FileInputStream(f);
					OutputStream out;
					try {
						out = new FileOutputStream(new File(to, f.getName()));
					} catch (Exception e) {
						in.close();
						throw e;
					}
					try {
						byte[] buf = new byte[4096];
						int n;
						while ((n = in.read(buf)) > 0) {
							out.write(buf, 0, n);
						}
					} finally {
						in.close();
						out.close();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @return 1 文件存在，0 不存在
	 */
	public static int makeSureFileExistEx(String path) {
		if (path != null && new File(path).exists()) {
			return 1;
		}
		return 0;
	}

	public static void writeSynctime(long synctime, String name) {
		writeFile(name, String.valueOf(synctime));
	}

	public static void writeGroupSynctime(long synctime, String name) {
		writeFile(name, String.valueOf(synctime));
	}

	/**
	 * 写联系人日志：每行 联系人id,服务端id
	 */
	public static void writePimLogfile(Map<String, String> idMap) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : idMap.entrySet()) {
			sb.append(e.getKey()).append(",").append(e.getValue() == null ? "" : e.getValue()).append("\n");
		}
		writeFile(PimLogFile, sb.toString());
	}

	/**
	 * 写设备信息
	 */
	public static void writeCntdevinfo() {
		writeFile(CntdevinfoFile, Build.MANUFACTURER + "," + Build.MODEL + "," + Build.VERSION.SDK_INT);
	}

	/**
	 * 写IMEI，无权限读取时写空
	 */
	public static void writeImei() {
		String imei = "";
		try {
			TelephonyManager tm = (TelephonyManager) SyncOperater.mContext.getSystemService(Context.TELEPHONY_SERVICE);
			imei = tm.getDeviceId();
		} catch (Throwable e) {
			LogUtils.printWithLogCat("FileAdapter", "imei:" + e.getMessage());
		}
		writeFile(ImeiFile, imei == null ? "" : imei);
	}

	/**
	 * 读文件，与写入的内容完全一致；文件不存在时为""
	 */
	public static String readFile(String name) {
		try {
			File f = getFile(name);
			if (f == null || !f.exists()) {
				return "";
			}
			InputStream in = new FileInputStream(f);
			try {
				byte[] buf = new byte[(int) f.length()];
				int off = 0;
				int n;
				while (off < buf.length && (n = in.read(buf, off, buf.length - off)) > 0) {
					off += n;
				}
				return new String(buf, 0, off, "UTF-8");
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public static void writeFile(String name, String content) {
		try {
			File f = getFile(name);
			if (f == null) {
				return;
			}
			f.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(f);
			try {
				out.write(content.getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
