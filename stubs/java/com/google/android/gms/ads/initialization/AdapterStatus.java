/*
 * Stand-in for the Mobile Ads SDK's adapter status (ad services are not rebuilt here).
 */
package com.google.android.gms.ads.initialization;

public interface AdapterStatus {
    enum State { NOT_READY, READY }

    State getInitializationState();
}
