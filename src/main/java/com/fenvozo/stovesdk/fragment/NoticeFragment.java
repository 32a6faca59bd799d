/*
 * Shows one notice (title, message and an optional link) and, when its button is pressed, ends the
 * session flow through the login or logout notifier. The notice comes from setNoticeInfo or, if
 * none was set, from the JSON in the "palmple_message" intent extra. When neither source yields a
 * notice, or parsing throws, the fragment finishes right away. On an orientation change the layout
 * is inflated again and refilled from the same noticeInfo.
 */
package com.fenvozo.stovesdk.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.models.LoginModel;
import com.fenvozo.stovesdkcore.models.LogoutModel;
import com.fenvozo.stovesdkcore.models.NoticeInfo;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

public class NoticeFragment extends StoveCoreFragment {

    private final String TAG = "NoticeFragment";

    private String requestId;
    private NoticeInfo noticeInfo;

    private TextView tvNoticeTitle;
    private TextView tvNoticeContent;
    private Button btNotice;

    /**
     * onCreateView replaces requestId with the intent extra. It reads noticeInfo from the message
     * extra only when none was set here (ui 6).
     */
    public void setNoticeInfo(String requestId, NoticeInfo noticeInfo) {
	    this.requestId = requestId;
	    this.noticeInfo = noticeInfo;
	}
	
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated before any checks, so a view is returned even on the early-finish paths.
        View v = inflater.inflate(S.getLayoutId(getActivity(), "fragment_notice"), container, false);

        if (getActivity().getIntent() != null) {
            try {
                requestId = getActivity().getIntent().getStringExtra("palmple_requestid");
                String msg = getActivity().getIntent().getStringExtra("palmple_message");

                // Notice data set through setNoticeInfo wins; the extra is parsed only as a
                // fallback.
                if (noticeInfo == null && msg != null) {
                    noticeInfo = StoveGson.gson.fromJson(msg, NoticeInfo.class);
                }
            } catch (Exception e) {
                // Any exception while reading or parsing the extras ends the fragment instead of
                // showing a partial notice.
                StoveLogger.e(TAG, "NoticeInfo Parsing Error.");
                finish();
                return v;
            }
        }
        if (noticeInfo == null) {
            finish();
            return v;
        }
        layoutInit(v);
        return v;
    }

    /**
     * Looks views up by resource names resolved at runtime. It is used both on first creation and
     * after rotation.
     */
    private void layoutInit(View v) {
        tvNoticeTitle = (TextView) v.findViewById(S.getIdsId(getActivity(), "tv_notice_title"));
        tvNoticeContent = (TextView) v.findViewById(S.getIdsId(getActivity(), "tv_notice_content"));
        btNotice = (Button) v.findViewById(S.getIdsId(getActivity(), "bt_notice_notice"));

        btNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewNotice();
            }
        });

        setNotice();

    }

    /**
     * Each field is applied only when StoveUtils.isNull reports it as not null; otherwise the
     * layout's own text stays.
     */
    private void setNotice() {
        if (!StoveUtils.isNull(noticeInfo.getNotice_title())) {
            tvNoticeTitle.setText(noticeInfo.getNotice_title());
        }

        if (!StoveUtils.isNull(noticeInfo.getNotice_message())) {
            tvNoticeContent.setText(noticeInfo.getNotice_message());
        }

        // The button is relabelled only when there is a link to open.
        if (!StoveUtils.isNull(noticeInfo.getNotice_url())) {
            btNotice.setText(S.getString(getActivity(), "common_ui_button_officiallinkon"));
        }
    }

    /**
     * Clears the login flag first, opens the link if there is one, then reports the result and
     * finishes. A failed link launch is only logged and toasted, so the report and finish still
     * happen.
     */
    private void viewNotice() {
        Stove.setLogin(false);
        if (!StoveUtils.isNull(noticeInfo.getNotice_url())) {
            try {
                Uri uri = Uri.parse(noticeInfo.getNotice_url());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // The new-task flag lets the browser start as its own task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                StoveLogger.e(TAG, e.toString());
                StoveToast.showDevToast(getActivity(), "Notice", -1, "Invalid Url : " + noticeInfo.getNotice_url());
            }
        }

        // Heartbeat notices log out and report logout with code 0. Other notices report the login
        // outcome with code 39004 and the message "Check Notice".
        if (noticeInfo.isHeartbeat()) {
            Stove.logoutWithHeartBeat(getActivity());
            StoveNotifier.notifyLogout(new LogoutModel(requestId, 0, "Check Notice"));
        } else {
            StoveNotifier.notifyLogin(new LoginModel(requestId, 39004, "Check Notice"));
        }
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        populateViewForOrientation(inflater, (ViewGroup) getView());
    }

    private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) {
        // Passing viewGroup as the root attaches the inflated layout and returns viewGroup itself,
        // so layoutInit then finds the new views inside it.
        viewGroup.removeAllViewsInLayout();
        View v = inflater.inflate(S.getLayoutId(getActivity(), "fragment_notice"), viewGroup);
        layoutInit(v);
    }
}
