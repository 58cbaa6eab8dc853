/*
 * Stand-in for Fabric's kit loader (not served by the registries here): it takes the kits it is
 * given and sends no crash report anywhere.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    public static Fabric with(Context context, Object... kits) {
        return new Fabric();
    }
}
