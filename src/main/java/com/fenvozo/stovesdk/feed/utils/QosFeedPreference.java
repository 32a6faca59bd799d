/*
 * Persists feed token data in a private SharedPreferences file under three string keys: access
 * token, refresh token and expiry date string. setFeedAccessToken validates a token context and
 * writes all three values, while updateFeedAccessToken writes only the refresh token and expiry.
 * The getters return the stored string, "" when the key was never written, or null when the
 * context is null. Every write uses commit, so it is finished when the method returns.
 */
package com.fenvozo.stovesdk.feed.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenvozo.stovesdk.feed.data.FeedAccessTokenContext;

public class QosFeedPreference {
	private static final String QOS_FEED_SHARED_PREFERENCE = "qos_feed_shared_preference";
	private static final String FEED_ACCESS_TOKEN = "OosFeedAccessToken";
	private static final String FEED_REFRESH_TOKEN = "OosFeedRefreshToken";
	/**
	 * Holds the date string from getExpireToDateString, not the expire_in seconds.
	 */
	private static final String FEED_ACCESS_TOKEN_EXPIRE_IN = "OosFeedAccessTokenExpireIn";
	
	

	private static SharedPreferences openQosFeedPreference(Context context) {
		return context.getSharedPreferences(QOS_FEED_SHARED_PREFERENCE, Context.MODE_PRIVATE);
	}
	
	/**
	 * Any failed check returns without writing, so the previously stored values stay unchanged.
	 */
	public static void setFeedAccessToken(Context context, FeedAccessTokenContext tokenContext){
		if (tokenContext == null) {
			return;
		}
		if (QosFeedUtils.isEmptyOrNullString(tokenContext.getAccess_token())) {
			return;
		}
		if (QosFeedUtils.isEmptyOrNullString(tokenContext.getRefresh_token())) {
			return;
		}
		if (tokenContext.getExpire_in() < 0) {
			return;
		}
		
		SharedPreferences pref = openQosFeedPreference(context);
		SharedPreferences.Editor edit = pref.edit();
		edit.putString(FEED_ACCESS_TOKEN, tokenContext.getAccess_token());
		edit.putString(FEED_REFRESH_TOKEN, tokenContext.getRefresh_token());
		// Only expire_in is validated, but the stored value is the date string, so callers must
		// set it on the context before calling.
		edit.putString(FEED_ACCESS_TOKEN_EXPIRE_IN, tokenContext.getExpireToDateString());
		// commit writes synchronously, so a getter called right after sees the new values.
		edit.commit();
	}
	/**
	 * The stored access token key is left as it was; only the refresh token and expiry change.
	 */
	public static void updateFeedAccessToken(Context context, FeedAccessTokenContext tokenContext){
		if (tokenContext == null) {
			return;
		}
		if (QosFeedUtils.isEmptyOrNullString(tokenContext.getRefresh_token())) {
			return;
		}
		if (tokenContext.getExpire_in() < 0) {
			return;
		}
		
		SharedPreferences pref = openQosFeedPreference(context);
		SharedPreferences.Editor edit = pref.edit();
		edit.putString(FEED_REFRESH_TOKEN, tokenContext.getRefresh_token());
		edit.putString(FEED_ACCESS_TOKEN_EXPIRE_IN, tokenContext.getExpireToDateString());
		edit.commit();
	}
	/**
	 * Returns "" if never stored and null for a null context, so callers may need to handle both.
	 */
	public static String getFeedAccessToken(Context context){
		String at = null;
		if (context != null) {
			SharedPreferences pref = openQosFeedPreference(context);
			if (pref != null) {
				at = pref.getString(FEED_ACCESS_TOKEN, "");
			}
		}
		return at;
	}
	public static String getFeedRefreshToken(Context context){
		String rt = null;
		if (context != null) {
			SharedPreferences pref = openQosFeedPreference(context);
			if (pref != null) {
				rt = pref.getString(FEED_REFRESH_TOKEN, "");
			}
		}
		return rt;
	}
	public static String getExpireDateFeedAccessToken(Context context){
		String expireDate = null;
		if (context != null) {
			SharedPreferences pref = openQosFeedPreference(context);
			if (pref != null) {
				expireDate = pref.getString(FEED_ACCESS_TOKEN_EXPIRE_IN, "");
			}
		}
		return expireDate;
	}
	
	@Deprecated
	public static void storeFeedAccessToken(Context context, String accessToken) {
		SharedPreferences pref = openQosFeedPreference(context);
		SharedPreferences.Editor edit = pref.edit();
		edit.putString(FEED_ACCESS_TOKEN, accessToken);
		edit.commit();
	}
}
