// Stand-in for Google Analytics' obfuscated Tracker class (no registry serves it):
// only the members AnalyticsManager calls; it sends nothing.
package com.google.analytics.tracking.android;

public class bn {
    public void a(boolean anonymizeIp) {
    }

    public void b(String appVersion) {
    }

    public void c(String screenName) {
    }

    public void a(String category, String action, String label, Long value) {
    }
}
