/*
 * Fetches a feed access token over HTTP, checks the JSON reply, saves it through QosFeedPreference
 * and hands the token or an error text to a QosFeedAccessTokenListener. requestStoveAndFeed first
 * runs a retry loop on the main thread. The loop waits for a valid stove access token and only
 * then calls request. One QosHttpManager is created lazily and kept; each request sets fresh
 * callbacks on it before sending. requestRefresh posts the stored access and refresh tokens and
 * saves only the new refresh token and expiry.
 */
package com.fenvozo.stovesdk.feed.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.fenvozo.stovesdk.feed.data.FeedAccessTokenContext;
import com.fenvozo.stovesdk.feed.data.FeedAccessTokenResponse;
import com.fenvozo.stovesdk.feed.data.RequestParameter;
import com.fenvozo.stovesdk.feed.network.QosHttpManager;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

public class QosFeedAccessTokenManager {
	protected static final String TAG = QosFeedAccessTokenManager.class.getSimpleName();
	/**
	 * Number of stove-token checks the retry loop makes before reporting an error.
	 */
	protected static final int MAX_RETRY_COUNT = 3;
	
	/**
	 * Failed checks in the current loop; reset to 0 on success and on giving up.
	 */
	private int retryCount = 0;
	/**
	 * Bound to the main looper, so RetryRunnable and its delayed reposts run on the main thread.
	 */
	Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Non-null only while a retry loop is active; run does nothing once it is cleared.
	 */
	private RetryRunnable retryRunnable;
	
	public interface QosFeedAccessTokenListener{
		void validAccessToken(String token);
		void onError(String error);
	}
	
	QosFeedAccessTokenListener accessTokenListener;
	Context mContext;
	private QosHttpManager qosHttpManager;
	
	/**
	 * Leaves context and listener null: results are then dropped by the null checks in the send
	 * helpers, and QosHttpManager receives a null context.
	 */
	public QosFeedAccessTokenManager(){
		
	}
	
	public QosFeedAccessTokenManager(Context context, QosFeedAccessTokenListener listener){
		mContext = context;
		accessTokenListener = listener;
	}

	
	public void request(){
		requestAccessToken();
	}
	private void requestAccessToken(){
		if (qosHttpManager == null) {
			qosHttpManager = new QosHttpManager(mContext);
		}
		qosHttpManager.setQosHttpListener(new QosHttpManager.QosHttpListener() {
			@Override
			public void willRequest() {
				// empty
			}
			
			@Override
			public void onError(String error) {
				sendErrorToListener(accessTokenListener, error);
			}
			
			@Override
			public void didFinishLoading(String response) {
				// The checks run in order and the first failure reports one error and stops, so
				// nothing is saved unless every field passes.
				if (QosFeedUtils.isEmptyOrNullString(response)) {
					// error
					sendErrorToListener(accessTokenListener, "ERROR - empty response");
					return;
				}

				// 0. get response
				StoveLogger.d(TAG, "response received");
				Gson gson = new Gson();
				FeedAccessTokenResponse accessTokenResponse;
				// Catching the syntax error makes malformed JSON report the same "invalid" error
				// as a null parse result.
				try {
					accessTokenResponse = gson.fromJson(response, FeedAccessTokenResponse.class);
				} catch (JsonSyntaxException e) {
					accessTokenResponse = null;
				}
				if (accessTokenResponse == null) {
					// error
					sendErrorToListener(accessTokenListener, "ERROR - invalid reposne");
					return;
				}
				
				// 1. check result
				if (accessTokenResponse.getCode() != 0) {
					// error
					sendErrorToListener(accessTokenListener, "ERROR - invalid reposne");
					return;
				} else {
					FeedAccessTokenContext tokenContext = accessTokenResponse.getContext();
					if (tokenContext == null) {
						// error
						sendErrorToListener(accessTokenListener, "ERROR - invalid reposne");
						return;
					}
					if (QosFeedUtils.isEmptyOrNullString(tokenContext.getAccess_token())) {
						// error
						sendErrorToListener(accessTokenListener, "ERROR - empty access token");
						return;
					}
					if (QosFeedUtils.isEmptyOrNullString(tokenContext.getRefresh_token())) {
						// error
						sendErrorToListener(accessTokenListener, "ERROR - empty refresh token");
						return;
					}
					// An expiry of 0 is accepted and only negative values are rejected.
					if (tokenContext.getExpire_in() < 0) {
						// error
						sendErrorToListener(accessTokenListener, "ERROR - negative time");
						return;
					}
					
					String expireDate = QosFeedUtils.afterSeconds(tokenContext.getExpire_in());
					StoveLogger.d(TAG, "exipre : " + expireDate);
					tokenContext.setExpireToDateString(expireDate);
					// Saving before notifying lets the listener read the new token back from
					// preferences right away.
					QosFeedPreference.setFeedAccessToken(mContext, tokenContext);
					sendTokenToListener(accessTokenListener, tokenContext.getAccess_token());
				}
			}
		});
		
		qosHttpManager.request("GetOnlineAccessToken", null);
	}
	
	/**
	 * The reply passes the same checks except the access token, which is not checked for emptiness
	 * here, and the Gson parse is not wrapped in a try.
	 */
	private void requestRefresh(String refreshToken, final QosFeedAccessTokenListener listener){
		if (qosHttpManager == null) {
			qosHttpManager = new QosHttpManager(mContext);
		}
		qosHttpManager.setQosHttpListener(new QosHttpManager.QosHttpListener() {
			@Override
			public void willRequest() {
				// empty
			}
			
			@Override
			public void onError(String error) {
				sendErrorToListener(listener, error);
			}
			
			@Override
			public void didFinishLoading(String response) {
				if (QosFeedUtils.isEmptyOrNullString(response)) {
					// error
					sendErrorToListener(listener, "ERROR - empty response");
					return;
				}

				// 0. get response
				StoveLogger.d(TAG, "response received");
				Gson gson = new Gson();
				FeedAccessTokenResponse accessTokenResponse = gson.fromJson(response, FeedAccessTokenResponse.class);
				if (accessTokenResponse == null) {
					// error
					sendErrorToListener(listener, "ERROR - invalid reposne");
					return;
				}
				
				// 1. check result
				if (accessTokenResponse.getCode() != 0) {
					// error
					sendErrorToListener(listener, "ERROR - invalid reposne");
					return;
				} else {
					FeedAccessTokenContext tokenContext = accessTokenResponse.getContext();
					if (tokenContext == null) {
						// error
						sendErrorToListener(listener, "ERROR - invalid reposne");
						return;
					}
					if (QosFeedUtils.isEmptyOrNullString(tokenContext.getRefresh_token())) {
						// error
						sendErrorToListener(listener, "ERROR - empty refresh token");
						return;
					}
					if (tokenContext.getExpire_in() < 0) {
						// error
						sendErrorToListener(listener, "ERROR - negative time");
						return;
					}
					
					String expireDate = QosFeedUtils.afterSeconds(tokenContext.getExpire_in());
					StoveLogger.d(TAG, "exipre : " + expireDate);
					tokenContext.setExpireToDateString(expireDate);
					QosFeedPreference.updateFeedAccessToken(mContext, tokenContext);
					sendTokenToListener(listener, tokenContext.getAccess_token());
				}
			}
		});
		
		// These are whatever was last saved, or "" if nothing was stored yet.
		String at = QosFeedPreference.getFeedAccessToken(mContext);
		String rt = QosFeedPreference.getFeedRefreshToken(mContext);
		qosHttpManager.request("GetReOnlineAccessToken", RequestParameter.getRefreshAccessToken(at, rt));
	}
	
	/**
	 * With a null listener the token is dropped silently; the error helper below behaves the same
	 * way.
	 */
	private void sendTokenToListener(QosFeedAccessTokenListener listener, String token){
		if (listener != null) {
			listener.validAccessToken(token);
		}
	}
	private void sendErrorToListener(QosFeedAccessTokenListener listener, String error){
		if (listener != null) {
			listener.onError(error);
		}
	}
	
	
	/**
	 * Reuses the live runnable, so a second call during a loop posts the same object again instead
	 * of starting a second loop.
	 */
	public void requestStoveAndFeed() {
		if (retryRunnable == null) {
			retryRunnable = new RetryRunnable();
		}
		handler.post(retryRunnable);
	}
	private class RetryRunnable implements Runnable {

		@Override
		public void run() {
			if (retryRunnable != null) {
				// Clears any other queued post of this runnable, so duplicate posts collapse into
				// one pending run and retryCount grows by one per check.
				handler.removeCallbacks(retryRunnable);
				
				// Checks run at about 0, 1 and 2 seconds. After the third failure nothing is
				// posted, the listener gets an error and the loop resets, so a later call on this
				// instance starts again.
				if (retryCount < MAX_RETRY_COUNT) {
					// State is cleared before request() so a later requestStoveAndFeed starts a
					// fresh loop with count 0.
					if (QosFeedUtils.isValidStoveAccessToken(mContext)) {
						retryCount = 0;
						retryRunnable = null;
						StoveLogger.d(TAG, "valid access token");
						request();
					} else {
						retryCount++;
						StoveLogger.d(TAG, "retry: "+String.valueOf(retryCount));
						handler.postDelayed(retryRunnable, 1000);
					}
				} else {
					retryCount = 0;
					retryRunnable = null;
					sendErrorToListener(accessTokenListener, "ERROR - invalid stove access token");
				}
			}
		}
		
	}
}
