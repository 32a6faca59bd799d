/*
 * Shows the update prompt and routes its buttons. onCreateView always reads palmple_requestid from
 * the intent. It parses palmple_message as UpdateInfo JSON only when setUpdateInfo was not called
 * first. With no info, the screen finishes at once and returns an empty frame. drawLayout branches
 * on the update code to add or leave out the later button. update() clears the login flag, tries
 * the store, then reports the login result and finishes. The later button records the cancel and
 * hands requestId to requestUpdateCancel.
 */
package com.fenvozo.stovesdk.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.models.LoginModel;
import com.fenvozo.stovesdkcore.models.UpdateInfo;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.view.ScalableLayout;
import com.fenvozo.stovesdkcore.view.StoveSingleClickListener;

/**
 * Asks for the game update. Update opens the game's store page and reports the login as 39004,
 * as the notice screen does. Update code 1 also allows later: the cancel is remembered and the
 * auto-login goes on through requestUpdateCancel. Code 2 offers no way past.
 */
public class UpdateFragment extends StoveCoreFragment {

    private final String TAG = "UpdateFragment";

    /**
     * Taken from the intent's palmple_requestid and handed back both in the 39004 login result and
     * to requestUpdateCancel, so the caller can match the answer. It is null when the intent has
     * no such extra.
     */
    private String requestId;
    /**
     * Must be non-null before drawLayout runs; onCreateView finishes instead of drawing when it is
     * still null.
     */
    private UpdateInfo updateInfo;

    private Button btUpdate;
    /**
     * Created only for update code 1. Otherwise it stays null, and the listener's v == btLater
     * test never matches.
     */
    private Button btLater;

    /**
     * Without it (ui number 7) the info is read from the intent's palmple_message.
     */
    public void setUpdateInfo(UpdateInfo updateInfo) {
        // Call before the view is created. A value set here takes precedence over the intent's
        // message.
        this.updateInfo = updateInfo;
    }

    private StoveSingleClickListener clickListener = new StoveSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v == btUpdate) {
                update();
            } else if (v == btLater) {
                Stove.setUpdateCancel(true);
                requestUpdateCancel(getActivity(), requestId);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The intent is read even when setUpdateInfo was used, because requestId comes only from
        // the intent.
        if (getActivity().getIntent() != null) {
            requestId = getActivity().getIntent().getStringExtra("palmple_requestid");
            String msg = getActivity().getIntent().getStringExtra("palmple_message");
            // Malformed JSON is only logged. updateInfo then stays null, which ends the screen
            // below.
            try {
                if (updateInfo == null && msg != null) {
                    updateInfo = StoveGson.gson.fromJson(msg, UpdateInfo.class);
                }
            } catch (Exception e) {
                StoveLogger.e(TAG, "UpdateInfo Parsing Error.");
            }
        }

        FrameLayout fl = new FrameLayout(getActivity());
        if (updateInfo == null) {
            // The empty frame is still returned, because onCreateView must hand back a view after
            // finishing.
            finish();
        } else {
            fl.addView(drawLayout());
        }
        return fl;
    }

    /**
     * 660 x 660 grid: title, message, and the buttons at y 520; later and update share the row
     * when later is allowed.
     */
    private RelativeLayout drawLayout() {
        RelativeLayout rlBackground = new RelativeLayout(getActivity());
        setHomeLayoutSize(rlBackground);
        rlBackground.setBackgroundResource(S.getDrawableId(getActivity(), "popup_box"));

        ScalableLayout slBody = new ScalableLayout(getActivity(), 660, 660);

        TextView tvTitle = new TextView(getActivity());
        tvTitle.setText(S.getStringId(getActivity(), "update_ui_label_title"));
        tvTitle.setTextColor(S.getColor(getActivity(), "C_ff5000"));
        tvTitle.setGravity(Gravity.CENTER);
        slBody.addView(tvTitle, 30, 60, 600, 100);
        slBody.setScale_TextSize(tvTitle, 39);

        TextView tvMsg = new TextView(getActivity());
        tvMsg.setText(S.getStringId(getActivity(), "update_ui_label_main"));
        tvMsg.setTextColor(S.getColor(getActivity(), "C_333333"));
        tvMsg.setGravity(Gravity.CENTER);
        slBody.addView(tvMsg, 60, 180, 540, 300);
        slBody.setScale_TextSize(tvMsg, 27);

        btUpdate = new Button(getActivity());
        btUpdate.setText(S.getStringId(getActivity(), "update_ui_button_update"));
        btUpdate.setTextColor(Color.WHITE);
        btUpdate.setBackgroundColor(S.getColor(getActivity(), "C_ff4e0f"));
        btUpdate.setOnClickListener(clickListener);

        // Worked layout: with code 1, later spans x 60 to 320 and update spans 340 to 600, leaving
        // a 20-unit gap. Any other code, such as 2, gets one update button over 60 to 600, the
        // same outer edges.
        if (updateInfo.getUpdate_code() == 1) {
            btLater = new Button(getActivity());
            btLater.setText(S.getStringId(getActivity(), "update_ui_button_later"));
            btLater.setTextColor(Color.WHITE);
            btLater.setBackgroundResource(S.getDrawableId(getActivity(), "selector_common_button"));
            btLater.setOnClickListener(clickListener);
            slBody.addView(btLater, 60, 520, 260, 90);
            slBody.setScale_TextSize(btLater, 29);
            slBody.addView(btUpdate, 340, 520, 260, 90);
        } else {
            slBody.addView(btUpdate, 60, 520, 540, 90);
        }
        // Set after the branch because btUpdate is added in both cases.
        slBody.setScale_TextSize(btUpdate, 29);

        rlBackground.addView(slBody);
        return rlBackground;
    }

    private void update() {
        // The login flag is cleared before leaving for the store.
        Stove.setLogin(false);
        // Uses the market: scheme with the hosting app's own package name, so the store opens this
        // app's page.
        String url = "market://details?id=" + getActivity().getPackageName();
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Starts the store in its own task, separate from the game's.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            StoveLogger.e(TAG, e.toString());
            StoveToast.showDevToast(getActivity(), "Update", -1, "Invalid Url : " + url);
        }

        // Runs whether or not the store opened.
        StoveNotifier.notifyLogin(new LoginModel(requestId, 39004, "Check Notice"));
        finish();
    }
}
