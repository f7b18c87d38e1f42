// Stand-in for an internal class of the ironSource mediation SDK (not served by any registry
// here), kept under the name its caller com.ironsource.environment.a.b_2 uses: it reads the SDK's
// global data for a list of keys. The stand-in SDK holds no data, so the result is empty.
package com.ironsource.mediationsdk;

import java.util.List;

import org.json.JSONObject;

public final class r_2 {
    public JSONObject a(List<String> keys) {
        return new JSONObject();
    }
}
