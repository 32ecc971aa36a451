/*
 * Installs itself as the process-wide handler for uncaught exceptions. On the first crash it
 * builds a text report from app version, user ID, Build fields and the stack trace chain. If a
 * network is reported available, it posts the report as a form to a fixed HTTP endpoint; otherwise
 * it writes the report to a private ".cr" file. Either way the process is shut down through the
 * application after a three-second pause. When checkUnsendReport is called, it posts each leftover
 * ".cr" file in name order and then deletes it. init must run before any crash or check so that
 * mContext is set, and setReportInfo fills reportInfo before either send path reads it.
 */
package com.garlero.common;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.garlero.yunhao.CCApplication;
import com.garlero.yunhao.data.PreferencesConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

/**
 * Handle the crash in a proper way, 
 * when happened uncaught exception that make the app crash, 
 * stop the app in an anticipated state and send crash report to 
 * the developer by default.<br/>
 * Usage: <br/>
 * 1.get the instance in {@link Application#onCreate()} <br/>
 * 2.call {@link CrashHandler#init(android.content.Context)} method to initialize
 * 3.{@link CrashHandler#checkUnsendReport()} also for app to check unsent report and send it.
 * 
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	
	private static final String TAG = "CrashHandler";
	
	/**
	 * Created on the first getInstance call; every caller then shares this instance and its report
	 * state.
	 */
	private static CrashHandler INSTANCE;
	
	/**
	 * saveReportInfoToFile names files with this suffix, and checkUnsendReport picks up only names
	 * ending with it.
	 */
	private  static final String CRASH_REPORTER_EXTENSION = ".cr";
	
	/**
	 * Sent as the "email" and "title" form fields by sendReport(String), and used as recipient and
	 * subject by reportByEmail.
	 */
	private static String REPORT_EMAIL = "";
	private static String REPORT_TITLE = "Client Crash Report";

	private static String CRASH_POST_URL = "http://crashlog.example/Public/SendLogForEmail";

	/**
	 * Set as the Content-Type header to match the UTF-8 URL-encoded form body built in
	 * sendReport(String).
	 */
	private static  String CONTENT_TYPE = "application/x-www-form-urlencoded; charset=utf-8";
	
	/**
	 * Set by init; it is used for files, toasts and the network check, so init must come first.
	 */
	private Context mContext;
	
	/**
	 * Filled by collectDeviceInfo with one entry per readable Build field, keyed by field name; it
	 * is never cleared, so repeated collection overwrites the same keys.
	 */
	private Properties mDeviceInfo = new Properties();
	
	/**
	 * crashInfo holds only the stack trace text; reportInfo holds the full report that
	 * setReportInfo assembles around it.
	 */
	private String reportInfo, crashInfo;
	
	/**
	 * Set once handling starts so that later uncaught exceptions are not handled again; init
	 * resets it.
	 */
	private boolean isReported;
	
	private CrashHandler(){};
	
	public static CrashHandler getInstance(){
		if(INSTANCE == null){
			INSTANCE = new CrashHandler();
		}
		
		return INSTANCE;
	}
	
	/** Initialize the crash handler */
	public void init(Context ctx){
		isReported = false;
		mContext = ctx;
		// Replaces the default handler; any handler installed earlier is neither kept nor called.
		Thread.setDefaultUncaughtExceptionHandler(this);
	}
	
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		if(!isReported){
			handleException(ex);
		}
	}
	
	/**
	 * Handle the exception of app crash
	 * @param ex The exception meet
	 * @return Whether has taken the exception
	 */
	private boolean handleException(Throwable ex){
		if(ex == null){
			doExit();
		}else{
			// Set before any background work, so a second crash on another thread during reporting
			// skips handleException.
			isReported = true;
			new Thread(){
				@Override
				public void run() {
					// A Toast needs a Looper on its thread, so this helper prepares one; loop()
					// does not return, so the thread lives until the process exits.
					Looper.prepare();
					Toast.makeText(mContext, "\u62b1\u6b49\uff0c\u5ba2\u6237\u7aef\u51fa\u73b0\u4e86\u5f02\u5e38\uff0c\u5ba2\u6237\u7aef\u5c06\u81ea\u52a8\u53d1\u9001\u9519\u8bef\u4fe1\u606f\u7ed9\u670d\u52a1\u5668\uff01", Toast.LENGTH_LONG).show();
					Looper.loop();
				}			
			}.start();
			
			// Must run before both branches, because sendReport() and saveReportInfoToFile both
			// read reportInfo.
			setReportInfo(ex);
			
			if(NetworkUtil.isNetworkAvailable(mContext)){
				// send the report info to the server
				new Thread(){
					@Override
					public void run(){
						// The exit follows the post whether it succeeded or not; sendReport only
						// prints failures.
						sendReport();
						doExit();
					}
				}.start();
			}else{
				// save to file
				saveReportInfoToFile();
				// Offline path: the file is written synchronously on the crashing thread, then the
				// exit runs on the same thread.
				doExit();
			}
		}
		
		return true;
	}
	
	
	private void doExit(){
		try {
			// Waits 3000 ms before shutting down; on the sending thread this wait starts only
			// after the post has finished.
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			Log.e(TAG, "Error : ", e);
		}
		
		CCApplication.getApplication().doExit(false);
	}
	
	/**
	 * send report file to email server
	 * @param reportFile report file
	 * */
	private void sendReport(File reportFile){
		try{
			String fileName = reportFile.getName();
			// openFileInput resolves a bare name in the app's private files directory, so
			// reportFile must live there, as the files from checkUnsendReport do.
			FileInputStream fis = mContext.openFileInput(fileName);
			
			int len = fis.available();
			byte[] data = new byte[len];
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			while(fis.read(data) != -1){
				bos.write(data, 0, data.length);
			}
			fis.close();
			bos.close();
			
			// Decoded with the platform default charset, the same one saveReportInfoToFile used to
			// write it.
			String reportContent = new String(bos.toByteArray());
			
			sendReport(reportContent);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * send report info to email server
	 * @param reportInfo report information
	 * */
	private void sendReport(String reportInfo){
		// A null or empty report returns without any request.
		if(reportInfo == null || reportInfo.length() == 0) return;
		
		Log.v("Crash info:", reportInfo);
		
		HttpClient client = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(CRASH_POST_URL);
		
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setContentCharset(params, "UTF-8");
		HttpProtocolParams.setHttpElementCharset(params, "UTF-8");
		httpPost.setParams(params);
		httpPost.addHeader("Content-Type", CONTENT_TYPE);

		try {
			List<NameValuePair> post_params = new ArrayList<NameValuePair>();
			post_params.add(new BasicNameValuePair("content", reportInfo));
			post_params.add(new BasicNameValuePair("email", REPORT_EMAIL));
			post_params.add(new BasicNameValuePair("title", REPORT_TITLE));
			UrlEncodedFormEntity uefe = new UrlEncodedFormEntity(post_params, "UTF-8");
			httpPost.setEntity(uefe);
			
			// A failure to connect or read the response is caught below and only printed; the
			// response status is not checked.
			HttpResponse response = client.execute(httpPost);
			
			String strResponse = EntityUtils.toString(response.getEntity());
			
			if (PreferencesConfig.LOG_ENABLE) {
				Log.v("post response:", strResponse);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends whatever report the last setReportInfo call built.
	 */
	private void sendReport(){
		sendReport(reportInfo);
	}
	
	/**check unsent report and send it*/
	public void checkUnsendReport(){
		final File dir = mContext.getFilesDir();
		if(dir != null){
			FilenameFilter filer = new FilenameFilter() {
				
				@Override
				public boolean accept(File dir, String filename) {
					return filename.endsWith(CRASH_REPORTER_EXTENSION);
				}
			};
			
			final String[] crFiles = dir.list(filer);
			// notify user to send unsent report
			if(crFiles != null && crFiles.length > 0){
				new Thread(){
					@Override
					public void run() {
						Looper.prepare();
						Toast.makeText(mContext, "\u4e0d\u597d\u610f\u601d\uff0c\u5ba2\u6237\u7aef\u4e0a\u6b21\u8fd0\u884c\u65f6\u51fa\u73b0\u4e86\u5f02\u5e38\u9519\u8bef\uff0c\u5ba2\u6237\u7aef\u5c06\u81ea\u52a8\u53d1\u9001\u9519\u8bef\u4fe1\u606f\u7ed9\u670d\u52a1\u5668\uff01", Toast.LENGTH_LONG).show();
						Looper.loop();
					}
				}.start();
				
				// send unsent report
				new Thread(){
					@Override
					public void run(){
						// The TreeSet sorts names as strings; for names of equal length this is
						// oldest first, e.g. crash-1000.cr before crash-2000.cr.
						TreeSet<String> sortedReports = new TreeSet<String>();
						sortedReports.addAll(Arrays.asList(crFiles));
						for(String fileName : sortedReports){
							File cr = new File(dir, fileName);
							sendReport(cr);
							// The file is deleted after each attempt, even when the post failed.
							cr.delete();
						}
					}
				}.start();
			}
		}
	}
	
	/** save the report info to file for delay report*/
	private String saveReportInfoToFile(){
		String crl = null;
		try {
			long timestamp = System.currentTimeMillis();
			// Named from the current milliseconds, e.g. crash-1234567890.cr. Two saves in the same
			// millisecond share a name, and the second overwrites the first.
			crl = "crash-" + timestamp + CRASH_REPORTER_EXTENSION;
			
			FileOutputStream trace = mContext.openFileOutput(crl, Context.MODE_PRIVATE);
			// Written with the platform default charset.
			trace.write(reportInfo.getBytes());
			trace.flush();
			trace.close();
		} catch (Exception e) {
			Log.e(TAG, "an error occured while writing report file...",e);
			crl = null;
		}
		
		// Returns the file name, or null if any step failed.
		return crl;
	}
	
	/** collect the device info */
	public void collectDeviceInfo(){
		Field[] fields = Build.class.getDeclaredFields();
		for(Field field : fields){
			try {
				// Build's fields are static, hence get(null); setAccessible also admits private
				// ones.
				field.setAccessible(true);
				mDeviceInfo.put(field.getName(), field.get(null));
			} catch (Exception e) {
				// A field that cannot be read is logged and skipped. Properties rejects null
				// values, so those fields also end up here.
				Log.e(TAG, "Error while collect crash info", e);
			}
		}
	}
	
	/** collect crash info of the current exception meet */
	private void collectCrashInfo(Throwable ex){
		Writer writer = new StringWriter();
		PrintWriter pw = new PrintWriter(writer);
		ex.printStackTrace(pw);
		
		Throwable cause = ex.getCause();
		// Walks the getCause chain down to the root, appending each cause's trace after the top
		// one.
		while(cause != null){
			cause.printStackTrace(pw);
			cause = cause.getCause();
		}
		
		crashInfo = writer.toString();
		pw.close();
	}
	
	/** collect crash info and device info*/
	private void setReportInfo(Throwable ex){
		// Both collectors must run first, since the buffer below reads mDeviceInfo and crashInfo.
		collectDeviceInfo();
		collectCrashInfo(ex);
		
		StringBuffer sb = new StringBuffer();
		sb.append("Detail information:\r\n\r\n");
		
		sb.append("App Version:");
		sb.append(PreferencesConfig.APP_VERSION);
		sb.append("\n");
		sb.append("From User:");
		sb.append(PreferencesConfig.getUserID());
		sb.append("\n");
		sb.append("Device Info:\n");
		sb.append(Build.MODEL);
		sb.append(" ");		
		sb.append("Android V"+android.os.Build.VERSION.RELEASE+"\n");

		// print the device info
		sb.append(mDeviceInfo.toString()).append("\n");
		
		// print call stack
		sb.append("Call Stack:\n");
		sb.append(crashInfo);

		reportInfo = sb.toString();
	}
	
	private void reportByEmail(){
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		// NEW_TASK is required because startActivity is called from mContext, which may not be an
		// Activity.
		sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, REPORT_TITLE);
		sendIntent.putExtra(Intent.EXTRA_TEXT, reportInfo);// content
		sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{REPORT_EMAIL});// email address
		
		mContext.startActivity(sendIntent);
	}
}
