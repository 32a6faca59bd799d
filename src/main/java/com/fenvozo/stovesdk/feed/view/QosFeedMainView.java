/*
 * Shows the feed as a window with a four-button tool bar (back, home, my page, close) above a
 * content view. The constructor reads an optional JSON parameter string for the request id, the UI
 * number and, for UI 203, the tag-search parameter and search type. init then inflates the layout,
 * builds the tool bar and, when not full screen, adds the view to the WindowManager. Attaching to
 * a window creates the content view once and starts the token request, and the content view calls
 * back through the FeedViewListener methods. closeContentView runs on the main thread and acts
 * only the first time: it reports the launch-UI result and tells the close listener before
 * finishing the activity or removing the window.
 */
package com.fenvozo.stovesdk.feed.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.fenvozo.feed.listener.FeedViewCloseListener;
import com.fenvozo.stovesdk.feed.data.FeedImageList;
import com.fenvozo.stovesdk.feed.data.QosFeedParameter;
import com.fenvozo.stovesdk.feed.utils.QosFeedAccessTokenManager;
import com.fenvozo.stovesdk.feed.utils.QosFeedUtils;
import com.fenvozo.stovesdk.feed.view.listener.FeedViewListener;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.models.LaunchUIModel;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import org.json.JSONObject;

/**
 * The feed window: a tool bar over a QosFeedContentView, with the home feed (ui 201 and the
 * others) or an instance feed searched by the given tags (ui 203). It is a full-screen overlay
 * added to the WindowManager, or, full screen, the content of FeedFullscreenActivity. The content
 * is built once the window shows, and a fresh feed token reloads it. Closing reports the launch-UI
 * result.
 */
public class QosFeedMainView extends RelativeLayout implements FeedViewListener {

    private static final String TAG = QosFeedMainView.class.getSimpleName();
    private Context mContext;
    private boolean mIsFullscreen;
    private FeedViewCloseListener viewCloseListener;
    private String mRequestId;
    private int mUiId;
    private QosFeedParameter mParameter;
    /**
     * Stays empty unless UI 203 sets it, and is passed to the content view for both feed types.
     */
    private String mSearchType = "";

    private WindowManager mWindowManager;
    /**
     * Bound to the main looper, so callbacks arriving on other threads can post view and window
     * changes here.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private LinearLayout contentLayout;
    private LinearLayout layoutToolbar;
    private Button btnBack;
    private QosFeedContentView contentView;
    /**
     * Set by the first close. It stops a second close from notifying twice and keeps a later
     * attach from building content.
     */
    private boolean closed;

    public QosFeedMainView(Context context, FeedViewCloseListener listener) {
        // Overlay form with no parameter string: mUiId stays 0, so the home feed is shown and the
        // request id reported on close is null.
        this(context, false, null, listener);
    }

    public QosFeedMainView(Context context, boolean isFullscreen, String param, FeedViewCloseListener listener) {
        super(context);
        mContext = context;
        mIsFullscreen = isFullscreen;
        viewCloseListener = listener;

        if (QosFeedUtils.isNotEmptyOrNullString(param)) {
            try {
                JSONObject json = new JSONObject(param);
                // The null fallback leaves mRequestId null when the key is absent, rather than an
                // empty string.
                mRequestId = json.optString("requestId", null);
                // optInt gives 0 when ui_num is missing or not a number, which selects the home
                // feed.
                mUiId = json.optInt("ui_num");
                if (mUiId == 203) {
                    // Gson maps the whole object onto the parameter's fields, and the tag group
                    // key is then set on it as the tag list.
                    mParameter = new Gson().fromJson(json.toString(), QosFeedParameter.class);
                    mParameter.setTagList(json.optString("tagGroupKey"));
                    mSearchType = json.optString("search_type");
                }
            } catch (Exception e) {
                // A malformed string is only logged. Fields read before the failure keep their
                // values, and the view still opens.
                StoveLogger.e(TAG, "", e);
            }
        }

        // init reads mIsFullscreen, so it must run after the fields above are set.
        init();
    }

    private void init() {
        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates into this view itself, so the layout's views become its children and
        // findViewById works below.
        layoutInflater.inflate(S.getLayoutId(mContext, "relative_layout_community_main"), this);
        contentLayout = (LinearLayout) findViewById(S.getIdsId(mContext, "layout_content"));
        contentLayout.setBackgroundColor(android.graphics.Color.WHITE);

        layoutToolbar = new LinearLayout(mContext);
        layoutToolbar.setOrientation(LinearLayout.HORIZONTAL);
        // The tool bar is the first child of the content layout, so the content view added on
        // attach sits beneath it.
        contentLayout.addView(layoutToolbar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        btnBack = addToolbarButton("feed_back", new OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        // Hidden until the content view reports page history through enableBackButton.
        btnBack.setVisibility(GONE);
        addToolbarButton("feed_home", new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contentView != null) {
                    contentView.loadingFeed();
                }
            }
        });
        addToolbarButton("feed_my_page", new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contentView != null) {
                    contentView.loadingMyPage();
                }
            }
        });
        addToolbarButton("feed_close", new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeContentView(0, "Success");
            }
        });

        // In full screen the hosting activity shows this view; otherwise it has to add itself as a
        // window.
        if (!mIsFullscreen) {
            addViewToWindow();
        }
    }

    private Button addToolbarButton(String name, OnClickListener listener) {
        Button button = new Button(mContext);
        button.setText(S.getString(mContext, name));
        button.setOnClickListener(listener);
        // A width of 0 with weight 1 splits the bar equally among the four buttons.
        layoutToolbar.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attach can happen more than once, so the null check builds the content only the first
        // time, and closed stops a rebuild after closing.
        if (contentView == null && !closed) {
            if (mUiId == 203) {
                contentView = new QosFeedContentView(mContext, this, Feed.INSTANCE_TYPE, mSearchType, mParameter);
            } else {
                contentView = new QosFeedContentView(mContext, this, Feed.HOME_TYPE, mSearchType);
            }
            // A height of 0 with weight 1 lets the content take all the height the tool bar
            // leaves.
            contentLayout.addView(contentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
            // The content view reloads its page with the token once it arrives.
            new QosFeedAccessTokenManager(mContext, contentView).request();
        }
    }

    private void addViewToWindow() {
        // Creates an application window that fills the screen, hides the status bar with
        // FLAG_FULLSCREEN and uses a translucent pixel format.
        WindowManager.LayoutParams param = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                PixelFormat.TRANSLUCENT);
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        mWindowManager.addView(this, param);
    }

    /**
     * Back goes one page back in the feed, or closes the window when there is none.
     */
    public void goBack() {
        // With no page to go back to, Back closes with the same success result as the close
        // button.
        if (contentView != null && contentView.hasHistory()) {
            contentView.historyBack();
            if (viewCloseListener != null) {
                viewCloseListener.onBack(this);
            }
        } else {
            closeContentView(0, "Success");
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Both the down and the up event of Back are consumed, but only the up event acts, so one
        // press goes back once.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                goBack();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * May be called from the page's bridge thread, so the window work is posted to the main one.
     */
    @Override
    public void closeContentView(final int return_code, final String return_message) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked on the main thread, where every close runs, so two quick closes cannot
                // both pass.
                if (closed) {
                    return;
                }
                closed = true;
                if (contentView != null) {
                    // The video is stopped before the view leaves the screen.
                    contentView.ifPlayingYoutubeThenStop();
                }
                // Carries the request id and UI number from the parameter string, so the caller
                // can match the result to its launch request.
                StoveNotifier.notifyLaunchUI(new LaunchUIModel(mRequestId, return_code, return_message, mUiId));
                if (viewCloseListener != null) {
                    viewCloseListener.onClose(QosFeedMainView.this);
                }
                // Full screen finishes the hosting activity only when the context is one; the
                // overlay is removed only while it is still attached.
                if (mIsFullscreen) {
                    if (mContext instanceof Activity) {
                        ((Activity) mContext).finish();
                    }
                } else if (getWindowToken() != null) {
                    // Removes the window at once, instead of on a later pass of the window
                    // manager.
                    mWindowManager.removeViewImmediate(QosFeedMainView.this);
                }
            }
        });
    }

    @Override
    public void openImageViewer(FeedImageList images) {
        // The index is clamped to the last URL. For example, index 5 with three URLs opens the
        // third one.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(images.getUrls().get(Math.min(images.getIndex(), images.getUrls().size() - 1))));
        // Needed because startActivity may be called from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    @Override
    public void enableBackButton(final boolean enable) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Posted to the main thread, because views may only be changed there.
                btnBack.setVisibility(enable ? VISIBLE : GONE);
            }
        });
    }

    @Override
    public void enableToggleButton(final boolean enable) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Hides or shows the whole tool bar, back button included.
                layoutToolbar.setVisibility(enable ? VISIBLE : GONE);
            }
        });
    }

    @Override
    public void resetHeightRuler() {
    }

    @Override
    public void showProgressBar() {
    }

    @Override
    public void hideProgressBar() {
    }
}
