/*
 * Handles a broadcast that carries push-notification extras and acts on it when the event type is
 * absent or "PUSH". If a pid is present, it asynchronously reports the push click to the server,
 * with fields split from that pid. It then opens the decoded link_url as a VIEW activity, or the
 * app's launch activity when there is no link. If the push-read URL is still empty, the report
 * first loads the online settings, rebuilds the URLs and then calls itself again.
 */
package com.fenvozo.stovesdkcore.receiver;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fenvozo.stovesdk.manager.RequestManager;
import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.models.online.OnlineSettingInterface;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class EventReceiver extends WakefulBroadcastReceiver {

	private static final String TAG = EventReceiver.class.getSimpleName();

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final Bundle bundle = intent.getExtras();
		if (bundle != null) {
			String type = bundle.getString("event_type");
			// A payload without event_type is handled as a push.
			if (TextUtils.isEmpty(type)) {
				type = "PUSH";
			}

			if ("PUSH".equals(type)) {
				final String pid = bundle.getString("pid");
				if (!TextUtils.isEmpty(pid)) {
					// The report is queued asynchronously, so the navigation below runs without
					// waiting for the server.
					requestPushClick(context, pid);
				}

				final String link_url = bundle.getString("link_url");
				if (!TextUtils.isEmpty(link_url)) {
					try {
						final Intent deeplinkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(URLDecoder.decode(link_url, "UTF-8")));
						// NEW_TASK is needed because the activity is started from a receiver
						// context that has no activity task.
						deeplinkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						PendingIntent.getActivity(context, 0, deeplinkIntent, PendingIntent.FLAG_ONE_SHOT).send();
					} catch (final Exception e) {
						// Any decode, parse or send failure is logged and dropped, and no fallback
						// launch happens.
						StoveLogger.e(TAG, "", e);
					}
				}
				// no deep link: launch the app
				else {
					final Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
					launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					try {
						PendingIntent.getActivity(context, 0, launchIntent, 0).send();
					} catch (final PendingIntent.CanceledException e) {
						StoveLogger.e(TAG, "", e);
					}
				}
			}
		}
	}

	private void requestPushClick(final Context c, final String pid) {
		// request Param
		final JSONObject jsonObject = new JSONObject();
		try {
			// pid is expected as three colon-separated parts, e.g. "12:34:5" gives game_id "12",
			// market_game_id "34", seq "5"; fewer parts throw, get logged, and no request is sent,
			// while extra parts are ignored.
			final String[] splits = pid.split(":");
			jsonObject.put("game_id", splits[0]);
			jsonObject.put("market_game_id", splits[1]);
			jsonObject.put("seq", splits[2]);
		} catch (final Exception e) {
			StoveLogger.e(TAG, "Push Pid Parsing Error", e);
			return;
		}

		// An empty URL means settings are not loaded yet; the retry happens only when loading
		// returns 0, otherwise the click report is silently dropped.
		if (TextUtils.isEmpty(StoveURL.STOVE_SERVER_API_PUSH_READ)) {
			OnlineSetting.getInstance().loadSetting(c, new OnlineSettingInterface.OnOnlineSettingCallback() {
				@Override
				public void onComplete(final int return_code, final String return_message) {
					if (return_code == 0) {
						StoveURL.initUrls();
						requestPushClick(c, pid);
					}
				}
			});
		} else {
			// Volley
			final JsonObjectRequest request = new JsonObjectRequest(JsonObjectRequest.Method.POST, StoveURL.STOVE_SERVER_API_PUSH_READ, jsonObject, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(final JSONObject response) {
					StoveLogger.i(TAG, response != null ? response.toString() : "");
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(final VolleyError error) {
					Log.e(TAG, "Response Error", error);
				}
			}) {
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					final HashMap<String, String> headers = new HashMap<String, String>();
					headers.put("Content-Type", "application/json");
					return headers;
				}
			};
			// The request goes on the shared RequestManager queue, not a queue owned by this
			// receiver.
			RequestManager.getInstance(c).addToRequestQueue(request);
		}
	}
}
