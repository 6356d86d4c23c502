/*
 * Closes dialog id 3 and shows a long toast saying track info could not be loaded.
 */
package com.mivorio.dev31753.app106535;

import android.widget.Toast;

final class PodcastTrackInfoErrorTask implements Runnable {
	final Podcast7209 podcast;
	
	PodcastTrackInfoErrorTask(Podcast7209 podcast) {
		this.podcast = podcast;
	}
	
	@Override
	public void run() {
		podcast.removeDialog(3);
		Toast.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
