// Stand-in for the ironSource mediation SDK's error (not served by any registry here), written
// from its callers (ads.AdManager, com.alnolor.base.ads.Banner).
package com.ironsource.mediationsdk.logger;

public class IronSourceError {
    /** Code used by this stand-in for "no ad available". */
    public static final int ERROR_CODE_NO_FILL = 509;

    private final int errorCode;
    private final String errorMessage;

    public IronSourceError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public static IronSourceError noFill() {
        return new IronSourceError(ERROR_CODE_NO_FILL, "No fill: ads are not available in this build");
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "errorCode:" + errorCode + ", errorMessage:" + errorMessage;
    }
}
