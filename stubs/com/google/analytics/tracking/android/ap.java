// Stand-in for Google Analytics' obfuscated GoogleAnalytics class (no registry serves it):
// only the members AnalyticsManager calls; it sends nothing.
package com.google.analytics.tracking.android;

import android.content.Context;

public class ap {
    public static ap a(Context context) {
        return new ap();
    }

    public bn a(String trackingId) {
        return new bn();
    }

    public void a(as listener) {
    }

    public void b(boolean optOut) {
    }
}
