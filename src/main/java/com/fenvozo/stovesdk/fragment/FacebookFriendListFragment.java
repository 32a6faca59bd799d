/*
 * Fetches one page of the signed-in user's Facebook friends, reports it as JSON through
 * StoveNotifier, then finishes the host activity. onCreate reads a request id and a JSON message
 * from the activity intent to build the Graph parameters (fields, a page size of 25 and an
 * optional after cursor). It registers a login callback, then either starts a login or sends the
 * /me/friends request directly. Both paths end in friendsCallback, which fills the shared
 * fbFriendListResult. Login error, login cancel, Graph error, an empty body and success each
 * notify and finish. onActivityResult must pass results to callbackManager so that login outcomes
 * reach the registered callback.
 */
package com.fenvozo.stovesdk.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.models.facebook.FBFriendListResult;
import com.fenvozo.stovesdkcore.models.facebook.FBFriendsResult;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.utils.StoveToast;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookFriendListFragment extends StoveCoreFragment {

    private static final String TAG = FacebookFriendListFragment.class.getName();

    /**
     * Used when the message is missing or unparsable, or when its fields value is blank.
     */
    private static final String DEFAULT_FRIENDS_FIELDS = "id,name,picture";

    private CallbackManager callbackManager;
    private LoginManager loginManager;
    private String requestId;
    private GraphRequest request;
    private FBFriendsResult result;
    private String after;
    private String fields;
    private Bundle parameters;
    private FBFriendListResult fbFriendListResult;
    private GraphResponse lastGraphResponse;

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
                // optString returns an empty string for a missing key, so an absent fields value
                // falls back to the default below and an absent nextpath adds no after cursor.
                fields = jsonObject.optString("fields");
                after = jsonObject.optString("nextpath");
            } catch (JSONException e) {
                e.printStackTrace();
                fields = DEFAULT_FRIENDS_FIELDS;
            }
        } else {
            fields = DEFAULT_FRIENDS_FIELDS;
        }

        if (fields == null || TextUtils.isEmpty(fields.trim())) {
            fields = DEFAULT_FRIENDS_FIELDS;
        }

        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(getActivity());
        }

        // A single result object is shared by the login callback and friendsCallback; its code and
        // message are overwritten before each notification.
        fbFriendListResult = new FBFriendListResult(requestId, 0, "");

        parameters = new Bundle();
        parameters.putString("fields", fields);
        // Callers page by sending the returned after cursor back as nextpath, which gives at most
        // 25 friends per call.
        parameters.putInt("limit", 25);
        if (after != null && !TextUtils.isEmpty(after.trim())) {
            parameters.putString("after", after);
        }

        callbackManager = CallbackManager.Factory.create();
        loginManager = LoginManager.getInstance();

        // The callback is registered before any login starts, so the login result delivered
        // through onActivityResult reaches it.
        loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Storing the new token makes it the current token, so the usable-token check in
                // friendsCallback sees it if the request fails.
                AccessToken.setCurrentAccessToken(loginResult.getAccessToken());
                request = new GraphRequest(AccessToken.getCurrentAccessToken(),
                        "/me/friends", parameters, HttpMethod.GET, friendsCallback);

                request.executeAsync();

            }

            @Override
            public void onError(FacebookException e) {
                StoveToast.showToast(getActivity(), "Facebook login fail. Retry facebook login");
                StoveProgress.destroyProgressBar();
                fbFriendListResult.setReturn_code(-1);
                fbFriendListResult.setReturn_message("Fail");
                StoveNotifier.notifyFacebook((StoveGson.gson.toJson(fbFriendListResult)));
                getActivity().finish();
            }

            @Override
            public void onCancel() {
                StoveToast.showToast(getActivity(), "Facebook login canceled.");
                StoveProgress.destroyProgressBar();
                fbFriendListResult.setReturn_code(39003);
                fbFriendListResult.setReturn_message("Task canceled");
                StoveNotifier.notifyFacebook((StoveGson.gson.toJson(fbFriendListResult)));
                getActivity().finish();
            }
        });

        // A token counts as unusable when it is null, expired or an empty string; only then is a
        // login started first.
        if (AccessToken.getCurrentAccessToken() == null || AccessToken.getCurrentAccessToken().isExpired()
                || TextUtils.isEmpty(AccessToken.getCurrentAccessToken().getToken())) {
            loginManager.logInWithReadPermissions(this, Arrays.asList("public_profile", "email", "user_friends"));
        } else {
            request = new GraphRequest(AccessToken.getCurrentAccessToken(),
                    "/me/friends", parameters, HttpMethod.GET, friendsCallback);
            request.executeAsync();
        }

        // The progress bar is shown after the request or login has started, and each notifying
        // path destroys it.
        StoveProgress.createProgressBar(getActivity(), false);

    }

    private GraphRequest.Callback friendsCallback = new GraphRequest.Callback() {
        @Override
        public void onCompleted(GraphResponse response) {
            FacebookRequestError error = response.getError();
            String rawResponse = response.getRawResponse();

            if (error != null) {
                // Without a usable token, log in again instead of reporting the error
                if (AccessToken.getCurrentAccessToken() == null || AccessToken.getCurrentAccessToken().isExpired()
                        || TextUtils.isEmpty(AccessToken.getCurrentAccessToken().getToken())) {
                    // This path neither notifies nor hides the progress bar; a successful login
                    // sends the request again with the same parameters through the login callback.
                    loginManager.logInWithReadPermissions(FacebookFriendListFragment.this,
                            Arrays.asList("public_profile", "email", "user_friends"));
                    return;
                }
                StoveToast.showToast(getActivity(), "Facebook getFriendList fail. Please retry");
                StoveProgress.destroyProgressBar();
                fbFriendListResult.setReturn_code(error.getErrorCode());
                fbFriendListResult.setReturn_message(error.getErrorMessage());
                StoveNotifier.notifyFacebook((StoveGson.gson.toJson(fbFriendListResult)));
                getActivity().finish();
                return;
            }

            // A null, empty or whitespace-only body is reported with code -1 and "Fail".
            if (null == rawResponse || rawResponse.isEmpty() || rawResponse.trim().length() == 0) {
                StoveToast.showToast(getActivity(), "Facebook getFriendList fail. Please retry");
                StoveProgress.destroyProgressBar();
                fbFriendListResult.setReturn_code(-1);
                fbFriendListResult.setReturn_message("Fail");
                StoveNotifier.notifyFacebook((StoveGson.gson.toJson(fbFriendListResult)));
                getActivity().finish();
                return;
            }

            result = StoveGson.gson.fromJson(rawResponse, FBFriendsResult.class);

            StoveProgress.destroyProgressBar();

            // A parsed body without a friend list still ends as code 0 "Success", with an empty
            // list.
            if (result != null && result.getFriends() != null) {
                fbFriendListResult.setFriendList(result.getFriends());

                // The cursor is returned only when paging has cursors and a non-empty next link. A
                // 25-friend page with a next link returns its after cursor, while the last page
                // returns "" to mark the end.
                if (result.getPaging() != null && result.getPaging().getCursors() != null
                        && !TextUtils.isEmpty(result.getPaging().getNextPage())) {
                    fbFriendListResult.setAfter(result.getPaging().getCursors().getAfter());
                } else {
                    fbFriendListResult.setAfter("");
                }
            } else {
                fbFriendListResult.setFriendList(new ArrayList<>());
            }

            fbFriendListResult.setReturn_code(0);
            fbFriendListResult.setReturn_message("Success");
            // serializeNulls writes null fields as JSON null, and disableHtmlEscaping leaves
            // characters such as & and = unescaped (for example in picture URLs), unlike the
            // shared StoveGson instance used on the failure paths.
            Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
            StoveNotifier.notifyFacebook((gson.toJson(fbFriendListResult)));
            getActivity().finish();

        }

    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this call, LoginManager never delivers the login result to the callback
        // registered in onCreate.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

}
