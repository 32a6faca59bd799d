package com.fenvozo.stovesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvozo.stovesdk.api.StoveSdk;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveFile;
import com.fenvozo.stovesdkcore.data.StoveLoginInfoManager;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stub.server.StoveServer;
import com.gs5.cfm.AFMainActivity;
import com.tencent.imsdk.extend.stove.api.IMSDKExtendStove;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What the job tests share: the server stand-in (one per JVM) with the SDK pointed at it, the host
 * game's activity, and the results the SDK sends to its observer.
 */
public final class SdkTestSupport {

    /** Every result the SDK sent to the observer that {@link #start()} registered, oldest first. */
    public static final List<JSONObject> RESULTS = new CopyOnWriteArrayList<>();

    private SdkTestSupport() {
    }

    /**
     * Forgets what a previous test left (an initialized SDK, its stored logins and guest file, the
     * bridge's activity, Unity's messages), starts the server stand-in once, points the SDK at it
     * and returns the running host activity with a collecting observer registered.
     */
    public static Activity start() throws Exception {
        Activity activity = Robolectric.buildActivity(AFMainActivity.class).setup().get();
        if (Stove.isInitialize()) {
            StoveSdk.getInstance().invoke(activity, 9993);
        }
        StoveShare.getInstance(activity).edit().clear().commit();
        StoveLoginInfoManager.getInstance(activity).edit().clear().commit();
        StoveFile.removeGuestRefreshToken();
        IMSDKExtendStove.initialize(null);
        System.setProperty("stove.server", StoveServer.start(0));
        RESULTS.clear();
        UnityPlayer.SENT.clear();
        StoveSdk.getInstance().addStoveObserver(new StoveNotifier.StoveObserver() {
            @Override
            public void onReceive(String callBack) {
                try {
                    RESULTS.add(new JSONObject(callBack));
                } catch (JSONException e) {
                    throw new IllegalStateException(callBack, e);
                }
            }
        });
        return activity;
    }

    /** Invokes apiId with json (null for none) and waits for its result. */
    public static JSONObject invoke(Activity activity, int apiId, String json) throws Exception {
        StoveSdk.getInstance().invoke(activity, apiId, json == null ? null : new JSONObject(json));
        return await(apiId);
    }

    /** start(), then a guest logged in with a character set, as a game is before most calls. */
    public static Activity loggedIn() throws Exception {
        Activity activity = start();
        invoke(activity, 0, "{\"start_type\":\"normal\"}");
        invoke(activity, 16, null);
        ok(activity, 7, "{\"character_no\":3}");
        return activity;
    }

    /** Invokes apiId with json (null for none) and checks that its result succeeded. */
    public static JSONObject ok(Activity activity, int apiId, String json) throws Exception {
        JSONObject r = invoke(activity, apiId, json);
        assertEquals(r.toString(), 0, r.getInt("return_code"));
        return r;
    }

    /** The JSON after "tag|" in a message to Unity, checked to carry the tag. */
    public static JSONObject reply(int tag, String message) throws Exception {
        assertTrue(message, message.startsWith(tag + "|"));
        return new JSONObject(message.substring(message.indexOf('|') + 1));
    }

    /** Waits for the next result of apiId not yet taken, removes it from RESULTS and returns it. */
    public static JSONObject await(final int apiId) throws Exception {
        final JSONObject[] found = new JSONObject[1];
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (JSONObject r : RESULTS) {
                    if (r.optInt("api_id", -1) == apiId) {
                        found[0] = r;
                        RESULTS.remove(r);
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    /** Waits for the next message to Unity's method not yet taken, removes it and returns its text. */
    public static String unity(final String method) throws Exception {
        final String[] found = new String[1];
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                synchronized (UnityPlayer.SENT) {
                    for (String[] m : UnityPlayer.SENT) {
                        if (m[1].equals(method)) {
                            found[0] = m[2];
                            UnityPlayer.SENT.remove(m);
                            return true;
                        }
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    /** Waits for the next activity that from starts (an SDK screen, the game), builds and shows it. */
    public static Activity next(final Activity from) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Clicks the view of the activity that shows text, a second after it showed, as a player would. */
    public static void click(Activity activity, String text) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("nothing shows " + text);
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Confirms the dialog shown last. */
    public static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the main looper until done answers true; fails after 15 seconds. */
    public static void waitUntil(Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("no answer in time; results so far: " + RESULTS + ", Unity: " + UnityPlayer.SENT.size());
            }
            Thread.sleep(10);
        }
    }
}
