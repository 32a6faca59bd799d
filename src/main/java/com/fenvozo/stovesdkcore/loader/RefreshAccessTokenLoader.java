/*
 * Exchanges a refresh token for a new access token by posting the token, market game id and device
 * info to the refresh endpoint. The token comes from the constructor argument when one was given,
 * and otherwise from the value saved in StoveShare. onTask reports any exception through loadFail
 * and returns null.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.models.RefreshAccessTokenEntity;
import com.fenvozo.stovesdkcore.models.RefreshAccessTokenResult;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

public class RefreshAccessTokenLoader extends LoadTask<RefreshAccessTokenResult> {

	private static final String TAG = "RefreshAccessTokenLoader";

	private Context mContext;
	/**
	 * Null when the two-argument constructor is used, which makes refreshAccessToken fall back to
	 * the saved token.
	 */
	private String mRefreshToken;

	
	public RefreshAccessTokenLoader(Context context, OnLoadListener<RefreshAccessTokenResult> loadListener) {
		super(loadListener);
		mContext = context;
	}
	
	public RefreshAccessTokenLoader(Context context, String refreshToken, OnLoadListener<RefreshAccessTokenResult> loadListener) {
		super(loadListener);
		mContext = context;
		mRefreshToken = refreshToken;
	}
	
	@Override
	public RefreshAccessTokenResult onTask() {
		RefreshAccessTokenResult loadData = null;
		try {
			loadData = refreshAccessToken();
		} catch (Exception e) {
			loadFail(39001, "Network Error.");
		}
		return loadData;
	}
	
	private RefreshAccessTokenResult refreshAccessToken() {
		StoveLogger.d(TAG, "refreshAccessToken()");
		
		RefreshAccessTokenEntity refreshAccessTokenEntity= new RefreshAccessTokenEntity();
        // 생성자로 받은 토큰을 우선 사용하고, 없으면 저장된 토큰을 사용한다
        String refreshToken = StoveShare.getLoginRefreshToken(mContext);
		// Only null counts as absent for the argument, so an empty string passed in is still sent.
		// The saved token is used only when it is non-null and non-empty; if neither is available,
		// refresh_token stays unset.
		if (mRefreshToken != null) {
			refreshAccessTokenEntity.setRefresh_token(mRefreshToken);
		} else if (!StoveUtils.isNull(refreshToken)) {
			refreshAccessTokenEntity.setRefresh_token(refreshToken);
		}
		refreshAccessTokenEntity.setMarket_game_id(OnlineSetting.getInstance().getMarketGameId());
		refreshAccessTokenEntity.setDevice_info(StoveUtils.getDeviceInfo(mContext));

		return new StoveUrlRequest().requestPost(mContext, StoveURL.STOVE_SERVER_API_AUTH_REFRESH_ACCESSTOKEN, refreshAccessTokenEntity, RefreshAccessTokenResult.class);
	}
}
