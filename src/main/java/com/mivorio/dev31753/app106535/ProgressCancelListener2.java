/*
 * On cancelling the progress dialog, interrupts the running track info task, forgets its item and
 * closes dialog 3; nothing happens when no task is pending.
 */
package com.mivorio.dev31753.app106535;

import android.content.DialogInterface;

final class ProgressCancelListener2 implements DialogInterface.OnCancelListener {
	private final Podcast7210 podcast;

	ProgressCancelListener2(Podcast7210 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (podcast.trackInfoTask != null) {
			podcast.trackInfoTask.cancel(true);
			podcast.trackInfoTask = null;
			podcast.trackInfoItem = null;
			podcast.removeDialog(3);
		}
	}
}
