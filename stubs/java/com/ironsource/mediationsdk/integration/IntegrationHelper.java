// Stand-in for the ironSource mediation SDK's integration checker (not served by any registry
// here), written from its caller ads.AdManager. There is no SDK to validate, so it only logs.
package com.ironsource.mediationsdk.integration;

import android.app.Activity;
import android.util.Log;

public final class IntegrationHelper {
    private IntegrationHelper() {
    }

    public static void validateIntegration(Activity activity) {
        Log.i("IntegrationHelper", "ironSource stand-in: no ad networks are integrated");
    }
}
