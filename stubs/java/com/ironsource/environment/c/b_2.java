// Stand-in for an internal class of the ironSource mediation SDK (not served by any registry
// here), kept under the name its caller com.ironsource.environment.a.b_2 uses: a(JSONObject)
// prepares the "md" metadata object. The stand-in has nothing to add and returns it unchanged.
package com.ironsource.environment.c;

import org.json.JSONObject;

public final class b_2 {
    private b_2() {
    }

    public static JSONObject a(JSONObject metadata) {
        return metadata;
    }
}
