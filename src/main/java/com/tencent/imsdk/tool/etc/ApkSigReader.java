/*
 * Derives a lowercase hex MD5 fingerprint of the running app's first signing certificate, in two
 * ways. getSign scans every installed package for the app's own name and hashes the certificate's
 * hex text from toCharsString. getSignaturesFromApk asks for the app's package directly and hashes
 * the certificate bytes after a UTF-8 round trip. Because the inputs differ, the two results are
 * not interchangeable. Both return an empty string if MD5 is unavailable.
 */
package com.tencent.imsdk.tool.etc;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.IOException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class ApkSigReader {
    public ApkSigReader() {
    }
    public static String getSign(Context context) {
        PackageManager pManager = context.getPackageManager();
        // Flag 64 is the value of PackageManager.GET_SIGNATURES, which is needed so that
        // packageInfo.signatures is filled in.
        List<PackageInfo> appList = pManager.getInstalledPackages(64);
        Iterator it = appList.iterator();

        // Stays empty when no installed package matches the app's name. The digest is then still
        // computed over that empty input and returned.
        String sigOrigin = "";
        String sign;


        while(it.hasNext()) {
            PackageInfo packageInfo = (PackageInfo)it.next();
            String packageName = packageInfo.packageName;
            if(packageName.equals(context.getPackageName())) {
                // Only the first signature is used, and any further signers of the package are
                // ignored.
                sigOrigin = packageInfo.signatures[0].toCharsString();
                break;
            }
        }

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(sigOrigin.getBytes(Charset.forName("UTF-8")));
            byte[] digest = md.digest();
            // Lowercased so the returned hex always has one fixed case.
            sign = HexUtil.bytes2HexStr(digest).toLowerCase(Locale.CHINA);
        } catch (NoSuchAlgorithmException ex) {
            IMLogger.e(ex.getMessage());
            sign = "";
        }

        return sign;
    }


    public static String getSignaturesFromApk(Context ctx) throws IOException {
        PackageManager pkgMgr = ctx.getPackageManager();
        Signature[] sigs = null;

        try {
            // Returns null, not an empty string, when the info is missing or the package name is
            // unknown, unlike getSign.
            PackageInfo info = pkgMgr.getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES);
            if(info == null) {
                return null;
            }
            sigs = info.signatures;
            // The certificate bytes are decoded as UTF-8 text and encoded back before hashing. The
            // digest therefore covers that re-encoded form rather than the stored bytes.
            String sigOrigin = new String(sigs[0].toByteArray(), Charset.forName("UTF-8"));

            String message;
            try {
                MessageDigest md = MessageDigest.getInstance("MD5");
                md.update(sigOrigin.getBytes(Charset.forName("UTF-8")));
                byte[] md5Byte = md.digest();
                message = HexUtil.bytes2HexStr(md5Byte).toLowerCase(Locale.CHINA);
            } catch (NoSuchAlgorithmException ex) {
                IMLogger.e(ex.getMessage());
                message = "";
            }

            return message;
        } catch (PackageManager.NameNotFoundException ex) {
            return null;
        }
    }
}
