package com.fenvozo.stovesdk.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fenvozo.stovesdk.SdkTestSupport;
import com.fenvozo.stovesdk.api.StoveSdk;
import com.fenvozo.stovesdkcore.data.StoveLoginInfoManager;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.models.AccountInfo;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stub.server.StoveServer;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.UUID;

/** What the account-screen tests share beyond SdkTestSupport: a ready SDK, members, typing. */
final class AccountScreens {
    static final String PASSWORD = "secret123";

    private AccountScreens() {
    }

    /** The host activity with the SDK initialized against the server stand-in. */
    static Activity ready() throws Exception {
        Activity activity = SdkTestSupport.start();
        SdkTestSupport.invoke(activity, 0, "{\"start_type\":\"normal\"}");
        return activity;
    }

    static String email() {
        return UUID.randomUUID().toString().substring(0, 8) + "@example.com";
    }

    /** Joins an email member on the server stand-in as another device would; returns the answer. */
    static JSONObject member(String email) throws Exception {
        return member(email, 1, PASSWORD);
    }

    /** Joins a member of joinType (1 email, 2 Facebook, 9 Google) on the server stand-in. */
    static JSONObject member(String email, int joinType, String password) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("stove.server") + "/auth/v3/member").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream os = c.getOutputStream()) {
            os.write(new JSONObject().put("join_type", joinType).put("member_id", email).put("password", password).toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream(); Scanner sc = new Scanner(in, "UTF-8")) {
            return new JSONObject(sc.useDelimiter("\\A").next());
        }
    }

    /** Leaves the member's login on the device, as an earlier email login does. */
    static void remember(Activity activity, JSONObject session) {
        AccountInfo info = StoveGson.gson.fromJson(session.optJSONObject("account_info").toString(), AccountInfo.class);
        StoveLoginInfoManager.addRecentLoginInfo(activity, info);
        StoveShare.setLoginRefreshToken(activity, info.getRefresh_token());
    }

    /**
     * Leaves email's login on the device as after a set character, so that api 1 logs in silently,
     * with the server stand-in holding the account in state; returns the member's session.
     */
    static JSONObject silent(Activity activity, String email, String state) throws Exception {
        JSONObject session = member(email);
        StoveShare.setLoginRefreshToken(activity, session.getString("refresh_token"));
        StoveShare.setSmsAutoLoginFlag(activity, true);
        StoveServer.states.put(email, state);
        return session;
    }

    /** Invokes apiId under requestId and returns the SDK screen it opens. */
    static Activity open(Activity activity, int apiId, String requestId) throws Exception {
        StoveSdk.getInstance().invoke(activity, apiId, null, requestId);
        return SdkTestSupport.next(activity);
    }

    /** Taps the icon button the start screen shows above label, a second after it showed. */
    static void tapIcon(Activity activity, String label) {
        View text = view(activity, label);
        ViewGroup parent = (ViewGroup) text.getParent();
        tap(parent.getChildAt(parent.indexOfChild(text) - 1));
    }

    /** Taps view a second after it showed, as a player would. */
    static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether the screen shows text. */
    static boolean shows(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text, TextView.class) != null;
    }

    /** Taps the checkbox of the terms row titled title. */
    static void check(Activity activity, String title) {
        ViewGroup row = (ViewGroup) view(activity, title).getParent().getParent();
        for (int i = 0; i < row.getChildCount(); i++) {
            if (row.getChildAt(i) instanceof ToggleButton) {
                row.getChildAt(i).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the screen shows text. */
    static void await(final Activity activity, final String text) throws Exception {
        SdkTestSupport.waitUntil(() -> shows(activity, text));
    }

    /** Types text into the field that shows hint. */
    static void type(Activity activity, String hint, String text) {
        ((EditText) view(activity, hint, EditText.class)).setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types texts into the screen's fields, in their order. */
    static void typeAll(Activity activity, String... texts) {
        List<EditText> fields = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), fields);
        for (int i = 0; i < texts.length; i++) {
            fields.get(i).setText(texts[i]);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void collect(View view, List<EditText> fields) {
        if (view instanceof EditText && view.isShown()) {
            fields.add((EditText) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), fields);
            }
        }
    }

    /** The view that shows text (a TextView's text, or a field's hint). */
    static View view(Activity activity, String text) {
        return view(activity, text, TextView.class);
    }

    static View view(Activity activity, String text, Class<? extends TextView> type) {
        View found = find(activity.getWindow().getDecorView(), text, type);
        if (found == null) {
            throw new AssertionError("nothing shows " + text);
        }
        return found;
    }

    private static View find(View view, String text, Class<? extends TextView> type) {
        if (type.isInstance(view) && view.isShown() && (text.equals(((TextView) view).getText().toString())
                || text.equals(String.valueOf(((TextView) view).getHint())))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
