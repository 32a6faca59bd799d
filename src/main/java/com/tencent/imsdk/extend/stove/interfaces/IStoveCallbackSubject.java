/*
 * Observer registry for Stove callbacks: observers are registered and deleted by integer id,
 * notified with a result string, or all removed at once.
 */
package com.tencent.imsdk.extend.stove.interfaces;

public interface IStoveCallbackSubject  {

	public abstract void registerObserver(int observerId, final IStoveCallbackObserver o);

	public abstract void deleteObserver(int observerId);
	
	public abstract void notifyObservers(final String result);
	
	public abstract void removeAllObserver();
}
