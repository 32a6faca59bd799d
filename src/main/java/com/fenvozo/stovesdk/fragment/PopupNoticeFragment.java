/*
 * Shows popup notices in a web view fragment driven by the hosting activity's intent, and reports
 * outcomes through StoveNotifier.notifyLaunchUI. onCreateView reads requestId, the mode, and
 * either a noticeUrl or a notice list from the intent, then picks a layout. layoutInit binds the
 * buttons and loads the first page. In manual mode, closing reports code 9 with "Success" and
 * calls finish(). In automatic mode, nextPopup either reports code 8 after the last notice or
 * relaunches StoveActivity with the remaining notices.
 */
package com.fenvozo.stovesdk.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;

import com.fenvozo.stovesdk.activity.StoveActivity;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.models.LaunchUIModel;
import com.fenvozo.stovesdkcore.models.NoticeListInfo;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.view.StoveSingleClickListener;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PopupNoticeFragment extends BaseWebFragment {
    private final String TAG = "PopupNoticeFragment";
    private boolean isManual;

    private ImageButton mIbClose;
    private ImageButton mIbBack;
    private ImageButton mIbForward;
    private ImageButton mIbRefresh;
    private ImageButton mIbHome;
    private Button mBtClose;

    /**
     * Notices still to show in automatic mode. Index 0 is the current one, and nextPopup removes
     * it before forwarding the list.
     */
    private ArrayList<NoticeListInfo> noticeList;
    private String mNoticeUrl;
    private String requestId;

    /**
     * In manual mode the top close reports result code 9 before finishing. In automatic mode it
     * moves on without recording the notice, unlike the bottom button, which goes through
     * close(false).
     */
    private StoveSingleClickListener onClickListener = new StoveSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v == mIbClose) {
                if(isManual) {
                    StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 0, "Success", 9));
                    finish();
                } else {
                    nextPopup();
                }
            } else if (mBtClose == v) {
                close(false);
            } else if (mIbBack == v) {
                if (mWvContent.canGoBack()) {
                    mWvContent.goBack();
                }
            } else if (mIbForward == v) {
                if (mWvContent.canGoForward()) {
                    mWvContent.goForward();
                }
            } else if (mIbRefresh == v) {
                mWvContent.reload();
            } else if (mIbHome == v) {
                loadUrl(mFirstUrl);
            }
        }
    };


    public PopupNoticeFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getActivity().getIntent() != null) {
            try {
                requestId = getActivity().getIntent().getStringExtra("palmple_requestid");
                // A missing isManual extra makes equalsIgnoreCase throw. That is handled like any
                // read error: it is logged and finish() is called, though inflation below still
                // runs.
                isManual = getActivity().getIntent().getStringExtra("isManual").equalsIgnoreCase("true");
                if (isManual) {
                    if (getActivity().getIntent().getStringExtra("noticeUrl") != null) {
                        mNoticeUrl = getActivity().getIntent().getStringExtra("noticeUrl");
                    }
                } else {
                    if (getActivity().getIntent().getSerializableExtra("notice_list") != null) {
                        noticeList = getActivity().getIntent().getParcelableArrayListExtra("notice_list");
                    }
                }
            } catch (Exception e) {
                StoveLogger.e(TAG, "NoticeInfo Parsing Error.");
                finish();
            }
        }

        String layoutName = "fragment_popupnotice";
        if (isManual) {
            layoutName = "fragment_webview";
        }
        View v = inflater.inflate(S.getLayoutId(getActivity(), layoutName), container, false);
        layoutInit(v);
        return v;
    }


    @Override
    public void invalidateNavigation(boolean isHome, boolean isBack, boolean isForward) {
        // Applies the home, back and forward flags to the buttons; nothing happens until
        // layoutInit has bound the web view.
        if(mWvContent != null) {
            mIbHome.setEnabled(isHome);
            mIbBack.setEnabled(isBack);
            mIbForward.setEnabled(isForward);
        }
    }


    private void layoutInit(View v) {
        // The web view id depends on the mode, matching the layout chosen in onCreateView.
        mWvContent = (WebView) v.findViewById(S.getIdsId(getActivity(),
                isManual ? "webview" : "activity_popupnotice_webview"));
        // Each button is null-checked before a listener is attached, so a layout lacking one still
        // binds the rest.
        mIbClose = (ImageButton) v.findViewById(S.getIdsId(getContext(), "ib_close"));
        if (mIbClose != null) {
            mIbClose.setOnClickListener(onClickListener);
        }

        mIbBack = (ImageButton) v.findViewById(S.getIdsId(getContext(), "ib_back"));
        if (mIbBack != null) {
            mIbBack.setOnClickListener(onClickListener);
        }

        mIbForward = (ImageButton) v.findViewById(S.getIdsId(getContext(), "ib_forward"));
        if (mIbForward != null) {
            mIbForward.setOnClickListener(onClickListener);
        }

        mIbRefresh = (ImageButton) v.findViewById(S.getIdsId(getContext(), "ib_refresh"));
        if (mIbRefresh != null) {
            mIbRefresh.setOnClickListener(onClickListener);
        }

        mIbHome = (ImageButton) v.findViewById(S.getIdsId(getContext(), "ib_home"));
        if (mIbHome != null) {
            mIbHome.setOnClickListener(onClickListener);
        }

        mBtClose = (Button) v.findViewById(S.getIdsId(getContext(), "bt_close"));
        if (mBtClose != null) {
            mBtClose.setOnClickListener(onClickListener);
        }

        // Manual mode hides the bottom close button and loads mNoticeUrl as received.
        if (isManual) {
            if (mBtClose != null) {
                mBtClose.setVisibility(View.GONE);
            }
            loadUrl(mNoticeUrl);
        } else {
            if (mBtClose != null) {
                mBtClose.setVisibility(View.VISIBLE);
            }
            // With no notices to show, the activity reports the close and finishes.
            if (noticeList != null && noticeList.size() != 0) {
                loadUrl(noticeList.get(0).getNotice_url());
            } else {
                // This sends the same code 8 report that nextPopup sends when the last notice
                // closes.
                StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 0, "Closed UI - 8", 8));
                finish();
            }
        }
    }


    /**
     * With one notice left, this shows a developer toast, reports code 8 and finishes. Otherwise
     * it removes the current notice first, so the relaunch opens at the next one. It then starts
     * StoveActivity with NEW_TASK and CLEAR_TOP, UI number 13, the same requestId and the shorter
     * list, and finishes this one. For example, closing the first of three notices relaunches with
     * two, the next close relaunches with one, and closing that last one reports code 8.
     */
    private void nextPopup() {
        if (noticeList.size() == 1) {
            StoveToast.showDevToast(getActivity(), "LaunchUI", 0,"Closed UI : 8");
            StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 0, "Closed UI - 8", 8));
            finish();
        } else {
            noticeList.remove(0);
            Intent intent = new Intent(getActivity(), StoveActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("PalmpleUI_Number", 13);
            intent.putExtra("palmple_requestid", requestId);
            intent.putExtra("isManual", "false");
            intent.putParcelableArrayListExtra("notice_list", noticeList);

            // palmple_message carries a JSON object holding ui_num 8. If put throws, the stack
            // trace is printed and the object is sent without that entry.
            JSONObject jsO = new JSONObject();
            try {
                jsO.put("ui_num", 8);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            intent.putExtra("palmple_message", jsO.toString());
            startActivity(intent);
            finish();
        }
    }


    /**
     * isBackKey separates a back-key close from the bottom button. In manual mode this reports
     * code 9 and finishes. In automatic mode a button close first passes the current notice's
     * sequence number to StoveShare.setPopupNoticeTime, a back-key close skips that, and both then
     * advance through nextPopup.
     */
    public void close(boolean isBackKey) {
        if (isManual) {
            StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 0, "Success", 9));
            finish();
        } else {
            if (!isBackKey) {
                StoveShare.setPopupNoticeTime(getActivity(), String.valueOf(noticeList.get(0).getNotice_seq()));
            }
            nextPopup();
        }
    }
}
