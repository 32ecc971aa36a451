/*
 * Passes a request given as plain arrays to HttpRequests and reports the outcome through the
 * caller's strs array. The elapsed time of each call is added to the network time in
 * SyncOperater.returnData.
 */
package com.ixletra.singlepim;

import java.util.HashMap;
import java.util.Map;

public class HttpAdapter {
	private static final String tag = "HTTP";

	public byte[] doHttpMethod(String urlPath, byte sendBody[],
			String sendBodyLen, String cparams[], String strs[]) {
		// debug code!
		LogUtils.printWithSystemOut("Java doHttpMethod");
		LogUtils.printWithSystemOut("urlPath:" + urlPath + "\n sendBody:"
				+ sendBody + "\n sendBodyLen:" + sendBodyLen);

		for (int i = 0; i < cparams.length; i++) {
			if (cparams[i] != null){
				LogUtils.printWithSystemOut(i+"  :  "+cparams[i]);
			}
		}

		// cparams 按 key,value,key,value... 成对排列
		Map<String, String> mparams = new HashMap<String, String>();
		// cparams holds key,value pairs at even and odd positions, and a null key skips its pair.
		for (int i = 0; i < cparams.length; i += 2) {
			if (cparams[i] != null)
				mparams.put(cparams[i], cparams[i + 1]);
		}

		HttpRequests httpRequests = new HttpRequests(urlPath, sendBody,
				sendBodyLen, mparams);
		int dohttp_result = -1;
		long start = System.currentTimeMillis();
		try {
			dohttp_result = httpRequests.doHttpMethod();
		} catch (Exception e) {
			LogUtils.printWithLogCat(tag, "doHttpMethod Exception");
			e.printStackTrace();
		}
		
		SyncOperater.returnData.setNetTime(SyncOperater.returnData.getNetTime()+(System.currentTimeMillis()-start));
		byte recvBody[];
		// A non-zero result, or an exception that leaves it at -1, fills strs with an empty
		// length, code "500" and an empty URL, and returns null. strs needs at least three slots.
		if (dohttp_result != 0) {
			strs[0] = "";
			strs[1] = "500";
			strs[2] = "";
			recvBody = null;
		} else {
			LogUtils.printWithLogCat(tag, "doHttpMethod 1");
			// On success strs holds the body length, the response code and the redirect URL, in
			// that order.
			strs[0] = httpRequests.getRecvBodyLen();
			strs[1] = httpRequests.getResponeCode();
			strs[2] = httpRequests.getNewUrl();
			LogUtils.printWithLogCat(tag, "doHttpMethod 3");
			
			if(strs[1].equals("200")){
				LogUtils.printWithSystemOut("recvBody:" + new String(httpRequests.getRecvBody()) + "\nrecvBodyLen:" + strs[0]
						+ "\n responeCode:" + strs[1] + "\n newUrl: " + strs[2]+"\n ");
			} else {
				LogUtils.printWithSystemOut("response code:" + strs[1]);
			}
			recvBody = httpRequests.getRecvBody();
		}

		return recvBody;
	}

}
