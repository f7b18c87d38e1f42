/*
 * Links Crashlytics to Firebase Analytics once the deferred AnalyticsConnector arrives. Before
 * that, the logger and breadcrumb source handed out by the create methods forward to placeholder
 * defaults, and breadcrumb handlers are queued. On arrival an AnalyticsEventRouter is registered
 * with the connector, and queued handlers are replayed into a BreadcrumbAnalyticsEventReceiver.
 * The router then sends clx-origin events to a blocking logger and the rest to that receiver. The
 * handed-out lambdas read the volatile fields on every call, so they follow the swap without being
 * recreated.
 */
package analytics.bridge;

import android.os.Bundle;

import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.google.firebase.analytics.connector.AnalyticsConnector;
import com.google.firebase.crashlytics.internal.Logger;
import com.google.firebase.crashlytics.internal.analytics.AnalyticsEventLogger;
import com.google.firebase.crashlytics.internal.analytics.BlockingAnalyticsEventLogger;
import com.google.firebase.crashlytics.internal.analytics.BreadcrumbAnalyticsEventReceiver;
import com.google.firebase.crashlytics.internal.analytics.CrashlyticsOriginAnalyticsEventLogger;
import com.google.firebase.crashlytics.internal.analytics.UnavailableAnalyticsEventLogger;

import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbHandler;
import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbSource;
import com.google.firebase.crashlytics.internal.breadcrumbs.DisabledBreadcrumbSource;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

/**
 * Class that has references to Analytics components. It handles linking AnalyticsConnector to the
 * Crashlytics SDK.
 */
public class AnalyticsBridge {

    /**
     * Volatile so lambda calls on other threads see the receiver installed by
     * onConnectorAvailable; it starts as the constructor's default.
     */
    private volatile BreadcrumbSource eventListener;

    /**
     * Handlers added before the swap; filled only while eventListener is still a
     * DisabledBreadcrumbSource, and read once during the swap.
     */
    @GuardedBy("this")
    private final List<BreadcrumbHandler> pendingListeners;

    private volatile AnalyticsEventLogger eventLogger;

    private final Deferred<AnalyticsConnector> connectorProvider;

    public AnalyticsBridge(Deferred<AnalyticsConnector> connectorProvider) {
        // Until the connector arrives, calls go to a DisabledBreadcrumbSource listener and an
        // UnavailableAnalyticsEventLogger logger;
        // onConnectorAvailable replaces both.
        this(connectorProvider, new DisabledBreadcrumbSource(), new UnavailableAnalyticsEventLogger());
    }

    /**
     * While eventListener is still the DisabledBreadcrumbSource default, listeners are also queued
     * so they can be
     * replayed into the breadcrumb logger later. The lock keeps this queueing and the swap in
     * onConnectorAvailable from interleaving.
     */
    private void addListener(final BreadcrumbHandler listener) {
        synchronized (this) {
            if (eventListener instanceof DisabledBreadcrumbSource) {
                pendingListeners.add(listener);
            }
            // The handler is registered with whatever source is current, so after the swap it goes
            // straight to the breadcrumb receiver without queueing.
            eventListener.registerBreadcrumbHandler(listener);
        }
    }

    private void onConnectorAvailable(Provider connectorProvider) {
        Logger.getLogger().d("AnalyticsConnector now available.");
        AnalyticsConnector analyticsConnector = (AnalyticsConnector) connectorProvider.get();
        CrashlyticsOriginAnalyticsEventLogger firebase = new CrashlyticsOriginAnalyticsEventLogger(analyticsConnector);
        final AnalyticsEventRouter router = new AnalyticsEventRouter();
        // A null handle means both the clx and crash origins refused the router; the defaults and
        // the queue then stay in place.
        if (registerCrashlyticsListener(analyticsConnector, router) == null) {
            Logger.getLogger()
                    .w("Could not register Firebase Analytics listener; a listener is already registered.");
            return;
        }
        Logger.getLogger().d("Registered Firebase Analytics listener.");

        BreadcrumbAnalyticsEventReceiver breadcrumbLogger = new BreadcrumbAnalyticsEventReceiver();
        // Wraps the origin logger with a 500 millisecond bound; the router is given this logger
        // for the clx-origin events.
        BlockingAnalyticsEventLogger throttledLogger =
                new BlockingAnalyticsEventLogger(firebase, 500, TimeUnit.MILLISECONDS);

        // Same lock as addListener, so a handler added concurrently is either queued before this
        // replay or registered directly with the new receiver, and none is missed.
        synchronized (this) {
            for (BreadcrumbHandler listener : this.pendingListeners) {
                breadcrumbLogger.registerBreadcrumbHandler(listener);
            }
            // Until these setters run, the already registered router drops incoming events, since
            // its listeners are still null.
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
    private static AnalyticsConnector.AnalyticsConnectorHandle registerCrashlyticsListener(
            @NonNull final AnalyticsConnector analyticsConnector, @NonNull AnalyticsEventRouter router) {
        AnalyticsConnector.AnalyticsConnectorHandle listener =
                analyticsConnector.registerAnalyticsConnectorListener("clx", router);
        if (listener == null) {
            Logger.getLogger().d("Could not register AnalyticsConnectorListener with Crashlytics origin.");
            // Fallback origin; success here logs a warning asking for a newer Analytics SDK.
            listener = analyticsConnector.registerAnalyticsConnectorListener("crash", router);
            if (listener != null) {
                Logger.getLogger()
                        .w(
                                "A new version of the Google Analytics for Firebase SDK is now available. For improved "
                                        + "performance and compatibility with Crashlytics, please update to the latest version.");
            }
        }
        return listener;
    }

    public AnalyticsBridge(
            Deferred<AnalyticsConnector> connectorProvider,
            @NonNull BreadcrumbSource eventListener,
            @NonNull AnalyticsEventLogger eventLogger) {
        this.connectorProvider = connectorProvider;
        this.eventListener = eventListener;
        this.pendingListeners = new ArrayList<>();
        this.eventLogger = eventLogger;

        // Subscribed last, after all fields are set, because onConnectorAvailable reads and
        // replaces them.
        subscribeToConnector();
    }

    private void subscribeToConnector() {
        connectorProvider.whenAvailable(this::onConnectorAvailable);
    }

    private void logEvent(String name, Bundle params) {
        eventLogger.logEvent(name, params);
    }

    /**
     * Returns an implementation of {@link AnalyticsEventLogger} that will log Crashlytics
     * events.
     */
    public AnalyticsEventLogger createEventLogger() {
        // The method reference binds this, not the current logger, so each call uses whatever
        // eventLogger holds at that moment.
        return this::logEvent;
    }

    /**
     * Returns an implementation of {@link BreadcrumbSource} that will add the given
     * listeners to the event listener.
     */
    public BreadcrumbSource createEventListener() {
        // Likewise bound to this, so each registration goes through addListener's queue-or-forward
        // check.
        return this::addListener;
    }
}
