/*
 * When the dialog is cancelled, clears showingTrackInfo on the Podcast7207 so the track info is no
 * longer marked as showing.
 */
package com.mivorio.dev31753.app106535;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
    final Podcast7207 podcast;

    DialogCancelListener(Podcast7207 podcast) {
        super();
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.podcast.showingTrackInfo = false;
    }
}
