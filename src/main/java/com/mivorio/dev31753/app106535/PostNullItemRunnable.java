/*
 * Closes dialog 3 and shows a long toast saying track info is unavailable, without opening the
 * info dialog.
 */
package com.mivorio.dev31753.app106535;

import android.widget.Toast;

final class PostNullItemRunnable implements Runnable {
	private final Podcast7210 podcast;

	PostNullItemRunnable(Podcast7210 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void run() {
		podcast.removeDialog(3);
		Toast.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
