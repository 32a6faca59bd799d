/*
 * Inflates fragment_webview, stores its WebView in the base class's mWvContent, wires the toolbar
 * buttons found there to one listener, and then picks the page from mUIID. Because layoutInit
 * switches on mUIID, setUIIDWithInternal must run before the view is created. Pages 1, 2, 3 and 13
 * load directly. Pages 5, 6 and 12 go through requestWebAccessToken. Any other id logs and
 * finishes. Home reloads the base class's mFirstUrl, and invalidateNavigation turns the home, back
 * and forward buttons on or off from the flags it receives.
 */
package com.fenvozo.stovesdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.view.StoveSingleClickListener;

/**
 * Web pages of the launch UI (event, FAQ, game news, inquiry, coupon, free charge, invite) in the
 * fragment_webview layout. Launched from StoveActivity, closing finishes the activity, whose
 * onDestroy reports "Closed UI - n". Opened from the settings (internal), closing goes back to them.
 */
public class WebViewFragment extends BaseWebFragment {
    private final String TAG = "WebViewFragment";

    /**
     * False unless setUIIDWithInternal says otherwise, so close then calls finish().
     */
    private boolean isInternal = false;

    private ImageButton mIbClose;
    private ImageButton mIbBack;
    private ImageButton mIbForward;
    private ImageButton mIbRefresh;
    private ImageButton mIbHome;

    private StoveSingleClickListener onClickListener = new StoveSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v == mIbClose) {
                if (isInternal) {
                    getActivity().onBackPressed();
                } else {
                    finish();
                }
            } else if (mIbBack == v) {
                // With no history, back does nothing, so the button never leaves the page.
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
                // Returns to the first url through loadUrl, not WebView history.
                loadUrl(mFirstUrl);
            }
        }
    };

    public WebViewFragment() {
    }

    /**
     * isInternal is true when the page is pushed on the back stack of another SDK screen.
     */
    public void setUIIDWithInternal(int nUIID, boolean isInternal) {
        // Must run before onCreateView, because layoutInit picks the page from mUIID.
        setUIID(nUIID);
        this.isInternal = isInternal;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(S.getLayoutId(getActivity(), "fragment_webview"), container, false);
        layoutInit(v);
        return v;
    }

    @Override
    public void invalidateNavigation(boolean isHome, boolean isBack, boolean isForward) {
        if (mWvContent != null) {
            mIbHome.setEnabled(isHome);
            mIbBack.setEnabled(isBack);
            mIbForward.setEnabled(isForward);
        }
    }

    private void layoutInit(View v) {
        // The base class's mWvContent is used by the listener and by invalidateNavigation.
        mWvContent = (WebView) v.findViewById(S.getIdsId(getActivity(), "webview"));

        mIbClose = (ImageButton) v.findViewById(S.getIdsId(getContext(), "ib_close"));
        mIbBack = (ImageButton) v.findViewById(S.getIdsId(getContext(), "ib_back"));
        mIbForward = (ImageButton) v.findViewById(S.getIdsId(getContext(), "ib_forward"));
        mIbRefresh = (ImageButton) v.findViewById(S.getIdsId(getContext(), "ib_refresh"));
        mIbHome = (ImageButton) v.findViewById(S.getIdsId(getContext(), "ib_home"));
        // A button the layout lacks is null and is skipped here. The listener's comparisons
        // against that field then never match.
        for (ImageButton ib : new ImageButton[]{mIbClose, mIbBack, mIbForward, mIbRefresh, mIbHome}) {
            if (ib != null) {
                ib.setOnClickListener(onClickListener);
            }
        }

        // Ids outside this list fall to default. For example, mUIID 4 or 7 is logged and the
        // screen finishes without loading anything.
        switch (mUIID) {
            case 1:
                loadUrl(StoveURL.STOVE_SERVER_URL_SDKWEB_EVENT);
                break;
            case 2:
                loadUrl(StoveURL.STOVE_SERVER_URL_SDKWEB_FAQ);
                break;
            case 3:
                loadUrl(StoveURL.STOVE_SERVER_URL_SDKWEB_GAMENEWS);
                break;
            // The member's own pages get a web access token in their query.
            case 5:
                requestWebAccessToken(StoveURL.STOVE_SERVER_URL_SDKWEB_INQUIRY);
                break;
            case 6:
                requestWebAccessToken(StoveURL.STOVE_SERVER_URL_SDKWEB_COUPON);
                break;
            case 12:
                requestWebAccessToken(StoveURL.STOVE_SERVER_URL_SDKWEB_FREECHARGE);
                break;
            case 13:
                loadUrl(StoveURL.STOVE_SERVER_URL_SDKWEB_INVITE);
                break;
            default:
                StoveLogger.e(TAG, "Unknown UI ID : " + mUIID);
                finish();
                break;
        }
    }
}
