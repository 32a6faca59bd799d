/*
 * Exposes a Java object to WebView JavaScript under the name _StoveJSBridge and forwards actions
 * to a pluggable StoveJSBridgeInterface. JavaScript either calls invokeSync for an immediate JSON
 * reply, or calls invoke with a callback id that is queued per action name. When native code later
 * calls callback for that action, the oldest queued id is removed and StoveJSBridge.callback(id,
 * error, result) is run in the page on the WebView's thread. addBridgeTo must come before any
 * callback, since executeCallback uses the stored WebView. Until setBridgeInterface is called,
 * invokeSync returns null and invoke only queues the id.
 */
package com.fenvozo.stovesdk.stovejsbridge;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class StoveJSBridge {

	public static final String BRIDGE_KEYWORD = "_StoveJSBridge";
	protected static final String TAG = StoveJSBridge.class.getSimpleName();

	private final Gson gson = new Gson();
	/**
	 * Maps each action name to its pending callback ids in arrival order. Queues are created on
	 * first use by getCallbackQueue.
	 */
	private Map<String, Queue<String>> mapOfCallbackQueue = new HashMap<>();
	private StoveJSBridgeInterface bridgeInterface;
	private WebView webView;

	/**
	 * Action names that may be passed as the action argument. They also serve as keys of the
	 * callback queues.
	 */
	public static final String ACTION_ENABLED_TOGGLE                 = "enabledToggle";
	public static final String ACTION_OPEN_SHARE_SHEET	             = "openShareSheet";
	public static final String ACTION_REQUEST_CHOOSE_MEDIA			 = "chooseMedia";
	public static final String ACTION_REQUEST_ACCESS_TOKEN	         = "requestAccessToken";
	public static final String ACTION_REQUEST_ACCESS_TOKEN_M	     = "requestAccessTokenM";
	public static final String ACTION_REQUEST_SYNC_ACCESS_TOKEN	 = "syncAccessToken";
	public static final String ACTION_CLOSE_COMMUNITY	             = "closeCommunity";
	public static final String ACTION_OPEN_COMMUNITY	             = "openCommunity";
	public static final String ACTION_OPEN_FEED	                     = "openFeed";
	public static final String ACTION_OPEN_FEED_BY_TAGS	             = "openFeedsByTags";
	public static final String ACTION_OPEN_MEMBER_PAGE	             = "openMemberPage";
	public static final String ACTION_OPEN_IMAGE_VIEWER	             = "openImageViewer";
	public static final String ACTION_CREATE_CARD                    = "createCard";
	public static final String ACTION_REQUEST_TEMP_CARD_NO           = "requestTempCardNo";
	public static final String ACTION_EDIT_CARD                      = "editCard";
	public static final String ACTION_FOCUS_RESEARCH	             = "focusResearch";
	public static final String ACTION_PURCHASE_ITEM                  = "purchaseItem";
	public static final String ACTION_DISMISS_KEYBOARD               = "dismissKeyboard";
	public static final String ACTION_GET_ACCESS_TOKEN               = "getAccessToken";
	public static final String ACTION_EXPIRE_TOKEN              = "expireToken";
	public static final String ACTION_EXPIRE_TOKEN_NON_RELOAD   = "expireTokenNonReload";
	public static final String ACTION_EXPIRE_STOVE_TOKEN        = "expireStoveToken";
	public static final String ACTION_EXPIRE_STOVE_TOKEN_NON_RELOAD     = "expireStoveTokenNonReload";

	/**
	 * JSON keys written by the buildError helpers.
	 */
	public static final String KEY_ERROR = "error";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_CODE = "code";

	@JavascriptInterface
	public String invokeSync(String action, String args) throws Throwable {
		String result = null;
		if (bridgeInterface != null) {
			// The returned object is serialized with Gson, so a null result becomes the string
			// "null". Exceptions from the interface propagate to the JavaScript caller.
			final Object object = bridgeInterface.invokeSync(action, args);
			result = gson.toJson(object);
		}
		return result;
	}

	@JavascriptInterface
	public void invoke(String action, String args, String callbackId) {
		// The id is queued before dispatch, so a callback fired during the interface call still
		// finds it. For example, two openFeed calls with ids 7 then 8: the first openFeed callback
		// resolves 7.
		final Queue<String> callbackQueue = getCallbackQueue(action);
		callbackQueue.add(callbackId);
		invoke(action, args);
	}

	/**
	 * Runs synchronously on the calling thread because run() is called directly. A throwable is
	 * only logged, so a queued id stays pending until some callback for that action arrives.
	 */
	private void invoke(final String action, final String args) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				try {
					if (bridgeInterface != null) {
						bridgeInterface.invoke(action, args);
					}
				} catch (Throwable throwable) {
					StoveLogger.e(TAG, "", throwable);
				}
			}
		};

		r.run();
	}

	public void callback(String action, Object error, Object result) {

		// Never null, because getCallbackQueue creates an empty queue. If no id is pending, the
		// result is dropped.
		Queue<String> callbackQueue = getCallbackQueue(action);

		if (callbackQueue != null && !callbackQueue.isEmpty()) {
			String callbackId = callbackQueue.poll();
			executeCallback(callbackId, error, result);
		}
	}

	private void executeCallback(String callbackId, Object error, Object result) {
		// Each argument is Gson-serialized into a JavaScript literal. For example, id "7", null
		// error and result {a:1} produce javascript:StoveJSBridge.callback("7", null, {"a":1}).
		final String javascript = String.format("javascript:StoveJSBridge.callback(%s, %s, %s)", gson.toJson(callbackId), gson.toJson(error), gson.toJson(result));
		// loadUrl is posted to the WebView's thread, because callback may be called from any
		// thread.
		webView.post(new Runnable() {
			@Override
			public void run() {
				webView.loadUrl(javascript);
			}
		});
	}

	private Queue<String> getCallbackQueue(String action) {
		Queue<String> callbackQueue = mapOfCallbackQueue.get(action);

		if (callbackQueue == null) {
			callbackQueue = new ConcurrentLinkedQueue<>();
			mapOfCallbackQueue.put(action, callbackQueue);
		}

		return callbackQueue;
	}

	/**
	 * Registers this object under BRIDGE_KEYWORD and keeps the view for executeCallback.
	 */
	public void addBridgeTo(WebView webView) {
		webView.addJavascriptInterface(this, BRIDGE_KEYWORD);
		this.webView = webView;
	}

	public void setBridgeInterface(StoveJSBridgeInterface bridgeInterface) {
		this.bridgeInterface = bridgeInterface;
	}

	public static String buildError(String errorname, String errormessage) {
		// Produces a JSON object such as {"error":"x","message":"y"}. Key order follows HashMap
		// iteration and is not fixed.
		HashMap<String, String> error = new HashMap<String, String>();
		error.put(StoveJSBridge.KEY_ERROR, errorname);
		error.put(StoveJSBridge.KEY_MESSAGE, errormessage);

		Gson gson = new Gson();
		return gson.toJson(error);
	}

	public static String buildError(String errorname, String errormessage, String errorcode) {
		// Same as the two-argument form, with a "code" entry added.
		HashMap<String, String> error = new HashMap<String, String>();
		error.put(StoveJSBridge.KEY_ERROR, errorname);
		error.put(StoveJSBridge.KEY_MESSAGE, errormessage);
		error.put(StoveJSBridge.KEY_CODE, errorcode);

		Gson gson = new Gson();
		return gson.toJson(error);
	}

}
