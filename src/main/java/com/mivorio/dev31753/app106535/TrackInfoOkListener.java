package com.mivorio.dev31753.app106535;

import android.content.DialogInterface;

/** OK on the track info dialog: it is no longer showing. */
final class TrackInfoOkListener implements DialogInterface.OnClickListener {
	final Podcast7211 podcast;

	TrackInfoOkListener(Podcast7211 podcast) {
		this.podcast = podcast;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		podcast.showingTrackInfo = false;
	}
}
