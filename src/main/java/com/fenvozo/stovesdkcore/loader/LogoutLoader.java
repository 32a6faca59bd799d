/*
 * Posts a freshly constructed LogoutEntity to the logout endpoint; no fields are set on it here.
 * On exception, onTask reports through loadFail and returns null.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.models.LogoutEntity;
import com.fenvozo.stovesdkcore.models.LogoutResult;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

/**
 * 로그아웃 요청 Task.
 *
 */
public class LogoutLoader extends LoadTask<LogoutResult> {

	private static final String TAG = "LogoutLoader";

	private Context context;

	public LogoutLoader(Context context, OnLoadListener<LogoutResult> loadListener) {
		super(loadListener);
		this.context = context;	
	}
	
	@Override
	public LogoutResult onTask() {
		LogoutResult loadData = null;
		try {
			loadData = logout();
		} catch (Exception e) {
			loadFail(39001, "Network Error.");
		}
		return loadData;
	}
	
	private LogoutResult logout() {
		StoveLogger.d(TAG, "logout()");
		
		// No setters are called, so the body is whatever a new LogoutEntity holds by default.
		LogoutEntity entity = new LogoutEntity();
		
		return new StoveUrlRequest().requestPost(context, StoveURL.STOVE_SERVER_API_AUTH_LOGOUT, entity, LogoutResult.class);
	}
	
}
