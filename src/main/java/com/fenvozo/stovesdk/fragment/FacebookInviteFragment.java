/*
 * Shows the Facebook App Invite dialog with an app link and a preview image taken from the
 * intent's JSON message. It reports the outcome through StoveNotifier as a BaseResult carrying the
 * request id, with code 0 "Success" or -1 "Fail", then finishes the host activity. onCreate parses
 * the message and shows the dialog, or reports failure at once when the dialog cannot be shown.
 * onActivityResult reads the bundle the dialog returns to decide the outcome.
 */
package com.fenvozo.stovesdk.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookInviteFragment extends StoveCoreFragment {

    private static final String TAG = FacebookInviteFragment.class.getName();

    private String appLink;

    private String imageLink;

    private String requestId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        StoveLogger.i(TAG, "onCreate()");

        super.onCreate(savedInstanceState);

        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(getActivity());
        }

        Intent intent = getActivity().getIntent();

        if (intent != null) {
            this.requestId = intent.getStringExtra("palmple_requestid");
            final String msg = intent.getStringExtra("palmple_message");
            try {
                JSONObject jsonObject = new JSONObject(msg);
                // optString yields an empty string for a missing key, so a message without these
                // keys still builds the content, with empty links.
                appLink = jsonObject.optString("facebook_applink_key");
                imageLink = jsonObject.optString("facebook_previewimage_key");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            getActivity().finish();
        }


        if (AppInviteDialog.canShow()) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    AppInviteContent content = new AppInviteContent.Builder()
                            .setApplinkUrl(appLink)
                            .setPreviewImageUrl(imageLink)
                            .build();
                    AppInviteDialog.show(FacebookInviteFragment.this, content);
                    return null;
                }
            }.execute();
        } else {
            StoveNotifier.notifyBaseModel(new BaseResult(24, requestId, -1,
                    "Fail"));
            getActivity().finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only activity results carrying the SDK's App Invite request code are turned into a
        // report.
        final int requestCodeValue = CallbackManagerImpl.RequestCodeOffset.AppInvite.toRequestCode();

        Bundle extra = null;

        // With no result data, an App Invite result is reported as failure.
        if (null != data) {
            extra = data.getExtras();
        } else {
            // A null result with any other request code is ignored without finishing.
            if (requestCodeValue == requestCode) {
                StoveNotifier.notifyBaseModel(new BaseResult(24, requestId, -1,
                        "Fail"));
                getActivity().finish();
            }
            return;
        }

        if (requestCodeValue != requestCode) {
            return;
        }

        // Success requires RESULT_OK, a RESULT_ARGS bundle, didComplete equal to 1 (an absent key
        // reads as -1) and a completionGesture other than "cancel". For example, didComplete 1
        // with completionGesture "Cancel" is still reported as Fail.
        if (Activity.RESULT_OK == resultCode) {
            // The dialog reports its outcome in the result args bundle
            final Bundle resultArgs = extra.getBundle("com.facebook.platform.protocol.RESULT_ARGS");
            boolean isCancel = false;
            if (null != resultArgs && resultArgs.containsKey("completionGesture")) {
                String completionGesture = resultArgs.getString("completionGesture");
                if ("cancel".equalsIgnoreCase(completionGesture)) {
                    isCancel = true;
                }
            }
            if (null != resultArgs && resultArgs.getInt("didComplete", -1) == 1 && !isCancel) {
                StoveNotifier.notifyBaseModel(new BaseResult(24, requestId, 0,
                        "Success"));
            } else {
                StoveNotifier.notifyBaseModel(new BaseResult(24, requestId, -1,
                        "Fail"));
            }

            getActivity().finish();

        } else {
            // Any non-OK result code, such as the user backing out of the dialog, is reported as
            // Fail.
            StoveNotifier.notifyBaseModel(new BaseResult(24, requestId, -1,
                    "Fail"));
            getActivity().finish();
        }

    }
}
