// Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics is not served by any
// registry here), written from its callers in analytics.bridge. Used while no analytics
// connector is there: events are dropped.
package com.google.firebase.crashlytics.internal.analytics;

import android.os.Bundle;

import com.google.firebase.crashlytics.internal.Logger;

public class UnavailableAnalyticsEventLogger implements AnalyticsEventLogger {
    @Override
    public void logEvent(String name, Bundle params) {
        Logger.getLogger().d("Skipping logging Crashlytics event to Firebase, no Firebase Analytics");
    }
}
