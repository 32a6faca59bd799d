package com.fenvozo.stovesdk.fragment;

/**
 * One term's page: SmallWebViewFragment's title bar with back over the term's WebView. Pushed on the
 * back stack by the terms screens, so back returns to them.
 */
public class TermsDetailFragment extends SmallWebViewFragment {

    public TermsDetailFragment() {
    }

    /**
     * Must be called before the view is built. The page has no button besides back, so the flag the
     * callers pass changes nothing here.
     */
    public void setTitleWithUrl(String title, String url, boolean isShowClose) {
        setTitleWithUrl(title, url);
    }
}
