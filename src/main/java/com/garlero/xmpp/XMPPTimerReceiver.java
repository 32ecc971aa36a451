/*
 * Handles the periodic XMPP timer broadcast. With no network it posts stop and timer-restart
 * messages to ThreadLogic and returns. Otherwise it takes a wake lock through XMPPManager and then
 * posts a keep-alive message.
 */
package com.garlero.xmpp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garlero.common.NetworkUtil;
import com.garlero.common.ULogUtil;
import com.garlero.yunhao.observer.ThreadLogic;

public class XMPPTimerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ULogUtil.logXMPPDebugInfo("XMPPTimerReceiver.onReceive");

        if(NetworkUtil.isNetworkAvailable(null) == false)
        {
            ThreadLogic.getInstance().sendMessage(ThreadLogic.WHAT_STOP_XMPP);
            ThreadLogic.getInstance().sendMessage(ThreadLogic.WHAT_RESTART_XMPPTIMER);
            return;
        }


        XMPPManager.getXMPPManager().wakeLock(true);
        ThreadLogic.getInstance().sendMessage(ThreadLogic.WHAT_KEEPALIVE_XMPP);
    }
}
