package com.mivorio.dev31753.app106535;

import android.content.DialogInterface;

/** Cancelling the track info dialog: it is no longer showing. */
final class TrackInfoCancelListener implements DialogInterface.OnCancelListener {
	final Podcast7211 podcast;

	TrackInfoCancelListener(Podcast7211 podcast) {
		this.podcast = podcast;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		podcast.showingTrackInfo = false;
	}
}
