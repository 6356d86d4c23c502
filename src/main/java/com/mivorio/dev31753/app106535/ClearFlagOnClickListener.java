/*
 * Clears the podcast's showingTrackInfo flag when any button of its dialog is clicked; the button
 * index is not checked.
 */
package com.mivorio.dev31753.app106535;

import android.content.DialogInterface;

final class ClearFlagOnClickListener implements DialogInterface.OnClickListener
{
    final Podcast7212 podcast;

    ClearFlagOnClickListener(Podcast7212 podcast)
    {
        this.podcast = podcast;
    }

    public final void onClick(DialogInterface dialogInterface, int i)
    {
        this.podcast.showingTrackInfo = false;
    }
}
