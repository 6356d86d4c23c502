// Stand-in for Google Analytics' obfuscated opt-out callback interface (no registry serves it).
package com.google.analytics.tracking.android;

public interface as {
    void a(boolean optOut);
}
