/*
 * Builds an email-and-password sign-up screen in code, checks the three fields through a shared
 * StoveEditText callback, and runs a two-step server exchange through RegisterPresenter. The
 * confirm button stays disabled until all three fields report checked. Tapping it calls
 * requestValidRegister first; only when the account does not exist and flag is 0 does it call
 * requestRegister, and otherwise it passes the credentials to UserAgreeNewFragment. A successful
 * registration saves LoginInfo, clears the guest and online tokens, and ends in notifyRegister,
 * which reports a RegisterModel and closes the fragment. mContext is set in onAttach and cleared
 * in onDestroy, so views and handlers rely on running between those two calls.
 */
package com.fenvozo.stovesdk.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.fenvozo.stovesdkcore.FeedBridge;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.data.StoveFile;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.models.AccountInfo;
import com.fenvozo.stovesdkcore.models.LoginInfo;
import com.fenvozo.stovesdkcore.models.RegisterModel;
import com.fenvozo.stovesdkcore.presenter.RegisterPresenter;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;
import com.fenvozo.stovesdkcore.view.ScalableLayout;
import com.fenvozo.stovesdkcore.view.StoveEditText;
import com.fenvozo.stovesdkcore.view.StoveSingleClickListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegisterFragment extends StoveCoreFragment {
	public static final String TAG = RegisterFragment.class.getSimpleName();

	private RegisterPresenter mPresenter;
	private Context mContext;
	/**
	 * Null or empty means no back control is drawn. The value is also passed to checkNotice,
	 * RegisterModel, the agreement Bundle and the listener call for code 10122.
	 */
	private String requestId = null;
	/**
	 * Filled only when registration succeeds and the response carries account_info; otherwise
	 * notifyRegister reports null here.
	 */
	private LoginInfo mLoginInfo = null;
	/**
	 * Defaults to LOAD. CONNECT changes the title, sends 1 as the sixth requestRegister argument,
	 * sets stove_transfer and shows the linked-game dialog before notifying.
	 */
	private LoadAccountFragment.LoadType mLoadType = LoadAccountFragment.LoadType.LOAD;

	private StoveEditText mEtEmail, mEtPassword, mEtPasswordConfirm;
	private Button btConfirm;
	/**
	 * Never reset, so the email guide appears only on the first focus of the email field for the
	 * life of this fragment instance, even if the view is rebuilt.
	 */
	private boolean flagEmail;
	private ScrollView svOtherGame;
	private View vBack, vClose;

	private TextView tvGuide;
	/**
	 * Posted two seconds after the email guide appears. The password focus handlers remove it so a
	 * pending email timer cannot hide the password guide.
	 */
	private Runnable mDismissGuide = new Runnable() {
		@Override
		public void run() {
			tvGuide.setVisibility(View.GONE);
		}
	};

	/**
	 * drawLayout reads this to pick the title, so a later call still changes request arguments but
	 * not the title already drawn.
	 */
	public void setLoadType(LoadAccountFragment.LoadType type) {
		mLoadType = type;
	}

	/**
	 * Whether the back control exists is decided once in drawLayout, so this must be set before
	 * the view is created to affect it.
	 */
	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept as the Activity so the back handler can cast it and call onBackPressed.
		mContext = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPresenter = new RegisterPresenter(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout flBaseLayout = new FrameLayout(mContext);
		layoutInit(flBaseLayout);
		return flBaseLayout;
	}


	@Override
	public void onDestroy() {
		// Runs before mContext is nulled because hideKeyboard takes it as an argument.
		StoveUtils.hideKeyboard(mContext, mEtEmail);
		mPresenter.destroy();
		mContext = null;
		super.onDestroy();
	}

	private RelativeLayout drawLayout() {

		RelativeLayout rlBackground = new RelativeLayout(mContext);
		// Making the background clickable lets a tap outside the fields hide the keyboard.
		rlBackground.setClickable(true);
		rlBackground.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StoveUtils.hideKeyboard(mContext, v);
			}
		});

		setHomeLayoutSize(rlBackground);
		rlBackground.setBackgroundColor(Color.WHITE);

		// The views below are positioned in this 660-unit grid. For example, the close touch area
		// starts at 550 with width 110 and so reaches the right edge at 660, which makes it much
		// wider than its 30-unit icon at 605.
		ScalableLayout slBody = new ScalableLayout(mContext, 660, 660);

		// When requestId is set, vBack stays null, so the click handler's vBack branch can never
		// match.
		if (TextUtils.isEmpty(requestId)) {
			ImageView ivBack = new ImageView(mContext);
			ivBack.setBackgroundResource(S.getDrawableId(mContext, "navi_back_def"));
			slBody.addView(ivBack, 25, 22, 30, 30);

			// An invisible touch target larger than the back icon, placed over the top-left
			// corner.
			vBack = new View(mContext);
			vBack.setClickable(true);
			slBody.addView(vBack, 0, 0, 110, 75);
			vBack.setOnClickListener(onClickListener);
		}

		ImageView ivClose = new ImageView(mContext);
		ivClose.setBackgroundResource(S.getDrawableId(mContext, "navi_close_def"));
		slBody.addView(ivClose, 605, 22, 30, 30);

		vClose = new View(mContext);
		vClose.setClickable(true);
		slBody.addView(vClose, 550, 0, 110, 75);
		vClose.setOnClickListener(onClickListener);

		TextView tvTitle = new TextView(mContext);
		if (mLoadType == LoadAccountFragment.LoadType.LOAD) {
			tvTitle.setText(S.getString(mContext, "settingswitchregular_ui_label_pagetitle"));
		} else {
			tvTitle.setText(S.getString(mContext, "stovelink_ui_button_join"));
		}
		tvTitle.setMaxLines(1);
		tvTitle.setSingleLine(true);
		tvTitle.setEllipsize(TextUtils.TruncateAt.END);
		tvTitle.setTextColor(Color.parseColor("#2e2e2e"));
		tvTitle.setGravity(Gravity.CENTER);
		slBody.addView(tvTitle, 100, 0, 460, 75);
		slBody.setScale_TextSize(tvTitle, 32);

		View vLine = new View(mContext);
		vLine.setBackgroundColor(Color.parseColor("#ec6e19"));
		slBody.addView(vLine, 0, 80, 660, 2);

		mEtEmail = new StoveEditText(mContext);
		// Email validation happens inside StoveEditText; it reports through editTextCallback,
		// which recomputes the button state.
		mEtEmail.setTypeAndCallback(StoveEditText.TYPE_EMAIL, editTextCallback);
		mEtEmail.setBackgroundResource(S.getDrawableId(mContext, "selector_edittext"));
		mEtEmail.setGravity(Gravity.CENTER_VERTICAL);
		mEtEmail.setPadding(40, 0, 40, 0);
		mEtEmail.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		mEtEmail.setHint(S.getStringId(mContext, "settingswitchregular_ui_input_email"));
		mEtEmail.setTextColor(Color.parseColor("#2e2e2e"));
		mEtEmail.setSingleLine(true);
		mEtEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		mEtEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Shows the email hint only on the first gain of focus and schedules it to hide
				// after 2000 ms.
				if (!flagEmail && hasFocus) {
					flagEmail = true;
					tvGuide.setText(S.getString(mContext, "settingswitchregular_ui_layer_email"));
					tvGuide.setVisibility(View.VISIBLE);
					tvGuide.postDelayed(mDismissGuide, 2000L);
				}
			}
		});

		slBody.addView(mEtEmail, 50, 120, 560, 100);
		slBody.setScale_TextSize(mEtEmail, 31);

		mEtPassword = new StoveEditText(mContext);
		mEtPasswordConfirm = new StoveEditText(mContext);
		// Each password field is given the other one, so mEtPasswordConfirm must already be
		// constructed at this point. The confirm field is linked back at its own setup below.
		mEtPassword.setCallbackAndPassword(StoveEditText.TYPE_SAFE_PASSWORD, editTextCallback, mEtPasswordConfirm);
		mEtPassword.setBackgroundResource(S.getDrawableId(mContext, "selector_edittext"));
		mEtPassword.setGravity(Gravity.CENTER_VERTICAL);
		mEtPassword.setPadding(40, 0, 40, 0);
		mEtPassword.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		mEtPassword.setHint(S.getStringId(mContext, "settingswitchregular_ui_input_password"));
		mEtPassword.setTextColor(Color.parseColor("#2e2e2e"));
		mEtPassword.setSingleLine(true);
		mEtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		mEtPassword.setTransformationMethod(new PasswordTransformationMethod());
		mEtPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Fires on both gaining and losing focus. While either password is unchecked, the
				// hint stays visible with no timer until onChecked hides it.
				if (!mEtPassword.isChecked() || !mEtPasswordConfirm.isChecked()) {
					tvGuide.setText(S.getString(mContext, "settingswitchregular_ui_layer_password"));
					tvGuide.setVisibility(View.VISIBLE);
					tvGuide.removeCallbacks(mDismissGuide);
				} else {
					tvGuide.setVisibility(View.GONE);
				}
			}
		});

		slBody.addView(mEtPassword, 50, 230, 560, 100);
		slBody.setScale_TextSize(mEtPassword, 31);

		mEtPasswordConfirm.setCallbackAndPassword(StoveEditText.TYPE_PASSWORD_CONFIRM, editTextCallback, mEtPassword);
		mEtPasswordConfirm.setBackgroundResource(S.getDrawableId(mContext, "selector_edittext"));
		mEtPasswordConfirm.setGravity(Gravity.CENTER_VERTICAL);
		mEtPasswordConfirm.setPadding(40, 0, 40, 0);
		mEtPasswordConfirm.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		mEtPasswordConfirm.setHint(S.getStringId(mContext, "settingswitchregular_ui_input_passwordretype"));
		mEtPasswordConfirm.setTextColor(Color.parseColor("#2e2e2e"));
		mEtPasswordConfirm.setSingleLine(true);
		mEtPasswordConfirm.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		mEtPasswordConfirm.setTransformationMethod(new PasswordTransformationMethod());
		mEtPasswordConfirm.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!mEtPassword.isChecked() || !mEtPasswordConfirm.isChecked()) {
					tvGuide.setText(S.getString(mContext, "settingswitchregular_ui_layer_password"));
					tvGuide.setVisibility(View.VISIBLE);
					tvGuide.removeCallbacks(mDismissGuide);
				} else {
					tvGuide.setVisibility(View.GONE);
				}
			}
		});

		slBody.addView(mEtPasswordConfirm, 50, 340, 560, 100);
		slBody.setScale_TextSize(mEtPasswordConfirm, 31);

		btConfirm = new Button(mContext);
		btConfirm.setBackgroundResource(S.getDrawableId(mContext, "selector_common_button"));
		btConfirm.setText(S.getStringId(mContext, "settingswitchregular_ui_button_confirm"));
		btConfirm.setGravity(Gravity.CENTER);
		btConfirm.setTextColor(Color.WHITE);
		// Starts dim at 0.2 and disabled. Only editTextCallback enables it, once all three fields
		// are checked.
		StoveUtils.setAlpha(btConfirm, 0.2F);
		btConfirm.setEnabled(false);
		btConfirm.setOnClickListener(onClickListener);
		slBody.addView(btConfirm, 50, 450, 560, 100);
		slBody.setScale_TextSize(btConfirm, 34);

		// Added last, so it sits above the title at the top of the grid across the full 660 width.
		// The focus listeners that use it only run after this assignment.
		tvGuide = new TextView(getActivity());
		tvGuide.setPadding(45, 15, 45, 15);
		tvGuide.setBackgroundResource(S.getDrawableId(getActivity(), "layer_popup_bg_b90"));
		tvGuide.setTextColor(Color.WHITE);
		tvGuide.setGravity(Gravity.CENTER);
		tvGuide.setVisibility(View.GONE);
		slBody.addView(tvGuide, 0, 0, 660, 100);
		slBody.setScale_TextSize(tvGuide, 25);

		rlBackground.addView(slBody);

		return rlBackground;
	}

	private void layoutInit(FrameLayout v) {
		v.addView(drawLayout());
	}

	/**
	 * Called by any of the three fields. The null checks let it run safely before drawLayout has
	 * assigned every view and the button.
	 */
	private StoveEditText.StoveEditTextCallback editTextCallback = new StoveEditText.StoveEditTextCallback() {
		@Override
		public void onChecked() {
			if (mEtPassword != null && mEtPasswordConfirm != null && mEtPassword.isChecked() && mEtPasswordConfirm.isChecked()) {
				tvGuide.setVisibility(View.GONE);
			}
			if (btConfirm != null && mEtEmail != null && mEtPassword != null && mEtPasswordConfirm != null) {
				if (mEtEmail.isChecked() && mEtPassword.isChecked() && mEtPasswordConfirm.isChecked()) {
					StoveUtils.setAlpha(btConfirm, 1.0F);
					btConfirm.setEnabled(true);
				} else {
					StoveUtils.setAlpha(btConfirm, 0.2F);
					btConfirm.setEnabled(false);
				}
			}
		}
	};

	/**
	 * Dispatches by view identity. StoveSingleClickListener is used so that a single tap triggers
	 * one action, such as one validation request.
	 */
	private StoveSingleClickListener onClickListener = new StoveSingleClickListener() {
		@Override
		public void onSingleClick(View v) {
			if (v == vBack) {
				((Activity) mContext).onBackPressed();
			} else if (v == vClose) {
				finish();
			} else if (v == btConfirm) {
				// Step one checks whether the email can register. Each response handler here
				// begins by removing the progress bar.
				mPresenter.requestValidRegister(mEtEmail.getText().toString(), mEtPassword.getText().toString(), new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						StoveProgress.destroyProgressBar();

						// optInt returns 0 when return_code is absent, so a response without it
						// takes the success branch.
						int returnCode = response.optInt("return_code");
						if (returnCode == 0) {

							// flag 0 registers immediately with an empty list. Any other value
							// opens the agreement screen, for example flag 2 becomes
							// stove_term_type 2.
							int flag = response.optInt("flag");
							// optString returns an empty string when account_exist is missing, so
							// anything other than exactly "N" shows the existing-account alert.
							if ("N".equals(response.optString("account_exist"))) {

								if (flag == 0) {
									// Arguments in order: email, password, 1, 1, flag (always 0 on
									// this branch), then 1 for CONNECT or 0 otherwise, and an
									// empty list.
									mPresenter.requestRegister(mEtEmail.getText().toString(), mEtPassword.getText().toString(), 1, 1, flag, (mLoadType == LoadAccountFragment.LoadType.CONNECT ? 1 : 0), new ArrayList<>(), new Response.Listener<JSONObject>() {

										@Override
										public void onResponse(JSONObject response) {
											StoveProgress.destroyProgressBar();

											int returnCode = response.optInt("return_code");
											String returnMessage = response.optString("return_message");

											if (returnCode == 0) {
												JSONObject jsonAccInfo = response.optJSONObject("account_info");
												if (jsonAccInfo != null) {
													AccountInfo accountInfo = StoveGson.gson.fromJson(jsonAccInfo.toString(), AccountInfo.class);
													// expires_in must be a decimal string.
													// Long.parseLong throws NumberFormatException
													// otherwise, including the empty string optString
													// returns when the key is absent.
													mLoginInfo = mPresenter.saveLoginInfo(accountInfo, Long.parseLong(response.optString("expires_in")), response.optString("access_token"), response.optString("refresh_token"));
												}
												// Guest and online tokens are cleared whether or not
												// account_info was present.
												StoveFile.removeGuestRefreshToken();
												FeedBridge.getInstance().removeOnlineToken(getContext());

												// When checkNotice returns true, this handler
												// neither notifies nor finishes.
												if (!checkNotice(requestId, response)) {
													if (mLoadType == LoadAccountFragment.LoadType.CONNECT) {
														StringBuffer sbMsg = new StringBuffer();
														sbMsg.append(S.getString(getContext(), "stovelink_alert_notice_all_game_link"));

														// If game_list holds games A and B, the message
														// becomes the notice text, then a newline, then "A,
														// B".
														JSONArray games = response.optJSONArray("game_list");
														if (games != null) {
															sbMsg.append("\n");
															for (int i = 0; i < games.length(); i++) {
																JSONObject gameInfo = games.optJSONObject(i);
																if (i != 0) {
																	sbMsg.append(", ");
																}
																sbMsg.append(gameInfo.optString("game_nm"));
															}
														}

														AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
														builder.setMessage(sbMsg.toString());
														builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
															@Override
															public void onClick(DialogInterface dialog, int which) {
																// Notification waits for OK. The dialog is not
																// cancelable, so OK is the only way to reach it.
																notifyRegister(returnCode, returnMessage);
															}
														});
														builder.setCancelable(false);
														builder.show();
													} else {
														notifyRegister(returnCode, returnMessage);
													}
												}
											} else if (returnCode == 10124) {
												// Code 10124 from either request shows the same
												// alert as an existing account.
												responseAlreadyExistMember();
											} else if (returnCode == 10122) {
												// notice_info may be absent, in which case null is
												// passed to the listener.
												JSONObject jsonNotice = response.optJSONObject("notice_info");
												// The fragment stays open and reports only through
												// the inherited listener, with requestId and a fixed
												// action string.
												listener.onReceive(requestId, "com.palmple.action.BAN", jsonNotice);
											} else {
												// Any other failure shows the server's
												// return_message as is. Unlike the validation step,
												// there is no fallback text.
												AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
												builder.setMessage(returnMessage);
												builder.setCancelable(false);
												builder.setPositiveButton(S.getStringId(getActivity(), "settingswitchregular_ui_button_confirm"), new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int id) {
														dialog.dismiss();
													}
												});
												builder.show();
											}
										}
									});
								} else {
									// The agreement fragment receives the email and password as
									// typed, plus requestId and the transfer flag, so it can
									// complete the registration itself.
									Bundle params = new Bundle();
									params.putInt("uiID", 22);
									params.putInt("stove_term_type", flag);
									params.putString("stove_member_id", mEtEmail.getText().toString());
									params.putString("stove_password", mEtPassword.getText().toString());
									params.putInt("stove_join_type", 1);
									params.putString("stove_request_id", requestId);
									params.putBoolean("stove_transfer", mLoadType == LoadAccountFragment.LoadType.CONNECT);

									UserAgreeNewFragment fragment = new UserAgreeNewFragment();
									fragment.setArguments(params);
									replaceFragment(fragment);
								}
							} else {
								responseAlreadyExistMember();
							}
						} else if (returnCode == 10124) {
							responseAlreadyExistMember();
						} else {
							// An empty or missing message falls back to a generic network string.
							String message = response.optString("return_message");
							if (TextUtils.isEmpty(message)) {
								message = S.getString(getActivity(), "common_ui_label_networkcontents");
							}
							AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
							builder.setMessage(message);
							builder.setPositiveButton(android.R.string.ok, null);
							builder.show();
						}
					}
				});
			}
		}
	};

	/**
	 * A non-cancelable alert whose button only dismisses it, leaving the user on the form to
	 * change the email.
	 */
	private void responseAlreadyExistMember() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(S.getString(getActivity(), "settingswitchregular_alert_error_emailexist"));
		builder.setCancelable(false);
		builder.setPositiveButton(S.getStringId(getActivity(), "settingswitchregular_ui_button_confirm"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	private void notifyRegister(int returnCode, String returnMessage) {
		// mLoginInfo may be null here if the success response lacked account_info.
		StoveNotifier.notifyRegister(new RegisterModel(requestId, returnCode, returnMessage, mLoginInfo));
		StoveToast.showToast(getActivity(), "Success!");

		// notifyRegister can run from a dialog click after the screen began closing, so finish is
		// skipped when the activity is gone or already finishing.
		if (getActivity() != null && !getActivity().isFinishing()) {
			finish();
		}
	}

	/**
	 * isShown also requires every ancestor to be visible. The method returns false whenever
	 * svOtherGame is null.
	 */
	public boolean isShownOtherGameView() {
		// svOtherGame is never created in this fragment
		return svOtherGame != null && svOtherGame.isShown();
	}
}
