/*
 * Creates StoveShare and StoveFriend as the Tencent framework does, initializes each with the game
 * activity and calls them with IMCallback instances. Every callback result is recorded in answers,
 * so the tests can read results in arrival order. game() starts the SDK through IMSDKExtendStove
 * and waits for Stove.isInitialize. login() must run before any call that needs a logged-in
 * member. Calls made before login answer with error 39006 instead.
 */
package com.tencent.imsdk.stove;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fenvozo.stovesdk.SdkTestSupport;
import com.fenvozo.stovesdk.api.StoveSdk;
import com.fenvozo.stovesdk.activity.StoveActivity;
import com.fenvozo.stovesdkcore.data.Stove;
import com.tencent.imsdk.IMCallback;
import com.tencent.imsdk.IMException;
import com.tencent.imsdk.IMResult;
import com.tencent.imsdk.extend.stove.api.IMSDKExtendStove;
import com.tencent.imsdk.sns.base.IMFriendContent;
import com.tencent.imsdk.sns.base.IMFriendResult;
import com.tencent.imsdk.sns.base.IMShareContent;
import com.tencent.imsdk.stove.friend.StoveFriend;
import com.tencent.imsdk.stove.share.StoveShare;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The Tencent framework's share and friend channels, created and called as the framework does.
 */
@RunWith(RobolectricTestRunner.class)
public class TencentChannelsTest {

    /** What the framework's callback received: "ok" or the error's message ("code:text"). */
    private final List<String> answers = new CopyOnWriteArrayList<>();

    /**
     * One factory serves every result type. Success records "ok", and an error records the
     * exception message, which these tests expect as "code:text".
     */
    private <T> IMCallback<T> callback() {
        return new IMCallback<T>() {
            @Override
            public void onSuccess(T result) {
                answers.add("ok");
            }

            @Override
            public void onError(IMException exception) {
                answers.add(exception.getMessage());
            }
        };
    }

    /**
     * Waits for at least one answer, then takes the oldest. Answers are consumed in order, so each
     * call's answer is read right after that call.
     */
    private String answer() throws Exception {
        SdkTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !answers.isEmpty();
            }
        });
        return answers.remove(0);
    }

    /** The game with the extension initialized, as the framework's host starts it. */
    private static Activity game() throws Exception {
        Activity game = SdkTestSupport.start();
        // IMSDKExtendStove.initialize finishes later, so the wait on Stove.isInitialize keeps the
        // first channel call from running ahead of it.
        IMSDKExtendStove.initialize(game);
        SdkTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Stove.isInitialize();
            }
        });
        return game;
    }

    /** A guest login with its character set, as the game does before it shares. */
    private static void login(final Activity game) throws Exception {
        // Api 16 logs in a guest, seen as a positive member number. Api 7 then sets character 7,
        // and only after that does Stove.isLogin turn true.
        StoveSdk.getInstance().invoke(game, 16);
        SdkTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Stove.getMemberNo() > 0;
            }
        });
        StoveSdk.getInstance().invoke(game, 7, new JSONObject("{\"character_no\":7}"));
        SdkTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Stove.isLogin();
            }
        });
    }

    private static IMShareContent share(String extraJson) {
        IMShareContent content = new IMShareContent();
        content.extraJson = extraJson;
        content.link = "https://example.com/cfm";
        content.title = "title";
        content.content = "text";
        // The image path points to no file; the link is what the share screen receives.
        content.imagePath = "/nonexistent.png";
        return content;
    }

    @Test
    public void shareDialogsRunApi20AndAnswerFailuresAsFailures() throws Exception {
        Activity game = game();
        StoveShare channel = new StoveShare();
        channel.initialize(game);

        channel.shareImageDialog(share("{\"sns_type\":\"facebook\"}"), this.<IMResult>callback());
        // Before login, the share answers 39006 without opening any screen.
        assertEquals("39006:No Logged in", answer());

        login(game);
        channel.shareLinkDialog(share("{\"sns_type\":\"facebook\"}"), this.<IMResult>callback());
        // After login, the link share opens StoveActivity and passes the content's link as the
        // content_url extra.
        Activity screen = SdkTestSupport.next(game);
        assertTrue(screen instanceof StoveActivity);
        assertEquals("https://example.com/cfm", screen.getIntent().getStringExtra("content_url"));
        // The share then fails with 38002 because the Facebook app is not installed, and the
        // failure reaches the callback as an error.
        assertEquals("38002:Not installed Facebook App", answer());

        channel.shareLinkDialog(share("{\"sns_type\":\"google\"}"), this.<IMResult>callback());
        // An sns_type of "google" answers an error whose code is 3; only the code prefix is
        // checked.
        assertTrue(answer().startsWith("3:"));
    }

    @Test
    public void inviteRunsApi24AndItsResultReachesTheFramework() throws Exception {
        Activity game = game();
        StoveFriend channel = new StoveFriend();
        channel.initialize(game);
        IMFriendContent content = new IMFriendContent();
        content.extraJson = "{\"sns_type\":\"facebook\"}";
        content.link = "https://example.com/app";

        channel.invite(content, this.<IMFriendResult>callback());
        // The invite also needs a login, so it answers 39006 here.
        assertEquals("39006:No Logged in", answer());

        content.extraJson = "{\"sns_type\":\"line\"}";
        channel.invite(content, this.<IMFriendResult>callback());
        // With sns_type "line" the invite answers an error with code 7.
        assertTrue(answer().startsWith("7:"));
    }
}
