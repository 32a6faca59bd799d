/*
 * Drives the picture flow that Unity starts through AndroidGallery.OpenGallery. The game activity
 * launches UnityProxyActivity, which asks for an album pick with request code 1 and then, once an
 * image comes back, for a crop with request code 4 that writes to ImageCropper.imagePath. Exactly
 * one message goes to Unity only when the crop returns: a JSON answer with path, succeeded and
 * cancelled, after which the proxy finishes. A canceled pick must likewise give one answer. Both
 * tests read that answer from UnityPlayer.SENT, a static list of sent messages.
 */
package com.tencent.pandora.imagepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.gs5.cfm.AFMainActivity;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AndroidGalleryTest {

    @Before
    public void setUp() {
        // SENT is static, so messages left by an earlier test would break the single-answer check
        // in onlyAnswer.
        UnityPlayer.SENT.clear();
    }

    /** Unity asks for a picture; returns the proxy screen that AndroidGallery started. */
    private static ActivityController<UnityProxyActivity> openGallery() {
        Activity game = Robolectric.buildActivity(AFMainActivity.class).setup().get();
        AndroidGallery.OpenGallery("PhotoPicker", 200, 100);
        // Robolectric records started activities on the shadow rather than launching them, so the
        // proxy is rebuilt from the recorded intent to keep its extras.
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(UnityProxyActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(UnityProxyActivity.class, started).setup();
    }

    /**
     * Each SENT entry holds object name, method name and message; exactly one must exist,
     * addressed to the PhotoPicker object passed to OpenGallery.
     */
    private static JSONObject onlyAnswer() throws Exception {
        assertEquals(1, UnityPlayer.SENT.size());
        String[] sent = UnityPlayer.SENT.get(0);
        assertEquals("PhotoPicker", sent[0]);
        assertEquals("CallDelegateFromNative", sent[1]);
        return new JSONObject(sent[2]);
    }

    @Test
    public void pickedAndCroppedImageReachesUnity() throws Exception {
        UnityProxyActivity proxy = openGallery().get();
        ShadowActivity shadow = shadowOf(proxy);
        ShadowActivity.IntentForResult album = shadow.getNextStartedActivityForResult();
        assertEquals(1, album.requestCode);

        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadow.receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(picked));
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(4, crop.requestCode);
        assertEquals(picked, crop.intent.getData());
        // The crop's output size comes from the 200 and 100 passed to OpenGallery.
        assertEquals(200, crop.intent.getIntExtra("outputX", 0));
        assertEquals(100, crop.intent.getIntExtra("outputY", 0));
        assertEquals(Uri.fromFile(new File(ImageCropper.imagePath)), crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        assertTrue(UnityPlayer.SENT.isEmpty());

        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        JSONObject answer = onlyAnswer();
        assertTrue(ImageCropper.imagePath.endsWith("/pandora_temp_0001.jpg"));
        assertEquals(ImageCropper.imagePath, answer.getString("path"));
        assertEquals("true", answer.getString("succeeded"));
        assertEquals("false", answer.getString("cancelled"));
        assertTrue(proxy.isFinishing());
    }

    @Test
    public void canceledPickIsAnsweredOnce() throws Exception {
        ActivityController<UnityProxyActivity> controller = openGallery();
        ShadowActivity shadow = shadowOf(controller.get());
        ShadowActivity.IntentForResult album = shadow.getNextStartedActivityForResult();

        shadow.receiveResult(album.intent, Activity.RESULT_CANCELED, null);
        // Tearing the activity down after the cancel must not send a second answer, since
        // onlyAnswer fails unless SENT holds exactly one entry.
        controller.pause().stop().destroy();

        JSONObject answer = onlyAnswer();
        assertEquals("false", answer.getString("succeeded"));
        assertEquals("true", answer.getString("cancelled"));
        assertTrue(controller.get().isFinishing());
    }
}
