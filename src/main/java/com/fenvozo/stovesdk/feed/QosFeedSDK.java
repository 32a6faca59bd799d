/*
 * Serves as the entry point for the in-game feed and community UI. openFeedMainWindow parses a
 * JSON request for a fullscreen flag, a request id and a UI number. It then uses the UI number and
 * the STOVE_SOCIAL_TYPE online setting to build either a feed view or a community view, kept in a
 * static field that getMainView and findViewById read. The data overload also stores the close
 * listener on the instance. initURL sets the App endpoint fields from the launching zone, lets a
 * system property override the hosts, and then derives the API, web and search URLs.
 */
package com.fenvozo.stovesdk.feed;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.fenvozo.feed.listener.FeedViewCloseListener;
import com.fenvozo.stovesdk.feed.community.CommunityMainView;
import com.fenvozo.stovesdk.feed.community.UploadProfileImageManager;
import com.fenvozo.stovesdk.feed.community.data.CommunityAccessTokenManager;
import com.fenvozo.stovesdk.feed.network.App;
import com.fenvozo.stovesdk.feed.utils.QosFeedUtils;
import com.fenvozo.stovesdk.feed.view.QosFeedMainView;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.models.LaunchUIModel;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;

import org.json.JSONObject;

/**
 * QosFeed로(즐겨찾기메시지함) 작성된 피드를 수신하는 기능을 제공한다. FeedViewCloseListener를 등록하므로써 피드 창 닫는 event를
 * 수신하는 기능을 제공한다.
 *
 */
public class QosFeedSDK {
    private static QosFeedSDK mSDK = null;
    /**
     * Static, so each newly opened view replaces the earlier one for every caller of getMainView
     * and findViewById.
     */
    private static RelativeLayout s_mainView = null;

    private static final String TAG = QosFeedSDK.class.getSimpleName();
    private FeedViewCloseListener mFeedViewCloseListener = null;

    public static QosFeedSDK getInstance() {
        if (mSDK == null) {
            mSDK = new QosFeedSDK();
        }

        return mSDK;
    }

    /**
     * 피드 메인창을 오픈한다.
     *
     * @param context
     * @param listener
     */
    public void openFeedMainWindow(Context context, FeedViewCloseListener listener) {
        // Builds the view with the listener but, unlike the data overload, leaves
        // mFeedViewCloseListener unchanged.
        s_mainView = new QosFeedMainView(context, listener);
    }

    /**
     * 피드창 닫기 이벤트 리스너.
     */

    public FeedViewCloseListener getFeedViewCloseListener() {
        return mFeedViewCloseListener;
    }

    public void setFeedViewCloseListener(FeedViewCloseListener feedViewCloseListener) {
        mFeedViewCloseListener = feedViewCloseListener;
    }

    /**
     * 피드 메인창을 오픈한다.
     *
     * @param context
     * @param data
     * @param listener
     */
    public void openFeedMainWindow(Context context, String data, FeedViewCloseListener listener) {
        boolean isFullscreen = false;
        String requestId = "";
        int uiId = 0;
        // Missing keys fall back to false, an empty string and 0; only unparseable JSON returns
        // early, and then no view is built and nothing is notified.
        try {
            JSONObject obj = new JSONObject(data);
            isFullscreen = obj.optBoolean("is_fullscreen", false);
            requestId = obj.optString("requestId");
            uiId = obj.optInt("ui_num");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // 200/204/206은 설정이 FEED일 때만 feed, 그 외 ui는 설정이 COMMUNITY일 때만 community
        if (uiId == 200 || uiId == 204 || uiId == 206) {
            if (OnlineSetting.getInstance().getConfigInfo().containsKey("STOVE_SOCIAL_TYPE")) {
                String type = OnlineSetting.getInstance().getConfigInfo().get("STOVE_SOCIAL_TYPE");
                if (type.equalsIgnoreCase("FEED")) {
                    openFeed(context, uiId, requestId, isFullscreen, data, listener);
                } else {
                    openCommunity(context, uiId, requestId, isFullscreen, data, listener);
                }
            } else {
                openCommunity(context, uiId, requestId, isFullscreen, data, listener);
            }
        } else {
            if (OnlineSetting.getInstance().getConfigInfo().containsKey("STOVE_SOCIAL_TYPE")) {
                String type = OnlineSetting.getInstance().getConfigInfo().get("STOVE_SOCIAL_TYPE");
                if (type.equalsIgnoreCase("COMMUNITY")) {
                    openCommunity(context, uiId, requestId, isFullscreen, data, listener);
                } else {
                    openFeed(context, uiId, requestId, isFullscreen, data, listener);
                }
            } else {
                openFeed(context, uiId, requestId, isFullscreen, data, listener);
            }
        }
    }

    private void openFeed(Context context, int uiId, String requestId, boolean isFullscreen, String data, FeedViewCloseListener listener) {
        // The view is built even in fullscreen mode, and the activity receives the same raw JSON
        // under "param".
        s_mainView = new QosFeedMainView(context, isFullscreen, data, listener);
        mFeedViewCloseListener = listener;
        if (isFullscreen) {
            try {
                Intent intent = new Intent(context, FeedFullscreenActivity.class);
                intent.putExtra("param", data);
                context.startActivity(intent);
            } catch (Exception e) {
                // A failed launch is reported through StoveNotifier with code -1 and the request's
                // id and UI number; the view built above stays in s_mainView.
                StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, -1, "Fail", uiId));
            }
        }
    }

    private void openCommunity(Context context, int uiId, String requestId, boolean isFullscreen, String data, FeedViewCloseListener listener) {
        s_mainView = new CommunityMainView(context, isFullscreen, data, listener);
        mFeedViewCloseListener = listener;
    }

    /**
     * 유저의 프로필 이미지 업로드
     * @param context
     * @param json
     */
    public void requestUploadProfileImage(Context context, String json) {
        UploadProfileImageManager uploadProfileImageManager = new UploadProfileImageManager(context, json);
        uploadProfileImageManager.excuteUpload();
    }

    /**
     * 생성된 메인 뷰.
     *
     * @return
     */
    public View getMainView() {
        return s_mainView;
    }

    /**
     * 메인 뷰가 표시 중이면 해당 id의 뷰를 찾는다.
     *
     * @param resId
     * @return View
     */
    public View findViewById(int resId) {
        // isShown is false while the view or an ancestor is hidden or detached, so lookups return
        // null until the view is on screen.
        if (s_mainView != null && s_mainView.isShown()) {
            return s_mainView.findViewById(resId);
        }
        return null;
    }

    public void removeToken(Context context) {
        CommunityAccessTokenManager.removeAllToken(context);
    }

    public void initURL() {
        // launching zone에 맞는 URL로 설정한다.
        String launchingZone = OnlineSetting.getInstance().getLaunchingZone();

        // The zone match ignores case; an unknown or null zone falls through to the dev hosts.
        if ("live".equalsIgnoreCase(launchingZone)) {
            App.QOS_API = "https://apis.feed-service.example/feed";
            App.QOS_WEB_DOMAIN = "http://qos.feed-service.example";
            App.PLAY_STOVE_API = App.PLAY_STOVE_API_LIVE;
        } else if ("sandbox".equalsIgnoreCase(launchingZone)) {
            App.QOS_API = "https://sandbox-apis.feed-service.example/feed";
            App.QOS_WEB_DOMAIN = "http://sandbox-qos.feed-service.example";
            App.PLAY_STOVE_API = App.PLAY_STOVE_API_SANDBOX;
        } else if ("qa".equalsIgnoreCase(launchingZone)) {
            App.QOS_API = "https://qa-apis.feed-service.example/feed";
            App.QOS_WEB_DOMAIN = "http://qa-qos.feed-service.example";
            App.PLAY_STOVE_API = App.PLAY_STOVE_API_QA;
        } else {
            App.QOS_API = "https://dev-apis.feed-service.example/feed";
            App.QOS_WEB_DOMAIN = "http://dev-qos.feed-service.example";
            App.PLAY_STOVE_API = App.PLAY_STOVE_API_DEV;
        }
        // -Dstove.server=http://host:port points the feed, feed web and play hosts at that server.
        if (System.getProperty("stove.server") != null) {
            App.QOS_API = System.getProperty("stove.server") + "/feed";
            App.QOS_WEB_DOMAIN = App.PLAY_STOVE_API = System.getProperty("stove.server");
        }
        // Appended after any override so every branch ends in /v1/; each branch assigns QOS_API
        // afresh, so calling initURL again does not append twice.
        App.QOS_API += "/v1/";
        App.QOS_WEB_URL = App.QOS_WEB_DOMAIN + "/" + QosFeedUtils.getGameNo() + "/feeds/";
        // The search URL expects the query text appended directly, as in QOS_SEARCH_URL + tag.
        App.QOS_SEARCH_URL = App.QOS_WEB_URL + "tags?query=";
    }
}
