/*
 * The application as the Robolectric host runs it: before CCApplication starts, it installs the host
 * setup (system provider stand-ins, WIFI network, sandbox flag) and starts, once per sandbox, the
 * in-process stand-ins for the web service and the PIM backup server. A verification SMS from the web
 * service reaches the phone's inbox through HostSetup.deliverSms, as a carrier would deliver it.
 */
package com.garlero.stub.host;

import java.io.IOException;
import java.util.function.BiConsumer;

import com.garlero.stub.PimServerStub;
import com.garlero.stub.WebServiceStub;
import com.garlero.yunhao.CCApplication;

public class HostApplication extends CCApplication {

	private static WebServiceStub sWebService;

	@Override
	public void onCreate() {
		HostSetup.install();
		startServers();
		super.onCreate();
	}

	public static synchronized WebServiceStub webService() {
		startServers();
		return sWebService;
	}

	private static synchronized void startServers() {
		if (sWebService != null) {
			return;
		}
		try {
			PimServerStub.start();
			WebServiceStub web = new WebServiceStub();
			web.setSmsCarrier(new BiConsumer<String, String>() {
				public void accept(String from, String body) {
					HostSetup.deliverSms(from, body);
				}
			});
			web.start();
			sWebService = web;
		} catch (IOException e) {
			throw new IllegalStateException("cannot start the stand-in servers", e);
		}
	}
}
