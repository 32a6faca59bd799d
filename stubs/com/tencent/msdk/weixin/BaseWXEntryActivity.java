package com.tencent.msdk.weixin;

// Stand-in for Tencent MSDK's WeChat callback entry activity; no WeChat app answers here.

import android.app.Activity;
import android.os.Bundle;

public class BaseWXEntryActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
