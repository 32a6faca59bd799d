/*
 * Checks the permission notice activity on a launcher start. On its first run it shows a dialog
 * that can't be cancelled and starts nothing. Pressing Confirm stores a flag in the "PerPanal"
 * preferences and forwards the original extras to AFMainActivity. A later start reads that flag,
 * skips the dialog and forwards at once. assertForwarded holds the forwarding rules that both
 * starts share.
 */
package com.gs5.cfm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PermissionGrantActivityTest {

    /**
     * The "from" extra is set here so assertForwarded can check that it is copied onto the
     * forwarded intent.
     */
    private Intent launchIntent() {
        Context ctx = RuntimeEnvironment.getApplication();
        return new Intent(ctx, PermissionGrantActivity.class).putExtra("from", "launcher");
    }

    /**
     * Checks only the next intent the activity started: its target class, the copied extra, the
     * two flags and that the activity is finishing.
     */
    private static void assertForwarded(PermissionGrantActivity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.gs5.cfm.AFMainActivity", next.getComponent().getClassName());
        assertEquals("launcher", next.getStringExtra("from"));
        int flags = Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP;
        // Masking with both flags checks that each bit is set while allowing other flags. For
        // example, SINGLE_TOP alone would leave only that bit after the mask and fail.
        assertEquals(flags, next.getFlags() & flags);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstStartAsksThenForwardsAndLaterStartsSkipTheNotice() {
        ActivityController<PermissionGrantActivity> first =
                Robolectric.buildActivity(PermissionGrantActivity.class, launchIntent()).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ShadowAlertDialog shadow = shadowOf(dialog);
        assertTrue(dialog.isShowing());
        // The dialog must be non-cancelable, so back or an outside touch can't skip the choice.
        assertFalse(shadow.isCancelable());
        assertEquals("Permissions", shadow.getTitle().toString());
        assertTrue(shadow.getMessage().toString().startsWith("The game uses storage"));
        assertEquals("Confirm", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // While the dialog is up, nothing may be started yet.
        assertNull(shadowOf(first.get()).peekNextStartedActivity());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs any work the click posted, so the preference write and the
        // forward have happened before they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        Context ctx = RuntimeEnvironment.getApplication();
        assertTrue(ctx.getSharedPreferences("PerPanal", Context.MODE_PRIVATE).getBoolean("hasGranted", false));
        assertForwarded(first.get());

        // Resetting clears the first dialog. A null latest dialog below then proves the second
        // start showed none, instead of finding the old one.
        ShadowAlertDialog.reset();
        PermissionGrantActivity second =
                Robolectric.buildActivity(PermissionGrantActivity.class, launchIntent()).setup().get();
        // The second activity shares the application's preferences, so hasGranted=true from the
        // first run is what suppresses the notice.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertForwarded(second);
    }
}
