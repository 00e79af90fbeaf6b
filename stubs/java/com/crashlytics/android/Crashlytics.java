// Stand-in for the Crashlytics crash-reporting kit, which no registry serves here: it reports nothing.
package com.crashlytics.android;

/**
 * Empty in this stub, unlike the real Crashlytics kit, which extends Fabric's Kit and offers
 * static calls such as logException.
 */
public class Crashlytics {
}
