package com.fenvozo.stovesdk.stovejsbridge;

/**
 * What a web page calls through StoveJSBridge: invokeSync answers at once (the answer goes back
 * as JSON), invoke runs on the main thread.
 */
public interface StoveJSBridgeInterface {

	Object invokeSync(String action, String args) throws Throwable;

	void invoke(String action, String args) throws Throwable;
}
