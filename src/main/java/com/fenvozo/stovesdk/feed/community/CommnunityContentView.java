/*
 * Hosts a web page inside a feed overlay and connects it to native features. Construction checks
 * the network, inflates the layout and wires the web clients, the JS bridge and the close buttons.
 * It then reads remote config for the button delay, the close-button side and the allowed hosts,
 * and may load the community URL with auth cookies and headers. The page calls invoke(); token and
 * media requests go to the network helper, and its replies return through onResponse,
 * onErrorResponse or onCommonError to be relayed by bridge.callback. File-chooser results come
 * back from a separate activity through AttachHandler, using callback fields that are static and
 * so shared by every instance.
 */
package com.fenvozo.stovesdk.feed.community;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.fenvozo.stovesdk.activity.StoveActivity;
import com.fenvozo.stovesdk.feed.community.data.CommunityAccessTokenManager;
import com.fenvozo.stovesdk.feed.community.data.CommunityAccessTokenResponse;
import com.fenvozo.stovesdk.feed.community.data.CommunityParam;
import com.fenvozo.stovesdk.feed.community.data.GuestBookInfo;
import com.fenvozo.stovesdk.feed.data.FileChooerData;
import com.fenvozo.stovesdk.feed.utils.CommunityUtil;
import com.fenvozo.stovesdk.feed.utils.CreateFeedWatcher;
import com.fenvozo.stovesdk.feed.utils.QosFeedUtils;
import com.fenvozo.stovesdk.feed.utils.RealPathUtil;
import com.fenvozo.stovesdk.feed.view.FeedWebView;
import com.fenvozo.stovesdk.feed.view.QosFeedView;
import com.fenvozo.stovesdk.feed.view.listener.FeedViewListener;
import com.fenvozo.stovesdk.stovejsbridge.StoveJSBridge;
import com.fenvozo.stovesdkcore.core.StoveCore;
import com.fenvozo.stovesdkcore.core.StoveCoreInterface;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.utils.PhoneUtils;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing ResFromNet lets the CommunityNetwork created in init report request results back to
 * this view through onResponse, onErrorResponse and onCommonError.
 */
public class CommnunityContentView extends QosFeedView implements ResFromNet {
    private static final String TAG = CommnunityContentView.class.getSimpleName();
    /**
     * Static so AttachHandler can answer the pre-Lollipop WebView upload request after the chooser
     * activity returns. Any instance's handler reads and then clears it.
     */
    private static ValueCallback<Uri> mUploadMessage;
    /**
     * Lollipop-and-later counterpart of mUploadMessage. AttachHandler answers it with a
     * one-element array or null, then resets it.
     */
    private static ValueCallback<Uri[]> mFilePathCallback;
    /**
     * When non-null, getResultUri uses it as the result URI if the returned intent carries no data
     * string.
     */
    private static String mCameraPhotoPath;
    private int mUiId = 0;
    /**
     * Name of the bridge command waiting for a token reply. The empty string means nothing is
     * pending, and each reply path resets it to empty after calling back.
     */
    private String mInvokeAction = "";
    private ProgressBarDialog mProgressBarDialog;
    private CommunityNetwork mCommunityNetwork;
    private Context mContext;
    /**
     * Milliseconds, taken from the COMMUNITY_DELAY_TIME seconds setting, before showButton reveals
     * the close button.
     */
    private int mWebViewButtonDelayTime = 0;
    /**
     * True shows the left close button instead of the right one. Only a config value other than
     * RIGHT (any case) sets it.
     */
    private boolean mIsShowLeftCloseButton = false;
    private ImageButton mBtnBack, mBtnClose, mBtnCloseLeft;
    /**
     * Hosts whose pages may open inside this WebView. An empty list sends every ordinary link to
     * an external browser.
     */
    private ArrayList<String> mHostArray;
    private CommunityParam mCommunityParam;
    /**
     * Reported to the page by the requestTempCardNo command. A null or empty value is reported as
     * "-1".
     */
    private String mTempCardNo;
    private GuestBookInfo mGuestBookInfo;
    /**
     * Assigned only by openFileChooserFromInvoke. While null, AttachHandler takes the
     * WebView-chooser branch.
     */
    private FileChooerData mFileChooerData;


    /**
     * Fields are set before init because init may call loadWebView right away. The 206 URL branch
     * there dereferences mGuestBookInfo, which only this constructor assigns.
     */
    public CommnunityContentView(Context context, int uiId, CommunityParam communityParam, GuestBookInfo guestBookInfo, FeedViewListener feedViewListener) {
        super(context, feedViewListener);
        mUiId = uiId;
        this.mCommunityParam = communityParam;
        this.mGuestBookInfo = guestBookInfo;
        init(context);


    }

    public CommnunityContentView(Context context, int uiId, CommunityParam communityParam, FeedViewListener feedViewListener) {
        super(context, feedViewListener);
        mUiId = uiId;
        this.mCommunityParam = communityParam;
        init(context);
    }

    /**
     * Leaves mCommunityParam null, so getCommunityDefaultUrl adds no board or tag query
     * parameters.
     */
    public CommnunityContentView(Context context, int uiId, FeedViewListener feedViewListener) {
        super(context, feedViewListener);
        mUiId = uiId;
        init(context);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    protected void init(Context context) {
        // Without a network the view closes with 39001 and returns before inflating anything, so
        // the buttons, web view and network helper stay null.
        if (!StoveUtils.isAvailableNetwork(context)) {
            feedViewListener.closeContentView(39001, "Network Error");
            return;
        }

        setClipChildren(false);
        mContext = context;

        // Resets the stored time of the last online-token request; invoke's requestAccessToken
        // case checks this time before issuing a new one.
        CommunityAccessTokenManager.initLastTimeResquestOAT(mContext);

        // Before API 21 the CookieSyncManager singleton must exist before setWebViewCookies calls
        // its sync().
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(mContext);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(S.getLayoutId(getContext(), "relative_layout_community_content"), this);

        layoutSwipeRefresh = (SwipeRefreshLayout) findViewById(S.getIdsId(getContext(), "layout_swiperefresh"));
        layoutSwipeRefresh.setEnabled(false);

        feedWebView = (FeedWebView) findViewById(S.getIdsId(getContext(), "webview_feed"));
        feedWebView.setWebViewClient(new FeedWebviewClient());
        // The openFileChooser overloads carry no @Override. Older WebViews look them up by name,
        // while API 21 and later calls onShowFileChooser instead.
        feedWebView.setWebChromeClient(new WebChromeClient() {

            // For Android < 3.0
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                // This variant only logs: it stores no callback and starts no activity.
                StoveLogger.d(TAG, "openFileChooser < 3.0");
            }

            // For Android 3.0+
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                StoveLogger.d(getClass().getName(), "openFileChooser 3.0 <= Android Version < 4.1 : " + acceptType);
                // Passes an empty capture so the 4.1+ overload does the real work.
                openFileChooser(uploadMsg, acceptType, "");
            }

            // For Android 4.1+
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                StoveLogger.d(getClass().getName(), "openFileChooser 4.1 <= Android Version < 5.0 : " + acceptType + "  capture : " + capture);

                // An empty accept type falls back to a space-separated list of image, video and
                // audio wildcards.
                String type = TextUtils.isEmpty(acceptType) ? "image/* video/* audio/*" : acceptType;

                // Stored statically because the answer arrives later, through the AttachHandler
                // the activity receives via its static messageCallback field.
                mUploadMessage = uploadMsg;
                StoveActivity.messageCallback = new AttachHandler();
                Intent in = new Intent(mContext, StoveActivity.class);
                // Every chooser path in this class starts the same activity with the UI number 300
                // and an acceptType extra.
                in.putExtra("PalmpleUI_Number", 300);
                in.putExtra("acceptType", type);
                mContext.startActivity(in);
            }

            // For Android 5.0+
            @Override
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                StoveLogger.d(TAG, "onShowFileChooser 5 < fileChooserParams.getAcceptTypes() : " + fileChooserParams.getAcceptTypes());

                mFilePathCallback = filePathCallback;
                StoveActivity.messageCallback = new AttachHandler();

                String[] acceptTypes = fileChooserParams.getAcceptTypes();
                String acceptType = "";
                for (int i = 0; i < acceptTypes.length; i++) {
                    if (acceptTypes[i] == null || acceptTypes[i].length() == 0) {
                        continue;
                    }
                    acceptType += acceptTypes[i];
                    if (acceptTypes.length > 1) {
                        acceptType += ";";
                    }
                }

                // Applies when the array is empty or every entry was null or empty.
                if (acceptType.length() == 0) {
                    acceptType = "image/* video/* audio/*";
                }

                StoveLogger.d(TAG, "onShowFileChooser 5 <  acceptType : " + acceptType);

                Intent in = new Intent(mContext, StoveActivity.class);
                in.putExtra("PalmpleUI_Number", 300);
                in.putExtra("acceptType", acceptType);
                mContext.startActivity(in);
                // Returning true tells the WebView that filePathCallback will be answered later;
                // here that happens in AttachHandler.
                return true;
            }
        });

        // A translucent black backdrop fills the view around a white page.
        setBackgroundColor(Color.parseColor("#99000000"));
        feedWebView.setBackgroundColor(Color.WHITE);

        // JavaScript Bridge to the web page
        bridge = new StoveJSBridge();
        bridge.addBridgeTo(feedWebView);
        bridge.setBridgeInterface(this);


        mBtnBack = (ImageButton) findViewById(S.getIdsId(getContext(), "btnBack"));
        mBtnClose = (ImageButton) findViewById(S.getIdsId(getContext(), "btnClose"));
        mBtnCloseLeft = (ImageButton) findViewById(S.getIdsId(getContext(), "btnCloseLeft"));

        // All three buttons start hidden; the delayed showButton call below reveals one close
        // button.
        mBtnBack.setVisibility(GONE);
        mBtnClose.setVisibility(GONE);
        mBtnCloseLeft.setVisibility(GONE);

        setEventAction();

        CreateFeedWatcher.getInstance().setCreateFeed(false);
        CreateFeedWatcher.getInstance().setForceStop(false);

        mCommunityNetwork = new CommunityNetwork(context, this);

        if (OnlineSetting.getInstance().getConfigInfo().containsKey("COMMUNITY_DELAY_TIME")
                && !TextUtils.isEmpty(OnlineSetting.getInstance().getConfigInfo().get("COMMUNITY_DELAY_TIME"))) {
            // The config value is in seconds; for example "3" gives a 3000 ms delay. A missing or
            // empty key means no delay.
            int delayTime = Integer.valueOf(OnlineSetting.getInstance().getConfigInfo().get("COMMUNITY_DELAY_TIME"));
            mWebViewButtonDelayTime = delayTime * 1000;

        } else {
            mWebViewButtonDelayTime = 0;
        }


        if (OnlineSetting.getInstance().getConfigInfo().containsKey("COMMUNITY_CLOSE_BUTTON_POSITION")
                && !TextUtils.isEmpty(OnlineSetting.getInstance().getConfigInfo().get("COMMUNITY_CLOSE_BUTTON_POSITION"))) {
            // "right" or "RIGHT" keeps the right button. Any other non-empty value, such as
            // "LEFT", selects the left one, and a missing key defaults to right.
            if ("RIGHT".equalsIgnoreCase(OnlineSetting.getInstance().getConfigInfo().get("COMMUNITY_CLOSE_BUTTON_POSITION"))) {
                mIsShowLeftCloseButton = false;
            } else {
                mIsShowLeftCloseButton = true;
            }
        } else {
            mIsShowLeftCloseButton = false;
        }


        Handler handler = new Handler(Looper.getMainLooper());
        // Posted on the main looper so showButton touches views on the UI thread. With a zero
        // delay it runs on the next loop pass.
        handler.postDelayed(new Runnable() {
            public void run() {
                showButton();
            }
        }, mWebViewButtonDelayTime);

        mHostArray = new ArrayList<>();
        if (OnlineSetting.getInstance().getConfigInfo().containsKey("COMMUNITY_ALLOWED_HOST")
                && !TextUtils.isEmpty(OnlineSetting.getInstance().getConfigInfo().get("COMMUNITY_ALLOWED_HOST"))) {

            // The value is a URL-encoded JSON object with a "host" array, for example
            // {"host":["a.example.com"]}. On a decode or parse error the exception is only printed
            // and the list keeps whatever was added before the failure.
            String allowedHostsJson = OnlineSetting.getInstance().getConfigInfo().get("COMMUNITY_ALLOWED_HOST");

            try {
                String decodeString = URLDecoder.decode(allowedHostsJson, "UTF-8");
                StoveLogger.d(TAG, "decodeString : " + decodeString);
                JSONObject jsonObject = new JSONObject(decodeString);

                JSONArray jsonArray = jsonObject.getJSONArray("host");

                for (int i = 0; i < jsonArray.length(); i++) {
                    mHostArray.add(jsonArray.getString(i));
                    StoveLogger.d(TAG, "jsonArray.getString(i) : " + jsonArray.getString(i));

                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        StoveLogger.i(TAG, "mWebViewButtonDelayTime : " + mWebViewButtonDelayTime);
        StoveLogger.i(TAG, "mIsLeftCloseButton : " + mIsShowLeftCloseButton);

        // Only community-mode UI ids load now. For other ids nothing loads until a loadWebView
        // overload is called.
        if (QosFeedUtils.isCommunityMode(mUiId)) {
            loadWebView();
        }

        // Focus is needed for dispatchKeyEvent to receive the back key.
        requestFocus();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean isContinueParent = true;
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        switch (keyCode) {
            // Back is acted on only at ACTION_UP. ACTION_DOWN also returns true without reaching
            // the parent, so the key is consumed either way.
            case KeyEvent.KEYCODE_BACK:
                if (action == KeyEvent.ACTION_UP) {
                    if (mBtnBack == null || mBtnBack.getVisibility() != View.VISIBLE) {
                        // With the back button hidden, back closes the view via closeCommnunity
                        // with null args, which reports 0 and "Success".
                        closeCommnunity("", null);
                    } else {
                        // With the back button visible, the page's EventBus receives 'native:back'
                        // and decides how to navigate.
                        feedWebView.loadUrl("javascript:EventBus.$emit('native:back');");
                    }
                }
                break;
            default:
                isContinueParent = super.dispatchKeyEvent(event);
                break;
        }
        return isContinueParent;
    }

    private void setEventAction() {
        mBtnBack.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only moves back when history exists; otherwise the click does nothing.
                if (feedWebView.canGoBack()) {
                    feedWebView.goBack();
                }
            }
        });

        mBtnClose.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both close buttons report the same success code, 0 with "Success".
                feedViewListener.closeContentView(0, "Success");
            }
        });
        mBtnCloseLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                feedViewListener.closeContentView(0, "Success");
            }
        });
    }

    private void showButton() {
        // The back button is hidden here, and exactly one close button becomes visible, chosen by
        // mIsShowLeftCloseButton.
        mBtnBack.setVisibility(GONE);
        if (mIsShowLeftCloseButton) {
            mBtnClose.setVisibility(GONE);
            mBtnCloseLeft.setVisibility(View.VISIBLE);

        } else {
            mBtnClose.setVisibility(View.VISIBLE);
            mBtnCloseLeft.setVisibility(GONE);
        }
    }

    public void loadWebView() {
        // The spinner is started by a posted runnable so it runs on the UI thread. onPageFinished
        // stops it.
        this.post(new Runnable() {
            @Override
            public void run() {
                layoutSwipeRefresh.setRefreshing(true);
            }
        });

        String url = "";
        // For id 206 the configured URL is a format string with two placeholders. It is filled
        // with the user's own member and nickname numbers when the guest book is theirs, otherwise
        // with the guest book owner's.
        if (mUiId == 206) {
            url = QosFeedUtils.getCommunityUrl(mUiId);
            if (mGuestBookInfo.is_mine()) {
                url = String.format(url, Stove.getAccountInfo().getMember_no(), Stove.getAccountInfo().getNicknameNo());

            } else {
                url = String.format(url, mGuestBookInfo.getMember_no(), mGuestBookInfo.getNickname_no());
            }

        } else {
            url = getCommunityDefaultUrl();
        }

        // Cookies are replaced before loadUrl so the first request already carries the current
        // tokens.
        setWebViewCookies(url);


        StoveLogger.i(TAG, " getWebViewHeader() : " + getWebViewHeader());
        StoveLogger.i(TAG, "loadWebView url : " + url);
        feedWebView.loadUrl(url, getWebViewHeader());
    }

    /**
     * Same flow as loadWebView(), but always uses the default URL and remembers the temp card
     * number for the requestTempCardNo command.
     */
    public void loadWebView(String tempCardNo) {
        StoveLogger.i(TAG, "loadWebView tempCardNo : " + tempCardNo);
        mTempCardNo = tempCardNo;
        this.post(new Runnable() {
            @Override
            public void run() {
                layoutSwipeRefresh.setRefreshing(true);
            }
        });

        String url = getCommunityDefaultUrl();

        // The number is appended unencoded. For example, ".../c" becomes ".../c?temp_card_no=12"
        // and ".../c?board_key=b" becomes ".../c?board_key=b&temp_card_no=12".
        if (url.contains("?")) {
            url += "&temp_card_no=" + tempCardNo;
        } else {
            url += "?temp_card_no=" + tempCardNo;
        }

        setWebViewCookies(url);

        StoveLogger.i(TAG, "loadWebView url : " + url);
        StoveLogger.i(TAG, "getWebViewHeader() : " + getWebViewHeader());
        feedWebView.loadUrl(url, getWebViewHeader());
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setWebViewCookies(String url) {
        // Every cookie below is scoped to the host that CommunityUtil extracts from the URL being
        // loaded.
        String domain = CommunityUtil.getCommunityHost(url);
        CookieManager cookieManager = CookieManager.getInstance();


        // Cookies for all domains are cleared first. Before API 21 this uses the synchronous
        // removeAllCookie plus a sync; on 21 and later it uses the asynchronous removeAllCookies,
        // whose callback only logs.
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
        // Three token cookies are set: the online access token, the mobile access token and the
        // online refresh token, all read from CommunityAccessTokenManager.
        cookieManager.setCookie(domain, "authorization=" + CommunityAccessTokenManager.getOnlineAccessToken(mContext));
        cookieManager.setCookie(domain, "authorizationm=" + CommunityAccessTokenManager.getMobileAccessToken(context));
        cookieManager.setCookie(domain, "authorizationr=" + CommunityAccessTokenManager.getOnlineRefreshToken(mContext));

        cookieManager.setCookie(domain, "gameno=" + QosFeedUtils.getGameNo());
        cookieManager.setCookie(domain, "characterNo=" + Stove.getAccountInfo().getNicknameNo());


        // GDS-Info is added only when the shared value is non-empty; getWebViewHeader applies the
        // same rule to its header.
        String gdsValue = StoveShare.getGdsInfo(context);


        if (!TextUtils.isEmpty(gdsValue)) {
            cookieManager.setCookie(domain, "GDS-Info=" + gdsValue);
        }

        Locale locale = Locale.getDefault();
        // Produces values like "ko-KR". A locale with an empty country gives "en-" with a trailing
        // dash.
        if (locale.getLanguage() != null
                && locale.getLanguage().length() > 0) {
            cookieManager.setCookie(domain,
                    "Accept-Language=" + locale.getLanguage() + "-"
                            + locale.getCountry());
        }


        // Before API 21 the cookie store must be synced explicitly for the new cookies to take
        // effect.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().sync();
        }
        StoveLogger.d(TAG, "doamin : " + domain);
    }

    /**
     * Builds a new map on each call. OS-Type is "A", OS-Version is the API level as text (for
     * example "28"), and Accept-Language and GDS-Info follow the same rules as the cookies.
     */
    private Map<String, String> getWebViewHeader() {
        Map<String, String> extraHeaders = new HashMap<String, String>();
        extraHeaders.put("OS-Type", "A");
        extraHeaders.put("OS-Version", Build.VERSION.SDK_INT + "");
        extraHeaders.put("SDK-Version", "1.8.2.3");

        Locale locale = Locale.getDefault();
        if (locale.getLanguage() != null
                && locale.getLanguage().length() > 0) {
            extraHeaders.put("Accept-Language",
                    locale.getLanguage() + "-" + locale.getCountry());
        }

        String gdsValue = StoveShare.getGdsInfo(context);

        if (!TextUtils.isEmpty(gdsValue)) {
            extraHeaders.put("GDS-Info", gdsValue);
        }

        return extraHeaders;
    }

    /**
     * Adds query parameters in order, using '?' for the first and '&' after that, with no
     * encoding. For example, base ".../c" with board key "b1", read tags [r1,r2] and write tags
     * [w1] gives ".../c?board_key=b1&r_tag=r1,r2&w_tag=w1".
     */
    private String getCommunityDefaultUrl() {
        String url = QosFeedUtils.getCommunityUrl(mUiId);
        if (mCommunityParam != null && mCommunityParam.getBoardKey() != null) {

            if (url.contains("?")) {
                url += "&board_key=" + mCommunityParam.getBoardKey();
            } else {
                url += "?board_key=" + mCommunityParam.getBoardKey();
            }
        }

        if (mCommunityParam != null && mCommunityParam.getExtension() != null) {

            // A null or empty read list adds no r_tag parameter. A non-empty list is joined with
            // commas, with no comma after the last item.
            if (!(mCommunityParam.getExtension().getRead() == null || mCommunityParam.getExtension().getRead().size() == 0)) {
                if (url.contains("?")) {
                    url += "&r_tag=";
                } else {
                    url += "?r_tag=";
                }

                for (int i = 0; i < mCommunityParam.getExtension().getRead().size(); i++) {
                    url += mCommunityParam.getExtension().getRead().get(i);
                    if (i != (mCommunityParam.getExtension().getRead().size() - 1)) {
                        url += ",";
                    }
                }
            }

            // Same rule for the write list and the w_tag parameter.
            if (!(mCommunityParam.getExtension().getWrite() == null || mCommunityParam.getExtension().getWrite().size() == 0)) {
                if (url.contains("?")) {
                    url += "&w_tag=";
                } else {
                    url += "?w_tag=";
                }

                for (int i = 0; i < mCommunityParam.getExtension().getWrite().size(); i++) {
                    url += mCommunityParam.getExtension().getWrite().get(i);
                    if (i != (mCommunityParam.getExtension().getWrite().size() - 1)) {
                        url += ",";
                    }
                }
            }
        }
        return url;
    }

    @Override
    protected void applyAccessToken() {
        super.applyAccessToken();
    }

    /**
     * Both shouldOverrideUrlLoading overloads, the WebResourceRequest one and the String one,
     * route to customShouldOverrideUrlLoading, so every API level uses one navigation policy.
     */
    private class FeedWebviewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            StoveLogger.i(TAG, "FeedWebviewClient onPageStarted : " + url);
            super.onPageStarted(view, url, favicon);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            StoveLogger.i(TAG, "(Build.VERSION_CODES.N) FeedWebviewClient shouldOverrideUrlLoading : " + request.getUrl().toString());
            return customShouldOverrideUrlLoading(view, request.getUrl().toString());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            StoveLogger.i(TAG, "FeedWebviewClient shouldOverrideUrlLoading : " + url);
            return customShouldOverrideUrlLoading(view, url);

        }

        /**
         * Checks four cases in order: the browser-prefix scheme, the app's own scheme, hosts not
         * on the allow list, and allowed hosts. It returns true in every case, so the WebView
         * itself never loads a navigation. Allowed pages are reloaded explicitly through
         * view.loadUrl without the extra headers map.
         */
        public boolean customShouldOverrideUrlLoading(WebView view, String url) {
            StoveLogger.i(TAG, "customShouldOverrideUrlLoading : " + url);

            if (url.contains("stovebrowser://")) {
                try {
                    String subUrlString = url.replace("stovebrowser://", "");
                    String decodeUrl = URLDecoder.decode(subUrlString, "UTF-8");
                    StoveLogger.i(TAG, "subUrlString : " + subUrlString);
                    StoveLogger.i(TAG, "URLUtil.isValidUrl(subUrlString) : " + URLUtil.isValidUrl(subUrlString));

                    Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.parse(decodeUrl));
                    mContext.startActivity(browserIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }


            } else if (url.toLowerCase().startsWith(getContext().getPackageName())) {
                // Return to Game Scheme
                Uri uri = Uri.parse(url);
                // Reached when the lower-cased URL starts with the package name. The URL goes to
                // the scheme notifier inside an intent, then the overlay closes with 0 and
                // "Success".
                Intent intent = new Intent();
                intent.setData(uri);
                StoveNotifier.notifyScheme(intent);
                feedViewListener.closeContentView(0, "Success");
            } else if (!hasHost(url)) {
                // Covers hosts not on the allow list, an empty allow list and URLs that
                // java.net.URL cannot parse; all of them open externally.
                Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                mContext.startActivity(browserIntent);
            } else {
                // An allowed host stays in this WebView.
                view.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            StoveLogger.i(TAG, "FeedWebviewClient onPageFinished : " + url);

            // The spinner stops 500 ms after a page finishes, and only if the refresh layout is
            // currently shown.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (layoutSwipeRefresh.isShown()) {
                        layoutSwipeRefresh.setRefreshing(false);
                    }
                }
            }, 500);
            super.onPageFinished(view, url);
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Load errors are only logged; the user sees nothing from this client.
            StoveLogger.i(TAG, "FeedWebviewClient onReceivedError : " + request.getUrl().toString() + "  errorCode : " + error.getErrorCode() + "  description : " + error.getDescription());
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            StoveLogger.i(TAG, "FeedWebviewClient onReceivedError : " + failingUrl + "  errorCode : " + errorCode + "  description : " + description);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    /**
     * Compares the URL's host with each allowed entry exactly, ignoring case. So "m.example.com"
     * does not match "example.com", and a URL that java.net.URL rejects (an unknown protocol, for
     * example) counts as not allowed.
     */
    private boolean hasHost(String url) {
        if (mHostArray == null || mHostArray.size() == 0) {
            return false;
        }

        URL aURL = null;
        try {
            aURL = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return false;
        }
        String host = aURL.getHost();
        StoveLogger.d(TAG, "host : " + host);

        for (int i = 0; i < mHostArray.size(); i++) {
            if (host.equalsIgnoreCase(mHostArray.get(i))) {
                return true;
            }
        }

        return false;
    }

    /**
     * True only when COMMUNITY_SCHEMES_LIST is set and its decoded JSON object has a key equal to
     * the URL's scheme. Decode or parse errors give false.
     */
    private boolean needConvertSchemes(String url) {
        boolean needConvert;
        if (OnlineSetting.getInstance().getConfigInfo().containsKey("COMMUNITY_SCHEMES_LIST")
                && !TextUtils.isEmpty(OnlineSetting.getInstance().getConfigInfo().get("COMMUNITY_SCHEMES_LIST"))) {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            StoveLogger.d(TAG, "needConvertSchemes : " + scheme);

            try {
                JSONObject jsonObject = getSchemeList();
                needConvert = jsonObject.has(scheme);

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                needConvert = false;
            } catch (JSONException e) {
                e.printStackTrace();
                needConvert = false;
            }
        } else {
            needConvert = false;
        }

        return needConvert;
    }

    /**
     * The config value is URL-encoded JSON that maps a source scheme to a replacement scheme. It
     * is decoded again on every call.
     */
    private JSONObject getSchemeList() throws UnsupportedEncodingException, JSONException {
        String schemeDecode = URLDecoder.decode(OnlineSetting.getInstance().getConfigInfo().get("COMMUNITY_SCHEMES_LIST"), "UTF-8");
        return new JSONObject(schemeDecode);
    }

    private String convertSchemeUrl(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        StoveLogger.d(TAG, "convertSchemeUrl : " + scheme);


        try {
            JSONObject jsonObject = getSchemeList();

            if (jsonObject.has(scheme)) {
                String convertScheme = jsonObject.getString(scheme);
                url = url.replace(scheme, convertScheme);
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return url;
    }


    @Override
    public Object invokeSync(String command, String args) throws Throwable {
        // Returns null for every command; all page requests go through invoke.
        return null;
    }

    @Override
    public void invoke(String command, String args) throws Throwable {
        StoveLogger.d(TAG, "invoke action : " + command);
        StoveLogger.d(TAG, "args1: " + args);


        switch (command) {
            case "requestAccessToken":
                // A new online token is issued only when CommunityAccessTokenManager says the
                // throttle time has passed. Otherwise the timer restarts and the overlay closes
                // with -1 and "Fail".
                if (CommunityAccessTokenManager.isOverTimeResquestOAT(mContext)) {
                    mInvokeAction = command;
                    requestOnlineAccessToken();
                } else {
                    CommunityAccessTokenManager.initLastTimeResquestOAT(mContext);
                    feedViewListener.closeContentView(-1, "Fail");
                }

                break;

            case "requestAccessTokenM":

                // The command is stored before the async refresh so onResponse knows to reply with
                // the mobile token.
                mInvokeAction = command;
                requestMobileAccessToken();
                break;

            case "requestTempCardNo":
                JSONObject jsonObject = new JSONObject();
                try {
                    // Answers synchronously with the stored temp card number, or "-1" when it is
                    // null or empty.
                    if (mTempCardNo != null && !mTempCardNo.equals("")) {
                        jsonObject.put("requestTempCardNo", mTempCardNo);

                    } else {
                        jsonObject.put("requestTempCardNo", "-1");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                bridge.callback(command, null, jsonObject.toString());
                break;
            case "closeCommunity":
                closeCommnunity(command, args);
                break;

            case "syncAccessToken":

                // Empty args get an error callback, and non-empty args go to setSyncAccessToken.
                if (TextUtils.isEmpty(args)) {
                    bridge.callback(command, StoveJSBridge.buildError("error", "arguments is empty"), StoveJSBridge.buildError("error", "arguments is empty"));
                } else {
                    setSyncAccessToken(command, args);
                }


                break;

            case "openShareSheet":
                openShareSheet(command, args);
                break;

            case "chooseMedia":
                StoveLogger.i(TAG, "androidOS : " + Build.VERSION.RELEASE);
                // Only API 19 devices reporting release "4.4.2" get the native chooser. Every
                // other device is answered at once with temp_card_no "-1".
                if (Build.VERSION.SDK_INT == 19 && Build.VERSION.RELEASE.equals("4.4.2")) {
                    openFileChooserFromInvoke(command, args);
                } else {
                    try {
                        JSONObject chooseJSONObject = new JSONObject();
                        chooseJSONObject.put("temp_card_no", "-1");
                        bridge.callback("chooseMedia", null, chooseJSONObject.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }


                break;

            default:
                // Unknown commands are echoed back. For example, command "foo" with args "{}" gets
                // "foo__{}".
                String result = command + "__" + args;
                bridge.callback(command, null, result);
                break;
        }

    }

    /**
     * The request time is recorded first, so the throttle counts from this call even if the
     * request fails.
     */
    private void requestOnlineAccessToken() {
        CommunityAccessTokenManager.setLastTimeResquestOAT(mContext);
        mCommunityNetwork.issueOnlineAccessToken();
    }

    private void requestMobileAccessToken() {

        // A successful refresh with a non-null token chains into issueOnlineAccessToken, and its
        // reply is routed by mInvokeAction in onResponse. Any other outcome sends a refresh error
        // back to the page and clears the pending command.
        StoveCore.refreshAccessToken(getContext(), new StoveCoreInterface.OnRefreshAccessTokenCallback() {
            @Override
            public void onComplete(int returnCode, String returnMessage, String accessToken) {
                if (returnCode == 0) {
                    if (!StoveUtils.isNull(accessToken)) {

                        mCommunityNetwork.issueOnlineAccessToken();
                        return;
                    }
                }
                bridge.callback(mInvokeAction,
                        StoveJSBridge.buildError("error", "can't refresh token", "-1"),
                        StoveJSBridge.buildError("error", "can't refresh token", "-1"));
                mInvokeAction = "";
            }
        });
    }

    /**
     * Null args or the literal text "null" close with 0 and "Success". Otherwise args must be JSON
     * with return_code and return_message; for example {"return_code":1,"return_message":"x"}
     * closes with 1 and "x". Missing or malformed fields close with 39002 and "Invalid Param".
     * Nothing happens when there is no listener.
     */
    public void closeCommnunity(String command, String args) {
        if (feedViewListener != null) {
            if (args == null || args.equals("null")) {
                feedViewListener.closeContentView(0, "Success");
            } else {
                try {

                    JSONObject argJSONObject = new JSONObject(args);

                    int code = argJSONObject.getInt("return_code");
                    String msg = argJSONObject.getString("return_message");
                    feedViewListener.closeContentView(code, msg);

                } catch (JSONException e) {
                    e.printStackTrace();
                    feedViewListener.closeContentView(39002, "Invalid Param");

                }
            }
        }
    }

    private void setSyncAccessToken(String command, String args) {
    }

    @Override
    protected void hideButtonCreateFeed() {
        super.hideButtonCreateFeed();
    }

    public void ifPlayingYoutubeThenStop() {
        // Loading an empty URL and then stopping replaces the current page, which halts any
        // playing media. It runs only when the network is connected and the web view still exists.
        if (PhoneUtils.isNetworkConnected(getContext()) && feedWebView != null) {
            feedWebView.loadUrl("");
            feedWebView.stopLoading();
        }
    }

    private void openShareSheet(String command, String args) {
        if (!QosFeedUtils.isEmptyOrNullString(command)) {
            try {
                Gson gson = new Gson();
                // Args must be a JSON object with a "url" string. A missing key leaves
                // jsonElementUrl null, and the resulting NullPointerException is answered with an
                // "is null" error.
                JsonElement jsonElement = gson.fromJson(args, JsonElement.class);
                JsonElement jsonElementUrl = jsonElement.getAsJsonObject().get("url");
                String url = jsonElementUrl.getAsString();

                // An empty URL gets an error callback. openNativeShareSheet then ignores the empty
                // string, so no chooser opens.
                if (url.length() == 0) {
                    bridge.callback(command,
                            StoveJSBridge.buildError("error", "is empty"),
                            StoveJSBridge.buildError("error", "is empty")
                    );
                }

                openNativeShareSheet(url);

            } catch (NullPointerException ex) {
                StoveLogger.e(TAG, "", ex);
                bridge.callback(command,
                        StoveJSBridge.buildError("error", "is null", "-1"),
                        StoveJSBridge.buildError("error", "is empty")
                );
            }
        }
    }

    private void openNativeShareSheet(String url) {
        if (QosFeedUtils.isNotEmptyOrNullString(url)) {
            Intent intent = new Intent();
            // Sends the URL as plain text through the system share chooser, titled with the
            // share_feed string resource.
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, url);
            getContext().startActivity(Intent.createChooser(intent, S.getString(getContext(), "share_feed")));
        }
    }

    public void destroy() {
        // Nulling the field after destroy() lets null checks such as the one in
        // ifPlayingYoutubeThenStop skip the destroyed view.
        if (feedWebView != null) {
            feedWebView.destroy();
            feedWebView = null;
        }
    }

    @Override
    public void onResponse(int nReqID, Object object) {
        StoveLogger.i(TAG, "onResponse reqID : " + nReqID + "  object : " + object);

        // The reply is built from the tokens stored in CommunityAccessTokenManager; the response
        // object is only logged. Any pending command other than the two token commands gets no
        // callback here.
        if (nReqID == CommunityNetwork.NET_GET_ONLINE_ACCESS_TOKEN_REQ) {

            if (mInvokeAction.equals("requestAccessToken")) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("authorization", CommunityAccessTokenManager.getOnlineAccessToken(mContext));
                    jsonObject.put("authorizationr", CommunityAccessTokenManager.getOnlineRefreshToken(mContext));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                bridge.callback(mInvokeAction, null, jsonObject.toString());
                mInvokeAction = "";
            } else if (mInvokeAction.equals("requestAccessTokenM")) {


                JSONObject jsonObject = new JSONObject();
                try {
                    // The mobile-token command receives only the mobile token, under
                    // "authorizationm".
                    jsonObject.put("authorizationm", CommunityAccessTokenManager.getMobileAccessToken(mContext));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                bridge.callback(mInvokeAction, null, jsonObject.toString());
                mInvokeAction = "";
            }
        } else if (nReqID == CommunityNetwork.CREEATE_FEED_MEDIA) {
            // For a media upload the response object is the new temp card number as a String. It
            // is sent back together with the chosen file URI, and a cast failure falls into the
            // generic catch. The shared chooser data is reset only on success.
            try {
                JSONObject jsonObject = new JSONObject();
                String tempCardNo = (String) object;
                jsonObject.put("temp_card_no", tempCardNo);
                jsonObject.put("uri", mFileChooerData.getFileUri());
                bridge.callback("chooseMedia", null, jsonObject.toString());
                mFileChooerData.init();
                StoveLogger.i(TAG, "CommunityNetwork.CREEATE_FEED_MEDIA");

            } catch (JSONException e) {
                e.printStackTrace();
                bridge.callback("chooseMedia", StoveJSBridge.buildError("error", "can't upload media ", "-1"), StoveJSBridge.buildError("error", "can't upload media", "-1"));
            } catch (Exception e) {
                e.printStackTrace();
                bridge.callback("chooseMedia", StoveJSBridge.buildError("error", "can't upload media ", "-1"), StoveJSBridge.buildError("error", "can't upload media", "-1"));
            }

            // The progress dialog shown by uploadMedia is dismissed whether or not the callback
            // succeeded.
            if (mProgressBarDialog != null && mProgressBarDialog.isShowing()) {
                mProgressBarDialog.dismiss();
            }
        }

    }

    @Override
    public void onErrorResponse(int nReqID, Object object) {
        StoveLogger.i(TAG, "onErrorResponse reqID : " + nReqID);

        if (nReqID == CommunityNetwork.NET_GET_ONLINE_ACCESS_TOKEN_REQ) {

            // When a command is pending and there is an error body, its text is parsed as a token
            // response to pass its code and message to the page. Otherwise a generic "-1" refresh
            // error is sent.
            if (!mInvokeAction.equals("") && object != null) {
                CommunityAccessTokenResponse response = new Gson().fromJson(object.toString(), CommunityAccessTokenResponse.class);
                bridge.callback(mInvokeAction,
                        StoveJSBridge.buildError("error", response.getMessage(), response.getCode() + ""),
                        StoveJSBridge.buildError("error", response.getMessage(), response.getCode() + "")
                );

            } else {
                bridge.callback(mInvokeAction,
                        StoveJSBridge.buildError("error", "can't refresh token", "-1"),
                        StoveJSBridge.buildError("error", "can't refresh token", "-1"));

            }
            mInvokeAction = "";
        } else if (nReqID == CommunityNetwork.CREEATE_FEED_MEDIA) {

            if (mProgressBarDialog != null && mProgressBarDialog.isShowing()) {
                mProgressBarDialog.dismiss();
            }
            try {
                // The error object must be a JSONObject with return_code and return_message. Any
                // other type or a missing key falls to the generic "-1" upload error.
                JSONObject errorJSONObject = (JSONObject) object;
                String errorCode = errorJSONObject.getString("return_code");
                String errorMsg = errorJSONObject.getString("return_message");

                bridge.callback("chooseMedia",
                        StoveJSBridge.buildError("error", errorMsg, errorCode),
                        StoveJSBridge.buildError("error", errorMsg, errorCode)
                );
            } catch (JSONException e) {
                e.printStackTrace();
                bridge.callback("chooseMedia", StoveJSBridge.buildError("error", "can't upload media ", "-1"), StoveJSBridge.buildError("error", "can't upload media", "-1"));
            } catch (Exception e) {
                e.printStackTrace();
                bridge.callback("chooseMedia", StoveJSBridge.buildError("error", "can't upload media ", "-1"), StoveJSBridge.buildError("error", "can't upload media", "-1"));
            }
            // The shared chooser data is reset after every media error so the next chooseMedia
            // starts clean.
            mFileChooerData.init();
        }


    }

    @Override
    public void onCommonError(int nReqID, Object object) {
        // Network-level failures: a token failure is reported only when a command is pending,
        // while a media failure is always reported and also dismisses the dialog.
        if (nReqID == CommunityNetwork.NET_GET_ONLINE_ACCESS_TOKEN_REQ) {
            if (!mInvokeAction.equals("")) {
                bridge.callback(mInvokeAction,
                        StoveJSBridge.buildError("error", "Network error", "-1"),
                        StoveJSBridge.buildError("error", "Network error", "-1"));
                mInvokeAction = "";
            }
        } else if (nReqID == CommunityNetwork.CREEATE_FEED_MEDIA) {
            bridge.callback("chooseMedia", StoveJSBridge.buildError("error", "Network error", "-1"), StoveJSBridge.buildError("error", "Network error", "-1"));
            mFileChooerData.init();

            if (mProgressBarDialog != null && mProgressBarDialog.isShowing()) {
                mProgressBarDialog.dismiss();
            }

        }


    }


    private Uri getResultUri(Context context, Intent data) {
        Uri results = null;

        // A missing intent or an empty data string falls back to the camera path when one is set;
        // otherwise the result is null.
        if (data == null || TextUtils.isEmpty(data.getDataString())) {
            // If there is not data, then we may have taken a photo
            if (mCameraPhotoPath != null) {
                results = Uri.parse(mCameraPhotoPath);
            }
        } else {
            String filePath = "";
            // Below API 19 the data string is used as is. From 19 onward the real file path is
            // resolved and prefixed with "file:", so "/sdcard/a.jpg" becomes "file:/sdcard/a.jpg".
            if (Build.VERSION.SDK_INT < 19) {
                filePath = data.getDataString();
            } else {
                filePath = "file:" + RealPathUtil.getRealPath(context, data.getData());
            }
            results = Uri.parse(filePath);
        }

        StoveLogger.d(TAG, "getResultUri : " + results);
        return results;
    }

    /**
     * Runs on the main looper and overrides dispatchMessage, so each message is handled here
     * directly. A null message is treated as a cancelled choice.
     */
    public class AttachHandler extends Handler {

        public AttachHandler() {
            super(Looper.getMainLooper());

        }

        @Override
        public void dispatchMessage(Message msg) {

            // Choices started by the chooseMedia command are uploaded as feed media. All other
            // choices answer the pending WebView callbacks.
            if (mFileChooerData != null && mFileChooerData.isFromInvoke()) {

                if (msg == null) {
                    // Cancelling sends a "cancle" error to the page and clears the shared chooser
                    // state.
                    bridge.callback("chooseMedia", StoveJSBridge.buildError("error", "cancle", "-1"), StoveJSBridge.buildError("error", "cancle", "-1"));
                    mFileChooerData.init();

                } else {


                    Uri uri = getResultUri(getContext(), (Intent) msg.obj);
                    if (uri == null) {

                        bridge.callback("chooseMedia", StoveJSBridge.buildError("error", "not found data", "-1"), StoveJSBridge.buildError("error", "not found data", "-1"));
                        mFileChooerData.init();

                    } else {
                        uri = getResultUri(getContext(), (Intent) msg.obj);
                        mFileChooerData.setFileUri(uri);
                        // Upload results arrive later in onResponse or an error handler under
                        // CREEATE_FEED_MEDIA.
                        uploadMedia(uri);
                    }
                }

            } else {

                if (msg == null) {
                    // Null is delivered on cancel or on a missing URI so the WebView's pending
                    // file request is answered with no file.
                    if (mUploadMessage != null)
                        mUploadMessage.onReceiveValue(null);
                    if (mFilePathCallback != null)
                        mFilePathCallback.onReceiveValue(null);

                } else {
                    Uri uri = getResultUri(getContext(), (Intent) msg.obj);
                    if (uri == null) {
                        if (mUploadMessage != null)
                            mUploadMessage.onReceiveValue(null);
                        if (mFilePathCallback != null)
                            mFilePathCallback.onReceiveValue(null);
                    } else {
                        if (mUploadMessage != null)
                            mUploadMessage.onReceiveValue(uri);
                        if (mFilePathCallback != null)
                            mFilePathCallback.onReceiveValue(new Uri[]{uri});
                    }
                }

                // Both callbacks are cleared after each answer so a later result cannot reach a
                // request that has already finished.
                mUploadMessage = null;
                mFilePathCallback = null;
            }
        }
    }

    private void openFileChooserFromInvoke(String command, String argsJsonString) {
        try {


            JSONObject argJSONObject = new JSONObject(argsJsonString);

            String acceptType = argJSONObject.getString("accept_type");
            String tempCardNo = argJSONObject.getString("temp_card_no");


            // The shared FileChooerData instance is marked as coming from invoke, so AttachHandler
            // uploads the result instead of answering a WebView callback.
            mFileChooerData = FileChooerData.getInstance();
            mFileChooerData.setIsFromInvoke(true);
            mFileChooerData.setAcceptType(acceptType);
            mFileChooerData.setTempCardNo(tempCardNo);

            StoveActivity.messageCallback = new AttachHandler();
            Intent in = new Intent(mContext, StoveActivity.class);
            in.putExtra("PalmpleUI_Number", 300);
            in.putExtra("acceptType", acceptType);
            mContext.startActivity(in);

        } catch (JSONException e) {
            e.printStackTrace();
            bridge.callback(command,
                    StoveJSBridge.buildError("error", "arguments is empty", "-1"),
                    StoveJSBridge.buildError("error", "arguments is empty", "-1")
            );
        } catch (Exception e) {
            e.printStackTrace();
            bridge.callback(command,
                    StoveJSBridge.buildError("error", "arguments is empty", "-1"),
                    StoveJSBridge.buildError("error", "arguments is empty", "-1")
            );
        }

    }

    private void uploadMedia(Uri uri) {
        // uri 로컬 파일 경로를 이용하여 File 생성
        File file = new File(uri.getPath());
        StoveLogger.d(TAG, "file.exists() : " + file.exists());
        if (!file.exists()) {
            bridge.callback("chooseMedia",
                    StoveJSBridge.buildError("error", "arguments is empty", "-1"),
                    StoveJSBridge.buildError("error", "arguments is empty", "-1")
            );
            return;
        }

        StoveLogger.d(TAG, "file.length() : " + file.length());

        // The limit is 10 * 1024 * 1024 = 10,485,760 bytes. A file of exactly that size passes,
        // and one byte more is rejected with an error callback and a short toast.
        if (file.length() > 10 * 1024 * 1024) {
            bridge.callback("chooseMedia",
                    StoveJSBridge.buildError("error", "arguments is empty", "-1"),
                    StoveJSBridge.buildError("error", "arguments is empty", "-1")
            );

            String msg = "너무 큰 파일은 등록 할 수 없습니다.";
            Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();

            return;
        }

        // The dialog is created lazily on the UI thread and reused, and it is shown only if it is
        // not already showing.
        this.post(new Runnable() {
            @Override
            public void run() {
                if (mProgressBarDialog == null) {
                    mProgressBarDialog = new ProgressBarDialog(mContext);
                }

                if (mProgressBarDialog.isShowing()) {
                    //pass
                } else {
                    mProgressBarDialog.show();
                }
            }
        });


        // accessToken
        String accessToken = CommunityAccessTokenManager.getOnlineAccessToken(mContext);


        HashMap<String, String> param = new HashMap<>();
        param.put("access_token", accessToken);
        // card_no is always empty here. media_type and temp_card_no come from the shared chooser
        // data set by openFileChooserFromInvoke.
        param.put("card_no", "");
        param.put("media_type", mFileChooerData.getMediaType());
        param.put("media_file_size", String.valueOf(file.length()));
        param.put("temp_card_no", mFileChooerData.getTempCardNo());
        param.put("game_no", QosFeedUtils.getGameNo());
        param.put("reg_type", "SYS");

        // The network helper reports the result to onResponse, onErrorResponse or onCommonError
        // with the CREEATE_FEED_MEDIA request id.
        mCommunityNetwork.createFeedMedia(param, file);
    }


}
