/*
 * Builds a settings screen entirely in code, as ScalableLayout rows stacked in a scrolling column.
 * onCreateView calls drawLayout, which picks rows from the account type, guest mode and
 * OnlineSetting flags, and makeNode builds each row. When game push is enabled, a GET to the
 * push-info endpoint sets the two switches before their change listener is attached. Later flips
 * send a PUT through requestGamePushSetting and either apply the server's reply or roll back to
 * mPushYn and mNightYn. Row clicks go through one listener that opens other fragments, dialogs or
 * account actions, and every Volley request is tagged with TAG so onDestroy can cancel it.
 */
package com.fenvozo.stovesdk.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.core.StoveCore;
import com.fenvozo.stovesdkcore.core.StoveCoreInterface;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.loader.CertifiedEmailLoader;
import com.fenvozo.stovesdkcore.loader.LoadManager;
import com.fenvozo.stovesdkcore.loader.LoadTask;
import com.fenvozo.stovesdkcore.models.CertifiedEmailResult;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;
import com.fenvozo.stovesdkcore.view.ScalableLayout;
import com.fenvozo.stovesdkcore.view.StoveSingleClickListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Row views are kept as fields so the shared click listener can tell them apart by identity; a row
 * that drawLayout did not add stays null and so never matches a clicked view.
 */
public class SettingFragment extends StoveCoreFragment {

	/**
	 * TAG serves both as the log tag and as the Volley request tag that onDestroy passes to
	 * cancelAll.
	 */
	private final String TAG = SettingFragment.class.getSimpleName();

	/**
	 * Set in onAttach, which runs before onCreateView, so drawLayout and makeNode can build views
	 * with it; onDestroy sets it back to null.
	 */
	private Context mContext;
	/**
	 * Created in onCreateView only if it is null, so a rebuilt view reuses the same queue;
	 * onDestroy cancels, stops and clears it.
	 */
	private RequestQueue mQueue;
	private View vBack, vClose;
	/**
	 * Found by id inside their rows in drawLayout, and left null when the matching push row is not
	 * built, which is why every use below is null-checked.
	 */
	private Switch mTbPushAgree;
	private Switch mTbNightPushAgree;
	private ScalableLayout mSlConnectAccount, mSlLoadAccount, mSlWithDraw;
	private ScalableLayout slAccountManagement, slInquiry, slLogout, slTermsOfUse, slUnregister;
	/**
	 * Built in onCreateView from a resource pattern and used only by showTermAgreeAlert to stamp
	 * the time of a consent change.
	 */
	private SimpleDateFormat mDateFormat;
	/**
	 * True while the consent alert is open, so replies to further switch flips do not stack a
	 * second alert on top of it.
	 */
	private boolean isTermAlertShow = false;
	/**
	 * Last push values the server reported, kept as raw strings and compared with "Y". Both stay
	 * null until a reply carries the field, and the rollback path restores the switches from them.
	 */
	private String mPushYn;
	private String mNightYn;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The attaching activity becomes the context used for all view construction in this
		// fragment.
		mContext = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		StoveLogger.d(TAG, "SettingFragment onCreate()");
		FrameLayout flBaseLayout = new FrameLayout(getActivity());
		// The view tree is built before the queue and date format exist, because drawLayout uses
		// neither.
		layoutInit(flBaseLayout);

		if (mQueue == null)
			mQueue = Volley.newRequestQueue(getContext());
		// The format uses the default locale, with only the pattern taken from string resources.
		mDateFormat = new SimpleDateFormat(getString(R.string.useragree_date_format));

		// This is the same flag that makes drawLayout build the push row, so mTbPushAgree exists
		// here, while mTbNightPushAgree also needs the night flag.
		if (OnlineSetting.getInstance().isGamePush()) {
			// The callback sets the switches from the server state; the night switch is enabled
			// only when push is on, so night alarms can't be changed while push is off.
			requestGamePushCheck(new OnPushinfoListener() {
				@Override
				public void onPushInfo(boolean result, boolean isPush, boolean isNight) {
					if (result) {
						if (mTbPushAgree != null)
							mTbPushAgree.setChecked(isPush);

						if (mTbNightPushAgree != null)
							mTbNightPushAgree.setEnabled(isPush);

						if (mTbNightPushAgree != null)
							mTbNightPushAgree.setChecked(isNight);

					} else {
						// On any failure both switches show off and the night switch is disabled,
						// whatever was shown before.
						if (mTbPushAgree != null)
							mTbPushAgree.setChecked(false);

						if (mTbNightPushAgree != null)
							mTbNightPushAgree.setEnabled(false);

						if (mTbNightPushAgree != null)
							mTbNightPushAgree.setChecked(false);
					}

					// Listeners are attached only after the setChecked calls above, so loading the
					// server state does not count as a user change and does not send a PUT back.
					if (mTbPushAgree != null)
						mTbPushAgree.setOnCheckedChangeListener(toggleButtonListener);

					if (mTbNightPushAgree != null)
						mTbNightPushAgree.setOnCheckedChangeListener(toggleButtonListener);
				}
			});
		}
		return flBaseLayout;
	}

	/**
	 * Lays out on a 660 by 660 design grid that ScalableLayout scales to the real size. The header
	 * takes y 0 to 82 and the scroll area the remaining 578 units, since 82 + 578 = 660.
	 */
	private RelativeLayout drawLayout() {
		RelativeLayout rlBackground = new RelativeLayout(getActivity());
		setHomeLayoutSize(rlBackground);
		rlBackground.setBackgroundColor(Color.WHITE);

		ScalableLayout slBody = new ScalableLayout(getActivity(), 660, 660);

		ImageView ivBack = new ImageView(getActivity());
		ivBack.setBackgroundResource(R.drawable.navi_back_def);
		slBody.addView(ivBack, 25, 22, 30, 30);

		// This invisible 110 by 75 view covers the 30 by 30 back icon to give a larger touch
		// target. The click listener compares against this view, not the icon; the close view
		// below works the same way.
		vBack = new View(getActivity());
		vBack.setClickable(true);
		slBody.addView(vBack, 0, 0, 110, 75);
		vBack.setOnClickListener(onClickListener);

		ImageView ivClose = new ImageView(mContext);
		ivClose.setBackgroundResource(R.drawable.navi_close_def);
		slBody.addView(ivClose, 605, 22, 30, 30);

		vClose = new View(mContext);
		vClose.setClickable(true);
		slBody.addView(vClose, 550, 0, 110, 75);
		vClose.setOnClickListener(onClickListener);

		TextView tvTitle = new TextView(getActivity());
		tvTitle.setText(R.string.setting_ui_label_pagetitle);
		tvTitle.setMaxLines(1);
		tvTitle.setSingleLine(true);
		tvTitle.setEllipsize(TextUtils.TruncateAt.END);
		tvTitle.setTextColor(Color.parseColor("#2e2e2e"));
		tvTitle.setGravity(Gravity.CENTER);
		slBody.addView(tvTitle, 100, 0, 460, 75);
		slBody.setScale_TextSize(tvTitle, 32);

		View vLine = new View(getActivity());
		vLine.setBackgroundColor(Color.parseColor("#ec6e19"));
		slBody.addView(vLine, 0, 80, 660, 2);

		ScrollView svBody = new ScrollView(mContext);
		svBody.setVerticalScrollBarEnabled(false);
		slBody.addView(svBody, 0, 82, 660, 578);

		LinearLayout llBody = new LinearLayout(mContext);
		llBody.setOrientation(LinearLayout.VERTICAL);

		// my info
		ScalableLayout slMyInfo = new ScalableLayout(mContext, 660, 90);

		TextView tvMyInfo = new TextView(mContext);
		tvMyInfo.setText(R.string.setting_ui_label_subtitle_myinfo);
		tvMyInfo.setTextColor(Color.parseColor("#999999"));
		tvMyInfo.setGravity(Gravity.CENTER_VERTICAL);
		slMyInfo.addView(tvMyInfo, 50, 0, 200, 90);
		slMyInfo.setScale_TextSize(tvMyInfo, 22);

		TextView tvUserNum = new TextView(mContext);
		// The member number from Stove follows the label after a single space.
		tvUserNum.setText(getString(R.string.setting_ui_label_memberno) + " " + Stove.getMemberNo());
		tvUserNum.setTextColor(Color.parseColor("#999999"));
		tvUserNum.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		slMyInfo.addView(tvUserNum, 200, 0, 410, 90);
		slMyInfo.setScale_TextSize(tvUserNum, 22);

		View vMyInfoLine = new View(mContext);
		vMyInfoLine.setBackgroundColor(Color.parseColor("#e8e8e8"));
		slMyInfo.addView(vMyInfoLine, 0, 87, 660, 3);
		llBody.addView(slMyInfo);

		// Account type 0 shows only the connect row and type 1 only the account management row;
		// any other value shows neither.
		if (Stove.getAccountType() == 0) {
			mSlConnectAccount = makeNode(getString(R.string.setting_ui_button_stovelink), true, false, true, "");
			mSlConnectAccount.setOnClickListener(onClickListener);
			llBody.addView(mSlConnectAccount);
		} else if (Stove.getAccountType() == 1) {
			slAccountManagement = makeNode(getString(R.string.setting_ui_button_account), true, false, true, null);
			slAccountManagement.setOnClickListener(onClickListener);
			llBody.addView(slAccountManagement);
		}

		// The load row appears only in guest start mode, which is also the mode in which the
		// logout row below is left out.
		if (Stove.isGuestStartMode()) {
			mSlLoadAccount = makeNode(getString(R.string.setting_ui_button_stoveload), true, false, true,  null);
			mSlLoadAccount.setOnClickListener(onClickListener);
			llBody.addView(mSlLoadAccount);
		}

		// The section header is added under the same flag as the push switch, so the header never
		// appears without its rows.
		if (OnlineSetting.getInstance().isGamePush()) {
			ScalableLayout slSettingMessenger = new ScalableLayout(mContext, 660, 90);

			TextView tvSettingMessenger = new TextView(mContext);
			tvSettingMessenger.setText(R.string.setting_ui_label_subtitle_messengeralarm);
			tvSettingMessenger.setTextColor(Color.parseColor("#999999"));
			tvSettingMessenger.setGravity(Gravity.CENTER_VERTICAL);
			slSettingMessenger.addView(tvSettingMessenger, 50, 0, 500, 90);
			slSettingMessenger.setScale_TextSize(tvSettingMessenger, 22);

			View vSettingMessengerLine = new View(mContext);
			vSettingMessengerLine.setBackgroundColor(Color.parseColor("#e8e8e8"));
			slSettingMessenger.addView(vSettingMessengerLine, 0, 87, 660, 3);
			llBody.addView(slSettingMessenger);
		}

		if (OnlineSetting.getInstance().isGamePush()) {
			// push toggle button.
			ScalableLayout slPushAgree = makeNode(getString(R.string.settinagree_ui_button_gamepush), false, true, true, null);

			// makeNode gave the Switch the id id_toggle, so it is looked up within this row. On
			// the first build mPushYn is null and the switch starts off; when the view is rebuilt
			// from the back stack, the last confirmed value shows until the new check returns.
			mTbPushAgree = slPushAgree.findViewById(R.id.id_toggle);
			mTbPushAgree.setOnCheckedChangeListener(null);
			mTbPushAgree.setChecked("Y".equals(mPushYn));
			llBody.addView(slPushAgree);
		}

		// The night row needs both the game push and night push flags.
		if(OnlineSetting.getInstance().isGamePush() && OnlineSetting.getInstance().isNightPush()) {
			// night push toggle button.
			ScalableLayout slNightPushAgree = makeNode(getString(R.string.settinagree_ui_button_nightpush), false, true, true,null);
			// Same as the push switch: the listener is cleared first so the initial state does not
			// trigger a server update. mNightYn is still null here, so the switch starts unchecked.
			mTbNightPushAgree = slNightPushAgree.findViewById(R.id.id_toggle);
			mTbNightPushAgree.setOnCheckedChangeListener(null);
			mTbNightPushAgree.setChecked("Y".equals(mNightYn));
			llBody.addView(slNightPushAgree);
		}

		ScalableLayout slCustomer = new ScalableLayout(mContext, 660, 90);

		TextView tvCustomer = new TextView(mContext);
		tvCustomer.setText(R.string.setting_ui_label_subtitle_customercenter);
		tvCustomer.setTextColor(Color.parseColor("#999999"));
		tvCustomer.setGravity(Gravity.CENTER_VERTICAL);
		slCustomer.addView(tvCustomer, 50, 0, 500, 90);
		slCustomer.setScale_TextSize(tvCustomer, 22);

		View vCustomerLine = new View(mContext);
		vCustomerLine.setBackgroundColor(Color.parseColor("#e8e8e8"));
		slCustomer.addView(vCustomerLine, 0, 87, 660, 3);
		llBody.addView(slCustomer);

		// The terms row has no arrow, so makeNode does not mark it clickable, but setting a click
		// listener makes it clickable anyway.
		slTermsOfUse = makeNode(getString(R.string.setting_ui_button_accessterms), false, false, true, null);
		slTermsOfUse.setOnClickListener(onClickListener);
		llBody.addView(slTermsOfUse);

		// Logout is offered only when the online setting allows it and the session is not in guest
		// start mode.
		if (OnlineSetting.getInstance().isShowLogout() && !Stove.isGuestStartMode()) {
			slLogout = makeNode(getString(R.string.setting_ui_button_logout), false, false, true, null);
			slLogout.setOnClickListener(onClickListener);
			llBody.addView(slLogout);
		}

		// Two rows share the unregister flag. The dropout row goes through requestResource, while
		// the withdraw row below, added only when the account type isn't 0, leaves the app for a
		// web page.
		if (OnlineSetting.getInstance().isShowUnregister()) {
			slUnregister = makeNode(getString(R.string.setting_ui_button_dropout), false, false, true, null);
			slUnregister.setOnClickListener(onClickListener);
			llBody.addView(slUnregister);
		}

		if (OnlineSetting.getInstance().isShowUnregister() && (Stove.getAccountType() != 0)) {
			mSlWithDraw = makeNode(getString(R.string.setting_ui_button_unregister), false, false, true, null);
			mSlWithDraw.setOnClickListener(onClickListener);
			llBody.addView(mSlWithDraw);
		}

		// The version rows get no listener and only display text.
		ScalableLayout slSdkVersion = makeNode(getString(R.string.setting_ui_label_sdkversion) + " 1.8.2.3", false, false, true, null);
		llBody.addView(slSdkVersion);

		ScalableLayout slGameVersion = makeNode(getString(R.string.setting_ui_label_gameversion) + " " + StoveUtils.getAppVersion(mContext), false, false, true,  null);
		llBody.addView(slGameVersion);

		// llBody is the single child of the ScrollView, and every row above was added to it in
		// display order.
		svBody.addView(llBody);
		rlBackground.addView(slBody);

		return rlBackground;
	}

	/**
	 * Builds one 660-wide row, adding 80 units for a message box when cmsg is non-empty. Example:
	 * a null or "" cmsg gives height 90 with the divider at y 89; cmsg "x" gives height 170, the
	 * message at y 89 with height 70, and the divider at y 169.
	 */
	private ScalableLayout makeNode(String title, boolean showArrow, boolean isToggle, boolean enable, String cmsg) {
		int plusheight = (TextUtils.isEmpty(cmsg) ? 0 : 80);
		ScalableLayout sl = new ScalableLayout(mContext, 660, 90 + plusheight);
		TextView tvTitle = new TextView(mContext);
		tvTitle.setText(title);
		// enable changes only the title color, so a row passed false would still respond to
		// clicks.
		tvTitle.setTextColor((enable ? Color.parseColor("#2e2e2e") : Color.parseColor("#d6d6d6")));
		tvTitle.setGravity(Gravity.CENTER_VERTICAL);
		sl.addView(tvTitle, 50, 0, 470, 90);
		sl.setScale_TextSize(tvTitle, 27);

		// Only arrow rows get the pressed-state background and are marked clickable here.
		if (showArrow) {
			ImageView ivArrow = new ImageView(mContext);
			ivArrow.setImageResource(R.drawable.arrow_icon_gray);
			sl.addView(ivArrow, 598, 33, 12, 24);
			sl.setClickable(true);
			sl.setBackgroundResource(R.drawable.selector_white_btn);
		}

		if (isToggle) {
			Switch tbCheck = new Switch(mContext);
			// The fixed id lets drawLayout find the switch with findViewById. Each lookup starts
			// from its own row, so two toggle rows sharing the id do not clash.
			tbCheck.setId(R.id.id_toggle);
			// Empty on and off labels leave only the thumb and track visible.
			tbCheck.setTextOff("");
			tbCheck.setTextOn("");
			sl.addView(tbCheck, 525, 20.5f, 90, 49);

		}

		if (!TextUtils.isEmpty(cmsg)) {
			TextView tvMsg = new TextView(mContext);
			tvMsg.setTextColor(Color.parseColor("#AFAFAF"));
			tvMsg.setText(cmsg);
			tvMsg.setBackgroundColor(Color.parseColor("#F9F9F9"));
			tvMsg.setPadding(5, 5, 5, 5);
			sl.addView(tvMsg, 50, 89, 550, plusheight - 10);
			sl.setScale_TextSize(tvMsg, 15);
		}

		View vLine = new View(mContext);
		vLine.setBackgroundColor(Color.parseColor("#e8e8e8"));
		// The 1-unit divider sits on the last unit of the row's height, for example at y 89 in a
		// 90-high row.
		sl.addView(vLine, 0, (plusheight) + 89, 660, 1);

		return sl;
	}

	private void layoutInit(FrameLayout v) {
		// The FrameLayout holds only the RelativeLayout built by drawLayout.
		v.addView(drawLayout());
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onDestroy() {
		// The context and several row fields are cleared so that the fragment no longer points at
		// the activity or its views after destruction.
		mContext = null;
		slAccountManagement = null;
		slInquiry = null;
		slLogout = null;
		slTermsOfUse = null;
		slUnregister = null;
		// All requests on mQueue are tagged with TAG and are cancelled here before the queue is
		// stopped.
		if (mQueue != null) {
			mQueue.cancelAll(TAG);
			mQueue.stop();
			mQueue = null;
		}
		super.onDestroy();
	}

	/**
	 * Dispatches on the identity of the clicked view; each branch handles one row or header button
	 * built in drawLayout.
	 */
	private StoveSingleClickListener onClickListener = new StoveSingleClickListener() {

		@Override
		public void onSingleClick(View v) {

			if (v == vClose) {
				finish();
			} else if (v == vBack) {
				// Back is handed to the activity, which pops this fragment if it was pushed on the
				// back stack.
				getActivity().onBackPressed();
			} else if (v == mSlConnectAccount) {
				// Connect and load both replace the container with LoadAccountFragment and push
				// this fragment's name on the back stack, so Back returns here; they differ only
				// in the load type.
				LoadAccountFragment frg = new LoadAccountFragment();
				frg.setLoadType(LoadAccountFragment.LoadType.CONNECT);

				getFragmentManager().beginTransaction().replace(R.id.palmple_container, frg, LoadAccountFragment.class.getName()).addToBackStack(SettingFragment.class.getName()).commit();
			} else if (v == mSlLoadAccount) {
				// 스토브 로드 실행 - 게스트 계정 전환 지원
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				// Loading another account must be confirmed in a dialog first, and the negative
				// button just closes it.
				builder.setMessage(R.string.setting_stoveload_alert_notice_gamelost);
				builder.setPositiveButton(R.string.setting_stoveload_alert_notice_gamelost_button_load, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						LoadAccountFragment frg = new LoadAccountFragment();
						frg.setLoadType(LoadAccountFragment.LoadType.LOAD);

						getFragmentManager().beginTransaction().replace(R.id.palmple_container, frg, LoadAccountFragment.class.getName()).addToBackStack(SettingFragment.class.getName()).commit();
					}
				});
				builder.setNegativeButton(R.string.setting_stoveload_alert_notice_gamelost_button_back, null);
				builder.show();
			} else if (v == slAccountManagement) {
				// The progress bar is shown before the load and removed first in both callbacks,
				// so it does not stay up after a reply.
				StoveProgress.createProgressBar(getActivity(), false);
				LoadManager.startLoad(new CertifiedEmailLoader(getActivity(), new LoadTask.OnLoadListener<CertifiedEmailResult>() {
					@Override
					public void onLoadSuccess(CertifiedEmailResult result) {
						StoveProgress.destroyProgressBar();

						// The reply can arrive after the fragment has left its activity, in which
						// case nothing is shown.
						if(getActivity() == null){
							return;
						}

						if (result == null) {
							StoveToast.showToast(getActivity(), "Error. Certified Email Server API");
						} else if (result.getReturn_code() == 0) {
							// Passes the certified email state to AccountFragment as arguments
							// under fixed keys, then swaps it into the container with this
							// fragment's name on the back stack.
							AccountFragment frg = new AccountFragment();
							Bundle bdl = new Bundle();
							bdl.putBoolean("is_activated", result.isCertified_email());
							bdl.putString("email", result.getEmail());
							bdl.putLong("expires_in", result.getExpires_in());
							bdl.putBoolean("valid_date", result.isValid_date());
							frg.setArguments(bdl);
							replaceFragment(R.id.palmple_container, frg, SettingFragment.class.getName());
						} else if (result.getReturn_code() == 90001 || result.getReturn_code() == 11236) {
							// For return codes 90001 or 11236 the access token is refreshed. On
							// success the row is clicked again in code, which reruns this whole
							// branch with the new token; on failure a toast is shown.
							StoveCore.refreshAccessToken(getActivity(), new StoveCoreInterface.OnRefreshAccessTokenCallback() {
								@Override
								public void onComplete(int code, String result, String access_token) {
									if (code == 0 && !StoveUtils.isNull(access_token)) {
										if (slAccountManagement != null)
											slAccountManagement.performClick();
									} else {
										StoveToast.showToast(getActivity(), "Session Error. Check Platform Server.");
									}
								}
							});
						} else {
							StoveToast.showToast(getActivity(), result.getReturn_message());
						}
					}

					@Override
					public void onLoadFail(int code, String result) {
						StoveProgress.destroyProgressBar();
						StoveLogger.e(TAG, "returnCode : " + code + " returnMessage : " + result);
					}
				}));
			} else if (v == slTermsOfUse) {
				// The terms screen replaces this one, which stays on the back stack under its
				// class name.
				replaceFragment(R.id.palmple_container, new TermsInSettingFragment(), SettingFragment.class.getName());
			} else if (v == slInquiry) {
				WebViewFragment frg = new WebViewFragment();
				frg.setUIIDWithInternal(5, true);
				replaceFragment(R.id.palmple_container, frg, SettingFragment.class.getName());
			} else if (v == slLogout) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				// Logout runs only after the user confirms, and it is passed the "logout"
				// argument; cancel just dismisses the dialog.
				builder.setMessage(R.string.setting_alert_notice_logout).setCancelable(true).setPositiveButton(R.string.setting_alert_notice_logout_button_confirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						requestLogout(getActivity(), "logout");
					}
				}).setNegativeButton(R.string.setting_alert_notice_logout_button_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
				builder.show();
			} else if (v == mSlWithDraw) {
				// The session is ended before the unregister page opens through ACTION_VIEW, and
				// the host activity is finished last, so the user does not come back to this
				// screen.
				StoveNotifier.notifyClose();
				Stove.logoutWithHeartBeat(getContext());
				Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(StoveURL.ONLINE_MEMBER_UNREGIST_URL));
				startActivity(myIntent);
				getActivity().finish();
			} else if (v == slUnregister) {
				// Dropout first fetches its confirmation text from the server; the unregister call
				// itself happens only after the user confirms in the dialog that requestResource
				// shows.
				requestResource();
			}
		}

	};

	private CompoundButton.OnCheckedChangeListener toggleButtonListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
			// pushType is 1 for the main push switch and 2 for any other, which here can only be
			// the night switch. isChecked is the requested value, sent as Y or N.
			int pushType = buttonView == mTbPushAgree ? 1 : 2;
			requestGamePushSetting(pushType, isChecked, new OnPushinfoListener() {

				@Override
				public void onPushInfo(boolean result, boolean isPush, boolean isNight) {
					// The server's reply, not isChecked, decides the final state, and the night
					// switch is enabled only when push is on.
					if (result) {
						if (mTbPushAgree != null)
							mTbPushAgree.setChecked(isPush);

						if (mTbNightPushAgree != null)
							mTbNightPushAgree.setEnabled(isPush);

						if (mTbNightPushAgree != null)
							mTbNightPushAgree.setChecked(isNight);

						// The consent alert reports the requested change; while one is open, later
						// replies skip it.
						if (!isTermAlertShow) {
							showTermAgreeAlert(isChecked, buttonView.equals(mTbNightPushAgree));
						}
					} else {
						// On failure the listeners are removed before the last confirmed values
						// are restored, so the rollback itself does not send another PUT. They are
						// attached again afterwards. Example: turning push on when mPushYn is "N"
						// and the request fails puts the switch back off and disables the night
						// switch.
						if (mTbPushAgree != null)
							mTbPushAgree.setOnCheckedChangeListener(null);

						if (mTbNightPushAgree != null)
							mTbNightPushAgree.setOnCheckedChangeListener(null);

						if (mTbPushAgree != null)
							mTbPushAgree.setChecked("Y".equals(mPushYn));

						if (mTbNightPushAgree != null)
							mTbNightPushAgree.setEnabled("Y".equals(mPushYn));

						if (mTbNightPushAgree != null)
							mTbNightPushAgree.setChecked("Y".equals(mNightYn));

						if (mTbPushAgree != null)
							mTbPushAgree.setOnCheckedChangeListener(toggleButtonListener);

						if (mTbNightPushAgree != null)
							mTbNightPushAgree.setOnCheckedChangeListener(toggleButtonListener);
					}
				}
			});
		}

	};

	/**
	 * result is true only when return_code is 0 and the body parsed. When it is false, isPush and
	 * isNight are always false; onCreateView shows them as off, and the toggle listener ignores
	 * them in favour of the stored values.
	 */
	private static interface OnPushinfoListener {
		public void onPushInfo(boolean result, boolean isPush, boolean isNight);
	}

	/**
	 * Reads the member's push state with a GET. Both the success and the error path remove the
	 * progress bar before calling the listener.
	 */
	private void requestGamePushCheck(OnPushinfoListener listener) {
		final OnPushinfoListener fListener = listener;

		StoveProgress.createProgressBar(getActivity(), true);
		JsonObjectRequest request = StoveUtils.newStoveRequest(getContext(),Request.Method.GET,StoveURL.STOVE_SERVER_URL_MEMBER_PUSHINFO, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				StoveProgress.destroyProgressBar();
				// A reply without return_code throws on the next line and is handled in the catch
				// block as a failure.
				int returnCode = 0;

				try {
					returnCode = response.getInt("return_code");
					if (returnCode == 0) {
						JSONObject pushInfo = response.getJSONObject("member_push_info");
						// Absent or null fields leave the earlier values in place, so a partial
						// reply keeps the last known state.
						if (!pushInfo.isNull("game_service_push_yn")) {
							mPushYn = pushInfo.getString("game_service_push_yn");
						}
						if (!pushInfo.isNull("game_service_push_night_yn")) {
							mNightYn = pushInfo.getString("game_service_push_night_yn");
						}

						// returnCode is 0 in this branch, so result is true here.
						fListener.onPushInfo(returnCode == 0, "Y".equals(mPushYn), "Y".equals(mNightYn));
					} else {
						fListener.onPushInfo(returnCode == 0, false, false);
					}
				} catch (JSONException je) {
					// A missing return_code or member_push_info object ends up here and is
					// reported as a failure.
					je.printStackTrace();
					fListener.onPushInfo(false, false, false);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				StoveProgress.destroyProgressBar();
				fListener.onPushInfo(false, false, false);
				error.printStackTrace();
				// After the listener has reset the switches, a network error alert that can't be
				// cancelled is shown, and its OK button only closes it.
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(R.string.common_ui_label_pagetitle);
				builder.setMessage(R.string.profilesetting_ui_alert_error_networkerror);
				builder.setCancelable(false);
				builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				builder.show();
			}
		});
		// Uncached, so it is sent at once instead of waiting behind another request to the same
		// URL, and tagged so onDestroy can cancel it through mQueue.cancelAll(TAG).
		request.setShouldCache(false);
		request.setTag(TAG);
		mQueue.add(request);
	}

	/**
	 * Sends the change for one switch as a PUT with a JSON body, for example type 2 and value "N"
	 * when the night switch is turned off. The reply is parsed the same way as in
	 * requestGamePushCheck and updates the same stored values.
	 */
	private void requestGamePushSetting(int pushType, boolean push, OnPushinfoListener listener) {
		final OnPushinfoListener fListener = listener;

		JSONObject param = new JSONObject();
		try {
			param.put("type", pushType);
			if (push)
				param.put("value", "Y");
			else
				param.put("value", "N");

		} catch (JSONException je) {
			// put can fail only on a null key, which these literal keys never are, so this only
			// logs.
			je.printStackTrace();
		}

		StoveProgress.createProgressBar(getActivity(), true);
		JsonObjectRequest request = StoveUtils.newStoveRequest(getContext(),Request.Method.PUT,StoveURL.STOVE_SERVER_URL_MEMBER_PUSHINFO, param, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				StoveProgress.destroyProgressBar();
				int returnCode = 0;

				try {
					returnCode = response.getInt("return_code");
					if (returnCode == 0) {
						JSONObject pushInfo = response.getJSONObject("member_push_info");
						if (!pushInfo.isNull("game_service_push_yn")) {
							mPushYn = pushInfo.getString("game_service_push_yn");
						}
						if (!pushInfo.isNull("game_service_push_night_yn")) {
							mNightYn = pushInfo.getString("game_service_push_night_yn");
						}

						fListener.onPushInfo(returnCode == 0, "Y".equals(mPushYn), "Y".equals(mNightYn));
					} else {
						fListener.onPushInfo(returnCode == 0, false, false);
					}
				} catch (JSONException je) {
					je.printStackTrace();
					fListener.onPushInfo(false, false, false);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// As in the check request, the listener is called with false, so the switches go
				// back to the last confirmed values, and then the error alert is shown.
				StoveProgress.destroyProgressBar();
				fListener.onPushInfo(false, false, false);
				error.printStackTrace();
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(R.string.common_ui_label_pagetitle);
				builder.setMessage(R.string.profilesetting_ui_alert_error_networkerror);
				builder.setCancelable(true);
				builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				builder.show();
			}
		});
		request.setShouldCache(false);
		request.setTag(TAG);
		mQueue.add(request);
	}

	/**
	 * Shows a consent record stamped with the current time, and only when the current locale's
	 * language is Korean.
	 */
	private void showTermAgreeAlert(boolean isAgreePush, boolean isNightPush) {
		isTermAlertShow = true;
		Locale loc = StoveUtils.getCurrentLocale(mContext);
		if ("ko".equals(loc.getLanguage())) {
			final String now = mDateFormat.format(new Date());

			String message = "";
			// The message depends on which switch changed and on the requested value: push on,
			// push off, night on or night off. Each string is formatted with the time.
			if (isAgreePush && !isNightPush) {
				message = getString(R.string.useragree_alert_push_pushagree_on, now);
			} else if (!isAgreePush && !isNightPush) {
				message = getString(R.string.useragree_alert_push_pushagree_off, now);
			} else if (isAgreePush && isNightPush) {
				message = getString(R.string.useragree_alert_push_nightpushagree_on, now);
			} else if (!isAgreePush && isNightPush) {
				message = getString(R.string.useragree_alert_push_nightpushagree_off, now);
			} else {
				message = getString(R.string.useragree_alert_push_pushagree_on, now);
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(message);
			// The alert can't be cancelled, so the confirm button is the only way out, and that
			// button clears isTermAlertShow.
			builder.setCancelable(false);
			builder.setPositiveButton(R.string.register_ui_button_confirm, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
					isTermAlertShow = false;
				}
			});
			builder.show();
		}

	}

	/**
	 * Fetches the server text for the key DIALOG_MSG_WITHDRAW_GAME and shows it in a confirm
	 * dialog before unregistering.
	 */
	private void requestResource() {
		Bundle param = new Bundle();
		param.putString("key", "DIALOG_MSG_WITHDRAW_GAME");

		StoveProgress.createProgressBar(getActivity(), false);
		JsonObjectRequest request = StoveUtils.newStoveRequest(mContext,StoveURL.STOVE_SERVER_URL_SDKWEB_RESOURCE, param, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				StoveProgress.destroyProgressBar();
				// optInt returns 0 when return_code is missing, so a body without it is treated as
				// success.
				int returnCode = response.optInt("return_code");
				if (returnCode == 0) {
					String message = response.optString("value");
					// An empty or missing value falls back to the local dropout message.
					if (TextUtils.isEmpty(message)) {
						message = getString(R.string.setting_alert_notice_dropoutsecond);
					}
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setMessage(message).setCancelable(true).setPositiveButton(R.string.setting_alert_notice_dropoutsecond_button_confirm, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// Confirm hands off to requestUnregister with "unregister"; nothing is
							// sent to unregister before this point.
							requestUnregister(getActivity(), "unregister");
						}
					}).setNegativeButton(R.string.setting_alert_notice_dropoutsecond_button_cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				} else {
					// A failure reply shows the server's message, or the network error text when
					// that message is empty.
					String message = response.optString("return_message");
					if (TextUtils.isEmpty(message)) {
						message = getString(R.string.profilesetting_ui_alert_error_networkerror);
					}
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle(R.string.common_ui_label_pagetitle);
					builder.setMessage(message);
					builder.setCancelable(true);
					builder.setPositiveButton(android.R.string.ok, null);
					builder.show();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				StoveProgress.destroyProgressBar();
				StoveLogger.e(TAG, "Request Resource Error", error);
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(R.string.common_ui_label_pagetitle);
				builder.setMessage(R.string.profilesetting_ui_alert_error_networkerror);
				builder.setCancelable(true);
				builder.setPositiveButton(android.R.string.ok, null);
				builder.show();
			}
		});
		// Tagged so that onDestroy cancels the request if the fragment goes away first.
		request.setTag(TAG);
		mQueue.add(request);
	}
}
