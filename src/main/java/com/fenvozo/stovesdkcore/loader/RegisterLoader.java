/*
 * Sends a POST request that registers the member and hands the parsed RegisterResult to the
 * listener through LoadTask. The body mixes values given to the constructor, such as the join
 * types, id, password and user info, with values read when the task runs: the member number, the
 * market game id, device info and the stored push registration id.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.models.RegisterResult;
import com.fenvozo.stovesdkcore.models.UserInfo;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.util.HashMap;

/**
 * 정회원 전환 요청 Task: registers the current member under another join type.
 *
 */
public class RegisterLoader extends LoadTask<RegisterResult> {

	private static final String TAG = "RegisterLoader";

	private Context mContext;
	/**
	 * This is the join type the member has now, and joinType below is the one requested.
	 */
	private int currentJoinType;
	private int joinType;
	private String memberId;
	private String password;
	private UserInfo userInfo;

	public RegisterLoader(Context context, int currentJoinType, int joinType, String memberId, String password, UserInfo userInfo, OnLoadListener<RegisterResult> loadListener) {
		super(loadListener);
		mContext = context;

		this.currentJoinType = currentJoinType;
		this.joinType = joinType;
		this.memberId = memberId;
		this.password = password;
		this.userInfo = userInfo;
	}

	/**
	 * Any exception while building or sending the register request is reported as failure 39001
	 * and null is returned.
	 */
	@Override
	public RegisterResult onTask() {
		RegisterResult loadData = null;
		try {
			loadData = register();
		} catch (Exception e) {
			loadFail(39001, "Network Error.");
		}
		return loadData;
	}

	private RegisterResult register() {
		StoveLogger.d(TAG, "register()");

		HashMap<String, Object> entity = new HashMap<>();
		entity.put("market_game_id", OnlineSetting.getInstance().getMarketGameId());
		entity.put("member_no", Stove.getMemberNo());
		entity.put("current_join_type", currentJoinType);
		entity.put("join_type", joinType);
		entity.put("member_id", memberId);
		entity.put("password", password);
		entity.put("user_info", userInfo);
		entity.put("device_info", StoveUtils.getDeviceInfo(mContext));
		// An absent push id, as StoveUtils.isNull judges it, is sent as an empty string rather
		// than being left out. When it is present, getGCMRegID is read a second time to get the
		// value.
		entity.put("push_id", StoveUtils.isNull(StoveShare.getGCMRegID(mContext)) ? "" : StoveShare.getGCMRegID(mContext));

		// Whatever requestPost parses is returned as it is, and LoadTask delivers it even when it
		// is null.
		return new StoveUrlRequest().requestPost(mContext, StoveURL.STOVE_SERVER_URL_MEMBER_REGISTER, entity, RegisterResult.class);
	}
}
