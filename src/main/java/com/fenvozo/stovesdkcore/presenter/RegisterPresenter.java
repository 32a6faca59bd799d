/*
 * Sends member-registration traffic to the Stove server: checking that an ID and password may be
 * registered, linking a guest account to a member account, and creating a new member. Each request
 * is a POST Volley JSON request built by StoveUtils.newStoveRequest, shown with a blocking
 * progress bar and tagged with TAG. Network failures close the progress bar and show a generic
 * network dialog, while successful responses go straight to the caller's listener. For an account
 * transfer, saveTransferInfo must store the login response in StoveTransfer before requestTransfer
 * reads it back.
 */
package com.fenvozo.stovesdkcore.presenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveFile;
import com.fenvozo.stovesdkcore.data.StoveTransfer;
import com.fenvozo.stovesdkcore.models.AccountInfo;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RegisterPresenter extends LoginPresenter {
	private static final String TAG = RegisterPresenter.class.getSimpleName();
	
	public RegisterPresenter(Activity context) {
		super(context);
	}
	
	//가입 정보 유효성 조회
	public void requestValidRegister(String memberId, String passwd,
			Response.Listener<JSONObject> listener) {
		
		// An empty ID or password returns before any request is made, so no progress bar appears
		// and the listener is never called.
		if(TextUtils.isEmpty(memberId) || TextUtils.isEmpty(passwd)) return;
		
		Bundle params = new Bundle();
		params.putString("market_game_id", OnlineSetting.getInstance().getMarketGameId());
		// join_type 1 is fixed here, whereas requestRegister takes the join type from its caller.
		params.putInt("join_type", 1);
		params.putString("member_id", memberId);
		params.putString("password", passwd);
		params.putBundle("device_info", StoveUtils.getBundleDeviceInfo(mContext));
		
		// Only the error path closes the progress bar here; on success, closing it is left to the
		// passed-in listener.
		JsonObjectRequest jsonObjRequest = StoveUtils.newStoveRequest(mContext, Request.Method.POST,
				StoveURL.STOVE_SERVER_API_VALID_REGISTER, params, listener, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					StoveProgress.destroyProgressBar();
					StoveLogger.e(TAG, "Valid Register Error...", error);
					
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setMessage(S.getString(mContext, "common_ui_label_networkcontents"));
					builder.setPositiveButton(android.R.string.ok, null);
					builder.show();
				}
		});
		
		// newStoveRequest may return null, in which case nothing is queued and no progress bar is
		// shown.
		if(jsonObjRequest != null) {
			StoveProgress.createProgressBar(mContext, false);
			// Tagging with TAG lets every request from this presenter be cancelled as a group
			// through Volley's cancelAll(tag).
			jsonObjRequest.setTag(TAG);
			mQueue.add(jsonObjRequest);
		}
	}
	
	/**
	 * Copies the account info and access token from a successful response into the StoveTransfer
	 * singleton for a later requestTransfer call.
	 */
	public void saveTransferInfo(JSONObject response) {
		// optInt yields 0 when return_code is missing, so a response without that key is treated
		// as success.
		int returnCode = response.optInt("return_code");
		if( returnCode == 0 ) {
			

			JSONObject jsonAccInfo = response.optJSONObject("account_info");
			if(jsonAccInfo != null) {
				AccountInfo accInfo = StoveGson.gson.fromJson(jsonAccInfo.toString(), AccountInfo.class);
				StoveTransfer.getInstance().setAccountInfo(accInfo);
			}
			
			// optString stores an empty string when access_token is absent.
			StoveTransfer.getInstance().setAccessToken(response.optString("access_token"));
		}
	}
	
	public void requestTransfer(Response.Listener<JSONObject> listener) {
		
		// transAccInfo comes from an earlier saveTransferInfo call; its getters are called without
		// a null check, so that account info must already be stored.
		AccountInfo transAccInfo = StoveTransfer.getInstance().getAccountInfo();
		
		Bundle params = new Bundle();
		// The guest refresh token is read from StoveFile, while the access token and account come
		// from the transfer state.
		params.putString("refresh_token", StoveFile.getGuestRefreshToken());
		params.putString("access_token", StoveTransfer.getInstance().getAccessToken());
		params.putInt("account_type", transAccInfo.getAccount_type());
		params.putString("market_game_id", OnlineSetting.getInstance().getMarketGameId());
		params.putString("member_id", transAccInfo.getMemberId());
				
		JsonObjectRequest jsonObjRequest = StoveUtils.newStoveRequest(mContext,
				StoveURL.STOVE_SERVER_API_MEMBER_LINK_ACCOUNT, params, listener,
				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						StoveProgress.destroyProgressBar();
						StoveLogger.e(TAG, "Valid Register Error...", error);

						AlertDialog.Builder builder = new AlertDialog.Builder(
								mContext);
						builder.setMessage(S.getString(mContext, "common_ui_label_networkcontents"));
						builder.setPositiveButton(android.R.string.ok, null);
						builder.show();
					}
				});
		
		if(jsonObjRequest != null) {
			StoveProgress.createProgressBar(mContext, false);
			jsonObjRequest.setTag(TAG);
			mQueue.add(jsonObjRequest);
		}
	}
	
	public void requestRegister(String memberId, String passwd, int joinType, 
			int guestFlag, int flag, int registFlag, List<Bundle> list, 
			Response.Listener<JSONObject> listener) {
		
		Bundle params = new Bundle();

		params.putString("market_game_id", OnlineSetting.getInstance().getMarketGameId());
		params.putLong("member_no", Stove.getMemberNo());
		// The cast requires the caller to pass an ArrayList of Parcelable bundles, otherwise a
		// ClassCastException is thrown here.
		params.putParcelableArrayList("terms_list", (ArrayList<? extends Parcelable>) list);
		params.putInt("flag", flag);
		params.putInt("guest_flag", guestFlag);
		params.putInt("join_type", joinType);
		params.putBundle("device_info", StoveUtils.getBundleDeviceInfo(mContext));
		
		params.putString("member_id", memberId);
		params.putString("password", passwd);
		

		// regist_flag is only sent when it equals 1; for any other value the key is left out of
		// the request entirely.
		if(registFlag == 1){
			params.putInt("regist_flag", registFlag);
		}
		
		JsonObjectRequest jsonObjRequest = StoveUtils.newStoveRequest(mContext, Request.Method.POST,
				StoveURL.STOVE_SERVER_URL_MEMBER_REGISTER, params, listener, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					StoveProgress.destroyProgressBar();
					StoveLogger.e(TAG, "Valid Register Error...", error);
					
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setMessage(S.getString(mContext, "common_ui_label_networkcontents"));
					builder.setPositiveButton(android.R.string.ok, null);
					builder.show();
				}
		});
		
		if(jsonObjRequest != null) {
			StoveProgress.createProgressBar(mContext, false);
			jsonObjRequest.setTag(TAG);
			mQueue.add(jsonObjRequest);
		}
	}
	
	

}
