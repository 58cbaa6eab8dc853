/*
 * Stand-in for the Mobile Ads SDK's initialization status (ad services are not rebuilt here): the
 * stand-in has no ad adapters, so the map is empty.
 */
package com.google.android.gms.ads.initialization;

import java.util.Collections;
import java.util.Map;

public class InitializationStatus {
    public Map<String, AdapterStatus> getAdapterStatusMap() {
        return Collections.emptyMap();
    }
}
