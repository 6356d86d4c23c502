/*
 * Holds the AnalyticsManager that is created when this class is first initialized.
 */
package com.mivorio.dev31753.app106535;

final class AnalyticsManagerHolder
{
    public static final AnalyticsManager INSTANCE = new AnalyticsManager((byte) 0);
}
