/*
 * On dialog cancel, cancels a running track-info task with interruption, clears the task and the
 * pending item, and removes dialog 3. With no task running, nothing happens.
 */
package com.mivorio.dev31753.app106535;

import android.content.DialogInterface;

final class CancelTaskOnCancelListener implements DialogInterface.OnCancelListener
{
    final Podcast7212 podcast;

    CancelTaskOnCancelListener(Podcast7212 podcast)
    {
        this.podcast = podcast;
    }

    public final void onCancel(DialogInterface dialogInterface)
    {
        if(this.podcast.trackInfoTask != null)
        {
            this.podcast.trackInfoTask.cancel(true);
            this.podcast.gettingTrackInfoItem = null;
            this.podcast.trackInfoTask = null;
            this.podcast.removeDialog(3);
        }

        return;
    }
}
