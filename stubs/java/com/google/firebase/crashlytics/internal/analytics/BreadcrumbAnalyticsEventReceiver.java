// Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics is not served by any
// registry here), written from its callers in analytics.bridge. Turns each analytics event into
// a breadcrumb text (the event name and its parameters as JSON) for the registered handler.
package com.google.firebase.crashlytics.internal.analytics;

import android.os.Bundle;

import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbHandler;
import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbSource;

import org.json.JSONException;
import org.json.JSONObject;

public class BreadcrumbAnalyticsEventReceiver implements AnalyticsEventReceiver, BreadcrumbSource {
    private volatile BreadcrumbHandler breadcrumbHandler;

    @Override
    public void registerBreadcrumbHandler(BreadcrumbHandler breadcrumbHandler) {
        this.breadcrumbHandler = breadcrumbHandler;
    }

    @Override
    public void onEvent(String name, Bundle params) {
        BreadcrumbHandler handler = breadcrumbHandler;
        if (handler == null) {
            return;
        }
        try {
            JSONObject parameters = new JSONObject();
            if (params != null) {
                for (String key : params.keySet()) {
                    parameters.put(key, JSONObject.wrap(params.get(key)));
                }
            }
            JSONObject event = new JSONObject();
            event.put("name", name);
            event.put("parameters", parameters);
            handler.handleBreadcrumb(event.toString());
        } catch (JSONException e) {
            handler.handleBreadcrumb(name);
        }
    }
}
