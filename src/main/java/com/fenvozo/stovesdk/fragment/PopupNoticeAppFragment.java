/*
 * Shows popup notices in a web view hosted as a fragment, in one of two modes read from its
 * arguments: a manual mode that loads a single noticeUrl, and an automatic mode that steps through
 * a parcelable list of notices. onCreateView reads the arguments and picks a layout. layoutInit
 * binds the buttons that layout has, then either loads the first page or removes the fragment when
 * there is nothing to show. One click listener handles close, back, forward, refresh and home. In
 * automatic mode, closing goes through nextPopup, which either ends the series or swaps in a new
 * fragment carrying the list.
 */
package com.fenvozo.stovesdk.fragment;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;

import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.models.NoticeListInfo;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.view.StoveSingleClickListener;

import java.util.ArrayList;

public class PopupNoticeAppFragment extends BaseWebAppFragment {
    private final static String TAG = PopupNoticeAppFragment.class.getSimpleName();
    /**
     * Set when the isManual argument equals "true", ignoring case. It chooses the layout, the web
     * view id, whether the bottom close button shows, and how each close is handled.
     */
    private boolean isManual;

    private ImageButton mIbClose;
    private ImageButton mIbBack;
    private ImageButton mIbForward;
    private ImageButton mIbRefresh;
    private ImageButton mIbHome;
    private Button mBtClose;

    /**
     * Notices still to show in automatic mode; index 0 is the one on screen.
     */
    private ArrayList<NoticeListInfo> noticeList;
    private String mNoticeUrl;
    private String requestId;

    /**
     * One listener serves every button and matches the clicked view by identity, so a button
     * missing from the inflated layout is never matched.
     */
    private StoveSingleClickListener onClickListener = new StoveSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v == mIbClose) {
                // In manual mode the top close pops the back stack and removes this fragment. In
                // automatic mode it advances without recording the notice, unlike the bottom
                // button, which goes through close(false).
                if(isManual) {
                    FragmentManager fm = getActivity().getFragmentManager();
                    fm.popBackStack();
                    fm.beginTransaction().remove(PopupNoticeAppFragment.this).commit();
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


    public PopupNoticeAppFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            try {
                requestId = getArguments().getString("palmple_requestid");
                // equalsIgnoreCase is called on the raw argument, so an absent isManual throws
                // into the catch below, like any other read failure.
                isManual = getArguments().getString("isManual").equalsIgnoreCase("true");
                if (isManual) {
                    if (getArguments().getString("noticeUrl") != null) {
                        mNoticeUrl = getArguments().getString("noticeUrl");
                    }
                } else {
                    if (getArguments().getParcelableArrayList("notice_list") != null) {
                        noticeList = getArguments().getParcelableArrayList("notice_list");
                    }
                }
            } catch (Exception e) {
                StoveLogger.e(TAG, "NoticeInfo Parsing Error.");
                // The fragment schedules its own removal, but execution continues and a view is
                // still inflated and returned.
                getActivity().getFragmentManager().beginTransaction().remove(this).commit();
            }
        }

        // The layout is resolved by name through S.getLayoutId: fragment_popupnotice for automatic
        // mode, fragment_webview for manual mode.
        String layoutName = "fragment_popupnotice";
        if (isManual) {
            layoutName = "fragment_webview";
        }
        View v = inflater.inflate((S.getLayoutId(getActivity(), layoutName)), container, false);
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
        mIbClose = (ImageButton) v.findViewById(S.getIdsId(getActivity(), "ib_close"));
        if (mIbClose != null) {
            mIbClose.setOnClickListener(onClickListener);
        }

        mIbBack = (ImageButton) v.findViewById(S.getIdsId(getActivity(), "ib_back"));
        if (mIbBack != null) {
            mIbBack.setOnClickListener(onClickListener);
        }

        mIbForward = (ImageButton) v.findViewById(S.getIdsId(getActivity(), "ib_forward"));
        if (mIbForward != null) {
            mIbForward.setOnClickListener(onClickListener);
        }

        mIbRefresh = (ImageButton) v.findViewById(S.getIdsId(getActivity(), "ib_refresh"));
        if (mIbRefresh != null) {
            mIbRefresh.setOnClickListener(onClickListener);
        }

        mIbHome = (ImageButton) v.findViewById(S.getIdsId(getActivity(), "ib_home"));
        if (mIbHome != null) {
            mIbHome.setOnClickListener(onClickListener);
        }

        mBtClose = (Button) v.findViewById(S.getIdsId(getActivity(), "bt_close"));
        if (mBtClose != null) {
            mBtClose.setOnClickListener(onClickListener);
        }

        if (isManual) {
            if (mBtClose != null) {
                mBtClose.setVisibility(View.GONE);
            }
            loadUrl(mNoticeUrl);
        } else {
            if (mBtClose != null) {
                mBtClose.setVisibility(View.VISIBLE);
            }
            // A null or empty list leaves nothing to show, so the fragment pops its back stack
            // entry and removes itself instead of loading a page.
            if (noticeList != null && noticeList.size() != 0) {
                loadUrl(noticeList.get(0).getNotice_url());
            } else {
                FragmentManager fm = getActivity().getFragmentManager();
                fm.popBackStack();
                fm.beginTransaction().remove(this).commit();
            }
        }
    }


    /**
     * With one notice left, this closes the fragment the same way the manual close does. Otherwise
     * it builds a new fragment whose arguments hold the mode flag and the list, and swaps it into
     * R.id.stove_content. For example, a list of size 1 ends the series, while a list of size 3
     * starts a replacement.
     */
    private void nextPopup() {
        if (noticeList.size() == 1) {
            FragmentManager fm = getActivity().getFragmentManager();
            fm.popBackStack();
            fm.beginTransaction().remove(this).commit();
        } else {
            // The new arguments carry no requestId or noticeUrl, only the mode flag and the list.
            Bundle argument = new Bundle();
            argument.putString("isManual", "false");
            argument.putParcelableArrayList("notice_list", noticeList);

            PopupNoticeAppFragment fragment = new PopupNoticeAppFragment();
            fragment.setArguments(argument);

            FragmentManager fm = getActivity().getFragmentManager();
            // The next notice takes this one's place under the same back stack entry, so the
            // overlay stays open until the last notice pops it.
            fm.beginTransaction()
                    .remove(this)
                    .replace(R.id.stove_content, fragment, fragment.getClass().getSimpleName())
                    .commit();
        }

        // This removal runs on both branches, after the transaction has been committed; a failure
        // is only logged.
        try {
            noticeList.remove(0);
        } catch (Exception e) {
            StoveLogger.w(TAG, "noticeList remove error...");
        }
    }


    /**
     * isBackKey separates a back-key close from the bottom button. In manual mode the fragment is
     * simply removed. In automatic mode a button close first passes the current notice's sequence
     * number to StoveShare.setPopupNoticeTime, a back-key close skips that, and both then advance
     * through nextPopup.
     */
    public void close(boolean isBackKey) {
        if (isManual) {
            FragmentManager fm = getActivity().getFragmentManager();
            fm.popBackStack();
            fm.beginTransaction().remove(this).commit();
        } else {
            if (!isBackKey) {
                StoveShare.setPopupNoticeTime(getActivity(), String.valueOf(noticeList.get(0).getNotice_seq()));
            }
            nextPopup();
        }
    }
}
