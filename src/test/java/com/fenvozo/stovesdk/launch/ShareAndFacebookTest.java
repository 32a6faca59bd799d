/*
 * Checks SNS sharing (api 20), Facebook friends (api 23) and invite (api 24), and the file attach
 * screen (ui 300). run invokes an API under a request id, shows the StoveActivity the game
 * started, then returns that API's callback after checking the request id. ShareDialog.answer and
 * AppInviteDialog.answer decide how the Facebook dialogs reply (true, false or null), and
 * noFacebook resets them, the Facebook user and the token after each test. File attach reports
 * through the static StoveActivity.messageCallback handler rather than an API callback.
 */
package com.fenvozo.stovesdk.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareDialog;
import com.fenvozo.stovesdk.SdkTestSupport;
import com.fenvozo.stovesdk.activity.StoveActivity;
import com.fenvozo.stovesdk.api.GooglePurchaseTest;
import com.fenvozo.stovesdk.api.StoveSdk;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** SNS share (api 20), Facebook friends (api 23) and invite (api 24), and the file attach screen (ui 300). */
@RunWith(RobolectricTestRunner.class)
public class ShareAndFacebookTest {

    @After
    public void noFacebook() {
        ShareDialog.answer = null;
        AppInviteDialog.answer = null;
        LoginManager.user = null;
        AccessToken.setCurrentAccessToken(null);
    }

    /** Invokes apiId with json under requestId, shows the SDK screen it opens and returns the result. */
    private static JSONObject run(Activity game, int apiId, String requestId, String json) throws Exception {
        StoveSdk.getInstance().invoke(game, apiId, new JSONObject(json), requestId);
        SdkTestSupport.next(game);
        JSONObject r = SdkTestSupport.await(apiId);
        assertEquals(r.toString(), requestId, r.getString("request_id"));
        return r;
    }

    @Test
    public void sharesReportTheAnswer() throws Exception {
        Activity game = SdkTestSupport.start();
        GooglePurchaseTest.login(game);

        StoveSdk.getInstance().invoke(game, 20, new JSONObject("{\"sns_type\":\"google\",\"share_type\":\"url\",\"content_description\":\"Come\",\"content_url\":\"http://example.com/p\"}"), "req-google");
        Activity screen = SdkTestSupport.next(game);
        // The Google share leaves as a started intent whose text is the description and the URL
        // joined by a space. RESULT_OK is fed back for it to get code 0.
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals("Come http://example.com/p", share.getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(screen).receiveResult(share, Activity.RESULT_OK, new Intent());
        assertEquals(0, SdkTestSupport.await(20).getInt("return_code"));

        // The answer picks the outcome: true gives 0 for the URL share, false gives 39003 and null
        // gives 38002, with the last two using the same photo JSON.
        ShareDialog.answer = true;
        assertEquals(0, run(game, 20, "req-fb-url", "{\"sns_type\":\"facebook\",\"share_type\":\"url\",\"content_url\":\"http://example.com/p\"}").getInt("return_code"));
        // The image share needs a real file, so an 8x8 PNG is written to the cache dir, and its
        // path becomes image_path.
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShareDialog.answer = false;
        String photo = "{\"sns_type\":\"facebook\",\"share_type\":\"image\",\"image_path\":\"" + image + "\"}";
        assertEquals(39003, run(game, 20, "req-fb-image", photo).getInt("return_code"));
        ShareDialog.answer = null;
        assertEquals(38002, run(game, 20, "req-fb-none", photo).getInt("return_code"));
    }

    @Test
    public void facebookFriendsComeInPagesAndTheInviteReportsTheAnswer() throws Exception {
        Activity game = SdkTestSupport.start();
        GooglePurchaseTest.login(game);
        JSONArray friends = new JSONArray();
        // 30 friends with 25 per page: the first page holds 25 and a nextpath; the second holds
        // the last 5, so its index 4 is "Friend 29" and its nextpath is empty.
        for (int i = 0; i < 30; i++) {
            friends.put(new JSONObject().put("id", "f" + i).put("name", "Friend " + i));
        }
        LoginManager.user = new JSONObject().put("id", "u1").put("name", "Player").put("friends", friends);

        JSONObject first = run(game, 23, "req-friends", "{}");
        assertEquals(25, first.getJSONArray("friendList").length());
        // The nextpath from the first answer must be sent back to get the second page.
        JSONObject next = run(game, 23, "req-friends-2", "{\"nextpath\":\"" + first.getString("nextpath") + "\"}");
        assertEquals("Friend 29", next.getJSONArray("friendList").getJSONObject(4).getString("name"));
        assertEquals("", next.getString("nextpath"));

        // An accepted invite reports 0 and a declined one reports -1.
        AppInviteDialog.answer = true;
        assertEquals(0, run(game, 24, "req-invite", "{\"facebook_applink_key\":\"http://example.com/app\"}").getInt("return_code"));
        AppInviteDialog.answer = false;
        assertEquals(-1, run(game, 24, "req-invite-2", "{\"facebook_applink_key\":\"http://example.com/app\"}").getInt("return_code"));
        // with no Facebook app the invite can't show, and fails instead of waiting
        AppInviteDialog.answer = null;
        assertEquals(-1, run(game, 24, "req-invite-3", "{\"facebook_applink_key\":\"http://example.com/app\"}").getInt("return_code"));
    }

    @Test
    public void aPickedFileReachesTheCallerAndACanceledPickNone() throws Exception {
        final List<Message> got = new ArrayList<>();
        // The attach flow runs twice, once picked and once canceled. The handler is installed
        // again each pass, since the screen leaves messageCallback null afterwards, as the last
        // assertion checks.
        for (int result : new int[]{Activity.RESULT_OK, Activity.RESULT_CANCELED}) {
            StoveActivity.messageCallback = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    // Android recycles a dispatched Message once handleMessage returns, so a copy
                    // is kept.
                    got.add(Message.obtain(msg));
                }
            };
            Intent open = new Intent(RuntimeEnvironment.getApplication(), StoveActivity.class)
                    .putExtra("PalmpleUI_Number", 300).putExtra("acceptType", "text/plain");
            // The screen starts an ACTION_PICK intent at once. Its result is fed back, then the
            // main looper is idled so the handler message gets delivered.
            Activity screen = Robolectric.buildActivity(StoveActivity.class, open).setup().get();
            Intent pick = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            shadowOf(screen).receiveResult(pick, result, new Intent().setData(Uri.parse("content://files/note.txt")));
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, got.size());
        // The picked pass delivers an Intent with the chosen URI, and the canceled pass delivers a
        // message with a null obj.
        assertEquals("content://files/note.txt", ((Intent) got.get(0).obj).getDataString());
        assertNull(got.get(1).obj);
        assertNull(StoveActivity.messageCallback);
    }
}
