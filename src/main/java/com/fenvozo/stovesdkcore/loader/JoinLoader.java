/*
 * Sends a sign-up request. The constructor stores the join type, credentials, user info, linked
 * Facebook account list and agreed terms, and join combines them with the market game id, app
 * version, device info, stored push id and stored referrer into a JoinEntity posted to the join
 * endpoint. Exceptions are reported through loadFail, and onTask then returns null.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.models.FbAccountInfo;
import com.fenvozo.stovesdkcore.models.JoinEntity;
import com.fenvozo.stovesdkcore.models.JoinResult;
import com.fenvozo.stovesdkcore.models.TermAgreeModel;
import com.fenvozo.stovesdkcore.models.UserInfo;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.util.List;

/**
 * 회원가입 요청 Task.
 *
 */
public class JoinLoader extends LoadTask<JoinResult> {

	private static final String TAG = "JoinLoader";

	private Context mContext;	
	private int joinType;
	private String memberId;
	private String password;
	private List<FbAccountInfo> fbAccountList;
	private UserInfo userInfo;
	private List<TermAgreeModel> termsList;
	

	/**
	 * Every argument is stored as given with no checks, so null values are handed unchanged to the
	 * entity setters in join.
	 */
	public JoinLoader(Context context, int joinType, String memberId, String password, UserInfo userInfo, List<FbAccountInfo> accountList, List<TermAgreeModel> termsList, OnLoadListener<JoinResult> loadListener) {
		super(loadListener);
		mContext = context;
				
		this.joinType = joinType;
		this.memberId = memberId;
		this.password = password;		
		this.userInfo = userInfo;
		this.fbAccountList = accountList;
		this.termsList = termsList;
	}
	
	@Override
	public JoinResult onTask() {
		// Remains null if join throws.
		JoinResult loadData = null;
		try {
			loadData = join();
		} catch (Exception e) {
			loadFail(39001, "Network Error.");
		}
		return loadData;
	}
	
	private JoinResult join() {
		StoveLogger.d(TAG, "join()");
		
		JoinEntity entity = new JoinEntity();
		
		entity.setJoin_type(joinType);
		
		entity.setMarket_game_id(OnlineSetting.getInstance().getMarketGameId());
		entity.setGame_version(StoveUtils.getAppVersion(mContext));
		entity.setMember_id(memberId);
		entity.setPassword(password);
		entity.setUser_info(userInfo);
		entity.setDevice_info(StoveUtils.getDeviceInfo(mContext));
		entity.setTerms_list(termsList);
		entity.setFb_account_list(fbAccountList);
		
		// A missing push id is sent as an empty string, the same handling used by the login and
		// initialize requests.
		String pushId = StoveShare.getGCMRegID(mContext);
		if (!StoveUtils.isNull(pushId)) {
			entity.setPush_id(pushId);
        } else {
        	entity.setPush_id("");
        }
		
		// The referrer is read from shared storage when the request runs; the caller does not pass
		// it in.
		entity.setReferrer(StoveShare.getReferrerInfo(mContext));

		return new StoveUrlRequest().requestPost(mContext, StoveURL.STOVE_SERVER_API_AUTH_JOIN, entity, JoinResult.class);
	}
}
