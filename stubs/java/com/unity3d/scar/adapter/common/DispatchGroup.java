// Stand-in for the Unity Ads SCAR adapter's dispatch group (com.unity3d.ads:unity-ads is not
// served by any registry here), written from its callers (ads.query.QueryInfoGenerator,
// app.ads.query.AdQueryInfoGenerator, app.ads.common.QueryResultHandler): it counts pending
// signal requests and runs the notify action once all of them have left.
package com.unity3d.scar.adapter.common;

public class DispatchGroup {
    private int pending;
    private Runnable onDone;

    public synchronized void enter() {
        pending++;
    }

    public void leave() {
        Runnable run = null;
        synchronized (this) {
            if (pending > 0) pending--;
            if (pending == 0) {
                run = onDone;
                onDone = null;
            }
        }
        if (run != null) run.run();
    }

    public void notify(Runnable action) {
        boolean now;
        synchronized (this) {
            now = pending == 0;
            if (!now) onDone = action;
        }
        if (now && action != null) action.run();
    }
}
