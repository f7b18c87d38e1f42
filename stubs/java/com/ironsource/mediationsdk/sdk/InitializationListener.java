// Stand-in for the ironSource mediation SDK's listener (not served by any registry here), written
// from its caller ads.AdManager.
package com.ironsource.mediationsdk.sdk;

public interface InitializationListener {
    void onInitializationComplete();
}
