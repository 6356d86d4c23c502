/*
 * Removes dialog 3 and shows a long toast saying track info could not be obtained. The task field
 * and the pending item are not changed.
 */
package com.mivorio.dev31753.app106535;

import android.widget.Toast;

final class UnableToGetTrackInfoTask implements Runnable
{
    final Podcast7212 podcast;

    UnableToGetTrackInfoTask(Podcast7212 podcast)
    {
        this.podcast = podcast;
    }

    public final void run()
    {
        this.podcast.removeDialog(3);
        Toast.makeText(this.podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();

        return;
    }
}
