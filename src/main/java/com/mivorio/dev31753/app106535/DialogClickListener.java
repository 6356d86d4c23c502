/*
 * On any button click, whatever the which value, clears showingTrackInfo on the Podcast7207, just
 * as cancelling does.
 */
package com.mivorio.dev31753.app106535;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener {
    final Podcast7207 podcast;

    DialogClickListener(Podcast7207 podcast) {
        super();
        this.podcast = podcast;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.podcast.showingTrackInfo = false;
    }
}
