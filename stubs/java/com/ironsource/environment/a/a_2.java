// Stand-in for an internal class of the ironSource mediation SDK (not served by any registry
// here), kept under the name its caller com.ironsource.environment.a.b_2 uses: field a is the
// list of keys that caller reads. The stand-in SDK defines no keys.
package com.ironsource.environment.a;

import java.util.ArrayList;

public final class a_2 {
    public final ArrayList<String> a = new ArrayList<>();
}
