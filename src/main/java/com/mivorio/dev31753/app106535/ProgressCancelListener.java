/*
 * Cancels Podcast7211's trackInfoTask with interrupt allowed when one is set and clears the
 * reference. trackInfoItem and dialog 3 are cleared on every cancel, whether or not a task was
 * running.
 */
package com.mivorio.dev31753.app106535;

import android.content.DialogInterface;

/** Cancelling the "getting track info" dialog stops the pending lookup. */
final class ProgressCancelListener implements DialogInterface.OnCancelListener {
	final Podcast7211 podcast;

	ProgressCancelListener(Podcast7211 podcast) {
		this.podcast = podcast;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (podcast.trackInfoTask != null) {
			podcast.trackInfoTask.cancel(true);
			podcast.trackInfoTask = null;
		}
		podcast.trackInfoItem = null;
		podcast.removeDialog(3);
	}
}
