/*
 * Hosts a WebView for SDK web pages and decides how every link, file upload and script call from
 * those pages is handled. A subclass must assign mWvContent before onViewCreated runs; the base
 * then configures it, installs the two client classes below and attaches the JavaScript bridge
 * that routes calls into invoke. Pages are opened through loadUrl or requestWebAccessToken, which
 * attach account headers or a token and record the first URL as the navigation home.
 * StoveWebViewClient reports back, home and forward availability to the subclass through
 * invalidateNavigation after each page load. File picks flow from the chrome client to
 * onActivityResult through the shared upload callback fields.
 */
package com.fenvozo.stovesdk.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fenvozo.feed.listener.FeedViewCloseListener;
import com.fenvozo.stovesdk.manager.RequestManager;
import com.fenvozo.stovesdk.stovejsbridge.StoveJSBridge;
import com.fenvozo.stovesdk.stovejsbridge.StoveJSBridgeInterface;
import com.fenvozo.stovesdkcore.FeedBridge;
import com.fenvozo.stovesdkcore.StoveConfig;
import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.core.StoveCore;
import com.fenvozo.stovesdkcore.core.StoveCoreInterface;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.models.PurchaseWebShopResult;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseWebAppFragment extends Fragment implements StoveJSBridgeInterface {

    protected static final String TAG = BaseWebAppFragment.class.getSimpleName();
    /**
     * Request code shared by both file chooser paths so onActivityResult can recognise the
     * picker's answer.
     */
    protected final static int FILECHOOSER_RESULTCODE = 1;

    protected WebView mWvContent;
    /**
     * Stays -1 until setUIID is called; nothing in this class reads it.
     */
    protected int mUIID = -1;
    /**
     * Set only by the first loadUrl call or by a successful requestWebAccessToken, and later
     * compared with the current page to decide home and back availability.
     */
    protected String mFirstUrl = null;
    /**
     * Pending single-file callback from the older openFileChooser path; cleared once answered.
     */
    protected ValueCallback<Uri> mUploadMessage;
    /**
     * Pending multi-file callback from onShowFileChooser; only one is kept at a time.
     */
    protected ValueCallback<Uri[]> mFilePathCallback;

    // 웹뷰와 브릿지 연결
    private StoveJSBridge mStoveJSBridge;

    public void setUIID(int uiId) {
        mUIID = uiId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // mWvContent must already be set by the subclass at this point; if it is not, the hosting
        // activity is closed.
        if (mWvContent != null) {
            WebSettings webSettings = mWvContent.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setBuiltInZoomControls(false);
            webSettings.setUseWideViewPort(true);
            // Pages are always fetched from the network, so each load carries fresh headers and
            // cookies.
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            // Remote debugging of page contents is turned on only on KitKat or later, and only
            // when one of the two log flags is set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                    && (StoveConfig.STOVE_FLAG_SHOW_LOG || StoveConfig.STOVE_FLAG_HELP_LOG)) {
                WebView.setWebContentsDebuggingEnabled(true);
            }

            mWvContent.setWebViewClient(new StoveWebViewClient());
            mWvContent.setWebChromeClient(new StoveWebChromeClient());

            // 브릿지 설정
            mStoveJSBridge = new StoveJSBridge();
            // The bridge is attached after both clients are installed and calls back into this
            // fragment's invoke and invokeSync.
            mStoveJSBridge.addBridgeTo(mWvContent);
            mStoveJSBridge.setBridgeInterface(this);
        } else {
            StoveLogger.e(TAG, "WebView is null");
            getActivity().finish();
        }
    }

    /**
     * Handles file uploads from pages and leaves JavaScript dialogs to the default WebView
     * behaviour.
     */
    private class StoveWebChromeClient extends WebChromeClient {
        @SuppressWarnings("unused")
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            StoveLogger.e(TAG, "openFileChooser() 3.0");
            // The one-argument form passes an empty accept type, which the two-argument form does
            // not read anyway.
            openFileChooser(uploadMsg, "");
        }

        @SuppressWarnings("unused")
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            StoveLogger.e(TAG, "openFileChooser() 3.0+");
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            startActivityForResult(Intent.createChooser(i, "사진을 선택하세요"), FILECHOOSER_RESULTCODE);
        }

        @SuppressWarnings("unused")
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            StoveLogger.e(TAG, "openFileChooser() 4.0");
            // The capture argument and the given accept type are dropped, so this form behaves
            // like the two-argument one.
            openFileChooser(uploadMsg, "");
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // A callback still waiting from an earlier chooser is answered with null before being
            // replaced, so no request is left unanswered.
            if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(null);
            }
            mFilePathCallback = filePathCallback;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            try {
                startActivityForResult(Intent.createChooser(i, "사진을 선택하세요"), FILECHOOSER_RESULTCODE);
            } catch (ActivityNotFoundException e) {
                // When no app can handle the pick, the callback is dropped and false tells the
                // WebView that no chooser was shown.
                mFilePathCallback = null;
                return false;
            }
            return true;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
    }

    /**
     * Intercepts navigation to custom schemes and tracks page loads to refresh the progress bar
     * and navigation state.
     */
    private class StoveWebViewClient extends WebViewClient {

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Both overloads funnel into one method so newer and older WebView versions handle
            // URLs the same way.
            return customShouldOverrideUrlLoading(request.getUrl().toString());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return customShouldOverrideUrlLoading(url);
        }

        /**
         * Returns true when the URL was handled here and the WebView must not load it, false to
         * let the WebView load it. Branches are tried in order and the first matching prefix wins,
         * so a longer scheme listed after a shorter one with the same start is reached only if the
         * shorter test fails. The kakaolink and community branches fall through to the final
         * return true.
         */
        private boolean customShouldOverrideUrlLoading(String url) {
            if (url.toLowerCase().startsWith("palmple://")) {
                // Drops the first 24 characters and parses the rest as an ampersand-separated list
                // of key=value pairs, which is passed on as a JSON string.
                String query = url.substring(24);
                HashMap<String, String> map = StoveUtils.stringToMap(query, "&", "=");
                StoveNotifier.notifyWebGameNotice(StoveGson.hashMapToString(map));
            }
            // local refer
            else if (url.toLowerCase().startsWith(getActivity().getPackageName())) {
                Uri innerUri = Uri.parse(url);
                Intent intent = new Intent();
                intent.setData(innerUri);
                StoveNotifier.notifyScheme(intent);
                getActivity().finish();
            }
            else if (url.contains(String.format("/inquiry/game_id/%s", OnlineSetting.getInstance().getGameId()))) {
                try {
                    String query = new URL(url).getQuery();
                    String closeView = query.split("=")[1];
                    if ("false".equals(closeView)) {
                        getActivity().finish();
                        return true;
                    }
                } catch (Exception e) {
                    // A URL without a query makes getQuery return null, and the failed split is
                    // caught here; the page then loads normally.
                    StoveLogger.e(TAG, "Query Error...", e);
                }
                return false;
            }
            else if (url.toLowerCase().startsWith("palmpleui")) {
                // These URLs are consumed and nothing else is done with them.
                return true;
            }
            //  kakaolink처리.
            else if (url.toLowerCase().startsWith("kakaolink")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // On success control reaches the final return true; on failure the WebView is
                    // allowed to try the URL itself.
                    startActivity(intent);
                } catch (ActivityNotFoundException anfe) {
                    // 카카오톡 설치가 되어있지 않을 경우 처리해 줍니다.
                    StoveLogger.e(TAG, "", anfe);
                    return false;
                }
            }
            // web scheme 체크를 최대 4가지 허용
            else if (url.toLowerCase().startsWith("palmpleweb")) {
                // The custom prefix is swapped for the web scheme and the page is opened outside
                // this WebView.
                String realUrl = url.replace("palmpleweb", "http");
                StoveUtils.openNewWebPage(getActivity(), realUrl);
                return true;
            } else if (url.toLowerCase().startsWith("palmplewebs")) {
                String realUrl = url.replace("palmplewebs", "https");
                StoveUtils.openNewWebPage(getActivity(), realUrl);
                return true;
            } else if (url.toLowerCase().startsWith("stoveweb")) {
                String realUrl = url.replace("stoveweb", "http");
                StoveUtils.openNewWebPage(getActivity(), realUrl);
                return true;
            } else if (url.toLowerCase().startsWith("stovewebs")) {
                String realUrl = url.replace("stovewebs", "https");
                StoveUtils.openNewWebPage(getActivity(), realUrl);
                return true;
            }
            // tel: scheme 처리
            else if (url.toLowerCase().startsWith("tel")) {
                try {
                    // A failed dial is only logged, and the URL is still reported as handled.
                    getActivity().startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    StoveLogger.e(TAG, "", e);
                }
                return true;
            }
            // 'market', 'intent' scheme 처리
            else if (url.toLowerCase().startsWith("market")
                    || url.toLowerCase().startsWith("intent")) {
                try {
                    Intent i;
                    if (url.toLowerCase().startsWith("intent")) {
                        // The intent is rebuilt from the URI with the browsable category added and
                        // its explicit component and selector cleared, so it is resolved by
                        // action, data and categories.
                        i = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        i.addCategory(Intent.CATEGORY_BROWSABLE);
                        i.setComponent(null);
                        i.setSelector(null);
                    } else {
                        i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    }
                    // NEW_TASK lets the external app start in its own task.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                } catch (Exception e) {
                    StoveLogger.e(TAG, "", e);
                }
                return true;
            }
            // line 처리
            else if (url.toLowerCase().startsWith("line")) {
                String httpUrl = url.replace("palmpleweb", "https");
                StoveUtils.openNewWebPage(getActivity(), httpUrl);
                return true;
            }
            // 스토어 스킴 처리, 실행할 수 없으면 스토어 웹 페이지로 이동
            else if (url.toLowerCase().startsWith("appstore")
                    || url.toLowerCase().startsWith("tstore")
                    || url.toLowerCase().startsWith("onestore")
                    || url.toLowerCase().startsWith("amzn")
                    ) {
                // The store app is launched first; if that throws, a store web page is opened
                // instead, picked by the same prefix checks.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                    if (url.toLowerCase().startsWith("onestore") || url.toLowerCase().startsWith("tstore")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(Uri.parse("http://onesto.re"));
                        startActivity(intent);
                    } else if (url.toLowerCase().startsWith("appstore")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(Uri.parse("http://me2.do/apps"));
                        startActivity(intent);
                    } else if (url.toLowerCase().startsWith("amzn")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(Uri.parse("https://www.amazon.com/getandroidapp"));
                        startActivity(intent);
                    }
                }
                // Handled either way, including when the fallback launch itself succeeds or no
                // prefix matched.
                return true;
            }
            else if (url.toLowerCase().startsWith("line")) {
                String httpUrl = url.replace("palmplewebs", "https");
                StoveUtils.openNewWebPage(getActivity(), httpUrl);
                return true;
            } else if (url.contains("stovecommunity://") || url.contains("stovecommunitys://")) {
                try {
                    String httpUrl = null;
                    if (url.contains("stovecommunity://")) {
                        httpUrl = url.replace("stovecommunity://", "http://");
                    } else {
                       httpUrl = url.replace("stovecommunitys://", "https://");
                    }
                    // The scheme is replaced first and the whole URL is then percent-decoded, so
                    // an encoded target address inside it becomes readable.
                    httpUrl = URLDecoder.decode(httpUrl, "UTF-8");

                    JSONObject params = new JSONObject();
                    // The feed window is opened with UI number 200 and the decoded address; both
                    // close and back callbacks do nothing here.
                    params.put("ui_num", 200);
                    params.put("commnunity_url", httpUrl);
                    FeedBridge.getInstance().openFeedMainWindow(getActivity(), params.toString(), new FeedViewCloseListener() {
                        @Override
                        public void onClose(View view) {

                        }

                        @Override
                        public void onBack(View view) {

                        }
                    });

                } catch (Exception e) {
                    // Any failure in building the parameters or opening the feed only prints a
                    // trace; the URL is still reported as handled.
                    e.printStackTrace();
                }
            }  else {
                return false;
            }

            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // A progress bar is shown at each page start and removed in onPageFinished and in
            // onDetach.
            StoveProgress.createProgressBar(getActivity(), true);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            StoveProgress.destroyProgressBar();
            StoveLogger.d(TAG, "onPageFinished url = " + url);
            // Skipped once onDetach has cleared the WebView, since a page may finish after the
            // fragment is gone.
            if (mWvContent != null) {
                // Home is offered when no first URL is recorded or when neither the current nor
                // the original URL equals it, ignoring case.
                boolean home = TextUtils.isEmpty(mFirstUrl)
                        || (!mFirstUrl.equalsIgnoreCase(mWvContent.getUrl())
                        && !mFirstUrl.equalsIgnoreCase(mWvContent.getOriginalUrl()));
                // Back needs history and a page other than the first URL, so a redirect that lands
                // back on the home page does not offer back.
                boolean back = (mWvContent.canGoBack()) && !mFirstUrl.equalsIgnoreCase(mWvContent.getUrl())
                        && !mFirstUrl.equalsIgnoreCase(mWvContent.getOriginalUrl());
                boolean forward = mWvContent.canGoForward();
                invalidateNavigation(home, back, forward);
            }


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CookieManager cm = CookieManager.getInstance();
                // Cookies held for the loaded URL are read only to be logged.
                String cookies = cm.getCookie(url);
                StoveLogger.d(TAG, "cookies: " + cookies);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == FILECHOOSER_RESULTCODE) {
            // A cancelled pick or a missing intent yields null, which tells the WebView that no
            // file was chosen.
            Uri result = (intent == null || resultCode != Activity.RESULT_OK) ? null : intent.getData();
            if (mFilePathCallback != null) {
                // The newer callback receives a one-element array, or null; both fields are
                // cleared after answering so the next chooser starts clean.
                mFilePathCallback.onReceiveValue(result == null ? null : new Uri[]{result});
                mFilePathCallback = null;
            }
            if (null == mUploadMessage) return;
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;

        }
        // The call is always passed to the superclass, even for the chooser's request code.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Called after every finished page with the computed home, back and forward flags so the
     * subclass can update its controls.
     */
    public abstract void invalidateNavigation(boolean home, boolean back, boolean forward);

    @Override
    public void onDetach() {
        if (mWvContent != null) {
            mWvContent.destroyDrawingCache();
            // The WebView is destroyed and the field cleared so later page callbacks and loads see
            // null.
            mWvContent.destroy();
            mWvContent = null;
        }

        // Cancels pending requests tagged with TAG, such as the one sent by requestWebAccessToken.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(TAG);
        StoveProgress.destroyProgressBar();
        super.onDetach();
    }

    @Override
    public void invoke(String action, String args) throws Throwable {
        StoveLogger.i(TAG, "invoke action : " + action);
        // openCommunity 액션을 받아 landing 값으로 FeedView 를 띄운다.
        if ("openCommunity".equals(action)) {
            final String strParam = args;
            // The feed window is opened on the UI thread, using the page's landing value as the
            // community address and UI number 200.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject params = new JSONObject(strParam);
                        String landingUrl = params.optString("landing");
                        params.put("ui_num", 200);
                        params.put("commnunity_url", landingUrl);
                        FeedBridge.getInstance().openFeedMainWindow(getActivity(), params.toString(), new FeedViewCloseListener() {
                            @Override
                            public void onClose(View view) {

                            }

                            @Override
                            public void onBack(View view) {

                            }
                        });
                    } catch (Exception e) {
                        StoveLogger.e(TAG, "Parameter Put Error", e);
                    }
                }
            });
        } else if ("getAccessToken".equals(action)) {
            requestMobileAccessToken();

        } else if ("purchaseItem".equals(action)) {
            // An empty argument string is ignored; a JSON object with item_id is reported as a
            // successful shop purchase with code 0 and the message Success.
            if (!TextUtils.isEmpty(args)) {
                JSONObject jsonObject = new JSONObject(args);
                if (jsonObject.has("item_id")) {
                    StoveNotifier.notifyPurchaseWebShop(new PurchaseWebShopResult(0, "Success", jsonObject.getString("item_id")));
                }
            }
        }
    }

    /**
     * Answers the page's getAccessToken call through the bridge with a JSON object holding the
     * stored token.
     */
    private void requestMobileAccessToken() {
        if (Stove.isValidAccessToken(getActivity())) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("accessToken", Stove.getAccessToken(getActivity()));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            mStoveJSBridge.callback("getAccessToken", null, jsonObject.toString());
        } else {
            // After a refresh the stored token is read and sent whatever returnCode came back, so
            // the page always gets a reply.
            StoveCore.refreshAccessToken(getActivity(), new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                @Override
                public void onComplete(int returnCode, String returnMessage, String accessToken) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("accessToken", Stove.getAccessToken(getActivity()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    mStoveJSBridge.callback("getAccessToken", null, jsonObject.toString());
                }
            });
        }
    }

    @Override
    public Object invokeSync(String action, String args) throws Throwable {
        return null;
    }

    /**
     * Web URL Loading
     *
     * @param url
     */
    public void loadUrl(String url) {
        // Only the first URL loaded becomes the home page used by onPageFinished.
        if (mFirstUrl == null) {
            mFirstUrl = url;
        }

        Map<String, String> addHeaders = new HashMap<String, String>();
        // If building any header or setting the cookie throws, the error is logged and the page
        // still loads with the headers added before the failure.
        try {
            addHeaders.put("Authorization", Stove.getAccessToken(getActivity()));
            // The nickname number is sent under two header names and is also set as a cookie
            // below.
            addHeaders.put("character_no", "" + Stove.getAccountInfo().getNicknameNo());
            addHeaders.put("characterno", "" + Stove.getAccountInfo().getNicknameNo());
            Locale locale = Locale.getDefault();
            // For a Korean locale in Korea this gives ko-KR.
            addHeaders.put("Accept-Language", locale.getLanguage() + "-" + locale.getCountry());
            addHeaders.put("OS-Type", "A");
            addHeaders.put("OS-Version", "" + Build.VERSION.SDK_INT);
            addHeaders.put("SDK-Version", "1.8.2.3");
            String gdsInfo = StoveShare.getGdsInfo(getActivity());
            if (!TextUtils.isEmpty(gdsInfo)) {
                addHeaders.put("GDS-Info", gdsInfo);
            }

            // 쿠키 설정.
            setWebViewCookies(url);

        } catch (Exception e) {
            StoveLogger.e(TAG, "", e);
        }
        // Loaded with the custom headers.
        mWvContent.loadUrl(url, addHeaders);
    }

    // 쿠키를 셋팅해주는 함수.
    private void setWebViewCookies(String url) throws MalformedURLException {
        // Throws MalformedURLException for a URL that cannot be parsed, which loadUrl catches.
        String host = new URL(url).getHost();
        CookieManager cookieManager = CookieManager.getInstance();
        // Before Lollipop, removal and setting are flushed through the sync manager; on later
        // versions the cookie manager handles this itself and removal reports its result to a
        // callback.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeAllCookie();
            CookieSyncManager.getInstance().sync();
        } else {
            cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean value) {
                    StoveLogger.d(TAG, "removeAllCookies onReceiveValue : " + value);
                }
            });
        }
        cookieManager.setAcceptCookie(true);
        // The cookie is set for the bare host of the URL after all existing cookies are removed.
        cookieManager.setCookie(host, "character_no=" + Stove.getAccountInfo().getNicknameNo());
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().sync();
        }

        StoveLogger.d(TAG, "host : " + host);
        StoveLogger.d(TAG, "cookie : " + cookieManager.getCookie(url));
    }

    /**
     * Web Access Token 요청
     *
     * @param url
     */
    public void requestWebAccessToken(final String url) {
        StoveProgress.createProgressBar(getActivity(), true);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, StoveURL.STOVE_SERVER_API_AUTH_ACCESS_TOKEN, (JSONObject) null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                StoveProgress.destroyProgressBar();
                // optInt returns 0 for a missing return_code, so such a response also counts as
                // success; any other code leaves the page unchanged.
                if (response.optInt("return_code") == 0) {
                    StringBuilder sbUrl = new StringBuilder();
                    sbUrl.append(url);
                    sbUrl.append("?token=");
                    sbUrl.append(response.optString("token"));
                    sbUrl.append("&lang=");
                    // The locale is written as its lowercase string form, so ko_KR becomes ko_kr;
                    // with token abc the loaded page is url?token=abc&lang=ko_kr.
                    sbUrl.append(Locale.getDefault().toString().toLowerCase());

                    Map<String, String> addHeaders = new HashMap<String, String>();
                    addHeaders.put("Authorization", Stove.getAccessToken(getActivity()));
                    // The tokenized address replaces the home page, so navigation checks compare
                    // against it from now on.
                    mFirstUrl = sbUrl.toString();
                    mWvContent.loadUrl(mFirstUrl, addHeaders);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors remove the progress bar and are only logged; the page is not loaded.
                StoveProgress.destroyProgressBar();
                StoveLogger.e(TAG, "Web Access Token Error...", error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", Stove.getAccessToken(getActivity()));
                return headers;
            }
        };

        // The tag lets onDetach cancel this request if the fragment leaves before a response
        // arrives.
        jsonObjectRequest.setTag(TAG);
        RequestManager.getInstance(getActivity()).addToRequestQueue(jsonObjectRequest);
    }
}
