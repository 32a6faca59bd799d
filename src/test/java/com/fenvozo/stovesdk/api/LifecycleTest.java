/*
 * Checks the lifecycle calls and the IMSDKExtendStove facade, the HeartbeatService they start and
 * stop, and the uncaught-exception record that initialize keeps. HeartbeatService is driven by
 * hand through Robolectric's ServiceController and fed the intents the SDK started. Its ticks are
 * observed through the access token changing or an update screen opening.
 * StoveServer.heartbeatInfo is static and shared between tests, so the After method clears it and
 * one test's update payload cannot leak into the next.
 */
package com.fenvozo.stovesdk.api;

import static com.fenvozo.stovesdk.SdkTestSupport.loggedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.fenvozo.stovesdk.SdkTestSupport;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.service.HeartbeatService;
import com.fenvozo.stub.server.StoveServer;
import com.tencent.imsdk.extend.stove.api.IMSDKExtendStove;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;

/**
 * The game's lifecycle (api 9991, 9992, 9993 and the iMSDK facade), the heartbeat it pauses and
 * resumes, and the crash record initialize keeps.
 */
@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {

    private static final String NORMAL = "{\"start_type\":\"normal\"}";

    /** The last intent sent to HeartbeatService since the previous call. */
    private static Intent heartbeatIntent() {
        Application app = RuntimeEnvironment.getApplication();
        Intent last = null;
        Intent intent;
        // Drains the shadow's started-service queue, so a later call only sees intents started
        // after this one. Intents for other services are skipped, the last heartbeat intent wins,
        // and null comes back if none was started.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (HeartbeatService.class.getName().equals(intent.getComponent().getClassName())) {
                last = intent;
            }
        }
        return last;
    }

    @After
    public void noHeartbeatExtras() {
        // heartbeatInfo is static on the test server and survives between tests, so it is reset
        // after each one.
        StoveServer.heartbeatInfo = null;
    }

    /** Runs the main looper for a while and waits until the access token differs from before, or fails. */
    private static void awaitNewToken(final String before) throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // The token is compared with the one read before the action, so any new token counts,
        // whatever its value.
        SdkTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !before.equals(Stove.getAccessToken(app));
            }
        });
    }

    @Test
    public void facadePauseStopsResumeRestartsTheHeartbeatAndDestroyResetsTheSdk() throws Exception {
        Activity game = loggedIn();
        IMSDKExtendStove.initialize(game);
        // The service is created with the intent the facade's initialize started and given start
        // id 1; later commands reuse this same instance with the newest intent.
        ServiceController<HeartbeatService> service = Robolectric.buildService(HeartbeatService.class, heartbeatIntent()).create().startCommand(0, 1);
        String before = Stove.getAccessToken(game);

        IMSDKExtendStove.onPause();
        // onPause makes the SDK send a new intent, and delivering it as start 2 is what lets the
        // service stop ticking.
        service.withIntent(heartbeatIntent()).startCommand(0, 2);
        // The looper is advanced past two heartbeat periods, then the test sleeps and idles again
        // so any answer a tick posted would be processed; an unchanged token proves no tick ran.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2L * HeartbeatService.HEART_BEAT_TIME));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, Stove.getAccessToken(game));

        IMSDKExtendStove.onResume();
        // The intent from onResume, delivered as start 3, must restart the ticks, so the token has
        // to change.
        service.withIntent(heartbeatIntent()).startCommand(0, 3);
        awaitNewToken(before);

        // onDestroy must reset the SDK: not initialized, not logged in, member number -1, and
        // HeartbeatService stopped.
        IMSDKExtendStove.onDestroy();
        assertFalse(Stove.isInitialize());
        assertFalse(Stove.isLogin());
        assertEquals(-1, Stove.getMemberNo());
        assertEquals(HeartbeatService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void heartbeatTickStoresTheNewTokenAndOpensTheUpdateItCarries() throws Exception {
        Activity activity = loggedIn();
        Intent start = heartbeatIntent();
        String before = Stove.getAccessToken(activity);
        // The next heartbeat answer carries update_info with update_code 2, which the SDK must
        // turn into an update screen.
        StoveServer.heartbeatInfo = Collections.<String, Object>singletonMap("update_info", Collections.singletonMap("update_code", 2));

        Robolectric.buildService(HeartbeatService.class, start).create().startCommand(0, 1);
        // One heartbeat period is enough for the first tick to be due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(HeartbeatService.HEART_BEAT_TIME));
        awaitNewToken(before);
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(Stove.getAccessToken(app).startsWith("a-"));
        Intent update = shadowOf(app).getNextStartedActivity();
        assertNotNull(update);
        // The update is shown through the SDK's own screen, selected by PalmpleUI_Number 7.
        assertEquals(7, update.getIntExtra("PalmpleUI_Number", -1));
    }

    @Test
    public void uncaughtExceptionIsRecordedAndHandedOnThenClearedByTheNextInitialize() throws Exception {
        // The JVM-wide default handler is saved here and restored in finally, so later tests keep
        // the runner's handler.
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        final Throwable[] handedOn = new Throwable[1];
        try {
            Activity activity = SdkTestSupport.start();
            // This handler is installed before initialize, so the handler initialize sets up wraps
            // it, and assertSame below proves the crash was handed on.
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread t, Throwable e) {
                    handedOn[0] = e;
                }
            });
            SdkTestSupport.invoke(activity, 0, NORMAL);
            final RuntimeException crash = new RuntimeException("crash");
            // The exception is thrown on its own thread so the default handler runs without
            // failing the test thread; join makes the handler finish before the asserts.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    throw crash;
                }
            });
            thread.start();
            thread.join();
            assertSame(crash, handedOn[0]);
            JSONObject record = new JSONObject(StoveShare.getUncaughtInfo(activity));
            // The stored record is JSON whose market_game_id is the package name with .market
            // appended.
            assertEquals(activity.getPackageName() + ".market", record.getString("market_game_id"));

            // Api 9993 tears the SDK down so the following initialize runs as a fresh start, and
            // that start must clear the stored record.
            StoveSdk.getInstance().invoke(activity, 9993);
            SdkTestSupport.invoke(activity, 0, NORMAL);
            assertNull(StoveShare.getUncaughtInfo(activity));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }
}
