/*
 * Sends a POST request with the current member number, the market game id and the caller's
 * unregister type, and hands the parsed UnregisterResult to the listener through LoadTask.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.models.UnregisterResult;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.util.HashMap;

/**
 * 회원탈퇴 요청 Task.
 *
 */
public class UnregisterLoader extends LoadTask<UnregisterResult> {

	private static final String TAG = "UnregisterLoader";

	private Context context;
	/**
	 * This value is sent unchanged as unregister_type, and this class puts no range on it.
	 */
	private int unregisterType;

	public UnregisterLoader(Context context, int unregisterType, OnLoadListener<UnregisterResult> loadListener) {
		super(loadListener);
		this.context = context;
		this.unregisterType = unregisterType;
	}

	/**
	 * Any exception is reported as failure 39001, and null is returned.
	 */
	@Override
	public UnregisterResult onTask() {
		UnregisterResult loadData = null;
		try {
			loadData = unregister();
		} catch (Exception e) {
			loadFail(39001, "Network Error.");
		}
		return loadData;
	}

	private UnregisterResult unregister() {
		StoveLogger.d(TAG, "unregister()");

		// The member number and game id are read on the background thread when the task runs, not
		// when the loader is built.
		HashMap<String, Object> entity = new HashMap<>();
		entity.put("member_no", Stove.getMemberNo());
		entity.put("market_game_id", OnlineSetting.getInstance().getMarketGameId());
		entity.put("unregister_type", unregisterType);

		return new StoveUrlRequest().requestPost(context, StoveURL.STOVE_SERVER_URL_MEMBER_UNREGISTER, entity, UnregisterResult.class);
	}

}
