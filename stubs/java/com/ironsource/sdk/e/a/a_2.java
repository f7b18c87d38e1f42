// Stand-in for an internal class of the ironSource SDK (not served by any registry here), kept
// under the name its caller com.ironsource.c.b_2 uses: field a is the Open Measurement library
// version. No such library is present in this build.
package com.ironsource.sdk.e.a;

public final class a_2 {
    public static final String a = "none";

    private a_2() {
    }
}
