/*
 * When a track info fetch is running, cancelling the dialog interrupts it, clears the task and
 * pending track and closes dialog id 3; with no task it does nothing.
 */
package com.mivorio.dev31753.app106535;

import android.content.DialogInterface;

final class PodcastMetadataCancelListener implements DialogInterface.OnCancelListener {
	final Podcast7209 podcast;
	
	PodcastMetadataCancelListener(Podcast7209 podcast) {
		this.podcast = podcast;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		if (podcast.trackInfoTask != null) {
			podcast.trackInfoTask.cancel(true);
			podcast.trackInfoTask = null;
			podcast.pendingTrack = null;
			podcast.removeDialog(3);
		}
	}
}
