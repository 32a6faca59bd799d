package com.fenvozo.example;

import android.app.Activity;

import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdk.SdkTestSupport;
import com.fenvozo.stub.server.StoveServer;
import com.gs5.cfm.PermissionGrantActivity;
import com.tencent.imsdk.unity.stove.UStoveHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README "Start"): the host game's part, under Robolectric as the device, against the
 * Stove server stand-in. The launcher asks for its permissions and starts the game; the game's
 * script initializes the SDK through the Unity bridge, prepares the login (a first run: the player
 * chooses the guest start on the START screen) and reads the config. The Unity stand-in prints
 * every UnitySendMessage. An example, not a test: it checks nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class StoveExample {

    @Test
    public void run() throws Exception {
        System.setProperty("stove.server", StoveServer.start(0));
        try {
            Activity launcher = Robolectric.buildActivity(PermissionGrantActivity.class).setup().get();
            SdkTestSupport.confirm();
            Activity game = SdkTestSupport.next(launcher);

            UStoveHelper.initialize(1, "OnInitCallback");
            SdkTestSupport.unity("OnInitCallback");

            UStoveHelper.unityPrepareLogin(2, "OnPrepareLoginCallback");
            Activity start = SdkTestSupport.next(game);
            SdkTestSupport.click(start, start.getString(R.string.main_ui_button_guestlogin));
            SdkTestSupport.confirm();
            SdkTestSupport.unity("OnPrepareLoginCallback");

            UStoveHelper.unityGetConfig(3, "OnConfigCallback");
            SdkTestSupport.unity("OnConfigCallback");
        } finally {
            StoveServer.stop();
        }
    }
}
