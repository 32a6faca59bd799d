/*
 * Shows a feed web page inside a swipe-to-refresh layout and connects that page to native code
 * through a JavaScript bridge. Construction sets the page type, detail URL or instance parameters
 * first, then `init` loads a detail URL, an instance search, the home page or a search page. Each
 * load sends the feed token, the Stove token and the game number as headers, plus a playId cookie.
 * Bridge calls reach `invoke`, which routes them by action name to card writing and editing, the
 * image viewer, sharing, token refresh, toggling and closing. `lastUrl` and `retryCount` are
 * shared by these handlers, so a token refresh can reload the page that failed.
 */
package com.fenvozo.stovesdk.feed.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.fenvozo.stovesdk.feed.QosFeedWriterActivity;
import com.fenvozo.stovesdk.feed.data.ExtensionTag;
import com.fenvozo.stovesdk.feed.data.FeedImageList;
import com.fenvozo.stovesdk.feed.data.FeedInfo;
import com.fenvozo.stovesdk.feed.data.FeedInfoResponse;
import com.fenvozo.stovesdk.feed.data.QosFeedParameter;
import com.fenvozo.stovesdk.feed.network.App;
import com.fenvozo.stovesdk.feed.network.QosHttpManager;
import com.fenvozo.stovesdk.feed.utils.CreateFeedWatcher;
import com.fenvozo.stovesdk.feed.utils.QosFeedAccessTokenManager;
import com.fenvozo.stovesdk.feed.utils.QosFeedPreference;
import com.fenvozo.stovesdk.feed.utils.QosFeedUtils;
import com.fenvozo.stovesdk.feed.view.listener.FeedViewListener;
import com.fenvozo.stovesdk.stovejsbridge.StoveJSBridge;
import com.fenvozo.stovesdkcore.core.StoveCore;
import com.fenvozo.stovesdkcore.core.StoveCoreInterface;
import com.fenvozo.stovesdkcore.utils.PhoneUtils;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QosFeedContentView extends QosFeedView implements QosFeedAccessTokenManager.QosFeedAccessTokenListener {
    /**
     * Not read anywhere in the code shown here.
     */
    protected ArrayList<String> fixedTags;
    /**
     * Source of the search tags and the read/write extension tags, used only when `feedListType`
     * is `INSTANCE_TYPE`.
     */
    private QosFeedParameter instanceParameter;
    /**
     * Defaults to `HOME_TYPE`, so constructors that take no type load `App.QOS_WEB_URL`. `init`
     * loads nothing at all when this is null.
     */
    private Feed feedListType = Feed.HOME_TYPE;
    private String searchType;
    /**
     * Passed to `QosFeedUtils.isCommunityMode` to decide whether in-page navigation enables the
     * native back button.
     */
    private int mUiId = 0;
    /**
     * Bound to the main looper, so background threads and token callbacks use it to reach the
     * views.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * When non-empty at `init` time, the detail page is loaded instead of the home or search page.
     */
    private String mDetailUrl = "";

    /**
     * Created lazily by `editCard` and kept for later edits. Each edit replaces its listener.
     */
    private QosHttpManager qosHttpManager;

    /**
     * Compared with `<=`, so up to four requests are allowed before the counter is reset.
     */
    private static final int MAX_RETRY_COUNT = 3;
    /**
     * Shared by all token refresh handlers. Success sets it to 0 and each failure adds 1. For
     * example, after four failures in a row it is 4, and the next request is skipped, the counter
     * is reset to 0 and an error callback is sent.
     */
    private int retryCount;

    /**
     * The current feed-creation watcher. A new watch interrupts the old one so that only one
     * thread polls at a time.
     */
    private Thread creatingThread;

    public QosFeedContentView(Context context) {
        super(context);
        init(context);
    }

    public QosFeedContentView(Context context, FeedViewListener feedViewListener) {
        super(context, feedViewListener);
        init(context);
    }

    public QosFeedContentView(Context context, int uiId, FeedViewListener feedViewListener) {
        super(context, feedViewListener);
        mUiId = uiId;
        init(context);
    }

    /**
     * The type and search type must be set before `init`, because `init` picks the first page from
     * them.
     */
    public QosFeedContentView(Context context, FeedViewListener feedViewListener, Feed feedListType, String searchType) {
        super(context, feedViewListener);
        this.feedListType = feedListType;
        this.searchType = searchType;
        init(context);
    }

    public QosFeedContentView(Context context, FeedViewListener feedViewListener, Feed feedListType, String searchType, QosFeedParameter parameter) {
        super(context, feedViewListener);
        this.feedListType = feedListType;
        this.searchType = searchType;
        instanceParameter = parameter;
        init(context);
    }

    /**
     * Storing the detail URL before `init` makes `init` load that page instead of the feed.
     */
    public QosFeedContentView(Context context, String detailUrl, FeedViewListener feedViewListener) {
        super(context, feedViewListener);
        mDetailUrl = detailUrl;
        init(context);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @SuppressWarnings("deprecation")
    protected void init(Context context) {
        setClipChildren(false);

        TAG = QosFeedContentView.class.getSimpleName();
        retryCount = 0;

        // Before Lollipop, the `CookieSyncManager` instance must exist before `loadingUrl` can
        // call `sync` on it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(context);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            setLayerType(LAYER_TYPE_HARDWARE, null);
        }

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(S.getLayoutId(getContext(), "linear_layout_qos_feed_home"), this);

        layoutSwipeRefresh = (SwipeRefreshLayout) findViewById(S.getIdsId(getContext(), "layout_swiperefresh"));
        layoutSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                feedWebView.reload();
            }
        });

        feedWebView = (FeedWebView) findViewById(S.getIdsId(getContext(), "webview_feed"));
        feedWebView.setWebViewClient(new FeedWebviewClient());
        feedWebView.setWebChromeClient(new WebChromeClient());
        // Registers this view as the bridge interface, so page calls arrive in `invoke` and
        // `invokeSync`.
        bridge = new StoveJSBridge();
        bridge.addBridgeTo(feedWebView);
        bridge.setBridgeInterface(this);
        if (feedListType != null) {
            // Clears the creation watcher flags before any load, so leftover state cannot end a
            // watch started later.
            CreateFeedWatcher.getInstance().setCreateFeed(false);
            CreateFeedWatcher.getInstance().setForceStop(false);
            if (mDetailUrl != null && !mDetailUrl.equals("")) {
                loadingDeatilUrl(getContext(), mDetailUrl);
            } else if (feedListType == Feed.INSTANCE_TYPE) {
                searchInstanceFeed();
            } else {
                loadingFeed();
            }
        }
    }

    public void setFeedListType(Feed feedListType) {
        this.feedListType = feedListType;
    }

    @Override
    protected void applyAccessToken() {
        super.applyAccessToken();
        loadingFeed();
    }

    /**
     * 로딩 피드
     */
    public void loadingFeed() {
        // Any type other than `HOME_TYPE` goes through the search URL built from tags.
        if (feedListType == Feed.HOME_TYPE) {
            loadingUrl(App.QOS_WEB_URL);
        } else {
            loadingSearchResult();
        }
    }

    public void loadingMyPage() {
        // For example, member number 42 gives `App.QOS_WEB_URL` followed by
        // `timeline/42?mine=true`.
        long memberNo = QosFeedUtils.getMemberNo();
        String url = App.QOS_WEB_URL + "timeline/" + memberNo + "?mine=true";
        loadingUrl(url);
    }

    /**
     * Sets the playId cookie and the same three auth headers as `loadingUrl`. Unlike that method,
     * it neither updates `lastUrl` nor shows the refresh indicator.
     */
    public void loadingDeatilUrl(Context context, String url) {
        mDetailUrl = url;
        // With no WebView yet, `init` runs and, because `mDetailUrl` is now set, calls back into
        // this method once the WebView exists.
        if (feedWebView == null) {
            init(context);
        } else {

            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setCookie(App.QOS_WEB_DOMAIN, "playId=" + QosFeedUtils.getMemberNo());

            Map<String, String> headerMap = new HashMap<String, String>();
            headerMap.put("authorization", QosFeedPreference.getFeedAccessToken(getContext()));
            headerMap.put("mauthorization", QosFeedUtils.getStoveAccessToken(getContext()));
            headerMap.put("gameno", QosFeedUtils.getGameNo());

            StoveLogger.d(TAG, "gameno : " + QosFeedUtils.getGameNo());
            StoveLogger.d(TAG, "feedWebView : " + feedWebView);
            StoveLogger.d(TAG, "url : " + url);

            feedWebView.loadUrl(url, headerMap);
        }
    }

    /**
     * Shows the indicator immediately. `onPageFinished` hides it again.
     */
    public void reloadWebView() {
        layoutSwipeRefresh.setRefreshing(true);
        feedWebView.reload();
    }

    /**
     *
     * @param url
     *            로딩할 주소
     */
    @SuppressWarnings("deprecation")
    private void loadingUrl(String url) {
        // A null or empty URL is ignored, so nothing loads and the indicator is not shown.
        if (!QosFeedUtils.isEmptyOrNullString(url)) {
            // The indicator is shown after 100 ms, and only if swipe refresh is enabled.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (layoutSwipeRefresh != null && layoutSwipeRefresh.isEnabled()) {
                        layoutSwipeRefresh.setRefreshing(true);
                        StoveLogger.d(TAG, "--- start refresh");
                    }
                }
            }, 100);

            // Stored before the instance parameters are appended, so token refresh handlers reload
            // this base URL. The suffixes are added again on that reload.
            lastUrl = url;

            // Each suffix is appended only if its key is missing. A URL that already has
            // `req_type=` keeps its own value, and reloading `lastUrl` never doubles a suffix.
            if (feedListType == Feed.INSTANCE_TYPE) {
                if (!url.contains("req_type=")) {
                    url = url + "&req_type=instance_feed";
                }
                if (!url.contains("search_type=")) {
                    url = url + "&search_type=" + searchType;
                }
            }

            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setCookie(App.QOS_WEB_DOMAIN, "playId=" + QosFeedUtils.getMemberNo());
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                CookieSyncManager.getInstance().sync();

            // `authorization` carries the feed token, `mauthorization` the Stove token and
            // `gameno` the game number.
            Map<String, String> headerMap = new HashMap<String, String>();
            headerMap.put("authorization", QosFeedPreference.getFeedAccessToken(getContext()));
            headerMap.put("mauthorization", QosFeedUtils.getStoveAccessToken(getContext()));
            headerMap.put("gameno", QosFeedUtils.getGameNo());

            StoveLogger.d(TAG, "gameno : " + QosFeedUtils.getGameNo());
            StoveLogger.d(TAG, "url : " + url);

            feedWebView.loadUrl(url, headerMap);
        }
    }

    /**
     * 검색 URL + 태그로 로딩
     */
    private void loadingSearchResult() {
        // The body of this condition is empty, so the condition changes nothing.
        if (instanceParameter != null && instanceParameter.getExtensionTag() != null && instanceParameter.getExtensionTag().getRead() != null && QosFeedUtils.isNotEmptyOrNullList(instanceParameter.getExtensionTag().getRead())) {
        }

        // Only instance feeds get tags. Every other type loads the bare search URL.
        String url = App.QOS_SEARCH_URL;
        if (feedListType == Feed.INSTANCE_TYPE && instanceParameter != null) {
            if (QosFeedUtils.isNotEmptyOrNullString(instanceParameter.getTagList())) {
                // Hash signs are dropped and spaces become commas, so a tag list `#a #b` becomes
                // `a,b`.
                url = url + instanceParameter.getTagList().replace("#", "").replace(" ", ",");
            }

            if (instanceParameter.getExtensionTag() != null) {
                if (QosFeedUtils.isNotEmptyOrNullList(instanceParameter.getExtensionTag().getRead())) {
                    url = url + "&" + "r_tag=";
                    url = url + QosFeedUtils.streamString(instanceParameter.getExtensionTag().getRead()).replace("#", "").replace(" ", ",");
                }
                if (QosFeedUtils.isNotEmptyOrNullList(instanceParameter.getExtensionTag().getWrite())) {
                    url = url + "&" + "w_tag=";
                    url = url + QosFeedUtils.streamString(instanceParameter.getExtensionTag().getWrite()).replace("#", "").replace(" ", ",");
                }
            }

            // Removes a comma left just before a parameter. For example, tags `#a #b ` become
            // `a,b,`; adding `&r_tag=` gives `a,b,&r_tag=`, which becomes `a,b&r_tag=`.
            url = url.replace(",&", "&");
        }
        StoveLogger.i(TAG, "loadingSearchResult url : " + url);
        loadingUrl(url);
    }

    /*
     * WebView callback
     */
    private class FeedWebviewClient extends WebViewClient {


        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            StoveLogger.d(TAG, "FeedWebviewClient  onPageStarted : " + url);
            super.onPageStarted(view, url, favicon);
        }

        /**
         * Returns true in every case, so the WebView never loads a URL on its own here. Feed URLs
         * are reloaded by this code and all other URLs go to an external app.
         */
        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            StoveLogger.d(TAG, "url : " + url);
            StoveLogger.d(TAG, "FeedWebviewClient  shouldOverrideUrlLoading : " + url);

            if (!isFeedUrl(url)) {
                try {
                    // A non-feed link opens in whatever app handles ACTION_VIEW. If no app can
                    // handle it, the error is only logged.
                    getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    StoveLogger.e(TAG, "", e);
                }
                return true;
            }

            // This reload passes no header map, so only the cookie goes with the request.
            view.loadUrl(url);

            lastUrl = url;
            layoutSwipeRefresh.setRefreshing(true);

            // In community mode the native back button is left as it is.
            if (!QosFeedUtils.isCommunityMode(mUiId)) {
                feedViewListener.enableBackButton(true);
            }

            return true;
        }

        /**
         * Compares hosts without regard to case against the web URL and the search URL. A URL with
         * no host is not a feed URL and is sent out.
         */
        private boolean isFeedUrl(String url) {
            String host = Uri.parse(url).getHost();
            return host != null && (host.equalsIgnoreCase(Uri.parse(App.QOS_WEB_URL).getHost())
                    || host.equalsIgnoreCase(Uri.parse(App.QOS_SEARCH_URL).getHost()));
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            StoveLogger.d(TAG, "FeedWebviewClient  onPageFinished : " + url);
            // Stops the indicator started by `loadingUrl`, `reloadWebView`, link navigation or
            // history navigation.
            if (layoutSwipeRefresh.isRefreshing()) {
                layoutSwipeRefresh.setRefreshing(false);
                StoveLogger.d(TAG, "--- end refresh: " + url);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CookieManager cookieManager = CookieManager.getInstance();
                String cookie = cookieManager.getCookie(url);
                StoveLogger.d(TAG, "cookies: " + cookie);
            }

            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    /**
     * Joins the `tags` array from `args` with spaces and passes the result to `streamArrayList` as
     * the write tags. For example, `{"tags":["x","y"]}` gives `x y`. A parse failure or a missing
     * array leaves the string empty. Instance feeds also pass their tag list and read tags to the
     * writer activity.
     */
    private void openFeedCreator(String action, String args) {
        Intent writeIntent = new Intent(getContext(), QosFeedWriterActivity.class);
        QosFeedParameter param = new QosFeedParameter();

        String tagsForWriting = new String();
        if (QosFeedUtils.isNotEmptyOrNullString(args)) {
            try {
                JSONObject object = new JSONObject(args);
                if (object.has("tags")) {
                    JSONArray tagArray = object.getJSONArray("tags");
                    StringBuilder sb = new StringBuilder();
                    if (tagArray != null && tagArray.length() > 0) {
                        for (int i = 0; i < tagArray.length(); i++) {
                            sb.append(tagArray.getString(i));
                            if (i < tagArray.length() - 1) {
                                sb.append(" ");
                            }
                        }
                        tagsForWriting = sb.toString();
                    }
                }
            } catch (JSONException e) {
                StoveLogger.e(TAG, "", e);
            }
        }

        ArrayList<String> write = new ArrayList<String>();
        write = QosFeedUtils.streamArrayList(tagsForWriting, " ");

        ExtensionTag tags = new ExtensionTag();
        tags.setWrite(write);
        param.setExtensionTag(tags);

        if (feedListType == Feed.INSTANCE_TYPE && instanceParameter != null) {
            param.setTagList(instanceParameter.getTagList());
            if (instanceParameter.getExtensionTag() != null) {
                tags.setRead(instanceParameter.getExtensionTag().getRead());
            }
        }

        // The writer activity gets the parameter as JSON under the `data` extra.
        writeIntent.putExtra("data", new Gson().toJson(param));
        // The watcher starts before the activity opens, so it can see the creation flag the writer
        // sets.
        monitorFeedCreation();
        getContext().startActivity(writeIntent);
    }

    /**
     * Opens the writer in update mode for an existing card. The card data comes from `editCard`'s
     * FeedInfo request. Instance read tags are copied as in `openFeedCreator`, but no write tags
     * are set.
     */
    protected void openFeedUpdater(FeedInfo feedInfo, boolean isFirstPage) {
        Intent updateIntent = new Intent(getContext(), QosFeedWriterActivity.class);
        QosFeedParameter param = new QosFeedParameter();
        param.setUpdate(true);
        param.setFeedInfo(feedInfo);

        ExtensionTag tags = new ExtensionTag();
        if (feedListType == Feed.INSTANCE_TYPE && instanceParameter != null) {
            param.setTagList(instanceParameter.getTagList());
            if (instanceParameter.getExtensionTag() != null) {
                tags.setRead(instanceParameter.getExtensionTag().getRead());
            }
        }
        param.setExtensionTag(tags);

        param.setFirstPage(isFirstPage);

        updateIntent.putExtra("data", new Gson().toJson(param));
        monitorFeedCreation();
        getContext().startActivity(updateIntent);
    }

    /**
     * Polls the `CreateFeedWatcher` singleton every 50 ms on a daemon thread, so the thread does
     * not keep the process alive.
     */
    private void monitorFeedCreation() {
        if (creatingThread != null && creatingThread.isAlive()) {
            // Interrupting the old thread makes its `sleep` throw, and the thread then returns, so
            // two watchers never both reload.
            creatingThread.interrupt();
        }
        creatingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                CreateFeedWatcher createFeed = null;
                while (true) {
                    createFeed = CreateFeedWatcher.getInstance();

                    // A force stop is checked before the create flag. It clears itself, hides the
                    // indicator on the main thread, resets the height ruler and ends the watch
                    // without reloading.
                    if (createFeed.forceStop()) {
                        createFeed.setForceStop(false);

                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                layoutSwipeRefresh.setRefreshing(false);
                            }
                        });
                        feedViewListener.resetHeightRuler();
                        return;
                    } else if (createFeed.isCreateFeed()) {
                        break;
                    }
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        StoveLogger.e(TAG, "", e);
                        return;
                    }
                }

                // Clears the flag so the next watch starts fresh. The listener is called from this
                // background thread, while the reload is posted to the main thread.
                createFeed.setCreateFeed(false);
                feedViewListener.resetHeightRuler();

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        layoutSwipeRefresh.setRefreshing(true);
                        feedWebView.reload();
                    }
                });
            }
        });
        creatingThread.setDaemon(true);
        creatingThread.start();
    }

    private void searchInstanceFeed() {
        loadingSearchResult();
    }

    @Override
    public Object invokeSync(String action, String args) throws Throwable {
        // Synchronous bridge calls are not handled and always return null.
        return null;
    }

    @Override
    public void invoke(String action, String args) throws Throwable {
        StoveLogger.d(TAG, "invoke action : " + action);
        StoveLogger.d(TAG, "args1: " + args);
        switch (action) {
            case "createCard":
                openFeedCreator(action, args);
                break;
            case "editCard":
                editCard(action, args);
                break;
            case "openImageViewer":
                openImageViewer(action, args);
                break;
            case "openShareSheet":
                openShareSheet(action, args);
                break;
            case "expireToken":
                refreshToken(action, args);
                break;
            case "expireStoveToken":
                refreshStoveToken(action, args);
                break;
            case "expireTokenNonReload":
                refreshTokenNonReload(action, args);
                break;
            case "expireStoveTokenNonReload":
                refreshStoveTokenNonReload(action, args);
                break;
            case "dismissKeyboard":
                dismissKeyboard();
                break;
            case "enabledToggle":
                enableToggle(action, args);
                break;
            case "requestAccessToken":
                requestAccessTokenForCommunity(action, args);
                break;
            case "requestAccessTokenM":
                refreshStoveTokenForCommunity(action, args);
                break;
            case "closeCommunity":
                closeCommunity(action, args);
                break;
            default:
                // An unknown action is echoed back as a result. For example, action `foo` with
                // args `{}` sends `foo__{}`.
                StringBuffer sb = new StringBuffer();
                sb.append(action);
                sb.append("__");
                sb.append(args);
                bridge.callback(action, null, sb.toString());
                break;
        }
    }

    /**
     * Reads `card_no` and `is_first_page` from `args`, then asks the server for the card's
     * FeedInfo. A successful reply opens the updater. Nothing happens if `action` or `args` is
     * empty, or if there is no stored feed token. On a parse failure the request still goes out
     * with whatever fields were read.
     */
    private void editCard(String action, String args) {
        if (!QosFeedUtils.isEmptyOrNullString(action) && !QosFeedUtils.isEmptyOrNullString(args)) {
            String cardNo = new String();
            boolean isFirstPage = false;

            try {
                JSONObject object = new JSONObject(args);
                if (object.has("card_no")) {
                    cardNo = object.getString("card_no");
                }
                if (object.has("is_first_page")) {
                    isFirstPage = object.getBoolean("is_first_page");
                }
            } catch (JSONException e) {
                StoveLogger.e(TAG, "", e);
            }

            String feedAccessToken = QosFeedPreference.getFeedAccessToken(getContext());
            if (feedAccessToken == null || feedAccessToken.isEmpty()) {
                StoveLogger.d(TAG, "access token is null");
                return;
            }
            if (qosHttpManager == null) {
                qosHttpManager = new QosHttpManager(getContext());
            }

            // A local copy so the anonymous listener can capture the value.
            boolean finalIsFirstPage = isFirstPage;
            qosHttpManager.setQosHttpListener(new QosHttpManager.QosHttpListener() {
                @Override
                public void willRequest() {
                }

                @Override
                public void didFinishLoading(String responseString) {
                    if (!QosFeedUtils.isEmptyOrNullString(responseString)) {
                        StoveLogger.d(TAG, "API_FEED_INFO : " + responseString);
                        Gson gson = new Gson();
                        // Rewrites a null `meta_content` as an empty object before Gson parses it.
                        // Both spacing forms are matched, but only when a comma follows.
                        String temp = responseString.replace("\"meta_content\": null,", "\"meta_content\": {},").replace("\"meta_content\":null,", "\"meta_content\": {},");
                        FeedInfoResponse response = gson.fromJson(temp, FeedInfoResponse.class);
                        // Code 0 means success. Any other code shows the server's message as a
                        // toast.
                        if (response.getCode() == 0) {
                            FeedInfo feedInfo = response.getContext();
                            if (feedInfo != null) {
                                openFeedUpdater(feedInfo, finalIsFirstPage);
                            }
                        } else {
                            Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onError(String errorMessage) {
                    StoveLogger.e(TAG, errorMessage);
                }
            });

            HashMap<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("access_token", feedAccessToken);
            paramMap.put("card_no", cardNo);
            paramMap.put("game_no", QosFeedUtils.getGameNo());

            JSONObject paramJsonObject = new JSONObject(paramMap);
            StoveLogger.d(TAG, "create param card_no: " + cardNo);
            qosHttpManager.request("FeedInfo", paramJsonObject);
        }
    }

    /**
     * 이미지 뷰어를 엽니다.
     * @param action
     * @param args
     */
    private void openImageViewer(String action, String args) {
        // Null or empty `args` produce no callback at all.
        if (args != null && !args.isEmpty()) {
            StoveLogger.i(TAG, "openImageViewer args : " + args);
            Gson gson = new Gson();
            FeedImageList list = gson.fromJson(args, FeedImageList.class);

            // Rejects a missing list, a negative index or an empty URL list with an error
            // callback, before the listener is ever called.
            if (list == null || list.getIndex() < 0 || list.getUrls() == null || list.getUrls().size() == 0) {
                bridge.callback(action, StoveJSBridge.buildError("error", "is null or empty or can not access"), null);
                return;
            }

            feedViewListener.openImageViewer(list);

            bridge.callback(action, null, null);
        }
    }

    /**
     * Expects `args` to be a JSON object with a `url` member. A missing member, or null `args`,
     * causes a NullPointerException, which is caught and reported as the `is null` error.
     */
    private void openShareSheet(String action, String args) {
        if (QosFeedUtils.isEmptyOrNullString(action)) {
            return;
        }

        try {
            Gson gson = new Gson();
            JsonElement element = gson.fromJson(args, JsonElement.class);
            JsonElement urlElement = element.getAsJsonObject().get("url");
            String urlString = urlElement.getAsString();
            // An empty URL sends the error callback. `openNativeShareSheet` then does nothing,
            // because it checks for an empty string itself.
            if (urlString.length() == 0) {
                bridge.callback(action, StoveJSBridge.buildError("error", "is empty"), null);
            }
            openNativeShareSheet(urlString);
        } catch (NullPointerException ex) {
            StoveLogger.e(TAG, "", ex);
            bridge.callback(action, StoveJSBridge.buildError("error", "is null"), null);
        }
    }

    /**
     * Opens the system chooser for plain-text sharing. The title text comes from the `share_feed`
     * string resource.
     */
    private void openNativeShareSheet(String urlString) {
        if (QosFeedUtils.isNotEmptyOrNullString(urlString)) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, urlString);
            getContext().startActivity(Intent.createChooser(intent, S.getString(getContext(), "share_feed")));
        }
    }

    /**
     * Refreshes the Stove access token, then the Stove and feed tokens,
     * and reloads the last URL when they are valid.
     *
     * @param action
     * @param args
     */
    private void refreshStoveToken(String action, String args) {

        // An optional `url` in `args` replaces `lastUrl`, so the reload after the refresh goes to
        // the page that reported the expired token.
        if (QosFeedUtils.isNotEmptyOrNullString(args)) {
            try {
                JSONObject object = new JSONObject(args);
                if (object.has("url")) {
                    String urlString = object.getString("url");
                    if (QosFeedUtils.isNotEmptyOrNullString(urlString)) {
                        lastUrl = new String(urlString);
                    }
                }
            } catch (JSONException e) {
                StoveLogger.e(TAG, "", e);
            }
        }

        // Uses this view as the listener, so success reaches this class's `validAccessToken`,
        // which reloads `lastUrl`, and failure shows a toast.
        final QosFeedAccessTokenManager manager = new QosFeedAccessTokenManager(getContext(), this);
        StoveCore.refreshAccessToken(getContext(), new StoveCoreInterface.OnRefreshAccessTokenCallback() {
            @Override
            public void onComplete(int returnCode, String returnMessage, String accessToken) {
                // A non-zero code or a null token from the core refresh ends the flow, with no
                // callback and no reload.
                if (returnCode == 0 && !StoveUtils.isNull(accessToken)) {
                    manager.requestStoveAndFeed();
                }
            }
        });
    }

    /**
     * Refreshes the Stove token first, then both tokens, and returns them to the page as JSON
     * under `authorization` and `mauthorization` without reloading the WebView. If the core
     * refresh fails, nothing is sent back.
     */
    private void refreshStoveTokenNonReload(final String action, String args) {
        final QosFeedAccessTokenManager manager = new QosFeedAccessTokenManager(getContext(), new QosFeedAccessTokenManager.QosFeedAccessTokenListener() {
            @Override
            public void validAccessToken(String accessToken) {
                StoveLogger.d(TAG, "refresh stove access token");
                retryCount = 0;
                JSONObject object = new JSONObject();
                try {
                    object.put("authorization", accessToken);
                    object.put("mauthorization", QosFeedUtils.getStoveAccessToken(getContext()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                bridge.callback(action, null, object.toString());
            }

            @Override
            public void onError(String errorMessage) {
                retryCount += 1;
                StoveLogger.e(TAG, errorMessage);
                bridge.callback(action, StoveJSBridge.buildError("error", "can't refresh token"), null);
            }
        });

        StoveCore.refreshAccessToken(getContext(), new StoveCoreInterface.OnRefreshAccessTokenCallback() {
            @Override
            public void onComplete(int returnCode, String returnMessage, String accessToken) {
                if (returnCode == 0 && !StoveUtils.isNull(accessToken)) {
                    manager.requestStoveAndFeed();
                }
            }
        });
    }

    /**
     * Needs a non-empty `url` in `args`. That URL is reloaded once the feed token has been
     * refreshed.
     */
    private void refreshToken(String action, String args) {
        if (QosFeedUtils.isEmptyOrNullString(action)) {
            return;
        }

        try {
            Gson gson = new Gson();
            JsonElement element = gson.fromJson(args, JsonElement.class);
            JsonElement urlElement = element.getAsJsonObject().get("url");
            String urlString = urlElement.getAsString();
            if (urlString.length() == 0) {
                bridge.callback(action, StoveJSBridge.buildError("error", "is empty"), null);
                return;
            }
            requestAccessTokenAndReloadWebview(action, urlString);
        } catch (NullPointerException ex) {
            StoveLogger.e(TAG, "", ex);
            bridge.callback(action, StoveJSBridge.buildError("error", "is null"), null);
        }
    }

    private void refreshTokenNonReload(String action, String args) {
        if (QosFeedUtils.isEmptyOrNullString(action)) {
            return;
        }

        try {
            // The URL argument is passed as null, because this path only returns the tokens and
            // never loads a page.
            requestAccessTokenNonReload(action, null);
        } catch (NullPointerException ex) {
            StoveLogger.e(TAG, "", ex);
            bridge.callback(action, StoveJSBridge.buildError("error", "is null"), null);
        }
    }

    /**
     * Requests a new feed token while `retryCount` is at most 3.
     */
    private void requestAccessTokenAndReloadWebview(final String action, final String urlString) {
        if (retryCount <= MAX_RETRY_COUNT) {
            QosFeedAccessTokenManager feedAccessTokenManager = new QosFeedAccessTokenManager(getContext(), new QosFeedAccessTokenManager.QosFeedAccessTokenListener() {

                @Override
                public void validAccessToken(String accessToken) {
                    retryCount = 0;
                    // Posts the load to the main-looper handler so the WebView is driven from the
                    // main thread, whichever thread delivers the token.
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            loadingUrl(urlString);
                        }
                    });

                    // Success is reported right away, without waiting for the reloaded page to
                    // finish.
                    bridge.callback(action, null, null);
                }

                @Override
                public void onError(String errorMessage) {
                    retryCount += 1;
                    StoveLogger.e(TAG, errorMessage);
                    bridge.callback(action, StoveJSBridge.buildError("error", "can't refresh token"), null);
                }
            });

            feedAccessTokenManager.request();
        } else {
            retryCount = 0;
            bridge.callback(action, StoveJSBridge.buildError("error", "can't refresh token"), null);
        }
    }

    /**
     * Like `requestAccessTokenAndReloadWebview`, but it returns the new feed token and the current
     * Stove token to the page as JSON instead of reloading. It shares the same retry limit.
     */
    private void requestAccessTokenNonReload(final String action, final String urlString) {
        if (retryCount <= MAX_RETRY_COUNT) {
            QosFeedAccessTokenManager feedAccessTokenManager = new QosFeedAccessTokenManager(getContext(), new QosFeedAccessTokenManager.QosFeedAccessTokenListener() {
                @Override
                public void validAccessToken(String accessToken) {
                    retryCount = 0;

                    JSONObject object = new JSONObject();
                    try {
                        object.put("authorization", accessToken);
                        object.put("mauthorization", QosFeedUtils.getStoveAccessToken(getContext()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    bridge.callback(action, null, object.toString());
                }

                @Override
                public void onError(String errorMessage) {
                    retryCount += 1;
                    StoveLogger.e(TAG, errorMessage);
                    bridge.callback(action, StoveJSBridge.buildError("error", "can't refresh token"), null);
                }
            });

            feedAccessTokenManager.request();
        } else {
            retryCount = 0;
            bridge.callback(action, StoveJSBridge.buildError("error", "can't refresh token"), null);
        }
    }

    /**
     * Returns only the feed token, under `authorization`. It follows the same retry rule as the
     * other feed token requests.
     */
    private void requestAccessTokenForCommunity(final String action, final String args) {
        if (QosFeedUtils.isEmptyOrNullString(action)) {
            return;
        }
        try {
            if (retryCount <= MAX_RETRY_COUNT) {
                QosFeedAccessTokenManager feedAccessTokenManager = new QosFeedAccessTokenManager(getContext(), new QosFeedAccessTokenManager.QosFeedAccessTokenListener() {

                    @Override
                    public void validAccessToken(String accessToken) {
                        retryCount = 0;

                        JSONObject object = new JSONObject();
                        try {
                            object.put("authorization", accessToken);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        bridge.callback(action, null, object.toString());
                    }

                    @Override
                    public void onError(String errorMessage) {
                        retryCount += 1;
                        StoveLogger.e(TAG, errorMessage);
                        bridge.callback(action, StoveJSBridge.buildError("error", "can't refresh token"), null);
                    }
                });
                feedAccessTokenManager.request();
            } else {
                retryCount = 0;
                bridge.callback(action, StoveJSBridge.buildError("error", "can't refresh token"), null);
            }
        } catch (NullPointerException ex) {
            StoveLogger.e(TAG, "", ex);
            bridge.callback(action, StoveJSBridge.buildError("error", "is null"), null);
        }
    }

    /**
     * After a core refresh and a combined token request, returns only the Stove token, under the
     * key `authorizationm`.
     */
    private void refreshStoveTokenForCommunity(final String action, String args) {
        final QosFeedAccessTokenManager manager = new QosFeedAccessTokenManager(getContext(), new QosFeedAccessTokenManager.QosFeedAccessTokenListener() {
            @Override
            public void validAccessToken(String accessToken) {
                StoveLogger.d(TAG, "refresh stove access token");
                retryCount = 0;
                JSONObject object = new JSONObject();
                try {
                    object.put("authorizationm", QosFeedUtils.getStoveAccessToken(getContext()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                bridge.callback(action, null, object.toString());
            }

            @Override
            public void onError(String errorMessage) {
                retryCount += 1;
                StoveLogger.e(TAG, errorMessage);
                bridge.callback(action, StoveJSBridge.buildError("error", "can't refresh token"), null);
            }
        });

        StoveCore.refreshAccessToken(getContext(), new StoveCoreInterface.OnRefreshAccessTokenCallback() {
            @Override
            public void onComplete(int returnCode, String returnMessage, String accessToken) {
                if (returnCode == 0 && !StoveUtils.isNull(accessToken)) {
                    manager.requestStoveAndFeed();
                }
            }

        });
    }

    /**
     * Steps back one page. The back button is disabled once no earlier page is left.
     */
    public void historyBack() {
        if (feedWebView.canGoBack()) {
            feedWebView.goBack();
            layoutSwipeRefresh.setRefreshing(true);
            if (!feedWebView.canGoBack()) {
                feedViewListener.enableBackButton(false);
            }
        }
    }

    /**
     * After the superclass hides the button, the posted runnable only removes itself from the
     * handler.
     */
    @Override
    protected void hideButtonCreateFeed() {
        super.hideButtonCreateFeed();
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                mHandler.removeCallbacks(this);
            }
        });
    }

    public void clearHistory() {
        if (feedWebView.canGoBack()) {
            feedWebView.clearHistory();
        }
    }

    public boolean hasHistory() {
        return feedWebView.canGoBack();
    }

    private void dismissKeyboard() {
        // Reuses the toggle handler with value true. `enableToggle` does not use the action, so
        // null is passed.
        enableToggle(null, "{\"value\":true}");
    }

    /**
     * Passes the boolean `value` from `args` to the listener. Missing `value` or invalid JSON
     * leaves the toggle unchanged.
     */
    private void enableToggle(String action, String args) {
        if (!QosFeedUtils.isEmptyOrNullString(args)) {
            try {
                JSONObject object = new JSONObject(args);
                if (object.has("value")) {
                    feedViewListener.enableToggleButton(object.getBoolean("value"));
                }
            } catch (JSONException e) {
                StoveLogger.e(TAG, "", e);
            }
        }
    }

    @Override
    public void validAccessToken(String accessToken) {
        StoveLogger.d(TAG, "reload webview");
        layoutSwipeRefresh.setRefreshing(true);
        loadingUrl(lastUrl);
    }

    @Override
    public void onError(String errorMessage) {
        Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
    }

    public void ifPlayingYoutubeThenStop() {
        // Acts only when the network is connected and the WebView exists. It starts a new load and
        // then stops loading.
        if (PhoneUtils.isNetworkConnected(getContext()) && feedWebView != null) {

            feedWebView.loadUrl("");
            feedWebView.stopLoading();

        }

    }

    /**
     * Null `args` closes with code 0 and `Success`. Otherwise `return_code` and `return_message`
     * are read from the JSON. A missing key or invalid JSON closes with code 39002 and `Invalid
     * Param`. With no listener, nothing happens.
     */
    private void closeCommunity(String action, String args) {
        if (feedViewListener != null) {
            if (args == null) {
                feedViewListener.closeContentView(0, "Success");
            } else {
                try {
                    JSONObject argJSONObject = new JSONObject(args);
                    int returnCode = argJSONObject.getInt("return_code");
                    String returnMessage = argJSONObject.getString("return_message");
                    feedViewListener.closeContentView(returnCode, returnMessage);
                } catch (JSONException e) {
                    e.printStackTrace();
                    feedViewListener.closeContentView(39002, "Invalid Param");
                }
            }
        }
    }
}
