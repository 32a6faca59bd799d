/*
 * Sends share requests to the Stove SDK's Facebook path, and only the shareLinkDialog and
 * shareImageDialog overloads taking IMShareContent do any work. Each one checks that
 * content.extraJson names the facebook channel and copies it into a new JSON object with share
 * fields added. It then registers a Stove listener bound to the caller's callback and posts the
 * invoke to the UI thread of the Activity kept by initialize. The outcome reaches the caller
 * through that listener. Failures found before the hand-off go straight to callback.onError.
 */
package com.tencent.imsdk.stove.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.fenvozo.stovesdk.api.StoveSdk;
import com.tencent.imsdk.IMCallback;
import com.tencent.imsdk.IMException;
import com.tencent.imsdk.IMResult;
import com.tencent.imsdk.extend.stove.api.IMSDKExtendStove;
import com.tencent.imsdk.extend.stove.api.IMStoveListener;
import com.tencent.imsdk.extend.stove.base.IMRetCode;
import com.tencent.imsdk.sns.base.IMShareBase;
import com.tencent.imsdk.sns.base.IMShareContent;
import com.tencent.imsdk.tool.etc.IMLogger;
import com.tencent.imsdk.tool.etc.T;

import org.json.JSONException;
import org.json.JSONObject;

public class StoveShare extends IMShareBase {
    private static final String SHARE_TYPE_KEY = "sns_type";
    private static final String SHARE_CHANNEL_FB = "facebook";
    private static final String IMAGE_TYPE = "image";
    private static final String URL_TYPE = "url";
    /**
     * Set only when initialize receives an Activity. share2Fb needs it to post work to the UI
     * thread and reports an error while it is null.
     */
    private Activity mActivity;

    public StoveShare() {
    }

    /**
     * Keeps the context only if it is an Activity, so a plain application Context leaves share2Fb
     * unable to run later. The base class still gets the context either way.
     */
    public boolean initialize(Context context) {
        if (context instanceof Activity) {
            this.mActivity = (Activity)context;
        }

        return super.initialize(context);
    }

    public void shareText(String message, String contentUrl, JSONObject extraJson, IMCallback<IMResult> callback) {
    }

    public void shareTextDialog(String message, String contentUrl, JSONObject extraJson, IMCallback<IMResult> callback) {
    }

    public void shareLink(String contentUrl, String title, String message, String imageUrl, JSONObject extraJson, IMCallback<IMResult> callback) {
    }

    public void shareLinkDialog(String contentUrl, String title, String message, String imageUrl, JSONObject extraJson, IMCallback<IMResult> callback) {
    }

    public void shareLinkDialog(IMShareContent content, IMCallback<IMResult> callback) {
        IMLogger.d("share link to fb start !");
        // Null content, or an extraJson that T.ckIsEmpty rejects, fails at once with
        // INVALID_ARGUMENT and no listener is registered.
        if (content != null && !T.ckIsEmpty(content.extraJson)) {
            try {
                if (this.isFbChannel(content.extraJson)) {
                    // The request keeps every key of extraJson, sns_type included, and adds the
                    // link fields. For example, {"sns_type":"facebook"} with link L and title X
                    // becomes an object holding sns_type, share_type url, content_url L,
                    // content_title X and content_description. In org.json, putting a null value
                    // removes that key instead of storing it.
                    JSONObject json = new JSONObject(content.extraJson);
                    json.put("share_type", "url");
                    json.put("content_url", content.link);
                    json.put("content_title", content.title);
                    json.put("content_description", content.content);
                    // The listener goes in first: Stove may answer at once on the UI thread.
                    this.callbackToUnity(callback);
                    this.share2Fb(json, callback);
                } else {
                    callback.onError(new IMException(IMRetCode.INVALID_ARGUMENT, " shareLinkDialog type is error ! "));
                }
            } catch (JSONException ex) {
                callback.onError(new IMException(IMRetCode.INVALID_ARGUMENT, " shareLinkDialog json is error  = " + ex.getMessage()));
            }
        } else {
            callback.onError(new IMException(IMRetCode.INVALID_ARGUMENT, " stove fb share , you req params is null!"));
        }

        IMLogger.d("share link to fb over !");
    }

    public void shareImage(Uri mediaUri, String title, String message, JSONObject extraJson, IMCallback<IMResult> callback) {
    }

    public void shareImage(Bitmap image, String title, String message, JSONObject extraJson, IMCallback<IMResult> callback) {
    }

    public void shareImageDialog(Uri mediaUri, String title, String message, JSONObject extraJson, IMCallback<IMResult> callback) {
    }

    public void shareImageDialog(Bitmap image, String title, String message, JSONObject extraJson, IMCallback<IMResult> callback) {
    }

    public void shareImageDialog(IMShareContent content, IMCallback<IMResult> callback) {
        IMLogger.d("share image to fb start !");
        if (content != null && !T.ckIsEmpty(content.extraJson)) {
            try {
                if (this.isFbChannel(content.extraJson)) {
                    // Same shape as the link request, but with share_type image and image_path
                    // taken from content.imagePath. No title or description is sent.
                    JSONObject json = new JSONObject(content.extraJson);
                    json.put("share_type", "image");
                    json.put("image_path", content.imagePath);
                    this.callbackToUnity(callback);
                    this.share2Fb(json, callback);
                } else {
                    callback.onError(new IMException(IMRetCode.INVALID_ARGUMENT, " shareImageDialog type is error ! "));
                }
            } catch (JSONException ex) {
                callback.onError(new IMException(IMRetCode.INVALID_ARGUMENT, " shareImageDialog json is error  = " + ex.getMessage()));
            }
        } else {
            callback.onError(new IMException(IMRetCode.INVALID_ARGUMENT, " stove fb share , you req params is null!"));
        }

        IMLogger.d("share image to fb over !");
    }

    /**
     * Registers a listener that reports a successful Stove result as a success and any other as an
     * error with the Stove code. If callback is null, the result is only logged.
     */
    private void callbackToUnity(final IMCallback<IMResult> callback) {
        IMSDKExtendStove.setStoveListener(new IMStoveListener() {
            public void onIMResultCallback(IMResult result) {
                IMLogger.d(" onIMResultCallback result = " + result.toString());
                if (callback != null && result.retCode == IMRetCode.SUCCESS) {
                    callback.onSuccess(result);
                } else if (callback != null) {
                    // A failure carries thirdRetCode, the code reported from the Stove side, not
                    // retCode. The caller therefore sees Stove's own error number with retMsg as
                    // the message.
                    callback.onError(new IMException(result.thirdRetCode, result.retMsg));
                }

            }
        });
    }

    // Hands the share request to the Stove SDK on the UI thread.
    private void share2Fb(final JSONObject json, IMCallback<IMResult> callback) {
        // With no Activity the error goes to callback directly and no Stove call is made. The
        // listener registered just before stays in place.
        if (this.mActivity != null) {
            this.mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    // The Activity field is read when the Runnable runs, not when it is posted.
                    StoveSdk.getInstance().invoke(StoveShare.this.mActivity, 20, json);
                }
            });
            // Logged right after posting, so this line may appear before the Stove call has run.
            IMLogger.d("share2Fb content = " + json.toString());
        } else {
            callback.onError(new IMException(IMRetCode.INVALID_ARGUMENT, " stove fb share , you must init activity first!"));
        }

    }

    /**
     * Returns true only when content parses as a JSON object whose sns_type is exactly facebook.
     * For example, "Facebook" with a capital letter or a missing key gives false. A parse error is
     * logged and also gives false, so the caller never sees the exception.
     */
    private boolean isFbChannel(String content) {
        boolean ret = false;

        try {
            JSONObject json = new JSONObject(content);
            ret = json.getString("sns_type").equals("facebook");
        } catch (JSONException ex) {
            IMLogger.d(" share isFbChannel exception = " + ex.getMessage());
        }

        return ret;
    }
}
