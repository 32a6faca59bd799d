/*
 * Keeps a timer on the main looper that fires every HEART_BEAT_TIME ms. While isRunning is set,
 * each tick sends an authenticated heartbeat request. The first tick after creation only clears
 * isFirst, so the first real request comes one interval later, or sooner if onStartCommand resumes
 * a paused service. Each heartbeat first restores purchases, then posts the previous round-trip
 * time and the app version. On the reply it stores the server time and token, and may raise
 * notice, ban or update screens. An expired or missing token triggers a refresh and then another
 * heartbeat. BEFORE_PING and NEXT_PING are static, so every instance shares them.
 */
package com.fenvozo.stovesdkcore.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.format.DateUtils;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.core.StoveCore;
import com.fenvozo.stovesdkcore.core.StoveCoreInterface;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.models.NoticeInfo;
import com.fenvozo.stovesdkcore.models.UpdateInfo;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import org.json.JSONObject;

public class HeartbeatService extends Service {
	private static final String TAG = HeartbeatService.class.getSimpleName();

	/**
	 * The interval is 5 × 60000 = 300000 ms; it is read at each reschedule, so a change takes
	 * effect from the next tick.
	 */
	public static int HEART_BEAT_TIME = 5 * 60000;
	/**
	 * Wall-clock time when the last heartbeat was sent; -1 until the first one.
	 */
	public static long BEFORE_PING = -1;
	/**
	 * Last accepted round-trip time in ms, sent as "ping" with the next request; -1 means none
	 * yet, so the field is omitted.
	 */
	public static long NEXT_PING = -1;

	/**
	 * Gate checked on every tick; the timer keeps running while this is false, and ticks only log.
	 */
	private boolean isRunning = true;
	private boolean isFirst = true;

	private RequestQueue mQueue;

	@Override
	public IBinder onBind(Intent intent) {
		StoveLogger.i(TAG, "onBind()");
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		StoveLogger.i(TAG, "onStartCommand()");

		if (intent != null) {
			// A missing extra counts as true, so a plain start resumes heartbeats.
			final boolean isServiceRunning = intent.getBooleanExtra("EXTRA:service_running", true);
			// On a change from paused to running, a heartbeat is attempted at once instead of
			// waiting for the next tick.
			if (isServiceRunning && !isRunning) {
				runHeartbeat();
			}
			isRunning = isServiceRunning;
			StoveLogger.d(TAG, "isRunning = " + isRunning);
		}
		// START_NOT_STICKY: the system does not recreate the service after killing it.
		return START_NOT_STICKY;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		StoveLogger.i(TAG, "onCreate()");
		// post queues the runnable on the main looper, so it runs after onCreate returns, when
		// mQueue is already set.
		mHeartBeatHandler.post(mHeartBeatRunnable);
		mQueue = Volley.newRequestQueue(getApplicationContext());
	}

	@Override
	public void onLowMemory() {
		StoveLogger.i(TAG, "onLowMemory()");
		super.onLowMemory();
	}

	@Override
	public void onDestroy() {
		if (mQueue != null) {
			// Matches the TAG set on each heartbeat request, so pending heartbeats are dropped.
			mQueue.cancelAll(TAG);
			mQueue.stop();
		}

		StoveLogger.i(TAG, "onDestroy()");
		// Without this the runnable would keep rescheduling itself after destruction.
		mHeartBeatHandler.removeCallbacks(mHeartBeatRunnable);
		super.onDestroy();
	}

	private final Handler mHeartBeatHandler = new Handler();
	private final Runnable mHeartBeatRunnable = new Runnable() {
		public void run() {
			if (isRunning) {
				runHeartbeat();
			} else {
				StoveLogger.d(TAG, "Heartbeat is Not Running.");
			}
			// Removing before posting keeps at most one pending tick, even if run is triggered
			// twice.
			mHeartBeatHandler.removeCallbacks(mHeartBeatRunnable);
			mHeartBeatHandler.postDelayed(mHeartBeatRunnable, HEART_BEAT_TIME);
		}
	};

	private void runHeartbeat() {
		StoveLogger.d(TAG, "runHeartbeat()");

		// the first tick only arms the timer
		if (isFirst) {
			isFirst = false;
			StoveLogger.d(TAG, "First runHeartbeat() is not running.");
		} else {
			heartbeat();
		}
	}

	/**
	 * Sends only when a token exists and is valid; otherwise it refreshes the token and calls
	 * itself again on success, or shows a toast on failure.
	 */
	private void heartbeat() {
		// check verify
		if (!StoveUtils.isNull(Stove.getAccessToken(getApplicationContext())) && Stove.isValidAccessToken(getApplicationContext())) {
			// 주문확인
			reOrderConfirm();

			// Paired with the response time to measure the round trip.
			BEFORE_PING = System.currentTimeMillis();
			StoveLogger.e(TAG, "@@@@@ BEFORE PING : " + BEFORE_PING);

			final Bundle formParam = new Bundle();
			if (NEXT_PING > 0) {
				formParam.putLong("ping", NEXT_PING);
			}
			formParam.putString("game_version", StoveUtils.getAppVersion(getApplicationContext()));

			final JsonObjectRequest stoveRequest = StoveUtils.newStoveRequest(getApplicationContext(), StoveURL.STOVE_SERVER_API_AUTH_HEARTBEAT, formParam, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(final JSONObject json) {
					// E.g. sent at 1000 and answered at 1350 gives 350 ms; replies taking 10 s or
					// more leave the previous NEXT_PING unchanged.
					long roundTripMs = (System.currentTimeMillis() - BEFORE_PING);
					if (roundTripMs < DateUtils.SECOND_IN_MILLIS * 10) {
						NEXT_PING = roundTripMs;
					}

					// optInt returns 0 when return_code is absent, so such a reply takes the
					// success branch.
					final int return_code = json.optInt("return_code");
					// success
					if (return_code == 0) {
						// 서버타임저장
						Stove.setServerTime(json.optString("server_timestamp"));
						// Access Token 저장 및 Expires Time 저장
						Stove.setAccessToken(getApplicationContext(), json.optString("access_token"));
						Stove.setExpire_time(getApplicationContext(), Stove.getNewExpiresTime());

						// notice
						final JSONObject jNoticeInfo = json.optJSONObject("notice_info");
						// notice_info takes precedence; update_info is checked only when no notice
						// is present.
						if (jNoticeInfo != null) {
							final NoticeInfo noticeInfo = StoveGson.gson.fromJson(jNoticeInfo.toString(), NoticeInfo.class);
							noticeInfo.setHeartbeat(true);

							// notice_code 1 opens the notice screen; any other code opens the ban
							// screen.
							if (noticeInfo.getNotice_code() == 1) {
								StoveCore.displayPalmpleUI(getApplicationContext(), "HeartBeat", "com.palmple.action.NOTICE", StoveGson.gson.toJson(noticeInfo));
							} else {
								StoveCore.displayPalmpleUI(getApplicationContext(), "HeartBeat", "com.palmple.action.BAN", StoveGson.gson.toJson(noticeInfo));
							}
						}
						// update
						else {
							final JSONObject jUpdateInfo = json.optJSONObject("update_info");
							if (jUpdateInfo != null) {
								final UpdateInfo updateInfo = StoveGson.gson.fromJson(jUpdateInfo.toString(), UpdateInfo.class);

								if (updateInfo.getUpdate_code() != 1) { // 1.
																		// 업데이트불필요.
									StoveCore.displayPalmpleUI(getApplicationContext(), "HeartBeat", "com.palmple.action.UPDATE", StoveGson.gson.toJson(updateInfo));
								}
							}
						}
					}
					// 차단
					else if (return_code == 10122) {
						// On this code only a ban screen is possible, and token and server time
						// are not updated.
						final JSONObject jNoticeInfo = json.optJSONObject("notice_info");
						if (jNoticeInfo != null) {
							final NoticeInfo noticeInfo = StoveGson.gson.fromJson(jNoticeInfo.toString(), NoticeInfo.class);
							noticeInfo.setHeartbeat(true);

							StoveCore.displayPalmpleUI(getApplicationContext(), "HeartBeat", "com.palmple.action.BAN", StoveGson.gson.toJson(noticeInfo));
						}
					}
					// Access토큰 만료
					else if (return_code == 11236 || return_code == 90001) {
						// session error
						StoveCore.refreshAccessToken(getApplicationContext(), new StoveCoreInterface.OnRefreshAccessTokenCallback() {
							@Override
							public void onComplete(final int return_code, final String return_message, final String tokenString) {
								// A successful refresh re-runs heartbeat, which sends again with
								// the new token and repeats the purchase restore.
								if (return_code == 0 && !StoveUtils.isNull(tokenString)) {
									heartbeat();
								} else {
									StoveToast.showToast(getApplicationContext(), "Session Error. Check Platform Server.");
								}
							}
						});
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(final VolleyError error) {
					// Network errors are only logged; the next tick tries again.
					StoveLogger.e(TAG, "", error);
				}
			});

			stoveRequest.setTag(TAG);

			// The request is skipped when there is no queue.
			if (mQueue != null) {
				mQueue.add(stoveRequest);
			}
		}
		// session error
		else {
			StoveCore.refreshAccessToken(getApplicationContext(), new StoveCoreInterface.OnRefreshAccessTokenCallback() {
				@Override
				public void onComplete(final int return_code, final String return_message, final String tokenString) {
					if (return_code == 0 && !StoveUtils.isNull(tokenString)) {
						heartbeat();
					} else {
						StoveToast.showToast(getApplicationContext(), "Session Error. Check Platform Server.");
					}
				}
			});
		}
	}

	/*
	 * 주문확인
	 */
	private void reOrderConfirm() {
		StoveLogger.i(TAG, "reOrderConfirm()");
		// check verify
		if (!StoveUtils.isNull(Stove.getAccessToken(getApplicationContext())) && Stove.isValidAccessToken(getApplicationContext())) {
			// Repeats the token check so the restore runs only with a usable token; any exception
			// is printed and swallowed so the heartbeat still goes out.
			try {
				StoveCore.restorePurchase(getApplicationContext());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
