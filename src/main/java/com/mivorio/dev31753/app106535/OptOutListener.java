/*
 * Implements as by passing the inverse of its boolean, together with the owner's appContext, to
 * Analytics.setEnabled; AnalyticsManager.init registers it.
 */
package com.mivorio.dev31753.app106535;

import com.google.analytics.tracking.android.as;

final class OptOutListener implements as
{
    final AnalyticsManager owner;

    OptOutListener(AnalyticsManager analyticsManager)
    {
        owner = analyticsManager;
    }

    @Override
    public final void a(boolean optOut)
    {
        Analytics.setEnabled(owner.appContext, !optOut);
    }
}
