/*
 * Feeds one call of each of the five update callbacks to an AFSaveUpdateObserver and checks that
 * each becomes one message to the Unity object YYBUpdateManager, in call order, with a method name
 * per callback and the arguments, in order, joined by dollar signs.
 */
package com.tencent.tmgp.cf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.tencent.msdk.myapp.autoupdate.WGSaveUpdateObserver;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AFSaveUpdateObserverTest {

    @Test
    public void eachUpdateCallbackReachesUnityWithDollarJoinedArgs() {
        // SENT is a static list shared across tests, so it is emptied before the calls are made.
        UnityPlayer.SENT.clear();
        WGSaveUpdateObserver observer = new AFSaveUpdateObserver();

        // ret 3 is none of the three known check results.
        observer.OnCheckNeedUpdateInfo(1024L, "notes", 0L, 3, "http://dl", 1);
        observer.OnDownloadAppProgressChanged(100L, 40L);
        observer.OnDownloadAppStateChanged(1, 2, "disk full");
        observer.OnDownloadYYBProgressChanged("http://yyb", 300L, 30L);
        observer.OnDownloadYYBStateChanged("http://yyb", 0, 0, "done");

        String[][] expected = {
                {"YYBUpdateManager", "CheckNeedUpdateResponseNtf", "1024$notes$0$3$http://dl$1"},
                {"YYBUpdateManager", "DownloadAppProgressChangedNtf", "100$40"},
                {"YYBUpdateManager", "DownloadAppStateChangedNtf", "1$2$disk full"},
                {"YYBUpdateManager", "DownloadYYBProgressChangedNtf", "http://yyb$300$30"},
                {"YYBUpdateManager", "DownloadYYBStateChangedNtf", "http://yyb$0$0$done"},
        };
        // Checking the size first rules out extra messages; for example
        // OnDownloadAppProgressChanged(100L, 40L) must give the single row ending in "100$40".
        assertEquals(expected.length, UnityPlayer.SENT.size());
        for (int i = 0; i < expected.length; i++) {
            assertArrayEquals(expected[i], UnityPlayer.SENT.get(i));
        }
    }
}
