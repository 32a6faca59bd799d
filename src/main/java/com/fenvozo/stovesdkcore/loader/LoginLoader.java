/*
 * Performs a member login by filling a LoginEntity with the login type, member id, password,
 * linked Facebook account list, market game id, app version, device info and stored push id, then
 * posting it to the login endpoint. onTask reports any exception through loadFail and returns null
 * in that case.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.models.FbAccountInfo;
import com.fenvozo.stovesdkcore.models.LoginEntity;
import com.fenvozo.stovesdkcore.models.LoginResult;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.util.List;

/**
 * 로그인 요청 Task.
 *
 */
public class LoginLoader extends LoadTask<LoginResult> {

	private static final String TAG = "LoginLoader";

	private Context mContext;
	private int loginType;
	private String memberId;
	private String password;
	private List<FbAccountInfo> fbAccountList;

	public LoginLoader(Context context, int loginType, String memberId, String password, List<FbAccountInfo> fbAccountList, OnLoadListener<LoginResult> loadListener) {
		super(loadListener);
		mContext = context;		
		this.loginType = loginType;
		this.memberId = memberId;
		this.password = password;
		this.fbAccountList = fbAccountList;
	}
	
	@Override
	public LoginResult onTask() {
		LoginResult loadData = null;
		try {
			// The stored fields are passed as arguments, while the Facebook account list is still
			// read from its field inside login.
			loadData = login(loginType, memberId, password);
		} catch (Exception e) {
			loadFail(39001, "Network Error.");
		}
		return loadData;
	}
	
	/**
	 * The parameters shadow the fields of the same names, so the arguments are what is sent;
	 * onTask passes the fields, so both hold the same values.
	 */
	private LoginResult login(int loginType, String memberId, String password) {
		StoveLogger.d(TAG, "login()");
		
		LoginEntity loginEntity = new LoginEntity();

		loginEntity.setGame_version(StoveUtils.getAppVersion(mContext));
		loginEntity.setMember_id(memberId);		
		loginEntity.setPassword(password);		
		loginEntity.setLogin_type(loginType);
		loginEntity.setMarket_game_id(OnlineSetting.getInstance().getMarketGameId());
		loginEntity.setDevice_info(StoveUtils.getDeviceInfo(mContext));
		loginEntity.setFb_account_list(fbAccountList);
		
		String pushId = StoveShare.getGCMRegID(mContext);
		// A null or empty push id is sent as an empty string rather than left unset.
		if (!StoveUtils.isNull(pushId)) {
			loginEntity.setPush_id(pushId);
        } else {
        	loginEntity.setPush_id("");
        }

		return new StoveUrlRequest().requestPost(mContext, StoveURL.STOVE_SERVER_API_AUTH_LOGIN, loginEntity, LoginResult.class);
	}
}
