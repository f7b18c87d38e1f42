/*
 * Returns SDKUtils.getSDKVersion(), the value of a_2.a, and the constant "7". Kotlin Intrinsics
 * checks the first two, so a null value throws instead of being returned.
 */
package com.ironsource.c;

import com.ironsource.sdk.utils.SDKUtils;

import kotlin.jvm.internal.Intrinsics;

public final class b_2 {
    public static String a() {
        String sdkVersion = SDKUtils.getSDKVersion();
        Intrinsics.checkNotNullExpressionValue(sdkVersion, "getSDKVersion()");
        return sdkVersion;
    }

    public static String b() {
        String omidLibVersion = com.ironsource.sdk.e.a.a_2.a;
        Intrinsics.checkNotNullExpressionValue(omidLibVersion, "OMID_LIB_VERSION");
        return omidLibVersion;
    }

    public static String c() {
        return "7";
    }
}
