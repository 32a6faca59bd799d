/*
 * Checks the static crash-message hook, which answers an empty string while no listener is set and
 * the listener's own text once one is.
 */
package com.elriren.apollo.report;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrashNotifyHandlerTest {

    @Test
    public void extraMessageComesFromTheListenerOrIsEmpty() {
        CrashNotifyHandler.Instance().SetListener(null);
        assertEquals("", CrashNotifyHandler.OnCrashExtMessageNotify());

        CrashNotifyHandler.Instance().SetListener(new ICrashListener() {
            @Override
            public String OnCrashExtMessageNotify() {
                return "scene=lobby";
            }
        });
        assertEquals("scene=lobby", CrashNotifyHandler.OnCrashExtMessageNotify());
        // Cleared again so the listener held by the shared handler does not reach later tests.
        CrashNotifyHandler.Instance().SetListener(null);
    }
}
