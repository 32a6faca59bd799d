/*
 * Checks the member push state set with api 9 and read with api 8, the same calls made through the
 * bridge, and a push click handled by EventReceiver. The click test follows the receiver's read
 * report to the test server, where it shows up in StoveServer.pushReads, and checks the view
 * intent it starts.
 */
package com.fenvozo.stovesdk.api;

import static com.fenvozo.stovesdk.SdkTestSupport.loggedIn;
import static com.fenvozo.stovesdk.SdkTestSupport.ok;
import static com.fenvozo.stovesdk.SdkTestSupport.reply;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.fenvozo.stovesdk.SdkTestSupport;
import com.fenvozo.stovesdkcore.receiver.EventReceiver;
import com.fenvozo.stub.server.StoveServer;
import com.tencent.imsdk.unity.stove.UStoveHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/**
 * Push: the member's push state set and got (api 9, 8) from the SDK and from the Unity bridge, and
 * a click on a push.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void pushSetThenGetAnswersTheValueSet() throws Exception {
        Activity activity = loggedIn();
        // false is set first, so a default of true could not pass the check.
        ok(activity, 9, "{\"is_active\":false}");
        assertFalse(ok(activity, 8, null).getBoolean("is_active"));
        ok(activity, 9, "{\"is_active\":true}");
        assertTrue(ok(activity, 8, null).getBoolean("is_active"));
    }

    @Test
    public void bridgePushCallsReachUnityWithTheValueSet() throws Exception {
        loggedIn();
        UStoveHelper.initialize(1, "OnInit");
        SdkTestSupport.unity("OnInit");

        UStoveHelper.unitySetPushInfo(2, "OnSetPush", false);
        // Unlike the permission bridge calls, push answers arrive under the callback names passed
        // in.
        assertEquals(0, reply(2, SdkTestSupport.unity("OnSetPush")).getInt("retCode"));
        UStoveHelper.unityGetPushInfo(3, "OnGetPush");
        JSONObject got = reply(3, SdkTestSupport.unity("OnGetPush"));
        assertEquals(got.toString(), 0, got.getInt("retCode"));
        assertFalse(got.getBoolean("isActive"));
    }

    @Test
    public void pushClickCountsTheReadAndOpensItsLink() throws Exception {
        SdkTestSupport.start();
        Application app = RuntimeEnvironment.getApplication();
        // The read is counted under 42, the last colon-separated part of pid; link_url is
        // URL-encoded and must be decoded before it is opened.
        Intent click = new Intent().putExtra("pid", "game:market:42").putExtra("link_url", "https%3A%2F%2Fgame.example%2Fevent");
        new EventReceiver().onReceive(app, click);
        // The read reaches the server asynchronously, so the test polls until it has arrived.
        SdkTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return StoveServer.pushReads.containsKey("42");
            }
        });
        // The link opens as an ACTION_VIEW intent carrying the decoded address.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://game.example/event", opened.getDataString());
    }
}
