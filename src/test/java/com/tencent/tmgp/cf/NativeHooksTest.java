package com.tencent.tmgp.cf;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.elriren.apollo.pay.APPayGameServiceCallBack;
import com.gs5.cfm.AFMainActivity;
import com.pay.api.APPayResponseInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The Java calls into the game's native code, answered by the C stand-ins the build makes
 * (stubs/native), which record what they receive in the property "native.received".
 */
@RunWith(RobolectricTestRunner.class)
public class NativeHooksTest {

    @Before
    public void forget() {
        System.clearProperty("native.received");
    }

    @Test
    public void liveRecordInitLoadsItsLibraryAndInitsQGameKit() {
        Activity game = Robolectric.buildActivity(AFMainActivity.class).setup().get();
        LiveRecord.Init(game, LiveRecord.QGameKit);
        LiveRecord.Init(game, LiveRecord.ChushouTv);
        assertEquals("LiveRecord.nativeInitQGameKit()\n", System.getProperty("native.received"));
    }

    @Test
    public void midasAnswersReachTheGamesNativeSide() {
        // Nothing in the project loads the game's library for these natives; the game would.
        System.loadLibrary("APPayGameServiceCallBack");
        APPayGameServiceCallBack callBack = Robolectric.buildActivity(APPayGameServiceCallBack.class).setup().get();
        callBack.SetPtr(42);
        APPayResponseInfo info = new APPayResponseInfo();
        info.resultCode = 2;
        info.resultMsg = "canceled";
        callBack.PayGameServiceCallBack(info);
        callBack.PayGameNeedLogin();
        assertEquals("cbPayGameServiceCallBack(42, resultCode=2, payState=-1, provideState=-1, realSaveNum=0, resultMsg=canceled)\n"
                + "cbPayGameNeedLogin(42)\n", System.getProperty("native.received"));
    }
}
