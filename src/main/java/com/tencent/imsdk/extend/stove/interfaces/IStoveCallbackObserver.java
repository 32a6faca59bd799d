/*
 * Callback that receives a Stove result string along with the id the observer was registered
 * under.
 */
package com.tencent.imsdk.extend.stove.interfaces;

public interface IStoveCallbackObserver {
	public abstract void onStoveCallbackResult(final int observerId, final String result);
}
