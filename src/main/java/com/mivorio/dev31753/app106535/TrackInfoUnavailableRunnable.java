/*
 * Closes dialog 3 on Podcast7208 and shows a long toast with the unable_to_get_track_info text.
 */
package com.mivorio.dev31753.app106535;

import android.widget.Toast;

final class TrackInfoUnavailableRunnable implements Runnable {
	TrackInfoUnavailableRunnable (Podcast7208 p) {
		podcast = p;
	}

	@Override
	public void run() {
		podcast.removeDialog(3);
		Toast.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
	
	final Podcast7208 podcast;
}
