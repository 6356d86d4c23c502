/*
 * When the dialog is cancelled while a track info task exists, cancels that task with
 * interruption, clears trackInfoItem and trackInfoTask and removes dialog id 3; with no task it
 * does nothing.
 */
package com.mivorio.dev31753.app106535;

import android.content.DialogInterface;

final class MetadataCancelListener implements DialogInterface.OnCancelListener {
    final Podcast7207 podcast;

    MetadataCancelListener(Podcast7207 podcast) {
        super();
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if(this.podcast.trackInfoTask != null) {
            this.podcast.trackInfoTask.cancel(true);
            this.podcast.trackInfoItem = null;
            this.podcast.trackInfoTask = null;
            this.podcast.removeDialog(3);
        }
    }
}
