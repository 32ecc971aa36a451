package com.garlero.yunhao.observer;

import android.os.Handler;
import android.util.Log;

import com.garlero.yunhao.data.PreferencesConfig;
import com.garlero.yunhao.utils.Logger;

import java.util.ArrayList;

/**
* the data of the observer pattern.<br> 
* 数据的观察者模式.
*/
public abstract class DataObservable {
    private static final String TAG = "DataObservable";
    protected ArrayList<DataEventListener> mArrayList = new ArrayList<DataEventListener>(8);
    protected Handler mHandler;
    
    public DataObservable(){
    	// The handler binds to the looper of the constructing thread, so construct on a thread
    	// with a Looper; queued work runs there.
    	mHandler = new Handler();
    }
    
    /**
    * Add the listener.<br> 
    * @param listener another object that want to monitoring the target event.<br>the type of the another object must be {@link DataEventListener}.
    */
    public void addListener(DataEventListener listener) {
        if(PreferencesConfig.LOG_ENABLE)Log.d(TAG, "addListener : "+ listener.getClass().getName());
        // Duplicates are ignored; only one notifyEvent per event reaches each listener.
        if(!mArrayList.contains(listener))
            mArrayList.add(listener);
    }
    
    /**
    * Remove the listener.<br> 
    * @param linstener the listener added by the {@link #addListener(DataEventListener)}.
    */
    public void removeListener(DataEventListener linstener) {
        if(PreferencesConfig.LOG_ENABLE)Log.d(TAG, "removeListener : "+linstener.getClass().getName());
        if(!mArrayList.isEmpty())
            mArrayList.remove(linstener);
    }
    
    /**
    * Removing all listeners.<br> 
    * 清除所有的监听者.
    */
    public void clearListener(){
        mArrayList.clear();
    }
    
    /**
    * call send message.
    */
    public void sendMessage(int what){
    	sendMessage(what, null);
    }
    
    /**
    * call send message, replacing any pending message with the same what value.
    */
    public void sendMessage(int what, Object obj){
    	if (mHandler != null) {
    		// Dropping pending messages with this what means only the newest obj is delivered.
    		mHandler.removeMessages(what);
			mHandler.sendMessage(mHandler.obtainMessage(what, obj));
    	}
    }
    /**
     * remove the messages by what value
     * @param what
     */
    public void removeMessage(int what){
    	mHandler.removeMessages(what);
    }
    
    public void sendMessageAtFront(final int what){
    	sendMessageAtFront(what, null);
    }
    
    /**
     * Puts the message at the front of the queue unless one with the same what value is already pending.
     */
    public void sendMessageAtFront(final int what, final Object obj){
    	// An already pending message with this what wins, and the new obj is dropped.
    	if (mHandler != null && !mHandler.hasMessages(what)) {
    		boolean returnValue = mHandler.sendMessageAtFrontOfQueue(mHandler.obtainMessage(what, obj));
        	if(!returnValue)mHandler.sendMessage(mHandler.obtainMessage(what, obj));
    	}
    }
    
    public void sendMessageAtFirst(final int what){
    	sendMessageAtFirst(what, null);
    }
    
    public void sendMessageAtFirst(final int what, final Object obj){
    	// Unlike sendMessageAtFrontOfQueue callers above, this never skips or replaces pending
    	// messages.
    	boolean returnValue = mHandler.sendMessageAtFrontOfQueue(mHandler.obtainMessage(what, obj));
    	if(!returnValue)mHandler.sendMessage(mHandler.obtainMessage(what, obj));
    }
    public void sendMessageAtFirst(final int what, final Object obj, long deley){
    	// The message jumps the queue when the delay ends, not when this is called.
    	mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				sendMessageAtFirst(what, obj);
			}
		}, deley);
    }
    
    public void sendMessageDeley(final int what, final long deley){
    	sendMessageDeley(what, null, deley);
    }
    
    public void sendMessageDeley(final int what, final Object obj, final long deley){
    	// The wait is a posted Runnable, not a message, so removeMessage(what) does not cancel it.
    	mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mHandler.sendMessage(mHandler.obtainMessage(what, obj));
			}
		}, deley);
    }
    
    /**
    * Notify all listeners of an event.<br> 
    * @param dataId the id of the data event.
    * @param obj the extra object.
    * @see #removeMessage(int)
    * @see #sendMessage(int)
    */
    public void notifyDataEvent(int dataId, Object obj) {
        // A listener must not add or remove listeners from inside notifyEvent, or the iteration
        // throws ConcurrentModificationException.
        for (DataEventListener linstener : mArrayList) {
        	com.garlero.yunhao.utils.Logger.d("addListener", "3");
            linstener.notifyEvent(this, dataId, obj);
        }
    }
}
