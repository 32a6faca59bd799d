/*
 * Checks that ApkSigReader.getSign hashes the first signature the package manager reports for this
 * app.
 */
package com.tencent.imsdk.tool.etc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApkSigReaderTest {

    @Test
    public void signIsLowercaseMd5OfTheFirstSignature() {
        Context ctx = RuntimeEnvironment.getApplication();
        // The shadow package manager's mutable info is what getPackageInfo returns in this test,
        // so setting its signatures controls what getSign reads.
        PackageInfo info = shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName());
        // A second signature is added so the expected hash shows that only index 0 is used.
        info.signatures = new Signature[]{new Signature("0a1b2c3d4e5f"), new Signature("ffee")};

        // md5("0a1b2c3d4e5f"), the first signature's chars string
        assertEquals("9eeb98ca3c2e1719ec769bafd50f2ba9", ApkSigReader.getSign(ctx));
    }
}
