/*
 * Checks UStoveHelper, the bridge a Unity script calls with a tag number and a Unity function
 * name. It starts the SDK, calls initialize, the login prepare and the config request in that
 * order, and reads each reply sent to the named function for that tag. It also checks that
 * getConfig before the bridge is initialized answers INVALID_ARGUMENT at once through the
 * listener.
 */
package com.tencent.imsdk.unity.stove;

import static com.fenvozo.stovesdk.SdkTestSupport.reply;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fenvozo.stovesdk.SdkTestSupport;
import com.tencent.imsdk.extend.stove.api.IMSDKExtendStove;
import com.tencent.imsdk.extend.stove.api.IMStoveListener;
import com.tencent.imsdk.extend.stove.base.IMRetCode;
import com.tencent.imsdk.extend.stove.bean.IMStoveGetConfigRet;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's calls into the bridge, and what reaches Unity for each caller's tag and function.
 */
@RunWith(RobolectricTestRunner.class)
public class UStoveHelperTest {

    @Test
    public void initializePrepareLoginAndConfigReachUnity() throws Exception {
        Activity game = SdkTestSupport.start();
        String port = System.getProperty("stove.server").replaceAll(".*:", "");

        assertTrue(UStoveHelper.initialize(1, "OnInit"));
        JSONObject init = reply(1, SdkTestSupport.unity("OnInit"));
        assertEquals(init.toString(), IMRetCode.SUCCESS, init.getInt("retCode"));
        assertEquals(port, init.getString("gamePort"));

        UStoveHelper.unityPrepareLogin(2, "OnLogin");
        Activity start = SdkTestSupport.next(game);
        // The login prepare opens the start screen, so the test picks the guest option and
        // confirms before Unity gets the reply for tag 2.
        SdkTestSupport.click(start, "Play as guest");
        SdkTestSupport.confirm();
        JSONObject login = reply(2, SdkTestSupport.unity("OnLogin"));
        assertEquals(login.toString(), IMRetCode.SUCCESS, login.getInt("retCode"));
        assertTrue(login.toString(), login.getLong("memberNo") > 0);

        UStoveHelper.unityGetConfig(3, "OnConfig");
        JSONObject config = reply(3, SdkTestSupport.unity("OnConfig"));
        // gameIp is compared with the decimal string of an integer, not a dotted address.
        assertEquals(String.valueOf(0x7f000001), config.getString("gameIp"));
        assertEquals(port, config.getString("gamePort"));
    }

    @Test
    public void getConfigBeforeInitializeAnswersInvalidArgument() throws Exception {
        SdkTestSupport.start();
        final List<IMStoveGetConfigRet> answers = new ArrayList<>();
        IMSDKExtendStove.setStoveListener(new IMStoveListener() {
            @Override
            public void onConfigCallback(IMStoveGetConfigRet res) {
                answers.add(res);
            }
        });
        // No wait is needed: the listener has been called exactly once by the time getConfig
        // returns.
        IMSDKExtendStove.getConfig();
        assertEquals(1, answers.size());
        assertEquals(IMRetCode.INVALID_ARGUMENT, answers.get(0).retCode);
        assertEquals(IMRetCode.INVALID_ARGUMENT, answers.get(0).imsdkRetCode);
    }
}
