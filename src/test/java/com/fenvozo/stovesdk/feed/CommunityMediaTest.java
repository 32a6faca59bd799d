/*
 * Exercises the community's upload paths on a logged-in game: a media list for the write page (ui
 * 204), a screenshot while the social type is community (ui 202), the Unity bridge's share call,
 * and the character image (ui 205). Tests write small files into a per-test TemporaryFolder
 * through file. They then either wait on the page loaded through CommunityBoardTest.open or read
 * the api 4 result through SdkTestSupport.await. The temp card number the upload yields is checked
 * both in the write page's address and against the answer from the page's own bridge.
 */
package com.fenvozo.stovesdk.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.fenvozo.stovesdk.SdkTestSupport;
import com.fenvozo.stovesdk.api.GooglePurchaseTest;
import com.fenvozo.stovesdk.api.StoveSdk;
import com.fenvozo.stovesdkcore.data.Stove;
import com.tencent.imsdk.unity.stove.UStoveHelper;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

/**
 * Community media (ui 204, the screenshot ui 202 on COMMUNITY, the bridge's unityShareToCommunity)
 * and the character image (ui 205): files checked, uploaded, and the write page or the context.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityMediaTest {

    /**
     * JUnit creates the folder before each test and deletes it afterwards, so file names can
     * repeat from test to test.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private String file(String name) throws Exception {
        File f = dir.newFile(name);
        // Five bytes give a non-empty file far under the size limit tested below.
        Files.write(f.toPath(), new byte[]{1, 2, 3, 4, 5});
        return f.getAbsolutePath();
    }

    @Test
    public void mediaUploadsInTurnThenTheWritePageLoadsWithTheTempCardNo() throws Exception {
        Activity game = SdkTestSupport.start();
        GooglePurchaseTest.login(game);
        // The media list holds an image and a movie, so both types pass through the upload before
        // the page loads.
        WebView page = CommunityBoardTest.open(game, "{\"ui_num\":204,\"board_key\":\"B2\",\"media\":[{\"type\":\"IMAGE\",\"path\":\""
                + file("a.png") + "\"},{\"type\":\"MOVIE\",\"path\":\"" + file("b.mp4") + "\"}]}");

        String url = shadowOf(page).getLastLoadedUrl();
        // T followed by digits; the test pins the form of the temp card number, not its value.
        assertTrue(url, url.matches(System.getProperty("stove.server") + "/community/write\\?board_key=B2&temp_card_no=T\\d+"));
        // Stripping everything up to the last '=' leaves the card number, which the bridge's
        // requestTempCardNo answer must also carry.
        assertTrue(CommunityPageBridgeTest.call(page, "requestTempCardNo", null).contains(url.replaceAll(".*=", "")));
    }

    @Test
    public void mediaOverTenMegabytesIsRefusedBeforeAnyUpload() throws Exception {
        Activity game = SdkTestSupport.start();
        GooglePurchaseTest.login(game);
        File big = dir.newFile("big.mp4");
        try (RandomAccessFile f = new RandomAccessFile(big, "rw")) {
            // One byte past 10 MiB, 10 × 1024 × 1024 + 1 = 10485761 bytes, set by length without
            // writing any data.
            f.setLength(10 * 1024 * 1024 + 1);
        }
        StoveSdk.getInstance().invoke(game, 4, new JSONObject("{\"ui_num\":204,\"media\":[{\"type\":\"MOVIE\",\"path\":\"" + big + "\"}]}"));
        // The oversized movie is answered with -1 as the api 4 result.
        assertEquals(-1, SdkTestSupport.await(4).getInt("return_code"));
    }

    @Test
    public void screenshotOnCommunityGoesToTheWritePage() throws Exception {
        Activity game = SdkTestSupport.start();
        GooglePurchaseTest.login(game);
        WebView page = CommunityBoardTest.open(game, "{\"ui_num\":202,\"image\":\"" + file("shot.png") + "\"}");
        // No board_key is given, so the write address carries only temp_card_no.
        assertTrue(shadowOf(page).getLastLoadedUrl().matches(".*/community/write\\?temp_card_no=T\\d+"));
    }

    @Test
    public void bridgesShareOfAMissingFileAnswers39002() throws Exception {
        Activity game = SdkTestSupport.start();
        UStoveHelper.initialize(1, "OnInit");
        // SdkTestSupport.unity yields the message sent to the named Unity callback, here the
        // answer to initialize; the reply to OnShare is read back the same way below.
        SdkTestSupport.unity("OnInit");
        UStoveHelper.unityPrepareLogin(2, "OnLogin");
        Activity start = SdkTestSupport.next(game);
        SdkTestSupport.click(start, "Play as guest");
        SdkTestSupport.confirm();
        SdkTestSupport.unity("OnLogin");
        // Set character 7, then wait until the SDK reports the player as logged in before sharing.
        StoveSdk.getInstance().invoke(game, 7, new JSONObject("{\"character_no\":7}"));
        SdkTestSupport.waitUntil(Stove::isLogin);

        // The path points into the temp folder at a file that was never created.
        UStoveHelper.unityShareToCommunity(3, "OnShare", "{\"type\":\"IMAGE\",\"path\":\"" + dir.getRoot() + "/none.png\"}",
                "{\"read\":[\"r\"],\"write\":[\"w\"]}");
        String reply = SdkTestSupport.unity("OnShare");
        // The reply starts with the request id 3 and a pipe and must carry the code 39002.
        assertTrue(reply, reply.startsWith("3|") && reply.contains("39002"));
    }

    @Test
    public void characterImageUploadGivesTheGameItsContext() throws Exception {
        Activity game = SdkTestSupport.start();
        GooglePurchaseTest.login(game);
        StoveSdk.getInstance().invoke(game, 4, new JSONObject("{\"ui_num\":205,\"path\":\"" + file("face.png") + "\"}"));
        JSONObject result = SdkTestSupport.await(4);
        // The result's string is passed as the message so a failure shows the whole answer.
        assertEquals(result.toString(), 0, result.getInt("return_code"));
        assertEquals(205, result.getInt("ui_num"));
        JSONObject context = new JSONObject(result.getString("context"));
        // The context's profile image address is built from the server address, the member number
        // and the character number 7, with .png appended.
        assertEquals(System.getProperty("stove.server") + "/profile/" + Stove.getMemberNo() + "/7.png", context.getString("profile_img_url"));
    }
}
