// Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics is not served by any
// registry here), written from its callers in analytics.bridge. Forwards each event to the
// given logger and waits, at most the given time, until an event comes back through onEvent.
package com.google.firebase.crashlytics.internal.analytics;

import android.os.Bundle;

import com.google.firebase.crashlytics.internal.Logger;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class BlockingAnalyticsEventLogger implements AnalyticsEventReceiver, AnalyticsEventLogger {
    private final CrashlyticsOriginAnalyticsEventLogger logger;
    private final int timeout;
    private final TimeUnit timeUnit;
    private final Object lock = new Object();
    private volatile CountDownLatch eventReceived;

    public BlockingAnalyticsEventLogger(CrashlyticsOriginAnalyticsEventLogger logger, int timeout, TimeUnit timeUnit) {
        this.logger = logger;
        this.timeout = timeout;
        this.timeUnit = timeUnit;
    }

    @Override
    public void logEvent(String name, Bundle params) {
        synchronized (lock) {
            eventReceived = new CountDownLatch(1);
            logger.logEvent(name, params);
            try {
                if (!eventReceived.await(timeout, timeUnit)) {
                    Logger.getLogger().w("Timeout exceeded while awaiting app exception callback from Analytics listener.");
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            eventReceived = null;
        }
    }

    @Override
    public void onEvent(String name, Bundle params) {
        CountDownLatch latch = eventReceived;
        if (latch != null) {
            latch.countDown();
        }
    }
}
