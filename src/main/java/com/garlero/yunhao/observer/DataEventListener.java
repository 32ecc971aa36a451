package com.garlero.yunhao.observer;

/**
 * the listener to all data storage management of the event.
 */
public interface DataEventListener {
	
	/**
	 * Called with the observable that sent the event as source.
	 */
	public abstract void notifyEvent(Object source, int dataId, Object obj);
	
}
