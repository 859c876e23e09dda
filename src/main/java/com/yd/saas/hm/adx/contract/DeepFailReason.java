/*
 * Integer codes, 1 to 9, for why a deeplink attempt failed, plus a mapping from short detector
 * codes to these codes.
 */
package com.yd.saas.hm.adx.contract;

public final class DeepFailReason {
    private DeepFailReason() {
    }

    public static final int NO_DEEPLINK = 1;
    public static final int INVALID_SCHEME = 2;
    public static final int APP_NOT_INSTALLED = 3;
    public static final int LAUNCH_EXCEPTION = 4;
    public static final int NO_ACTIVITY = 5;
    public static final int LAUNCH_FAILED = 6;
    public static final int TIMEOUT_FOREGROUND = 7;
    public static final int USER_CANCEL = 8;
    public static final int INCONCLUSIVE = 9;

    /**
     * Matching is case-sensitive: "t" gives 7 and "e" gives 8, while null or any other string,
     * such as "T", gives 9.
     */
    public static int fromDetectCode(String code) {
        if (code == null) return INCONCLUSIVE;
        switch (code) {
            case "t":
                return TIMEOUT_FOREGROUND;
            case "e":
                return USER_CANCEL;
            default:
                return INCONCLUSIVE;
        }
    }
}
