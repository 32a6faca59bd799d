/*
 * Builds the start-up request body from the market game id, app version, device info and stored
 * push registration id, and posts it to the initialize endpoint through StoveUrlRequest. onTask
 * wraps initialize so that any exception is reported through loadFail with a fixed code and
 * message, and the task then returns null instead of a result.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.models.InitializeEntity;
import com.fenvozo.stovesdkcore.models.InitializeResult;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

/**
 * 초기화 요청 Task.
 */
public class InitializeLoader extends LoadTask<InitializeResult> {

	private static final String TAG = "InitializeLoader";

	/**
	 * Context used to read the app version, device info and stored push id, and passed on to the
	 * request itself.
	 */
	private Context mContext;
	
	/**
	 * 
	 * 생성자
	 *
	 * @param context
	 * @param loadListener
	 */
	public InitializeLoader(Context context, OnLoadListener<InitializeResult> loadListener) {
		super(loadListener);
		mContext = context;
	}
	
	@Override
	public InitializeResult onTask() {
		// Stays null when initialize throws, so a caller of onTask gets null alongside the
		// loadFail report.
		InitializeResult loadData = null;
		try {
			loadData = initialize();
		} catch (Exception e) {
			StoveLogger.e(TAG, "InitializeLoader Exception");
			e.printStackTrace();
			loadFail(39001, "Network Error.");
		}
		return loadData;
	}
	
	private InitializeResult initialize() {
		StoveLogger.d(TAG, "initialize()");
		
		InitializeEntity entity = new InitializeEntity();

		entity.setMarket_game_id(OnlineSetting.getInstance().getMarketGameId());
		entity.setGame_version(StoveUtils.getAppVersion(mContext));
        entity.setDevice_info(StoveUtils.getDeviceInfo(mContext));
        
        String pushId = StoveShare.getGCMRegID(mContext);
		StoveLogger.i(TAG, "m_GcmRegID : " + pushId);
		// A missing push id is sent as an empty string rather than left unset, so the body carries
		// the field in both cases.
		if (!StoveUtils.isNull(pushId)) {
            entity.setPush_id(pushId);
        } else {
        	entity.setPush_id("");
        }
		
		return new StoveUrlRequest().requestPost(mContext, StoveURL.STOVE_SERVER_API_AUTH_INITIALIZE, entity, InitializeResult.class);
	}
}
