/*
 * Cancelling the track info dialog clears the screen's showingTrackInfo flag.
 */
package com.mivorio.dev31753.app106535;

import android.content.DialogInterface;

final class PodcastCancelListener implements DialogInterface.OnCancelListener {
	final Podcast7209 podcast;
	
	PodcastCancelListener(Podcast7209 activity) {
		this.podcast = activity;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		podcast.showingTrackInfo = false;
	}
}
