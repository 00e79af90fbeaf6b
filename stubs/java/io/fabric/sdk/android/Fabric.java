// Stand-in for Fabric, the crash-reporting service's start-up, which no registry serves here:
// it starts nothing and sends nothing.
package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

public class Fabric {

    /**
     * Does nothing and returns void in this stub, whereas the real Fabric.with initializes the
     * given kits and returns the Fabric instance.
     */
    public static void with(Context context, Crashlytics... kits) {
    }
}
