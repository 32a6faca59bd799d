/*
 * Drives Facebook and Google sign-in and turns their results into a Stove social login, then
 * reacts to the server's return code. A login starts with loginByGoogle or loginByFacebook, which
 * store the request ID and result listener; the host activity must then forward onActivityResult
 * here. Facebook success chains two Graph API calls that fill mFbAccList and mUserInfo, and Google
 * success fills mUserInfo from the account. Both paths end in requestLoginBySocial, which retries
 * after sleeping-account or withdrawal dialogs, opens the join or notice UI, or shows an alert.
 * The isTransfer, isLogin and isAutoJoin flags, set beforehand, choose between those branches.
 */
package com.fenvozo.stovesdkcore.presenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.models.AccountInfo;
import com.fenvozo.stovesdkcore.models.FbAccountInfo;
import com.fenvozo.stovesdkcore.models.UserInfo;
import com.fenvozo.stovesdkcore.utils.JSONUtil;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SocialLoginPresenter extends RegisterPresenter 
	implements FacebookCallback<LoginResult>,
	GoogleApiClient.OnConnectionFailedListener{
	private static final String TAG = SocialLoginPresenter.class.getSimpleName();
	
	public interface OnSocialLoginListener {
		void OnResult(JSONObject response);
	}
	
	private final String GRAPH_API_BUSISNESS = "me/ids_for_business";
	/**
	 * The Google sign-in intent and any connection-resolution intent both use this request code,
	 * so both results arrive in the Google branch of onActivityResult.
	 */
	private static final int REQ_GOOGLE_LOGIN = 0;
	
	private CallbackManager mFbCallbackManager;
	private LoginManager mFbLoginManager;
	private GoogleApiClient mGoogleApiClient;
	
	/**
	 * Business-scoped Facebook IDs from the latest Facebook login, cleared again before a Google
	 * login so that path sends an empty list.
	 */
	protected ArrayList<FbAccountInfo> 		mFbAccList = new ArrayList<FbAccountInfo>();
	protected UserInfo							mUserInfo = null;
	protected String							mRequestId = "";
	protected boolean							isTransfer = false;
	protected boolean							isLogin = false;
	protected boolean							isAutoJoin = true;
	protected OnSocialLoginListener 			mListener = null;

	public SocialLoginPresenter(Activity context) {
		super(context);
		
		//FaceBook
        if(!FacebookSdk.isInitialized()) {
        	// The Facebook SDK is initialized only once per process, using the application
        	// context.
        	FacebookSdk.sdkInitialize(mContext.getApplicationContext());
        }
        
		mFbCallbackManager = CallbackManager.Factory.create();
		mFbLoginManager = LoginManager.getInstance();
		// Logging out first discards any earlier Facebook session, so each presenter starts a
		// fresh Facebook login.
		if(mFbLoginManager != null) 
			mFbLoginManager.logOut();
		mFbLoginManager.registerCallback(mFbCallbackManager, this);
		
		//Google
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestEmail()
				.build();
		// If the Google client cannot be built, the exception is only logged and mGoogleApiClient
		// stays null.
		try {
			mGoogleApiClient = new GoogleApiClient.Builder(context)
					.addApi(Auth.GOOGLE_SIGN_IN_API, gso)
					.build();
			mGoogleApiClient.registerConnectionFailedListener(this);
			
		}catch (IllegalStateException ise) {
			StoveLogger.e(TAG, "", ise);
		}
		
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		// Every activity result is offered to the Facebook callback manager first, which
		// dispatches to onSuccess, onCancel or onError.
		if(mFbCallbackManager != null)
			mFbCallbackManager.onActivityResult(requestCode, resultCode, data);
		
		if(requestCode == REQ_GOOGLE_LOGIN) {
			// The result is parsed when the code is RESULT_OK or any data came back, so a non-OK
			// result carrying data is still read.
			if(Activity.RESULT_OK == resultCode || data != null) {
				StoveProgress.createProgressBar(mContext, true);
				GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
				GoogleSignInAccount account = null;
				// An unsuccessful sign-in leaves account null, so handleSignInResult only closes
				// the progress bar.
				if(result.isSuccess()) {
					account = result.getSignInAccount();
				}
				
				handleSignInResult(account);
			}
		}
	}
	
	public void setTransfer(boolean isTransfer) {
		this.isTransfer = isTransfer;
	}
	
	public void setAutoJoin(boolean isAutoJoin) {
		this.isAutoJoin = isAutoJoin;
	}
	
	public void setLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}
	
	public void loginByGoogle(String requestId, OnSocialLoginListener listener) { 
		if(mContext instanceof Activity) {
			// The request ID and listener are stored before starting sign-in because the result
			// arrives later through onActivityResult.
			mRequestId = requestId;
			mListener = listener;
			Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
			((Activity)mContext).startActivityForResult(signInIntent, REQ_GOOGLE_LOGIN); 
		} else {
			StoveToast.showToast(mContext, "No Activity..");
		}
	}
	
	
	public void loginByFacebook(String requestId, OnSocialLoginListener listener) {
		List<String> permissions = Arrays.asList("public_profile", "email", "user_friends");
		if(mContext instanceof Activity) {
			mRequestId = requestId;
			mListener = listener;
			
			mFbLoginManager.logInWithReadPermissions((Activity) mContext, permissions);
		} else {
			StoveToast.showToast(mContext, "No Activity..");
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		StoveProgress.destroyProgressBar();
		// A resolvable failure reuses REQ_GOOGLE_LOGIN, so its outcome comes back through
		// onActivityResult like a normal sign-in.
		if(result != null && result.hasResolution()) {
			try {
				result.startResolutionForResult((Activity) mContext, REQ_GOOGLE_LOGIN);
			} catch(IntentSender.SendIntentException se) {
				StoveLogger.e(TAG, "", se);
			}
		}
	}
	
	@Override
	public void onSuccess(LoginResult result) {
		Bundle params = new Bundle();
		// Asks ids_for_business for each entry's ID and app, which become the FbAccountInfo list
		// sent with the login.
		params.putString("fields", "id, app");

		GraphRequest graphRequest = new GraphRequest(AccessToken.getCurrentAccessToken(),
				GRAPH_API_BUSISNESS, params, HttpMethod.GET, new GraphRequest.Callback() {

			@Override
			public void onCompleted(GraphResponse response) {

				mFbAccList.clear();
				JSONArray data = response.getJSONObject().optJSONArray("data");
				if (data != null && data.length() > 0) {
					JSONObject tmp;

					for (int i = 0; i < data.length(); i++) {
						tmp = data.optJSONObject(i);

						if (tmp != null) {
							try {
								FbAccountInfo info = new FbAccountInfo();
								info.setFbId(tmp.optString("id"));
								// An entry without an app object throws here; the exception is
								// caught and only that entry is skipped.
								info.setAppId(tmp.optJSONObject("app").optString("id"));
								mFbAccList.add(info);
							} catch (Exception e) {
								StoveLogger.e(TAG, "Facebook Graph API Business ids Error...", e);
							}
						}
					}
				}

				// Runs after the business-ID list is built, so the me request and the login both
				// see the filled mFbAccList.
				GraphRequest.GraphJSONObjectCallback gCallback = new GraphRequest.GraphJSONObjectCallback() {
					@Override
					public void onCompleted(JSONObject object, GraphResponse response) {
						if (object == null) {
							StoveLogger.e(TAG, "Facebook Me Info Error...");
							StoveUtils.showAlert(mContext, S.getString(mContext,
									"login_alert_error_mismatch_logininfo"),
								S.getString(mContext, "common_ui_label_networkcontents"));

						} else {
							String memberId = object.optString("id");
							// For Facebook, the user's ID is the member ID and the current access
							// token is the password, with login type 2.
							String passwd = AccessToken.getCurrentAccessToken().getToken();
							int loginType = 2;

							mUserInfo = new UserInfo();
							mUserInfo.setEmail(object.optString("email"));
							mUserInfo.setAccount_id(object.optString("name"));

							// registFlag is 1 when the login is an account transfer and 0
							// otherwise.
							requestLoginBySocial(memberId, passwd, loginType, (isTransfer ? 1 : 0), mFbAccList);
						}
					}

				};

				GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), gCallback);
				request.executeAsync();
			}
		});
		graphRequest.executeAsync();
	}

	@Override
	public void onCancel() {
		StoveToast.showToast(mContext, "Facebook login canceled.");
	}


	@Override
	public void onError(FacebookException error) {
		if (AccessToken.getCurrentAccessToken() != null) {
			mFbLoginManager.logOut();
		}
		StoveToast.showToast(mContext, "Facebook UserInfo is Null. Retry facebook login");
	}
	
	
	
	/**
	 * The login sent through requestLogin uses memberId for both ID and password, and passwd is
	 * only carried into the retry calls.
	 */
	protected void requestLoginBySocial(final String memberId, final String passwd, final  int loginType, final int registFlag,
			final ArrayList<FbAccountInfo> fbAccounts) {
		
		requestLogin(memberId, memberId, loginType,
				registFlag, mFbAccList, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						StoveProgress.destroyProgressBar();
						// A response with no return_code reads as 0 and is handled as success.
						int returnCode = response.optInt("return_code");
						String returnMessage = response.optString("return_message");
						String accessToken = response.optString("access_token");

						AccountInfo accInfo = null;

						JSONObject jsonAccInfo = response.optJSONObject("account_info");
						if (jsonAccInfo != null) {
							accInfo = StoveGson.gson.fromJson(jsonAccInfo.toString(), AccountInfo.class);
						}

						if (returnCode == 0) {
							if (mListener != null) mListener.OnResult(response);

						} else if (returnCode == 11239) {
							long memberNo = -1;
							if (accInfo != null)
								memberNo = accInfo.getMember_no();

							StoveUtils.showSleepAccountAlert((Activity) mContext,
									memberNo, accessToken, false,
									mRequestId, new StoveUtils.OnSleepAccountListener() {

										@Override
										public void onAwake(boolean isAwake) {
											if (isAwake) {
												requestLoginBySocial(memberId, passwd, loginType, registFlag, fbAccounts);
											} else {
												if (mFbLoginManager != null) {
													mFbLoginManager.logOut();
												}
											}
										}
									});
						} else if (returnCode == 10172) {
							long memberNo = -1L;
							if (accInfo != null)
								memberNo = accInfo.getMember_no();
							else
								memberNo = Stove.getMemberNo();

							String withdrawalDt = response.optString("withdrawal_dt");
							StoveUtils.showUnregisterAccountAlert((Activity) mContext, memberNo, accessToken, "", withdrawalDt, new StoveUtils.OnUnregistAccountListener() {
								@Override
								public void onUnregistCancel(boolean isCancel) {
									if(isCancel) {
										requestLoginBySocial(memberId, passwd, loginType, registFlag, fbAccounts);
									}
								}

								@Override
								public void onUnregistCancelByUser() {

								}

								// Choosing manual login only signs out of Facebook; no further
								// login is started here.
								@Override
								public void onUnregistManualLogin() {

									if(!FacebookSdk.isInitialized())
										FacebookSdk.sdkInitialize(mContext);
									LoginManager login = LoginManager.getInstance();
									if (login != null) {
										login.logOut();
									}
								}
							});
						} else if (returnCode == 10102) { //회원가입 페이지 호출 
							// The join screen, launch number 25, opens only with auto-join on and
							// for Google (9) or Facebook (2) logins. Its extras are turned into a
							// JSON string for the launched activity.
							if (isAutoJoin && (loginType == 9 || loginType == 2)) {
								Bundle extras = new Bundle();
								extras.putString("stove_request_id", mRequestId);
								extras.putString("stove_member_id", memberId);
								extras.putString("stove_password", memberId);
								extras.putInt("stove_join_type", loginType);
								extras.putBoolean("stove_transfer", isTransfer);
								if (mUserInfo != null)
									extras.putParcelable("stove_user_info", mUserInfo);
								extras.putParcelableArrayList("stove_fb_account_info", fbAccounts);

								try {
									showLAUNCHUI(mContext, 25, mRequestId,
											JSONUtil.getBundleToJson(extras).toString());
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
								builder.setMessage(S.getString(mContext,
										"stoveload_alert_error_mismatch"));
								builder.setCancelable(false);
								builder.setPositiveButton(
										S.getStringId(
												mContext,
												"register_ui_button_confirm"),
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {
												dialog.dismiss();
											}
										});
								builder.show();
							}
						} else if (returnCode == 10122) { //이용제한 계정
							// isLogin takes precedence, so a restricted account opens the notice
							// screen, launch number 5, when notice_info is present. Otherwise the
							// transfer or load message is shown.
							if (isLogin) {
								JSONObject jsonNoticeInfo = response.optJSONObject("notice_info");
								if (jsonNoticeInfo != null) {
									try {
										showLAUNCHUI(mContext, 5, mRequestId,
												jsonNoticeInfo.toString());
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							} else if (isTransfer) { //계정 전환
								StoveUtils.showAlert(mContext, "",
										S.getString(mContext,
												"stovelink_alert_error_punish"));
							} else {
								StoveUtils.showAlert(mContext, "",
										S.getString(mContext,
												"stoveload_alert_error_punish"));
							}
						} else {
							// Any other return code shows the server's return_message as-is.
							AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
							builder.setMessage(returnMessage);
							builder.setCancelable(false);
							builder.setPositiveButton(
									S.getStringId(mContext, "register_ui_button_confirm"),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.dismiss();
										}
									});
							builder.show();
						}
					}
				},
				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
						builder.setMessage(S.getString(mContext, "common_ui_label_networkcontents"));
						builder.setCancelable(false);
						builder.setPositiveButton(
								S.getStringId(mContext, "register_ui_button_confirm"),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.dismiss();
									}
								});
						builder.show();
					}
				});
	}
	
	/**
	 * Starts the SDK's StoveActivity, loaded by class name so the class must be present at
	 * runtime; any exception is printed and nothing is launched.
	 */
	protected void showLAUNCHUI(Context context, int launch_no, String requestId, String msg) {
		try {
			Intent intent = new Intent(context, Class.forName("com.fenvozo.stovesdk.activity.StoveActivity"));
			// FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context, and CLEAR_TOP
			// reuses an existing StoveActivity instance.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("PalmpleUI_Number", launch_no);
			if(requestId != null) {
				intent.putExtra("palmple_requestid", requestId);
			}
			
			if(msg != null) {
				intent.putExtra("palmple_message",  msg);
			}
			
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A Google account's email is used as both member ID and password with login type 9, and a
	 * missing display name becomes an empty string.
	 */
	private void handleSignInResult(GoogleSignInAccount account) {
		StoveProgress.destroyProgressBar();
		if(account != null) {
			String memberId = account.getEmail();
			mUserInfo = new UserInfo();
			mUserInfo.setEmail(memberId);
			mUserInfo.setAccount_id(account.getDisplayName() == null ? "" : account.getDisplayName());
			mFbAccList.clear();
			requestLoginBySocial(memberId, memberId, 9, (isTransfer ? 1 : 0), mFbAccList);
		}
	}
	
	@Override
	public void destroy() {
		// The Google client is disconnected before the parent presenter is torn down.
		if(mGoogleApiClient != null) {
			mGoogleApiClient.disconnect();
		}
		
		super.destroy();
	}
}
