/*
 * Each run toggles the episode's current-time label, using episode.bound as the phase. When bound
 * is true the label is shown and bound becomes false; the next run hides it. Nothing happens when
 * there is no label.
 */
package com.mivorio.dev31753.app106535;

import android.view.View;

final class VisibilityBlinkTask implements Runnable
{
    final Podcast7212_Episode episode;

    VisibilityBlinkTask(Podcast7212_Episode episode)
    {
        this.episode = episode;
    }

    public final void run()
    {
        if(this.episode.currentTimeText != null)
        {
            if(this.episode.bound)
            {
                this.episode.currentTimeText.setVisibility(View.VISIBLE);
            }
            else
            {
                this.episode.currentTimeText.setVisibility(View.INVISIBLE);
            }

            this.episode.bound = !this.episode.bound;
        }

        return;
    }
}
