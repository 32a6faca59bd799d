package com.fenvozo.stovesdk.feed;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.fenvozo.stovesdk.feed.view.QosFeedMainView;

/**
 * Shows the feed window full screen; the "param" extra is the launch JSON of QosFeedSDK.openFeed.
 * The window finishes this activity when it closes.
 */
public class FeedFullscreenActivity extends Activity {
    private QosFeedMainView mainView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mainView = new QosFeedMainView(this, true, getIntent().getStringExtra("param"), QosFeedSDK.getInstance().getFeedViewCloseListener());
        setContentView(mainView);
    }

    @Override
    public void onBackPressed() {
        mainView.goBack();
    }
}
