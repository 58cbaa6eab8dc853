/*
 * Stand-in for the Mobile Ads SDK's ad request (ad services are not rebuilt here).
 */
package com.google.android.gms.ads;

public class AdRequest {
    /** The code that a failed load reports when no ad could be served. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
