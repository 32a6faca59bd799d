/*
 * Checks both WXEntryActivity classes, this package's and the cfalpha one, in one loop: each must
 * be declared exported in the manifest and must already be finishing once setup has run it through
 * create and resume.
 */
package com.tencent.tmgp.cf.wxapi;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * WeChat calls back into each package's exported entry, which MSDK's base activity handles.
 */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Test
    public void bothEntriesStartAsWeChatsExportedEntry() {
        for (Class<? extends Activity> entry : java.util.Arrays.asList(WXEntryActivity.class,
                com.tencent.tmgp.cfalpha.wxapi.WXEntryActivity.class)) {
            Intent call = new Intent().setClassName(RuntimeEnvironment.getApplication(), entry.getName());
            // resolveActivity gives null for a class that is not declared in the manifest, so
            // reading activityInfo then fails the test.
            ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(call, 0).activityInfo;
            assertTrue(entry.getName(), info.exported);
            assertTrue(Robolectric.buildActivity(entry, call).setup().get().isFinishing());
        }
    }
}
