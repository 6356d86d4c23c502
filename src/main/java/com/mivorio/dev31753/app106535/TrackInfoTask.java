package com.mivorio.dev31753.app106535;

/** A running track-info lookup (an AsyncTask) that a screen keeps so it can cancel it. */
interface TrackInfoTask {
    boolean cancel(boolean mayInterruptIfRunning);
}
