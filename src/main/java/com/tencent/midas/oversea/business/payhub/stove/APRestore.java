/*
 * Re-sends pending orders kept in the private "stove" SharedPreferences file to the server during
 * restore. restore resets a counter and starts a chain. In that chain each network callback (stop,
 * finish or error) starts the next upload, so uploads run one after another. Each step rereads the
 * file and uploads the first entry whose value parses as JSON with openid and offerid. The shared
 * counter caps the chain at four uploads per restore.
 */
package com.tencent.midas.oversea.business.payhub.stove;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tencent.midas.oversea.api.APMidasPayAPI;
import com.tencent.midas.oversea.api.IAPPayUpdateCallBack;
import com.tencent.midas.oversea.api.ICallback;
import com.tencent.midas.oversea.api.IGetPurchaseCallback;
import com.tencent.midas.oversea.api.IPostProvideCallback;
import com.tencent.midas.oversea.business.payhub.APBaseRestore;
import com.tencent.midas.oversea.comm.APDataReportManager;
import com.tencent.midas.oversea.comm.APLog;
import com.tencent.midas.oversea.network.http.APBaseHttpAns;
import com.tencent.midas.oversea.network.http.APNetworkManager2;
import com.tencent.midas.oversea.network.http.IAPHttpAnsObserver;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class APRestore extends APBaseRestore {

	/**
	 * Name of the SharedPreferences file holding pending orders, keyed by order id.
	 */
	public static final String STOVE = "stove";

	private static final String LOGTAG = APRestore.class.getSimpleName();

	public static final String SDK_OVERSEA_STOVE_REPROVIDE_START = "sdk.oversea.stove.reprovide.start";

	public static final String SDK_OVERSEA_STOVE_REPROVIDE_END = "sdk.oversea.stove.reprovide.end";

	/**
	 * uploadNext proceeds while mTimes is at most this value, so counts 0 to 3 allow four uploads.
	 */
	private static final int MAX_ORDER_NUM = 3;

	/**
	 * Uploads started in the current chain; reset only by uploadOrderId and incremented once per
	 * accepted uploadNext call.
	 */
	private int mTimes = 0;
	
	
	@Override
	public void init(Context context, ICallback callback) {

	}

	@Override
	public void getPurchaseList(Context context,
			IGetPurchaseCallback getPurchaseCallback) {

	}

	@Override
	public void postProvide(List<String> needPostList,
			IPostProvideCallback iPostProvideCallback) {

	}

	@Override
	public void restore(final Context context, String unProvide,
			IAPPayUpdateCallBack callback) {
		APLog.i(LOGTAG, "check old orderId start!");
		uploadOrderId(context);
	}

	// Uploads one stored order at a time; each upload callback triggers the next attempt.
	private void uploadNext(final Context context) {
		// Trace: restore sets 0, calls run with 0, 1, 2 and 3, and the fifth sees 4 and stops,
		// even if entries remain.
		if (mTimes > MAX_ORDER_NUM) {
			return;
		}
		mTimes++;
		final SharedPreferences sharedPreferences = context
				.getSharedPreferences(STOVE, Context.MODE_PRIVATE);
		Map<String, ?> map = sharedPreferences.getAll();
		// An empty file ends the chain without any report.
		if (map.size() == 0) {
			return;
		}
		APLog.i(LOGTAG, "update orderId start!");
		for (Map.Entry<String, ?> entry : map.entrySet()) {
			final String orderId = entry.getKey();
			// Entries with an empty value are skipped and never uploaded.
			final String value = (String) entry.getValue();
			if (TextUtils.isEmpty(value)) {
				continue;
			}
			String openId = null;
			String offerId = null;

			try {
				JSONObject jsonObject = new JSONObject(value);
				openId = jsonObject.getString("openid");
				offerId = jsonObject.getString("offerid");
			} catch (JSONException e) {
				e.printStackTrace();
				// Entries that fail to parse, or lack either field, are skipped and left in the
				// file.
				continue;
			}
			APLog.i(LOGTAG, "upload orderId :" + orderId);
			
			APDataReportManager.getInstance().insertData(SDK_OVERSEA_STOVE_REPROVIDE_START, APMidasPayAPI.singleton().mBuyType,
					null, null, null);

			APNetworkManager2.getInstance().uploadOrder(orderId, openId,
					offerId, new IAPHttpAnsObserver() {

						@Override
						public void onStop(APBaseHttpAns ans) {
							APDataReportManager.getInstance().insertData(SDK_OVERSEA_STOVE_REPROVIDE_END, APMidasPayAPI.singleton().mBuyType,
									null, null, "os_stove_onStop_" + ans.getResultCode());
							// Every outcome continues the chain; because the file is rescanned, an
							// entry still present can be chosen again and use up the remaining
							// attempts.
							uploadNext(context);

						}

						@Override
						public void onFinish(APBaseHttpAns ans) {
							APDataReportManager.getInstance().insertData(SDK_OVERSEA_STOVE_REPROVIDE_END, APMidasPayAPI.singleton().mBuyType,
									null, null, "os_stove_success_" + ans.getResultCode());
							// Only result code 0 or 1198 removes the order; any other code keeps
							// it for a later attempt.
							if (ans.getResultCode() == 1198
									|| ans.getResultCode() == 0) {
								APLog.i(LOGTAG, "upload orderId :" + orderId
										+ "success!");
								SharedPreferences.Editor editor = sharedPreferences
										.edit();
								editor.remove(orderId);
								editor.commit();
							}
							uploadNext(context);
						}

						@Override
						public void onError(APBaseHttpAns ans) {
							APDataReportManager.getInstance().insertData(SDK_OVERSEA_STOVE_REPROVIDE_END, APMidasPayAPI.singleton().mBuyType,
									null, null, "os_stove_onError_" + ans.getResultCode());
							uploadNext(context);
						}
					});
			// Only one upload starts per call; its callback drives the next one.
			break;
		}
	}

	private void uploadOrderId(final Context context) {
		mTimes = 0;
		uploadNext(context);
	}

}
