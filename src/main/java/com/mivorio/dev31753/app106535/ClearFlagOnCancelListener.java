/*
 * Clears the podcast's showingTrackInfo flag when the dialog it is attached to is cancelled, for
 * example with the back key.
 */
package com.mivorio.dev31753.app106535;

import android.content.DialogInterface;

final class ClearFlagOnCancelListener implements DialogInterface.OnCancelListener
{
    final Podcast7212 podcast;

    ClearFlagOnCancelListener(Podcast7212 podcast)
    {
        this.podcast = podcast;
    }

    public final void onCancel(DialogInterface dialogInterface)
    {
        this.podcast.showingTrackInfo = false;
    }
}
