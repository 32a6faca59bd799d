/*
 * A full-screen overlay that adds itself to the window manager, obtains an online access token,
 * and then either shows a community content view or uploads media files one at a time before
 * showing the resulting card. The constructor parses a JSON parameter string into the request id,
 * UI number, guest book info and a Gson-built CommunityParam. init then inflates the layout,
 * attaches the view and starts a token refresh or issue through CommunityNetwork. That network
 * object reports back through onResponse, onErrorResponse and onCommonError, keyed by request id,
 * and mUploadIndex and mTempCardNo carry the upload state from one createFeedMedia response to the
 * next.
 */
package com.fenvozo.stovesdk.feed.community;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.fenvozo.feed.listener.FeedViewCloseListener;
import com.fenvozo.stovesdk.feed.community.data.CommunityAccessTokenManager;
import com.fenvozo.stovesdk.feed.community.data.CommunityMedia;
import com.fenvozo.stovesdk.feed.community.data.CommunityParam;
import com.fenvozo.stovesdk.feed.community.data.GuestBookInfo;
import com.fenvozo.stovesdk.feed.data.FeedImageList;
import com.fenvozo.stovesdk.feed.utils.QosFeedPreference;
import com.fenvozo.stovesdk.feed.utils.QosFeedUtils;
import com.fenvozo.stovesdk.feed.view.listener.FeedViewListener;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.models.LaunchUIModel;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;

import org.json.JSONObject;

public class CommunityMainView extends RelativeLayout implements ResFromNet, FeedViewListener {

    private static final String TAG = CommunityMainView.class.getSimpleName();
    private Context mContext = null;
    /**
     * View with id unity_player in the host activity, looked up each time this overlay is added to
     * the window. It is null when no such view exists or the context is not an Activity.
     */
    private View mUnityPlayer = null;
    private CommunityNetwork mCommunityNetwork;

    private ProgressBarDialog mProgressBarDialog;

    /**
     * Set from ui_num in the parameter, and stays 0 when the key is absent; 206 selects guest book
     * mode. It is also passed as the last argument of the success and close notifications.
     */
    private int mUiId;
    /**
     * Card number returned by the previous upload, sent as temp_card_no with the next upload so
     * successive media go to the same card. It is reset to empty after the last file.
     */
    private String mTempCardNo = "";
    private WindowManager mWindowManager;
    private LinearLayout contentLayout;
    private CommnunityContentView contentView;
    private FeedViewCloseListener viewCloseListener;

    private RelativeLayout layoutProgressBar;
    private RelativeLayout layoutRoot;
    private ProgressBar progressBar;

    private CommunityParam mCommunityParam;
    private String mRequestId;
    private GuestBookInfo mGuestBookInfo;

    /**
     * JPEG-style compression quality passed to compressImageFile; 70 unless the online config
     * COMMUNITY_IMAGE_QUALITY overrides it.
     */
    private Integer mQuality = 70;
    /**
     * Position in the media list of the file currently being uploaded; it goes back to 0 once the
     * last file's response arrives.
     */
    private int mUploadIndex  = 0;


    /**
     * On regaining focus, calls windowFocusChanged(true) on the host player view by reflection.
     * Any lookup or invocation failure is swallowed, so a player view without that method is
     * simply skipped.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        if(hasWindowFocus && mUnityPlayer != null) {
            Method method;
            try {
                method = mUnityPlayer.getClass().getMethod("windowFocusChanged", boolean.class);
                method.invoke(mUnityPlayer, true);
            } catch (Exception e) {

            }
        }

        super.onWindowFocusChanged(hasWindowFocus);
    }

    /**
     * The cast to Activity throws for other context types; that exception is caught and null is
     * returned, as it is when the id does not resolve.
     */
    private View findUnityPlayer() {
        View v = null;
        try {
            v = ((Activity) mContext).findViewById(S.getIdsId(mContext, "unity_player"));
        } catch (Exception e) {
        }
        return v;
    }

    /**
     * Delegates with isFullscreen set to false.
     */
    public CommunityMainView(Context context, String param, FeedViewCloseListener listener) {
        this(context, false, param, listener);
    }

    public CommunityMainView(Context context, boolean isFullscreen, String param, FeedViewCloseListener listener) {
        super(context);
        mContext = context;
        viewCloseListener = listener;

        // Any missing key or parse error is logged and reported with 39002, and the view is not
        // opened. Fields not yet set keep their defaults (mUiId 0, mRequestId null).
        if (QosFeedUtils.isNotEmptyOrNullString(param)) {
            StoveLogger.d(TAG, "params: " + param);
            try {
                // requestId is read first so that a later parse failure can still report under the
                // right request id.
                JSONObject json = new JSONObject(param);
                if (json.has("requestId")) {
                    mRequestId = json.getString("requestId");
                }

                if (json.has("ui_num")) {
                    mUiId = json.getInt("ui_num");
                    // For 206 the key is_mine is required, and when it is false member_no and
                    // nickname_no are required too; a missing key throws JSONException and ends in
                    // the catch below.
                    if (mUiId == 206) {
                        mGuestBookInfo = new GuestBookInfo();
                        boolean isMine = json.getBoolean("is_mine");
                        mGuestBookInfo.setIs_mine(isMine);
                        if (isMine == false) {
                            mGuestBookInfo.setMember_no(json.getString("member_no"));
                            mGuestBookInfo.setNickname_no(json.getString("nickname_no"));
                        }
                    }
                }

                // optString does not throw for a missing key, so an absent community url never
                // aborts parsing.
                QosFeedUtils.setCommunityUrl(json.optString("commnunity_url"));

                Gson gson = new Gson();
                // Gson maps the whole object again onto CommunityParam, so that class's field
                // names decide which keys supply the board key and media list.
                mCommunityParam = gson.fromJson(json.toString(), CommunityParam.class);

                StoveLogger.d(TAG, "getBoardKey : " + mCommunityParam.getBoardKey());
            } catch (Exception e) {
                StoveLogger.e(TAG, "", e);
                StoveNotifier.notifyLaunchUI(new LaunchUIModel(mRequestId, 39002, "Invalid Param", 200));
                return;
            }
        }

        // Reached when parsing succeeded or when the parameter string was null or empty.
        init();
    }

    private void init() {
        setClipChildren(false);
        // Uses a hardware layer on API 14 and above.
        if(Build.VERSION.SDK_INT >= 14) {
            this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }

        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(S.getLayoutId(getContext(), "relative_layout_community_main"), this);

        layoutRoot = (RelativeLayout) this.findViewById(S.getIdsId(getContext(), "layout_community_main_root"));
        contentLayout = (LinearLayout) this.findViewById(S.getIdsId(getContext(), "layout_content"));

        // The view is attached before CommunityNetwork is created, so the overlay exists in the
        // window by the time any network callback arrives.
        addViewToWindow(this, null);

        mCommunityNetwork = new CommunityNetwork(mContext, this);

        // A non-numeric config value makes Integer.valueOf throw NumberFormatException out of
        // init.
        if(OnlineSetting.getInstance().getConfigInfo().containsKey("COMMUNITY_IMAGE_QUALITY") && !TextUtils.isEmpty(OnlineSetting.getInstance().getConfigInfo().get("COMMUNITY_IMAGE_QUALITY"))){
            mQuality = Integer.valueOf(OnlineSetting.getInstance().getConfigInfo().get("COMMUNITY_IMAGE_QUALITY"));
        }

        StoveLogger.i(TAG, "mQuality : " + mQuality);

        // Continues when the UI number is a community mode, or when every listed media path
        // exists; otherwise it reports 39002 below.
        if (QosFeedUtils.isCommunityMode(mUiId) || hasMediaFile()) {
            String refreshToken = CommunityAccessTokenManager.getOnlineRefreshToken(mContext);
            StoveLogger.i(TAG,"has online refresh token : " + QosFeedUtils.isNotEmptyOrNullString(refreshToken));

            // The size check applies only when media is present. Removal is posted because addView
            // attaches asynchronously: run later, getWindowToken is set, whereas a direct call
            // here would find no token and return.
            if(hasMediaFile() && isFileSizeExceeded()){
                int code = -1;
                String errorMsg = "media size exceed.";
                StoveNotifier.notifyLaunchUI(new LaunchUIModel(mRequestId, code, errorMsg, 200));
                post(new Runnable() {
                    @Override
                    public void run() {
                        removeViewFromWindow(CommunityMainView.this);
                    }
                });
            }else if(QosFeedUtils.isNotEmptyOrNullString(refreshToken)) {
                mCommunityNetwork.refreshOnlineAccessToken();
            }else {
                mCommunityNetwork.issueOnlineAccessToken();
            }

        } else {
            // Neither a community UI number nor a complete set of existing media files was
            // supplied.
            int code = 39002;
            String errorMsg = S.getString(mContext, "community_alert_error_not_found_file");
            StoveNotifier.notifyLaunchUI(new LaunchUIModel(mRequestId, code, errorMsg, 200));
            post(new Runnable() {
                @Override
                public void run() {
                    removeViewFromWindow(CommunityMainView.this);
                }
            });
        }
    }


    /**
     * Limit is 10 * 1024 * 1024 = 10,485,760 bytes, compared strictly, so a file of exactly that
     * size passes. The first oversize file shows a short toast and returns true. A missing file
     * has length 0 and never trips the check.
     */
    private boolean isFileSizeExceeded(){
        for(int i = 0; i <mCommunityParam.getMedia().size(); i++){
            File file = new File(mCommunityParam.getMedia().get(i).getPath());
            if(file.length() > 10 * 1024 * 1024){
                String message = "너무 큰 파일은 등록 할 수 없습니다.";
                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                return true;
            }
        }
        return false;
    }

    /**
     * False for a null or empty list, and false as soon as any path does not exist. For example,
     * with two paths where only the first exists, the loop returns false on the second.
     */
    private boolean hasMediaFile(){
        if(mCommunityParam.getMedia() == null || mCommunityParam.getMedia().size() == 0){
            return false;
        }
        for(int i = 0; i <mCommunityParam.getMedia().size(); i++){
            File file = new File(mCommunityParam.getMedia().get(i).getPath());
            if(!file.exists()){
                return false;
            }
        }
        return true;
    }


    /**
     * Stops any playing video first, then reports code 0 with mUiId before removing the overlay.
     */
    private void closeView() {
        if (contentView != null) {
            contentView.ifPlayingYoutubeThenStop();
        }

        StoveNotifier.notifyLaunchUI(new LaunchUIModel(mRequestId, 0,
                "Success", mUiId));

        removeViewFromWindow(this);
    }

    /**
     * The close listener is told before closeView runs, so it sees the view still attached.
     */
    public void destory() {
        if (viewCloseListener != null) {
            viewCloseListener.onClose(this);
        }

        closeView();
    }

    /**
     * Adds only when the view has no window token yet, so a second call for an attached view adds
     * nothing. It refreshes mUnityPlayer after each add.
     */
    private void addViewToWindow(ViewGroup view, WindowManager.LayoutParams param) {
        if (view == null) {
            return;
        }
        if (param == null) {
            // Default: a full-screen, translucent application-level window.
            param = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_APPLICATION,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    PixelFormat.TRANSLUCENT);
        }

        if (mWindowManager == null) {
            mWindowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        }
        if (view != null && view.getWindowToken() == null && param != null) {
            mWindowManager.addView(view, param);
            mUnityPlayer = findUnityPlayer();
        }
    }

    /**
     * Does nothing when the view is not attached, so only the first of repeated calls removes it.
     * removeViewImmediate detaches synchronously before the content view is destroyed.
     */
    private void removeViewFromWindow(ViewGroup view) {
        if (view == null || view.getWindowToken() == null) {
            return;
        }

        mWindowManager.removeViewImmediate(view);

        if (contentView != null) {
            contentView.destroy();
        }
    }

    /**
     * Each configuration change reapplies the current layout params, which requests a new layout;
     * the orientation value itself is not consulted.
     */
    @Override
    public void dispatchConfigurationChanged(Configuration newConfig) {
        super.dispatchConfigurationChanged(newConfig);
        layoutChange(newConfig.orientation);
    }

    private void layoutChange(int orientation) {
        setLayoutParams(getLayoutParams());
    }

    /**
     * Reports the given code first, then posts the removal so it runs later from the view's
     * message queue rather than inside the caller.
     */
    @Override
    public void closeContentView(final int return_code, final String return_message) {
        StoveNotifier.notifyLaunchUI(new LaunchUIModel(mRequestId, return_code, return_message, mUiId));
        post(new Runnable() {
            @Override
            public void run() {
                removeViewFromWindow(CommunityMainView.this);
            }
        });
    }


    /**
     * The following FeedViewListener callbacks have no effect for this overlay.
     */
    @Override
    public void openImageViewer(FeedImageList images) {
    }

    @Override
    public void enableBackButton(boolean enable) {
    }

    @Override
    public void enableToggleButton(boolean enable) {
    }

    @Override
    public void resetHeightRuler() {
    }

    /**
     * The dimmed overlay and spinner are built once on first use and reused afterward. Because the
     * same overlay instance is added to layoutRoot on each call, each call must be paired with
     * hideProgressBar before the next one.
     */
    @Override
    public void showProgressBar() {
        if(layoutProgressBar == null) {
            RelativeLayout.LayoutParams overlayParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            overlayParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            layoutProgressBar = new RelativeLayout(getContext());
            layoutProgressBar.setLayoutParams(overlayParams);
            layoutProgressBar.setBackgroundResource(S.getDrawableId(getContext(), "dimmed_80_black"));

            RelativeLayout.LayoutParams progressBarLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            progressBarLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
            progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleLarge);
            progressBar.setLayoutParams(progressBarLayout);
            layoutProgressBar.addView(progressBar);
        }
        progressBar.setProgress(0);
        layoutRoot.addView(layoutProgressBar);
    }

    @Override
    public void hideProgressBar() {
        // progressBar is only non-null after the first showProgressBar, so a hide before any show
        // does nothing.
        if (layoutRoot != null && progressBar != null) {
            layoutRoot.removeView(layoutProgressBar);
            progressBar.setProgress(100);
        }
    }

    /**
     * Clears all children when the overlay leaves the window, whichever path removed it.
     */
    @Override
    protected void onDetachedFromWindow() {
        StoveLogger.d(TAG, "remove mainView");
        if (contentView != null) {
        }
        this.removeAllViews();
        super.onDetachedFromWindow();
    }

    /**
     * Token issue and token refresh responses are handled the same way. In community mode the
     * content view is created once, using the guest book constructor for 206, and later token
     * responses only reload its web view. In media mode the upload chain starts at the current
     * mUploadIndex.
     */
    @Override
    public void onResponse(int reqID, Object object) {
        StoveLogger.i(TAG, "onResponse reqID : " + reqID);
        if(reqID == CommunityNetwork.NET_GET_ONLINE_ACCESS_TOKEN_REQ) {
            StoveLogger.d(TAG, "response issueAT");
            if(QosFeedUtils.isCommunityMode(mUiId)){

                if(contentView == null){
                    if( mUiId == 206){
                        contentView = new CommnunityContentView(getContext(), mUiId, mCommunityParam, mGuestBookInfo, this);
                    }else {
                        contentView = new CommnunityContentView(getContext(), mUiId, mCommunityParam, this);
                    }
                    contentLayout.setBackgroundColor(android.graphics.Color.TRANSPARENT);
                    contentLayout.addView(contentView);
                }else{
                    contentView.loadWebView();
                }
            }else{

                uploadMedia();
            }
        }else if(reqID == CommunityNetwork.NET_REFRESH_ACCESS_TOKEN_REQ){
            StoveLogger.d(TAG, "onResponse refreshAT");
            if(QosFeedUtils.isCommunityMode(mUiId)){
                if(contentView == null){
                    if( mUiId == 206){
                        contentView = new CommnunityContentView(getContext(), mUiId, mCommunityParam, mGuestBookInfo, this);
                    }else {
                        contentView = new CommnunityContentView(getContext(), mUiId, mCommunityParam, this);
                    }
                    contentLayout.setBackgroundColor(android.graphics.Color.TRANSPARENT);
                    contentLayout.addView(contentView);
                }else{
                    contentView.loadWebView();
                }
            }else{
                uploadMedia();
            }

        }else if(reqID == CommunityNetwork.CREEATE_FEED_MEDIA) {
            StoveLogger.i(TAG,"CREEATE_FEED_MEDIA mUpploadIndex : " + mUploadIndex + "  mTempCardNo : " + (String)object);

            // Image uploads send a compressed temporary file, which is deleted once its response
            // arrives.
            if(mCommunityParam.getMedia().get(mUploadIndex).getType().equals("IMAGE")) {
                QosFeedUtils.deleteTempImageFile();
            }

            if (mUploadIndex == mCommunityParam.getMedia().size() - 1) {
                mTempCardNo = (String) object;
                mUploadIndex = 0;

                if (mProgressBarDialog != null && mProgressBarDialog.isShowing()) {
                    mProgressBarDialog.dismiss();
                }

                if(contentView == null){
                    contentView = new CommnunityContentView(getContext(), mUiId, mCommunityParam, this);
                    contentLayout.addView(contentView);
                    contentView.loadWebView(mTempCardNo);
                }else {
                    contentView.loadWebView(mTempCardNo);
                }
                mTempCardNo = "";
            }else {
                mUploadIndex++;
                mTempCardNo = (String)object;
                uploadMedia();
            }
        }
    }

    /**
     * Failures are split by request. An issue failure in community mode closes with the server's
     * return_code, which is parsed from a string, and falls back to -1 when the error is not JSON
     * or parsing fails. An issue failure in media mode shows a toast and ends with 39001. A
     * refresh failure retries by issuing a new token. An upload failure stops the whole chain.
     */
    @Override
    public void onErrorResponse(int reqID, Object error) {
        StoveLogger.i(TAG, "onErrorResponse reqID : " + reqID);
        if(reqID == CommunityNetwork.NET_GET_ONLINE_ACCESS_TOKEN_REQ) {
            StoveLogger.d(TAG, "onError issueAT");
            if(QosFeedUtils.isCommunityMode(mUiId)){
                try {
                    if(error instanceof JSONObject) {
                        JSONObject errorJSONObject = (JSONObject)error;
                        int code = Integer.parseInt(errorJSONObject.getString("return_code"));
                        String message = errorJSONObject.getString("return_message");
                        closeContentView(code, message);
                    }else {
                        int code = -1;
                        String message = "can't refresh token";
                        closeContentView(code, message);
                    }
                }catch (Exception e){
                    StoveLogger.e(TAG, "error", e);
                    int code = -1;
                    String message = "can't refresh token";
                    closeContentView(code, message);
                }
            }else {
                if (mProgressBarDialog != null && mProgressBarDialog.isShowing()) {
                    mProgressBarDialog.dismiss();
                }

                try {
                    if (error instanceof JSONObject) {
                        JSONObject errorJSONObject = (JSONObject) error;
                        String errorMsg = errorJSONObject.getString("return_message");
                        String message = S.getString(mContext,"community_alert_error_upload_media", errorMsg);
                        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                int code = 39001;
                String errorMsg = "Network Error";
                StoveNotifier.notifyLaunchUI(new LaunchUIModel(mRequestId, code, errorMsg, 200));
                // Removed directly rather than posted, unlike closeContentView.
                removeViewFromWindow(this);
            }

        } else if (reqID == CommunityNetwork.NET_REFRESH_ACCESS_TOKEN_REQ){
            StoveLogger.d(TAG, "onErrorResponse refreshAT");

            // A failed refresh falls back to issuing a fresh token, whose response or error then
            // arrives as NET_GET_ONLINE_ACCESS_TOKEN_REQ.
            mCommunityNetwork.issueOnlineAccessToken();

        } else if (CommunityNetwork.CREEATE_FEED_MEDIA == reqID) {
            if(mProgressBarDialog != null && mProgressBarDialog.isShowing()){
                mProgressBarDialog.dismiss();
            }

            if(mCommunityParam.getMedia().get(mUploadIndex).getType().equals("IMAGE")) {
                QosFeedUtils.deleteTempImageFile();
            }

            try {
                // A non-JSONObject error throws ClassCastException here, which is caught, so no
                // toast is shown but the 39001 report still follows.
                JSONObject errorJSONObject = (JSONObject) error;
                String errorMsg = errorJSONObject.getString("return_message");
                String message = S.getString(mContext,"community_alert_error_upload_media", errorMsg);
                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
            }catch (Exception e){
                e.printStackTrace();
            }

            int code = 39001;
            String errorMsg = "Network Error";
            StoveNotifier.notifyLaunchUI(new LaunchUIModel(mRequestId, code, errorMsg, 200));
            removeViewFromWindow(this);
        }
    }

    /**
     * In community mode an issue failure closes with the JSON return_code; a non-JSON error gives
     * 39001 and a parse failure gives 39002. A refresh failure retries with a token issue, and
     * other request ids only dismiss the dialog. In media mode every request ends with 39001 and
     * removal.
     */
    @Override
    public void onCommonError(int reqID, Object error) {
        StoveLogger.i(TAG, "onCommonError reqID : " + reqID);
        if (mProgressBarDialog != null && mProgressBarDialog.isShowing()) {
            mProgressBarDialog.dismiss();
        }
        if(QosFeedUtils.isCommunityMode(mUiId)){
            if(reqID == CommunityNetwork.NET_GET_ONLINE_ACCESS_TOKEN_REQ) {
                StoveLogger.d(TAG, "onCommonError issueAT");
                try {
                    if(error instanceof JSONObject) {
                        JSONObject errorJSONObject = (JSONObject)error;
                        int code = Integer.parseInt(errorJSONObject.getString("return_code"));
                        String message = errorJSONObject.getString("return_message");
                        closeContentView(code, message);
                    }else {
                        int code = 39001;
                        String message = "Network Error";
                        closeContentView(code, message);
                    }
                }catch (Exception e){
                    StoveLogger.e(TAG, "error", e);
                    int code = 39002;
                    String message = "Invalid Param";
                    closeContentView(code, message);
                }
            } else if (reqID == CommunityNetwork.NET_REFRESH_ACCESS_TOKEN_REQ) {
                StoveLogger.d(TAG, "onCommonError - refreshAT");
                mCommunityNetwork.issueOnlineAccessToken();
            }
        }else {
            // The temp image is deleted only for a failed upload of an image; token errors in
            // media mode skip this.
            if(reqID == CommunityNetwork.CREEATE_FEED_MEDIA && mCommunityParam.getMedia().get(mUploadIndex).getType().equals("IMAGE")) {
                QosFeedUtils.deleteTempImageFile();
            }
            int code = 39001;
            String errorMsg = "Network Error";
            StoveNotifier.notifyLaunchUI(new LaunchUIModel(mRequestId, code, errorMsg, 200));
            try {
                // Removes through the window manager directly; the exception thrown when the view
                // is not attached is caught and printed.
                mWindowManager.removeViewImmediate(this);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Uploads only the file at mUploadIndex; the next call comes from onResponse once this one
     * succeeds.
     */
    private void uploadMedia(){

        // Dialog creation and show are posted to the view's queue, while the file work and request
        // below run right away in the caller.
        CommunityMainView.this.post(new Runnable() {
            @Override
            public void run() {

                if (mProgressBarDialog == null) {
                    mProgressBarDialog = new ProgressBarDialog(mContext);
                }

                if (!mProgressBarDialog.isShowing()) {
                    mProgressBarDialog.show();
                }
            }

        });

        File file = null;


        // Images are compressed into a temporary file at mQuality; other types are sent from their
        // original path unchanged.
        if(mCommunityParam.getMedia().get(mUploadIndex).getType().equals("IMAGE")) {
            file = QosFeedUtils.compressImageFile(mContext, mCommunityParam.getMedia().get(mUploadIndex).getPath(), mQuality);
        }else{
            String filePath = mCommunityParam.getMedia().get(mUploadIndex).getPath();
            StoveLogger.d(TAG, "filePath : " + filePath);
            file = new File(filePath);
        }

        StoveLogger.d(TAG, "file.exists() : " + file.exists());
        StoveLogger.d(TAG, "file.length() : " + file.length());

        String json = "";
        if(mCommunityParam.getMedia().get(mUploadIndex).getMetaContent() != null){

            JsonObject jsonObject = mCommunityParam.getMedia().get(mUploadIndex).getMetaContent();
            json = jsonObject.toString();
        }

        // An absent meta content, or one that serializes to an empty string or the text null, is
        // all sent as an empty string.
        if(json == null || json.equals("")||json.equals("null")){
            json = "";
        }

        StoveLogger.d(TAG, "getExtraData  json : " + json);

        String accessToken = CommunityAccessTokenManager.getOnlineAccessToken(mContext);
        QosFeedPreference.getFeedAccessToken(getContext());


        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("access_token", accessToken);
        paramMap.put("card_no", "");
        paramMap.put("media_type", mCommunityParam.getMedia().get(mUploadIndex).getType());
        paramMap.put("media_file_size", String.valueOf(file.length()));
        paramMap.put("temp_card_no", mTempCardNo);
        paramMap.put("game_no", QosFeedUtils.getGameNo());
        paramMap.put("reg_type", "SYS");
        paramMap.put("meta_content", json);

        // board_key is included only when the parameter supplied a non-empty value.
        if(!TextUtils.isEmpty(mCommunityParam.getBoardKey())){
            paramMap.put("board_key", mCommunityParam.getBoardKey());
        }

        // The result returns through onResponse, onErrorResponse or onCommonError under
        // CREEATE_FEED_MEDIA.
        mCommunityNetwork.createFeedMedia(paramMap, file);
    }
}
