/*
 * Sends a friend invitation through the Stove SDK. initialize keeps the context when it is an
 * Activity, and invite needs that Activity. On the UI thread, invite checks that extraJson names
 * the facebook sns_type and that a link is present, then builds a JSON payload, installs a
 * listener and calls the SDK. Each outcome reaches the caller's callback, either as a validation
 * error or from the listener's launch UI result.
 */
package com.tencent.imsdk.stove.friend;

import android.app.Activity;
import android.content.Context;

import com.fenvozo.stovesdk.api.StoveSdk;
import com.tencent.imsdk.IMCallback;
import com.tencent.imsdk.IMException;
import com.tencent.imsdk.extend.stove.api.IMSDKExtendStove;
import com.tencent.imsdk.extend.stove.api.IMStoveListener;
import com.tencent.imsdk.extend.stove.base.IMRetCode;
import com.tencent.imsdk.extend.stove.bean.IMStoveLaunchUIRet;
import com.tencent.imsdk.sns.base.IMFriendBase;
import com.tencent.imsdk.sns.base.IMFriendContent;
import com.tencent.imsdk.sns.base.IMFriendResult;
import com.tencent.imsdk.tool.etc.IMLogger;
import com.tencent.imsdk.tool.etc.T;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * friend app -> facebook
 */
public class StoveFriend extends IMFriendBase {

	/**
	 * Key read from extraJson by isFbChannel; its value must equal FRIEND_CHANNEL_FB exactly, so
	 * case matters.
	 */
	private final String FRIEND_TYPE_KEY = "sns_type";
	private final String FRIEND_CHANNEL_FB = "facebook";

	/**
	 * Stays null when initialize got a non-Activity context, and then every invite fails with
	 * INVALID_ARGUMENT.
	 */
	private Activity mActivity;

	@Override
	public boolean initialize(Context context) {
		if (context instanceof Activity) {
			mActivity = (Activity)context;
		}
		return super.initialize(context);
	}

	@Override
	public void invite(IMFriendContent content, IMCallback<IMFriendResult> callback) {
		IMLogger.d("invite fb friend start !");
		// This error reaches the callback at once on the calling thread; every later outcome
		// arrives from the UI thread.
		if (mActivity == null) {
			callback.onError(new IMException(IMRetCode.INVALID_ARGUMENT, " stove invite fb friend , you must init activity first!"));
			IMLogger.d("invite fb friend over !");
			return;
		}
		final IMFriendContent iMFriendContent = content;
		// The rest runs later on the UI thread, so the final log can print before anything is
		// validated or sent.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Null content or an empty extraJson goes to the error branch at the bottom.
				if (iMFriendContent != null && !T.ckIsEmpty(iMFriendContent.extraJson)) {
					try {
						if (isFbChannel(iMFriendContent.extraJson)) {
							if (!T.ckIsEmpty(iMFriendContent.link)) {
								JSONObject jsO = new JSONObject();
								jsO.put("facebook_applink_key", iMFriendContent.link);
								// imagePath is not checked; a null value makes JSONObject.put drop
								// the key rather than fail.
								jsO.put("facebook_previewimage_key", iMFriendContent.imagePath);
								// Api 24 has no observer of its own: its result reaches the current listener
								// as a launch UI result, which is handed on to callback.
								IMSDKExtendStove.setStoveListener(new IMStoveListener() {
									@Override
									public void onLaunchUICallback(IMStoveLaunchUIRet result) {
										if (result.retCode == IMRetCode.SUCCESS) {
											IMFriendResult ret = new IMFriendResult();
											ret.retCode = result.retCode;
											ret.retMsg = result.retMsg;
											callback.onSuccess(ret);
										} else {
											// On failure, thirdRetCode rather than retCode becomes
											// the exception code.
											callback.onError(new IMException(result.thirdRetCode, result.retMsg));
										}
									}
								});
								// The SDK is called only after the listener is set, so its result
								// reaches this invite's callback.
								StoveSdk.getInstance().invoke(mActivity, 24, jsO);
							} else {
								callback.onError(new IMException(IMRetCode.INVALID_ARGUMENT, " fb invite link must be not null !"));
							}
						} else {
							// Also reached for malformed extraJson or a missing sns_type, since
							// isFbChannel returns false instead of throwing.
							callback.onError(new IMException(7, " not support you invite type !"));
						}
					} catch (JSONException e) {
						callback.onError(new IMException(IMRetCode.INVALID_ARGUMENT, " invite friend error =" + e.getMessage()));
					}
				} else {
					callback.onError(new IMException(IMRetCode.INVALID_ARGUMENT, " stove invite fb friend , you req params is null!"));
				}
			}
		});
		IMLogger.d("invite fb friend over !");
	}

	@Override
	public void sendText(IMFriendContent content, IMCallback<IMFriendResult> callback) {

	}

	@Override
	public void sendImage(IMFriendContent content, IMCallback<IMFriendResult> callback) {

	}

	@Override
	public void sendLink(IMFriendContent content, IMCallback<IMFriendResult> callback) {

	}

	/**
	 * For example, {"sns_type":"facebook"} gives true, while "Facebook" or unparsable JSON gives
	 * false, with the exception only logged.
	 */
	private boolean isFbChannel(String extraJson) {
		boolean flag = false;
		try {
			JSONObject jsO = new JSONObject(extraJson);
			String snsType = jsO.getString(FRIEND_TYPE_KEY);
			if (snsType.equals(FRIEND_CHANNEL_FB)) {
				flag = true;
			}
		} catch (JSONException e) {
			IMLogger.d(" invite isFbChannel exception = " + e.getMessage());
		}
		return  flag;
	}
}
