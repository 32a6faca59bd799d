/*
 * An abstract WebView fragment that configures a subclass-supplied web view, routes clicked URLs
 * to native actions by scheme, and answers calls from the page's JavaScript bridge. A subclass
 * must assign mWvContent before super.onViewCreated runs. That method installs the two inner
 * clients and a StoveJSBridge whose calls arrive at invoke. loadUrl and requestWebAccessToken
 * record the starting page in mFirstUrl and load pages with auth headers. After each load,
 * onPageFinished compares the current URL with mFirstUrl to compute navigation flags for
 * invalidateNavigation. Image uploads flow from the chrome client, which stores mUploadMessage, to
 * onActivityResult, which delivers the result.
 */
package com.fenvozo.stovesdk.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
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

/**
 * [STOVE SDK Class] <br>
 * <p>
 * STOVE SDK 의 WebView Fragment class 입니다. <br>
 *
 */
public abstract class BaseWebFragment extends StoveCoreFragment implements StoveJSBridgeInterface {
    /**
     * Also used as the Volley request tag, so onDetach can cancel any token request still queued
     * by requestWebAccessToken.
     */
    protected static final String TAG = BaseWebFragment.class.getSimpleName();

    /**
     * WebView 객체
     */
    protected WebView mWvContent;

    /**
     * 이미지 선택창 호출시 실행되는 고유ID
     */
    protected final static int FILECHOOSER_RESULTCODE = 1;

    /**
     * 첨부 이미지 객체
     */
    protected ValueCallback<Uri> mUploadMessage;

    /**
     * Created in onViewCreated; requestMobileAccessToken uses it to send replies back to the page,
     * so it must not be called before the view exists.
     */
    private StoveJSBridge mStoveJSBridge;

    /**
     * Stays -1 until setUIID is called.
     */
    protected int mUIID = -1;

    /**
     * The page treated as home. loadUrl sets it only on its first call, while
     * requestWebAccessToken overwrites it with the token URL; onPageFinished reads it.
     */
    protected String mFirstUrl = null;

    public void setUIID(int nUIID) {
        mUIID = nUIID;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * If mWvContent is still null here, the fragment logs and closes itself. With LOAD_NO_CACHE,
     * every load goes to the network.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (mWvContent != null) {
            WebSettings settings = mWvContent.getSettings();

            // 자바스크립트 허용
            settings.setJavaScriptEnabled(true);
            // 줌기능 버튼없애기
            settings.setBuiltInZoomControls(false);
            // 적절한 화면 줌기능 사용 활성화
            settings.setUseWideViewPort(true);
            // 웹뷰 캐시 사용 x
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

            // Mixed-content control exists only from API 21, so older devices keep the platform
            // default.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            }

            // 웹뷰 debug 모드 설정
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Remote debugging of page contents is turned on only when one of the SDK log
                // flags is set.
                if (StoveConfig.STOVE_FLAG_SHOW_LOG || StoveConfig.STOVE_FLAG_HELP_LOG) {
                    WebView.setWebContentsDebuggingEnabled(true);
                }
            }

            // WebViewClient 지정(새로운 Url을 호출엽력을 방지)
            mWvContent.setWebViewClient(new StoveWebViewClient());
            // WebChrome 설정
            mWvContent.setWebChromeClient(new StoveWebChromeClient());

            // The bridge is attached and then pointed at this fragment, so page calls reach invoke
            // and invokeSync.
            mStoveJSBridge = new StoveJSBridge();
            mStoveJSBridge.addBridgeTo(mWvContent);

            mStoveJSBridge.setBridgeInterface(this);
        } else {
            StoveLogger.e(TAG, "WebView is null");
            finish();
        }
    }

    /**
     * Called after every finished page load with the flags computed in onPageFinished; subclasses
     * use them to refresh their navigation controls.
     */
    public abstract void invalidateNavigation(boolean isHome, boolean isBack, boolean isForward);

    /**
     * Hands the picked image URI to the waiting upload callback, or null when the user cancels or
     * no intent comes back. It then clears the callback, so each chooser request gets exactly one
     * value.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage) return;
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Once the web view is destroyed and set to null, a late onPageFinished skips its navigation
     * update. Pending requests tagged TAG are cancelled and any progress bar is removed.
     */
    @Override
    public void onDetach() {
        if (mWvContent != null) {
            mWvContent.destroyDrawingCache();
            mWvContent.destroy();
            mWvContent = null;
        }
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(TAG);
        StoveProgress.destroyProgressBar();
        super.onDetach();
    }

    /**
     * 브라우저 클라이언트설정
     * <p/>
     * onPageStarted 주소가 호출되면 호출되며, 로딩바 형성시 사용 onPageFinished 주소가 호출되면 호출되며,
     * 로딩바 삭제시 사용
     */
    private class StoveWebViewClient extends android.webkit.WebViewClient {
        /**
         * On API 24 and later the request object is used; both overloads share one routing method.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return customShouldOverrideUrlLoading(request.getUrl().toString());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return customShouldOverrideUrlLoading(url);
        }

        private boolean customShouldOverrideUrlLoading(String url) {
            boolean bShouldOverrideUrlLoading = false;
            // Drops the first 24 characters, then parses the rest as &-separated key=value pairs
            // and sends them as a JSON string to the game notice listener.
            if (url.toLowerCase().startsWith("palmple://")) {
                String custom_url = url.substring(24);
                HashMap<String, String> map = StoveUtils.stringToMap(custom_url, "&", "=");
                StoveNotifier.notifyWebGameNotice(StoveGson.hashMapToString(map));

                bShouldOverrideUrlLoading = true;
            } else if (url.toLowerCase().startsWith(getContext().getPackageName())) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent();
                intent.setData(uri);
                StoveNotifier.notifyScheme(intent);

                bShouldOverrideUrlLoading = true;

                finish();
            } else if (url.contains(String.format("/inquiry/game_id/%s", OnlineSetting.getInstance().getGameId()))) {
                try {
                    String query = new URL(url).getQuery();
                    String[] queryParts = query.split("=");
                    String closeView = queryParts[1];

                    if ("false".equals(closeView)) {
                        bShouldOverrideUrlLoading = true;

                        finish();
                    }
                } catch (Exception e) {
                    StoveLogger.e(TAG, "Query Error...", e);
                }
            } else if (url.toLowerCase().startsWith("palmpleui")) {
                bShouldOverrideUrlLoading = true;
            } else if (url.toLowerCase().startsWith("kakaolink")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);

                    bShouldOverrideUrlLoading = true;
                } catch (ActivityNotFoundException e) {
                    StoveLogger.e(TAG, "", e);
                    bShouldOverrideUrlLoading = false;
                }
            } else if (url.toLowerCase().startsWith("palmpleweb")) {
                String reUrl = url.replace("palmpleweb", "http");
                StoveUtils.openNewWebPage(getActivity(), reUrl);

                bShouldOverrideUrlLoading = true;
            } else if (url.toLowerCase().startsWith("palmplewebs")) {
                String reUrl = url.replace("palmplewebs", "https");
                StoveUtils.openNewWebPage(getActivity(), reUrl);

                bShouldOverrideUrlLoading = true;
            } else if (url.toLowerCase().startsWith("stoveweb")) {
                String reUrl = url.replace("stoveweb", "http");
                StoveUtils.openNewWebPage(getActivity(), reUrl);

                bShouldOverrideUrlLoading = true;
            } else if (url.toLowerCase().startsWith("stovewebs")) {
                String reUrl = url.replace("stovewebs", "https");
                StoveUtils.openNewWebPage(getActivity(), reUrl);

                bShouldOverrideUrlLoading = true;
            } else if (url.toLowerCase().startsWith("tel")) {
                try {
                    getActivity().startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    StoveLogger.e(TAG, "", e);
                }

                bShouldOverrideUrlLoading = true;
            } else if (url.toLowerCase().startsWith("market") || url.toLowerCase().startsWith("intent")) {
                try {
                    Intent intent;
                    if (url.toLowerCase().startsWith("intent")) {
                        intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                    } else {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    }
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                    StoveLogger.e(TAG, "", e);
                }

                bShouldOverrideUrlLoading = true;
            } else if (url.toLowerCase().startsWith("line")) {
                String reUrl = url.replace("palmpleweb", "https");
                StoveUtils.openNewWebPage(getActivity(), reUrl);

                bShouldOverrideUrlLoading = true;
            } else if (url.toLowerCase().startsWith("appstore") || url.toLowerCase().startsWith("tstore") || url.toLowerCase().startsWith("onestore") || url.toLowerCase().startsWith("amzn")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse(url));

                    startActivity(intent);

                    bShouldOverrideUrlLoading = true;
                } catch (Exception e) {
                    if (url.toLowerCase().startsWith("onestore") || url.toLowerCase().startsWith("tstore")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(Uri.parse("http://onesto.re"));

                        startActivity(intent);

                        bShouldOverrideUrlLoading = true;
                    } else if (url.toLowerCase().startsWith("appstore")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(Uri.parse("http://me2.do/apps"));

                        startActivity(intent);

                        bShouldOverrideUrlLoading = true;
                    } else if (url.toLowerCase().startsWith("amzn")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(Uri.parse("https://www.amazon.com/getandroidapp"));

                        startActivity(intent);

                        bShouldOverrideUrlLoading = true;
                    }
                }
            } else if (url.toLowerCase().startsWith("line")) {
                String reUrl = url.replace("palmplewebs", "https");
                StoveUtils.openNewWebPage(getActivity(), reUrl);

                bShouldOverrideUrlLoading = true;
            } else if (url.contains("stovecommunity://") || url.contains("stovecommunitys://")) {
                try {
                    String openUrl = null;
                    if (url.contains("stovecommunity://")) {
                        String reUrl = url.replace("stovecommunity://", "http://");
                        openUrl = URLDecoder.decode(reUrl, "UTF-8");
                    } else {
                        String reUrl = url.replace("stovecommunitys://", "https://");
                        openUrl = URLDecoder.decode(reUrl, "UTF-8");
                    }

                    JSONObject object = new JSONObject();
                    object.put("ui_num", 200);
                    object.put("commnunity_url", openUrl);

                    FeedBridge.getInstance().openFeedMainWindow(getActivity(), object.toString(), new FeedViewCloseListener() {
                        @Override
                        public void onClose(View view) {
                        }

                        @Override
                        public void onBack(View view) {
                        }
                    });

                    bShouldOverrideUrlLoading = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    bShouldOverrideUrlLoading = true;
                }
            }

            return bShouldOverrideUrlLoading;
        }

        /**
         * A progress bar is created on every page start, and onPageFinished removes it.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // 시작할 때 로딩바를 나타나게 함
            StoveProgress.createProgressBar(getActivity(), true);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // 끝날 때 로딩바를 없앰
            StoveProgress.destroyProgressBar();

            StoveLogger.d(TAG, "onPageFinished url = " + url);

            if (mWvContent != null) {
                boolean isHome = true;
                if (!TextUtils.isEmpty(mFirstUrl) && (mFirstUrl.equalsIgnoreCase(mWvContent.getUrl()) || mFirstUrl.equalsIgnoreCase(mWvContent.getOriginalUrl()))) {
                    isHome = false;
                }

                boolean isBack = mWvContent.canGoBack();
                if (isBack && (mFirstUrl.equalsIgnoreCase(mWvContent.getUrl()) || mFirstUrl.equalsIgnoreCase(mWvContent.getOriginalUrl()))) {
                    isBack = false;
                }

                boolean isForward = mWvContent.canGoForward();

                invalidateNavigation(isHome, isBack, isForward);
            }

            // Cookies are read only for logging, and only on API 21 and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CookieManager cookieManager = CookieManager.getInstance();
                String cookies = cookieManager.getCookie(url);
                StoveLogger.d(TAG, "cookies: " + cookies);
            }
        }
    }

    /**
     * Every openFileChooser overload funnels into the two-argument version. That version always
     * asks for images whatever acceptType says, and keeps the callback until onActivityResult. A
     * second request before a result replaces the stored callback.
     */
    private class StoveWebChromeClient extends WebChromeClient {

        // For Android 3.0+
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            StoveLogger.e(TAG, "openFileChooser() 3.0");
            openFileChooser(uploadMsg, "");
        }

        // For Android 3.0+
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            StoveLogger.e(TAG, "openFileChooser() 3.0+");

            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            startActivityForResult(Intent.createChooser(i, "사진을 선택하세요"), FILECHOOSER_RESULTCODE);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            StoveLogger.e(TAG, "openFileChooser() 4.0");
            openFileChooser(uploadMsg, "");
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
     * Dispatches on the action name, and unknown actions are ignored. A JSON parse error in
     * purchaseItem propagates to the bridge as a Throwable.
     */
    @Override
    public void invoke(String action, String param) throws Throwable {
        StoveLogger.i(TAG, "invoke action : " + action);
        if ("openCommunity".equals(action)) {
            final String strParam = param;
            // The feed window is opened through runOnUiThread. The page's "landing" value is
            // copied into commnunity_url next to the other fields it sent.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject object = new JSONObject(strParam);
                        String landingUrl = object.optString("landing");

                        object.put("ui_num", 200);
                        object.put("commnunity_url", landingUrl);
                        FeedBridge.getInstance().openFeedMainWindow(getActivity(), object.toString(), new FeedViewCloseListener() {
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
            // The fragment is closed before the purchase is reported. The success result is posted
            // 500 ms later on a Handler, which needs a Looper on the calling thread, and only when
            // the parameter contains item_id.
            finish();

            if (!TextUtils.isEmpty(param)) {
                final JSONObject jsonParam = new JSONObject(param);
                if (jsonParam.has("item_id")) {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            PurchaseWebShopResult result = new PurchaseWebShopResult(0, "Success", jsonParam.optString("item_id"));
                            StoveNotifier.notifyPurchaseWebShop(result);
                        }
                    }, 500);
                }
            }
        }
    }

    /**
     * Always returns null, whatever the action.
     */
    @Override
    public Object invokeSync(String action, String param) throws Throwable {
        return null;
    }

    /**
     * A valid token is sent back at once. Otherwise a refresh runs, and the callback replies with
     * the stored token whatever code it received, ignoring its accessToken argument. A failed JSON
     * put is only printed, so the page may receive "{}".
     */
    private void requestMobileAccessToken() {
        if (Stove.isValidAccessToken(getActivity())) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("accessToken", Stove.getAccessToken(getContext()));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            mStoveJSBridge.callback("getAccessToken", null, jsonObject.toString());
        } else {
            StoveCore.refreshAccessToken(getContext(), new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                @Override
                public void onComplete(int code, String message, String accessToken) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("accessToken", Stove.getAccessToken(getContext()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    mStoveJSBridge.callback("getAccessToken", null, jsonObject.toString());
                }
            });
        }
    }

    /**
     * Each header is added inside one try block. If a step throws, such as a malformed URL in
     * setWebViewCookies, the headers added so far are still sent and the page still loads.
     * Accept-Language uses the default locale, for example "ko-KR", and GDS-Info is added only
     * when a stored value exists. mWvContent must be non-null.
     */
    public void loadUrl(String url) {
        if (mFirstUrl == null) {
            mFirstUrl = url;
        }

        HashMap<String, String> extraHeaders = new HashMap<>();
        try {
            extraHeaders.put("Authorization", Stove.getAccessToken(getActivity()));
            extraHeaders.put("character_no", "" + Stove.getAccountInfo().getNicknameNo());
            extraHeaders.put("characterno", "" + Stove.getAccountInfo().getNicknameNo());
            Locale locale = Locale.getDefault();
            extraHeaders.put("Accept-Language", locale.getLanguage() + "-" + locale.getCountry());
            extraHeaders.put("OS-Type", "A");
            extraHeaders.put("OS-Version", "" + Build.VERSION.SDK_INT);
            extraHeaders.put("SDK-Version", "1.8.2.3");

            String gdsInfo = StoveShare.getGdsInfo(getContext());
            if (!TextUtils.isEmpty(gdsInfo)) {
                extraHeaders.put("GDS-Info", gdsInfo);
            }

            setWebViewCookies(url);
        } catch (Exception e) {
            StoveLogger.e(TAG, "", e);
        }

        mWvContent.loadUrl(url, extraHeaders);
    }

    private void setWebViewCookies(String url) throws MalformedURLException {
        String host = new URL(url).getHost();
        CookieManager cookieManager = CookieManager.getInstance();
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
        cookieManager.setCookie(host, "character_no=" + Stove.getAccountInfo().getNicknameNo());


        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().sync();
        }

        StoveLogger.d(TAG, "host : " + host);
        StoveLogger.d(TAG, "cookie : " + cookieManager.getCookie(url));
    }

    public void requestWebAccessToken(final String url) {
        StoveProgress.createProgressBar(getActivity(), true);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, StoveURL.STOVE_SERVER_API_AUTH_ACCESS_TOKEN, (JSONObject) null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                StoveProgress.destroyProgressBar();

                int returnCode = jsonObject.optInt("return_code");
                if (returnCode == 0) {
                    StringBuilder sbUrl = new StringBuilder();
                    sbUrl.append(url);
                    sbUrl.append("?token=");
                    sbUrl.append(jsonObject.optString("token"));
                    sbUrl.append("&lang=");
                    sbUrl.append(Locale.getDefault().toString().toLowerCase());

                    HashMap<String, String> extraHeaders = new HashMap<>();
                    extraHeaders.put("Authorization", Stove.getAccessToken(getActivity()));

                    mFirstUrl = sbUrl.toString();
                    mWvContent.loadUrl(mFirstUrl, extraHeaders);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                StoveProgress.destroyProgressBar();

                StoveLogger.e(TAG, "Web Access Token Error...", volleyError);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", Stove.getAccessToken(getActivity()));
                return headers;
            }
        };

        // The tag lets onDetach cancel this request if the fragment leaves first.
        jsonObjectRequest.setTag(TAG);
        RequestManager.getInstance(getActivity()).addToRequestQueue(jsonObjectRequest);
    }
}
