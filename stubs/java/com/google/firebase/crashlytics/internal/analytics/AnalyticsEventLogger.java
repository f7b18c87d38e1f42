// Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics is not served by any
// registry here), written from its callers in analytics.bridge.
package com.google.firebase.crashlytics.internal.analytics;

import android.os.Bundle;

public interface AnalyticsEventLogger {
    void logEvent(String name, Bundle params);
}
