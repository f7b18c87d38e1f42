package analytics.bridge;

import android.os.Bundle;

import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import u1.f_2;

import v1.b_2;
import v1.c_2;

/**
 * Class that has references to Analytics components. It handles linking AnalyticsConnector to the
 * Crashlytics SDK.
 */
public class AnalyticsBridge {

    private volatile b_2 eventListener;

    @GuardedBy("this")
    private final List<v1.a_2> pendingListeners;

    private volatile u1.a_2 eventLogger;

    private final m2.a_2<q1.a_2> connectorProvider;

    public AnalyticsBridge(m2.a_2<q1.a_2> connectorProvider) {
        // Until the connector arrives, calls go to a c_2 listener and an f_2 logger;
        // onConnectorAvailable replaces both.
        this(connectorProvider, new c_2(), new f_2());
    }

    /**
     * While eventListener is still the c_2 default, listeners are also queued so they can be
     * replayed into the breadcrumb logger later. The lock keeps this queueing and the swap in
     * onConnectorAvailable from interleaving.
     */
    private void addListener(final v1.a_2 listener) {
        synchronized (this) {
            if (eventListener instanceof c_2) {
                pendingListeners.add(listener);
            }
            eventListener.a(listener);
        }
    }

    /**
     * Called through the provider once the connector is delivered. If registration fails, the
     * defaults set in the constructor stay in place for good.
     */
    private void onConnectorAvailable(m2.b_2 connectorProvider) {
        t1.f_2.f().b("AnalyticsConnector now available.");
        q1.a_2 analyticsConnector = (q1.a_2) connectorProvider.get();
        u1.e firebase = new u1.e(analyticsConnector);
        final AnalyticsEventRouter router = new AnalyticsEventRouter();
        if (registerCrashlyticsListener(analyticsConnector, router) == null) {
            t1.f_2.f()
                    .k("Could not register Firebase Analytics listener; a listener is already registered.");
            return;
        }
        t1.f_2.f().b("Registered Firebase Analytics listener.");

        u1.d_2 breadcrumbLogger = new u1.d_2();
        // Events routed under the clx origin reach Firebase through this logger, built with a 500
        // millisecond setting.
        u1.c_2 throttledLogger =
                new u1.c_2(firebase, 500, TimeUnit.MILLISECONDS);

        // Queued listeners are replayed before the new listener is published, so none added
        // earlier are lost. The fields are volatile, so the unsynchronized logEvent sees the new
        // logger.
        synchronized (this) {
            for (v1.a_2 listener : this.pendingListeners) {
                breadcrumbLogger.a(listener);
            }
            router.setDefaultListener(breadcrumbLogger);
            router.setClxListener(throttledLogger);
            this.eventListener = breadcrumbLogger;
            this.eventLogger = throttledLogger;
        }
    }

    /**
     * Registers the router with the analytics connector under the "clx" origin, falling back to
     * the "crash" origin.
     */
    private static q1.a_2.a_3 registerCrashlyticsListener(
            @NonNull final q1.a_2 analyticsConnector, @NonNull AnalyticsEventRouter router) {
        // Returns null only if both the clx and the crash origin fail; the caller treats null as a
        // listener already being registered.
        q1.a_2.a_3 listener =
                analyticsConnector.b("clx", router);
        if (listener == null) {
            t1.f_2.f().b("Could not register AnalyticsConnectorListener with Crashlytics origin.");
            listener = analyticsConnector.b("crash", router);
            if (listener != null) {
                t1.f_2.f()
                        .k(
                                "A new version of the Google Analytics for Firebase SDK is now available. For improved "
                                        + "performance and compatibility with Crashlytics, please update to the latest version.");
            }
        }
        return listener;
    }

    public AnalyticsBridge(
            m2.a_2<q1.a_2> connectorProvider,
            @NonNull b_2 eventListener,
            @NonNull u1.a_2 eventLogger) {
        this.connectorProvider = connectorProvider;
        this.eventListener = eventListener;
        this.pendingListeners = new ArrayList<>();
        this.eventLogger = eventLogger;

        subscribeToConnector();
    }

    private void subscribeToConnector() {
        connectorProvider.a(this::onConnectorAvailable);
    }

    private void logEvent(String name, Bundle params) {
        eventLogger.a(name, params);
    }

    /**
     * Returns an implementation of {@link u1.a_2} that will log Crashlytics
     * events.
     */
    public u1.a_2 createEventLogger() {
        // The returned logger reads eventLogger on every call, so it follows the swap made once
        // the connector arrives.
        return this::logEvent;
    }

    /**
     * Returns an implementation of {@link b_2} that will add the given
     * listeners to the event listener.
     */
    public b_2 createEventListener() {
        // Like the logger, this routes each call through addListener, so it works both before and
        // after the connector arrives.
        return this::addListener;
    }
}
