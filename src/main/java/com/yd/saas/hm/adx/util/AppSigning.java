package com.yd.saas.hm.adx.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

import java.security.MessageDigest;
import java.util.Locale;

/**
 * 宿主应用签名证书指纹
 */
public class AppSigning {

    /**
     * SHA1 of the current signing certificate in keytool form, e.g. "AB:CD:..."; "" on failure.
     */
    public static String getSha1(Context context) {
        try {
            Signature signature = getSignature(context);
            if (signature == null) {
                return "";
            }
            // A SHA-1 digest is 20 bytes, so the result is 20 hex pairs and 19 colons, 59
            // characters.
            byte[] digest = MessageDigest.getInstance("SHA1").digest(signature.toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                if (sb.length() > 0) {
                    sb.append(':');
                }
                // %02X gives two digits for negative bytes too, so -1 gives "FF". Locale.US keeps
                // the digits ASCII.
                sb.append(String.format(Locale.US, "%02X", b));
            }
            return sb.toString();
        } catch (Throwable e) {
            LogUtils.e(e);
            return "";
        }
    }

    /**
     * From Android 9 the rotation history ends with the current certificate.
     */
    @SuppressWarnings("deprecation")
    private static Signature getSignature(Context context) throws PackageManager.NameNotFoundException {
        PackageManager pm = context.getPackageManager();
        String pkg = context.getPackageName();
        Signature[] signatures;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            PackageInfo info = pm.getPackageInfo(pkg, PackageManager.GET_SIGNING_CERTIFICATES);
            if (info.signingInfo == null) {
                return null;
            }
            // With several signers there is no rotation history, so the APK content signers are
            // used.
            signatures = info.signingInfo.hasMultipleSigners()
                    ? info.signingInfo.getApkContentsSigners()
                    : info.signingInfo.getSigningCertificateHistory();
            if (signatures == null || signatures.length == 0) {
                return null;
            }
            // The first of several signers, or the last history entry, which is the current
            // certificate.
            return info.signingInfo.hasMultipleSigners() ? signatures[0] : signatures[signatures.length - 1];
        }
        // Before Android 9 only the flat signature list exists, and its first entry is used.
        signatures = pm.getPackageInfo(pkg, PackageManager.GET_SIGNATURES).signatures;
        return signatures == null || signatures.length == 0 ? null : signatures[0];
    }
}
