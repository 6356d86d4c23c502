/*
 * Clicking the dialog button clears the screen's showingTrackInfo flag.
 */
package com.mivorio.dev31753.app106535;

import android.content.DialogInterface;

final class PodcastDismissListener implements DialogInterface.OnClickListener {
	final Podcast7209 podcast;
	
	PodcastDismissListener(Podcast7209 activity) {
		this.podcast = activity;
	}
	
    @Override
    public void onClick(DialogInterface dialog, int id) {
    	podcast.showingTrackInfo = false;
    }
}
