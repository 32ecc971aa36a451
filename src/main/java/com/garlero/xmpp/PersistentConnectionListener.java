/*
 * Listens to Smack connection lifecycle events and logs each one when debugging is on. Only
 * connectionClosedOnError acts: it reports a login failure with code 410 to ThreadLogic and then
 * disconnects through XMPPManager.
 */
package com.garlero.xmpp;

import android.util.Log;

import com.garlero.yunhao.observer.ThreadLogic;

import org.jivesoftware.smack.ConnectionListener;

/**
 * XMPP链接监听
 */
public class PersistentConnectionListener implements ConnectionListener
{
	private static final String LOGTAG = "PersistentConnectionListener";

	private final XMPPManager xmppManager;

	public PersistentConnectionListener(XMPPManager xmppManager)
	{
		this.xmppManager = xmppManager;
	}

	@Override
	public void connectionClosed()
	{
		if (XMPPConfiguration.debuggerEnabled)
		{
			Log.d(LOGTAG, "connectionClosed()...");
		}
	}

	@Override
	public void connectionClosedOnError(Exception e)
	{
		if (XMPPConfiguration.debuggerEnabled)
		{
			Log.d(LOGTAG, "connectionClosedOnError()...");
		}
		// The failure is posted before disconnect, so listeners are told even if disconnect
		// throws.
		ThreadLogic.getInstance().sendMessage(ThreadLogic.WHAT_XMPP_LOGIN_FAILED, new Integer(410));
		xmppManager.disconnect();
		
	}

	@Override
	public void reconnectingIn(int seconds)
	{
		if (XMPPConfiguration.debuggerEnabled)
		{
			Log.d(LOGTAG, "reconnectingIn()...");
		}
	}

	@Override
	public void reconnectionFailed(Exception e)
	{
		if (XMPPConfiguration.debuggerEnabled)
		{
			Log.d(LOGTAG, "reconnectionFailed()...");
		}
	}

	@Override
	public void reconnectionSuccessful()
	{
		if (XMPPConfiguration.debuggerEnabled)
		{
			Log.d(LOGTAG, "reconnectionSuccessful()...");
		}
	}

}
