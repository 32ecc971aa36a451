/*
 * Android service that stores its running instance in a static field so other code can get it
 * through getService and check the network through it. It returns no binder and takes no action on
 * data events.
 */
package com.garlero.xmpp;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.garlero.common.NetworkUtil;
import com.garlero.yunhao.observer.DataEventListener;

import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.packet.Message;

public class IMService extends Service implements DataEventListener
{
    
    //消息集合
    public static Map<String,Message> map = new HashMap<String,Message>();
    
    /**
     * getService returns null until onCreate has run.
     */
    private static IMService mInstance;
    
    @Override
    public IBinder onBind(Intent intent)
    {
        // Returning null means clients cannot bind, so the service can only be started.
        return null;
    }
    
    @Override
    public void onCreate()
    {
        super.onCreate();
        mInstance = this;
    }
    
    @Override
    public void notifyEvent(Object sender, int dataId, Object message)
    {

    }
    
    @Override
    public void onDestroy()
    {
        if (XMPPConfiguration.debuggerEnabled)
        {
            Log.d("IMService", "IMService:onDestroy...");
        }
        super.onDestroy();
    }
    
    /**
     * Uses the service as the Context for the network check, so it needs a created instance.
     */
    public boolean isNetworkAvailable()
    {
        return NetworkUtil.isNetworkAvailable(this);
    }
    
    public static IMService getService()
    {
        return mInstance;
    }
    
}
