// Stand-in for Google Analytics' obfuscated service manager (no registry serves it):
// only the members AnalyticsManager calls; it dispatches nothing.
package com.google.analytics.tracking.android;

public class v {
    private static final v INSTANCE = new v();

    public static v a() {
        return INSTANCE;
    }

    public void a(int dispatchPeriodSeconds) {
    }
}
