/*
 * Shows a restriction notice and handles the user's confirmation. onCreateView reads a request id
 * and a JSON NoticeInfo from the fragment arguments, then layoutInit binds the views and fills
 * them through setBanMember. The OK button either runs the heartbeat logout, hands control back
 * for a guest login, or signs the user out and reports code 39009 before closing. onResume stops
 * HeartbeatService. A configuration change re-inflates the layout and reuses the requestId and
 * banInfo parsed earlier.
 */
package com.fenvozo.stovesdk.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.models.LoginModel;
import com.fenvozo.stovesdkcore.models.NoticeInfo;
import com.fenvozo.stovesdkcore.service.HeartbeatService;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

@SuppressWarnings("deprecation")
public class BanFragment extends StoveCoreFragment {

    private final String TAG = "BanFragment";
    private String requestId;
    private NoticeInfo banInfo;

    private TextView tvBanMessage; // ban 에게 보여주는 영역

    private TextView tvBanReason;      // ban 사유
    private TextView tvBanDuration;    // ban 지속 시간
    private Button btBanOK;      // 확인

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout and view ids are looked up by name through S at runtime rather than through
        // generated R constants.
        View v = inflater.inflate(S.getLayoutId(getActivity(), "fragment_ban"), container, false);

        // Initializing here means the SDK is ready before the OK handler calls LoginManager.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(getActivity());
        }

        if (getArguments() != null) {
            try {
                requestId = getArguments().getString("palmple_requestid");
                String msg = getArguments().getString("palmple_message");
                // Only messages containing "notice_message" are parsed. Otherwise banInfo stays
                // null, so setBanMember leaves the views as inflated and the OK button skips the
                // heartbeat branch.
                if (msg != null && msg.contains("notice_message")) {
                    banInfo = StoveGson.gson.fromJson(msg, NoticeInfo.class);
                }
            } catch (Exception e) {
                StoveLogger.e(TAG, "NoticeInfo Parsing Error.");
                finish();
            }
        }

        layoutInit(v);

        return v;
    }

    private void layoutInit(View v) {
        tvBanMessage = (TextView) v.findViewById(S.getIdsId(getActivity(), "tv_ban_member_content"));

        tvBanReason = (TextView) v.findViewById(S.getIdsId(getActivity(), "tv_ban_member_reason"));
        tvBanDuration = (TextView) v.findViewById(S.getIdsId(getActivity(), "tv_ban_member_duration"));
        btBanOK = (Button) v.findViewById(S.getIdsId(getActivity(), "bt_ban_member_ok"));
        btBanOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // The heartbeat logout is used only when a parsed notice flags heartbeat. Otherwise
            // the guest-start mode decides between returning to login and a full sign-out.
            if (banInfo != null && banInfo.isHeartbeat()) {
                requestLogout(getActivity(), requestId);
            } else {
                if (Stove.isGuestStartMode()) {
                    // In guest-start mode nothing is logged out; the listener gets the login
                    // action with an empty payload.
                    listener.onReceive(requestId, "com.palmple.action.LOGIN", "");
                } else {
                    LoginManager login = LoginManager.getInstance();
                    if (login != null) {
                        // The Facebook session is cleared along with the Stove logout, so neither
                        // session survives the restriction.
                        login.logOut();
                    }
                    Stove.logout(getActivity());

                    StoveToast.showDevToast(getActivity(), "Login", 39009, "Restricted User");
                    // The dev toast and the login notification carry the same code and text, so
                    // StoveNotifier listeners see a failed login for this request id.
                    StoveNotifier.notifyLogin(new LoginModel(requestId, 39009, "Restricted User", null));

                    finish();
                }
            }
            }
        });

        setBanMember();
    }

    private void setBanMember() {
        if (banInfo != null && !StoveUtils.isNull(banInfo.getNotice_message())) {
            // split takes a regex, so the pipe is escaped. For example "x|spam|7 days" gives
            // reason "spam" and duration "7 days"; element 0 is not used.
            String[] message = banInfo.getNotice_message().split("\\|");
            String reason = message[1];
            String duration = message[2];

            // The label's format string receives the app label as its argument.
            tvBanMessage.setText(String.format(S.getString(getActivity(), "common_ui_label_punishcontents"), StoveUtils.getAppLabel(getActivity())));
            tvBanReason.setText(reason);
            tvBanDuration.setText(duration);

        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Intent heartbeatService = new Intent(getActivity(), HeartbeatService.class);
        // This runs on every resume, so the heartbeat is stopped again whenever the screen returns
        // to the foreground.
        getContext().stopService(heartbeatService);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Get new layout-land or layout-port
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        // Populate data in the layout
        populateViewForOrientation(inflater, (ViewGroup) getView());
    }

    /**
     * landscape 모드 변경시 Ban 구성이 다시 들어가야함
     *
     * @param inflater
     * @param viewGroup
     */
    private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) {
        // The old children are cleared before inflating into the same root. Inflating with a root
        // returns that root, so layoutInit finds the new views inside it and rebinds the fields
        // and listener.
        viewGroup.removeAllViewsInLayout();

        View v = inflater.inflate(S.getLayoutId(getActivity(), "fragment_ban"), viewGroup);

        layoutInit(v);
    }
}
