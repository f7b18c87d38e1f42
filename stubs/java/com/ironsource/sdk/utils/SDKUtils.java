// Stand-in for the ironSource SDK's utilities (not served by any registry here), written from its
// caller com.ironsource.c.b_2.
package com.ironsource.sdk.utils;

public final class SDKUtils {
    private SDKUtils() {
    }

    public static String getSDKVersion() {
        return "stand-in";
    }
}
