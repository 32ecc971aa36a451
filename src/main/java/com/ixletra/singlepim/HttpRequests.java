/*
 * Holds one HTTP exchange: the URL, outgoing body and headers go in, and the response body, its
 * length, the status code and a redirect URL come back out through one of three send methods.
 * doHttpMethod POSTs with Apache HttpClient. doHttpDownload and doHttpMethodEx use
 * HttpURLConnection, sending GET when sendBodyLen is "0" and POST otherwise. Each first checks
 * getNetworkConnectionStatus, then, on a non-wifi network with a system default proxy, routes
 * through that proxy: HttpClient through DEFAULT_PROXY, HttpURLConnection by rewriting the URL to
 * the proxy and sending the real host in X-Online-Host. SyncOperater.mContext is the Context
 * shared by all of them, and doHttpMethod also adds its byte counts to stored traffic totals.
 */
package com.ixletra.singlepim;

import android.content.Context;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Environment;
import android.telephony.TelephonyManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public  class HttpRequests {
	private static final  String tag = "HttpRequests";
	private String urlPath;
	private byte[]	sendBody;
	/**
	 * Kept as a string; the HttpURLConnection methods compare it with "0" to choose GET, so it
	 * must be non-null before they run.
	 */
	private String sendBodyLen;
	private Map<String,String> params;
	private byte[] recvBody;
	private String recvBodyLen;
	/**
	 * Status code as text, set from the server reply, or to "500" by doHttpMethod when there is no
	 * connection.
	 */
	private String responeCode;
	/**
	 * Set on a 302 by the two HttpURLConnection methods from the connection's URL.
	 */
	private String newUrl;
	/**
	 * Path relative to the external storage root where doHttpDownload writes the body; setFileName
	 * must be called first.
	 */
	private String fileName;
	/**
	 * Built when the object is created and reads SyncOperater.mContext at that moment, so that
	 * context must already be set before any HttpRequests exists.
	 */
	private SharedPreferencesHelper mSharedPreferencesHelper = new SharedPreferencesHelper(SyncOperater.mContext);
	
	/**
	 * Request-only constructor; the response fields start null until a send method fills them.
	 */
	public HttpRequests(String url , byte send[] , String sendLen , Map<String,String> maps)
	{
		this.urlPath = url;
		this.sendBody = send;
		this.sendBodyLen =  sendLen;
		this.params = maps;
	}
	
	/**
	 * Also presets the response fields; a send method overwrites each one only in the branch that
	 * sets it, so preset values can survive a failed call.
	 */
	public HttpRequests(String url , byte send[] , String sendLen , Map<String,String> maps ,
			byte recv[] , String recvLen , String code , String NewUrl )
	{
		this.urlPath = url;
		this.sendBody = send;
		this.sendBodyLen =  sendLen;
		this.params  = maps;
		this.recvBody = recv;
		this.recvBodyLen  = recvLen;
		this.responeCode  = code ;
		this.newUrl  = NewUrl;
	}
	
	public String getUrlPath() {
		return urlPath;
	}
	public void setUrlPath(String urlPath) {
		this.urlPath = urlPath;
	}
	public void setFileName(String uploadImageName)
	{
		this.fileName = uploadImageName;
	}
	public byte[] getSendBody() {
		return sendBody;
	}
	public void setSendBody(byte[] sendBody) {
		this.sendBody = sendBody;
	}
	public String getSendBodyLen() {
		return sendBodyLen;
	}
	public void setSendBodyLen(String sendBodyLen) {
		this.sendBodyLen = sendBodyLen;
	}
	public Map<String,String> getParams() {
		return params;
	}
	public void setParams(Map<String,String> params) {
		this.params = params;
	}
	public byte[] getRecvBody() {
		return recvBody;
	}
	public void setRecvBody(byte[] recvBody) {
		this.recvBody = recvBody;
	}
	public String getRecvBodyLen() {
		return recvBodyLen;
	}
	public void setRecvBodyLen(String recvBodyLen) {
		this.recvBodyLen = recvBodyLen;
	}
	public String getResponeCode() {
		return responeCode;
	}
	public void setResponeCode(String responeCode) {
		this.responeCode = responeCode;
	}
	public String getNewUrl() {
		return newUrl;
	}
	public void setNewUrl(String newUrl) {
		this.newUrl = newUrl;
	}
	
	/**
	 * Returns what TelephonyManager.getSimOperator reports, or null when the telephony service is
	 * missing or the call returns null.
	 */
	public static String getSimOperatorString(Context context)
	{
	
		String sim_operator = null;
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		if(tm != null)
		{
			String iccid_val = tm.getSimOperator();
			if(iccid_val != null)
			{
				sim_operator = iccid_val;
			}
		}
		return  sim_operator;
	}
	
	/**
	 * Returns true only when there is an active NetworkInfo and the mobile data state is
	 * DATA_CONNECTED or DATA_DISCONNECTED.
	 */
	public static boolean getNetworkConnectionStatus(Context context)
	{
		
		boolean bret = false;
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if ( cm == null ) {
			LogUtils.printWithLogCat(tag, "getNetworkConnectionStatus,1,false");
			return false;
		}
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if ( ni == null ) {

			LogUtils.printWithLogCat(tag, "getNetworkConnectionStatus,2,false");
			return false;
		}
		//判断手机网络是否已经连接
		TelephonyManager mTelephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		if ( mTelephonyManager == null ) {
			LogUtils.printWithLogCat(tag, "getNetworkConnectionStatus,3,false");
			return false;
		}
		// getDataState reports mobile data only, so accepting DATA_DISCONNECTED lets an active
		// wifi link with mobile data off pass, while DATA_CONNECTING or DATA_SUSPENDED return
		// false even with an active network.
		int netType = mTelephonyManager.getDataState();
		if( (netType == TelephonyManager.DATA_CONNECTED ||
				netType == TelephonyManager.DATA_DISCONNECTED) && ( ni != null) ) {
			bret = true;
			
			LogUtils.printWithLogCat(tag, "getNetworkConnectionStatus,true");
		}
		else 
			LogUtils.printWithLogCat(tag, "getNetworkConnectionStatus,false");
		
		return bret;

	}
	
	/**
	 * Returns "host:port" of the system default proxy when the active network is not wifi and the
	 * port is between 1 and 65534, e.g. host h with port 80 gives "h:80"; otherwise null.
	 */
	public  static String getNetworkProxyInfo(Context context)
	{
		String proxyInfo = null;
		String proxyHost = Proxy.getDefaultHost();
		int proxyPort = Proxy.getDefaultPort();
		String szport  = String.valueOf(proxyPort);

		android.net.ConnectivityManager cm = (android.net.ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

		if ( cm == null ) {
			LogUtils.printWithLogCat(tag, "getNetworkProxyInfo,1,false");
			return proxyInfo;
		}
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if ( ni != null ) {
			// Lowercasing makes the "wifi" comparison ignore case, so a type name of "WIFI" counts
			// as wifi and gets no proxy.
			String typeName = ni.getTypeName().toLowerCase();
			if ( typeName == null||!typeName.equals("wifi")) {
				
                                    if ( (proxyHost != null) && proxyPort > 0 && proxyPort < 0xffff) {
				      
                                        proxyInfo  = proxyHost+":"+szport;
                                        LogUtils.printWithLogCat(tag, "getNetworkProxyInfo:"+proxyInfo);
                        
                                    }
                        
			}
		}
		return proxyInfo;
	}
	
	
	/**
	 * Applies the same checks as getNetworkProxyInfo but returns only the host, and an empty
	 * string rather than null when there is no proxy.
	 */
	public  static String getNetworkProxyUrl(Context context)
	{
		String proxyInfo = "";
		String proxyHost = Proxy.getDefaultHost();
		int proxyPort = Proxy.getDefaultPort();
		String szport  = String.valueOf(proxyPort);
		
	  android.net.ConnectivityManager cm = (android.net.ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		if ( cm == null ) {
			LogUtils.printWithLogCat(tag, "getNetworkProxyInfo,1,false");
			return proxyInfo;
		}
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if ( ni != null ) {
			String typeName = ni.getTypeName().toLowerCase();
			if ( typeName == null||!typeName.equals("wifi")) {
				
                                    if ( (proxyHost != null) && proxyPort > 0 && proxyPort < 0xffff) {
				      
                                        proxyInfo  = proxyHost;
                                        LogUtils.printWithLogCat(tag, "getNetworkProxyInfo:"+proxyInfo);
                        
                                    }
                        
			}
		}
		return proxyInfo;
	}

        /**
         * Same checks again, returning the proxy port or 0; doHttpMethod calls all three helpers,
         * and each reads the system proxy afresh.
         */
        public  static int  getNetworkProxyPort(Context context)
	{
		int proxyInfo = 0;
		String proxyHost = Proxy.getDefaultHost();
		int proxyPort = Proxy.getDefaultPort();
		String szport  = String.valueOf(proxyPort);
		
	  android.net.ConnectivityManager cm = (android.net.ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		if ( cm == null ) {
			LogUtils.printWithLogCat(tag, "getNetworkProxyInfo,1,false");
			return proxyInfo;
		}
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if ( ni != null ) {
			String typeName = ni.getTypeName().toLowerCase();
			if ( typeName == null||!typeName.equals("wifi")) {
				
                                    if ( (proxyHost != null) && proxyPort > 0 && proxyPort < 0xffff) {
				      
                                        proxyInfo  = proxyPort;
                        
                                    }
                        
			}
		}
		return proxyInfo;
	}
        
	/**
	 * POSTs sendBody with HttpClient and returns 0 only when the status is 200 and the body was
	 * read; it returns -1 when offline, on any other status and on exceptions, which are logged
	 * and not rethrown.
	 */
	public int doHttpMethod() throws Exception
	{		
		int nRet = -1;
		HttpResponse response = null;
		boolean bConstatus;

		LogUtils.printWithLogCat(tag," network start");

		try {
			bConstatus = getNetworkConnectionStatus(SyncOperater.mContext);
			if(false == bConstatus)
			{
				LogUtils.printWithLogCat(tag,"doHttpMethod,net no connection");
				// Callers reading getResponeCode see "500" even though no request went out; this
				// early return also skips the traffic totals below.
				responeCode = "500";
				return -1;
			}
			LogUtils.printWithLogCat(tag," network start  1");

			HttpHost proxy = null;
			String ProxyInfo = getNetworkProxyInfo(SyncOperater.mContext);
			// A proxy is set only when getNetworkProxyInfo gives a non-empty value; its host and
			// port then come from the two separate helpers.
			if ((ProxyInfo != null) && (ProxyInfo.length() > 0)) {
			  proxy = new HttpHost(getNetworkProxyUrl(SyncOperater.mContext), getNetworkProxyPort(SyncOperater.mContext));
			}

			HttpParams httpParams = new BasicHttpParams();
			if(proxy != null)
			{
				httpParams.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
			}
			// Connection timeout is 60 s; the socket read timeout is 3600 * 1000 ms, one hour.
			HttpConnectionParams.setConnectionTimeout(httpParams, 60 * 1000);//设置连接超时和 Socket 超时  
			HttpConnectionParams.setSoTimeout(httpParams, 3600 * 1000);  
			LogUtils.printWithLogCat(tag," network start  2");
			HttpClient client = new DefaultHttpClient(httpParams);

			HttpPost httpRequest = new HttpPost(urlPath);
                        LogUtils.printWithLogCat(tag,urlPath);
			LogUtils.printWithLogCat(tag," network start  3");

			if(params != null && params.size()>0)
			{                            
				Iterator it = params.entrySet().iterator(); 
				while (it.hasNext()) { 
					Map.Entry entry = (Map.Entry) it.next(); 
					// Content-Length is skipped in these two spellings because ByteArrayEntity
					// supplies the length and HttpClient refuses a request that already carries
					// that header; other spellings such as "CONTENT-LENGTH" are still copied.
					if((!entry.getKey().equals("Content-Length"))&&(!entry.getKey().equals("content-length")))
						httpRequest.setHeader((String)entry.getKey() , (String)entry.getValue());
				}
			}
			LogUtils.printWithLogCat(tag," network start  4");

			ByteArrayEntity HttpEntity = null;
			// sendBody must be non-null; its length is also read again by the traffic totals after
			// the try block.
			HttpEntity = new ByteArrayEntity(sendBody);
                        LogUtils.printWithLogCat(tag,sendBody.length+"");
			httpRequest.setEntity(HttpEntity);
			LogUtils.printWithLogCat(tag," network start  5");
			try {
				LogUtils.printWithLogCat(tag," network start  6");
				response = client.execute(httpRequest);

				LogUtils.printWithLogCat(tag," network start  9");
				int responsecode =response.getStatusLine().getStatusCode();
				LogUtils.printWithLogCat(tag," network start  10 , responsecode:"+ responsecode);
				responeCode = String.valueOf(responsecode);
				LogUtils.printWithLogCat(tag," network start  11");
				
				// Only 200 stores a body and sets nRet to 0; a 302 leaves newUrl and recvBody as
				// they were and returns -1.
				switch(responsecode)
				{
				case 200:
					/**获取响应数据，从Entity中取出字节数组*/
					recvBody = EntityUtils.toByteArray(response.getEntity());
					recvBodyLen = String.valueOf(recvBody.length);
					nRet = 0 ;
					break;
				case 302:
					/**302请求读取Header的Location，但不继续请求新地址*/
					org.apache.http.Header[] headers = response.getHeaders("Location");
					break;
				default :
					break;

				}

			} catch (ClientProtocolException e) {
				LogUtils.printWithLogCat(tag," network start  7");

				e.printStackTrace();
			} catch (IOException e) {
				LogUtils.printWithLogCat(tag," network start 8");

				e.printStackTrace();
			}

		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.printWithLogCat(tag,"HttpRequests Exception");
		}finally {

			LogUtils.printWithLogCat(tag," network start  15");
		}

		/*流量统计*/
		long traffic = (recvBody == null || recvBody.length <= 0) ?
			 sendBody.length : (sendBody.length + recvBody.length);
		// Traffic is sendBody.length plus recvBody.length when recvBody holds bytes, e.g. a
		// 200-byte request with a 1,000-byte reply adds 1,200 to both LAST_SYNC_FLOW and
		// TOTAL_SYNC_FLOW.
		mSharedPreferencesHelper.setLongValue("LAST_SYNC_FLOW",
			 mSharedPreferencesHelper.getLongValue("LAST_SYNC_FLOW")+traffic);
		mSharedPreferencesHelper.setLongValue("TOTAL_SYNC_FLOW",
			 mSharedPreferencesHelper.getLongValue("TOTAL_SYNC_FLOW")+traffic);
		return nRet;

	}

	/**
	 * GETs or POSTs through HttpURLConnection and, on 200, saves the body under fileName in
	 * external storage. Call setFileName first. Returns -1 for a null urlPath, when offline, on a
	 * non-200 status, when storage is not mounted, or on a swallowed exception.
	 */
	public int doHttpDownload() throws Exception
	{
		int nRet = -1;
		if(urlPath != null)
		{
			try
			{
				boolean bConstatus =  false;
				int respone_code_get = 0;    
				bConstatus = getNetworkConnectionStatus(SyncOperater.mContext);
				if(bConstatus == false)
				{
					LogUtils.printWithLogCat(tag,"doHttpMethod,net no connection");
					return nRet;
				}
				
				
				HttpURLConnection conn = null; 
				String ProxyInfo = getNetworkProxyInfo(SyncOperater.mContext);
				// With a proxy the request goes to the proxy itself, carrying the original path
				// and query, and the real host travels in the X-Online-Host header.
				if ((ProxyInfo != null) && (ProxyInfo.length() > 0)) {
					URL url = new URL(urlPath); 
					String host = url.getHost();
					String path = url.getFile();
					int port = url.getPort();
					String requestUrl = url.getProtocol().concat("://").concat(ProxyInfo).concat(path); 

					LogUtils.printWithLogCat(tag,"doHttpMethod,requestUrl:"+requestUrl);
					conn = (HttpURLConnection)new URL(requestUrl).openConnection();

					String proxyport = "80";
					if ( port > 0 && port < 0xffff) {
                        proxyport = String.valueOf(port);
                    }
				    String xonlinehost = host.concat(":").concat(proxyport);
					LogUtils.printWithLogCat(tag,"doHttpMethod,xonlinehost"+ xonlinehost);

					conn.setRequestProperty("X-Online-Host", xonlinehost);

				}
				else
				{
					URL url = new URL(urlPath); 
					conn = (HttpURLConnection)url.openConnection();
				}
				
				
				
				// Only a 20 s connect timeout is set here; no read timeout is set on this
				// connection.
				conn.setConnectTimeout(20000);
				// Every header is copied here, Content-Length included, unlike the filtering in
				// doHttpMethodEx.
				if(params != null && params.size()>0)
				{
					Iterator it = params.entrySet().iterator(); 
					while (it.hasNext()) { 
						Map.Entry entry = (Map.Entry) it.next(); 
						conn.setRequestProperty((String)entry.getKey() , (String)entry.getValue());
					}
				}
				// Any value other than "0" POSTs sendBody, whatever its actual length.
				if(sendBodyLen.equals("0"))
				{

					conn.setRequestMethod("GET");
				}
				else
				{
					/**下面两条应该发生在conn.connect()之前，否则不起作用*/
                    conn.setRequestMethod("POST");  
                    conn.setDoOutput(true);
                    conn.setUseCaches(false); 

					byte[] data = sendBody; 
					OutputStream os = conn.getOutputStream(); 
					os.write(data);
				}



				// Reading the response code sends a GET and completes the POST whose body was
				// written above.
				respone_code_get = conn.getResponseCode();
				responeCode = String.valueOf(respone_code_get); 
				

				LogUtils.printWithSystemOut("HttpRequests,doHttpMethod,responseCode:"+responeCode);
				
				
				switch(respone_code_get)
				{
				case 200:
					// The body is streamed to the file in 1,024-byte chunks until read returns -1,
					// so it is never held in memory whole.
					byte  bfByte[] = new byte[1024];
					InputStream inStream = conn.getInputStream();
					// If storage is not mounted, the body is not saved and nRet stays -1.
					if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
					{
						File file = new File(Environment.getExternalStorageDirectory(), fileName);
						// An existing file of the same name is deleted first and replaced by the
						// new download.
						if(file.exists())
						{
							file.delete();
						}
						FileOutputStream outFileStream = new FileOutputStream(file);

						while(true)
						{
							int len = inStream.read(bfByte , 0 , 1024);
							if(len == -1)
							{
								break;
							}
							outFileStream.write(bfByte , 0, len);
						}    
						inStream.close();

						outFileStream.flush();
						outFileStream.close();
						nRet = 0;
					}
					break;
				// Records the connection's URL, which under a proxy is built from requestUrl
				// rather than urlPath; nRet stays -1.
				case 302:
					String reUrl = conn.getURL().toString();
					newUrl = reUrl;
					break;
				default :
					break;
				}

			}
			catch(Exception e)
			{
				LogUtils.printWithLogCat(tag,"HttpRequests.java Access Exception");
				e.printStackTrace();
			}


		}
		return nRet;
	}
	
	/**
	 * Returns 8705 when urlPath is null, 500 when offline or on any exception, and 0 whenever a
	 * status code was read, whatever that status is, so callers must check getResponeCode.
	 */
	public int doHttpMethodEx() throws Exception
	{		
		int nRet = -1;

		HttpURLConnection conn = null; 
		int respone_code_get;
		boolean bConstatus;

		if(urlPath == null)
		{
			return 8705;
		}
		
		try {
			bConstatus = getNetworkConnectionStatus(SyncOperater.mContext);
			if(bConstatus == false)
			{
				LogUtils.printWithLogCat(tag,"doHttpMethod,net no connection");
				return 500;
			}
			
			String ProxyInfo = getNetworkProxyInfo(SyncOperater.mContext);
			if ((ProxyInfo != null) && (ProxyInfo.length() > 0)) {
			  URL url = new URL(urlPath);
                String host = url.getHost(); 
			String path = url.getFile();
                int port = url.getPort();
                String requestUrl = url.getProtocol().concat("://").concat(ProxyInfo).concat(path); 

			LogUtils.printWithLogCat(tag,"doHttpMethod,requestUrl:"+requestUrl);
			conn = (HttpURLConnection)new URL(requestUrl).openConnection();

			String proxyport = "80";
			if ( port > 0 && port < 0xffff) {
              proxyport = String.valueOf(port);
            }
            String xonlinehost = host.concat(":").concat(proxyport);
			LogUtils.printWithLogCat(tag,"doHttpMethod,xonlinehost"+ xonlinehost);

			conn.setRequestProperty("X-Online-Host", xonlinehost);
			
			}
			else
			{
			  URL url = new URL(urlPath);
			  conn = (HttpURLConnection)url.openConnection();
			}
    		

			// Only a 20 s connect timeout is set; no read timeout is set here.
			conn.setConnectTimeout(20000);//设置连接超时
		
			if(params != null && params.size()>0)
			{
				Iterator it = params.entrySet().iterator(); 
				while (it.hasNext()) { 
					Map.Entry entry = (Map.Entry) it.next(); 
					// Content-Length is skipped in these two spellings, as in doHttpMethod; every
					// other header is copied.
					if((!entry.getKey().equals("Content-Length"))&&(!entry.getKey().equals("content-length")))
					conn.setRequestProperty((String)entry.getKey() , (String)entry.getValue());
				}
			}
			// "0" means GET; any other value POSTs sendBody.
			if(sendBodyLen.equals("0"))
			{

				conn.setRequestMethod("GET");
			}
			else
			{
                conn.setRequestMethod("POST");  
                conn.setDoOutput(true);
                conn.setUseCaches(false); 

				byte[] data = sendBody; 
				OutputStream os = conn.getOutputStream(); 
				os.write(data);
			}
			respone_code_get = conn.getResponseCode();
			responeCode = String.valueOf(respone_code_get); 

			LogUtils.printWithSystemOut("HttpRequests,doHttpMethod,responseCode:"+responeCode);
			
			
			switch(respone_code_get)
			{
			case 200:

                // The whole body is read into memory, and getByteFromInputStream closes the
                // stream.
                recvBody = getByteFromInputStream(conn.getInputStream());
				
				String field = conn.getHeaderField("content-length");
				
				
				// The length is taken from the bytes actually read.
				recvBodyLen = String.valueOf(recvBody.length);
				break;
			case 302:
				// Records the connection's URL; under a proxy this comes from requestUrl, not
				// urlPath.
				String reUrl = conn.getURL().toString();
				newUrl = reUrl;
				break;
			default:
				break;
			}
			// Reached for 200, 302 and every other status alike.
			nRet = 0;

		} catch (Exception e) {
			LogUtils.printWithLogCat(tag,"HttpRequests.java Access Exception");
			e.printStackTrace();
			// Any exception, including a failed connect or a malformed URL, maps to 500, the same
			// code as being offline.
			nRet = 500;
			
		}

		return nRet;

	}
	
    /**
     * Reads in 1,024-byte chunks until read returns -1, closes the stream and returns the bytes;
     * an empty stream gives a zero-length array, and in must be non-null.
     */
    public static byte[] getByteFromInputStream(InputStream in) throws Exception {
    	
        byte[] buffer = new byte[1024];   
        ByteArrayOutputStream bous = new ByteArrayOutputStream();  
        int length;
		while ((length = in.read(buffer)) != -1) {
			bous.write(buffer, 0, length);
        }
        bous.close(); 
        in.close(); 
        return bous.toByteArray(); 
    }
}
