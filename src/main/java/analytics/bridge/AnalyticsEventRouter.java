package analytics.bridge;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Locale;

import com.google.firebase.analytics.connector.AnalyticsConnector;
import com.google.firebase.crashlytics.internal.Logger;

import com.google.firebase.crashlytics.internal.analytics.AnalyticsEventReceiver;

/**
 * Class that receives events from Firebase Analytics, and relays them to the right destination.
 */
class AnalyticsEventRouter implements AnalyticsConnector.AnalyticsConnectorListener {

    private AnalyticsEventReceiver defaultListener;
    private AnalyticsEventReceiver clxListener;

    /**
     * Receives an event from Firebase Analytics. If it's a Crashlytics breadcrumb, then it gets sent
     * down directly to CLX. Otherwise, it gets sent down the default route.
     */
    @Override
    public void onMessageTriggered(int numberOfParameters, @Nullable Bundle params) {
        // Every message is logged, including ones with null extras that are then dropped.
        Logger.getLogger()
                .v(String.format(Locale.US, "Analytics listener received message. ID: %d, Extras: %s",
                        numberOfParameters, params));

        if (params == null) {
            return;
        }

        // Messages without a name are dropped. A missing params bundle becomes an empty one, so
        // listeners never get null.
        String name = params.getString("name");
        if (name != null) {
            Bundle extras = params.getBundle("params");
            if (extras == null) {
                extras = new Bundle();
            }
            dispatchEvent(name, extras);
        }
    }

    /* Send event down the right route */
    private void dispatchEvent(@NonNull String name, @NonNull Bundle params) {

        // Only events whose _o extra is exactly "clx" go to the clx listener. Everything else,
        // including a missing origin, takes the default route. Either listener may still be null
        // until set.
        AnalyticsEventReceiver responder =
                "clx".equals(params.getString("_o")) ? clxListener : defaultListener;
        notifyListener(responder, name, params);
    }

    /**
     * Notify the given listener of an event with given name and extras
     */
    private static void notifyListener(
            @Nullable AnalyticsEventReceiver listener, @NonNull String name, @NonNull Bundle params) {
        if (listener == null) {
            // there is no listener
            return;
        }

        listener.onEvent(name, params);
    }

    public void setDefaultListener(@Nullable AnalyticsEventReceiver listener) {
        defaultListener = listener;
    }

    public void setClxListener(@Nullable AnalyticsEventReceiver listener) {
        clxListener = listener;
    }
}
