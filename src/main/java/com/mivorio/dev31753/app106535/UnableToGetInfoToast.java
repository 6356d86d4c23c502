/*
 * Removes dialog id 3 and shows a long toast saying the track info could not be obtained.
 */
package com.mivorio.dev31753.app106535;

import android.widget.Toast;

final class UnableToGetInfoToast implements Runnable {
    final Podcast7207 podcast;

    UnableToGetInfoToast(Podcast7207 podcast) {
        super();
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        this.podcast.removeDialog(3);
        Toast.makeText(this.podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
