/*
 * On dialog cancel, a running trackInfoTask is cancelled with interrupt allowed, its item and task
 * fields are cleared and dialog 3 is removed; without a task, nothing happens.
 */
package com.mivorio.dev31753.app106535;

import android.content.DialogInterface;

final class CancelLoadingOnCancelListener implements DialogInterface.OnCancelListener {

	CancelLoadingOnCancelListener (Podcast7208 p) {
		podcast = p;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		if (podcast.trackInfoTask != null) {
			podcast.trackInfoTask.cancel(true);
			podcast.pendingTrackInfoItem = null;
			podcast.trackInfoTask = null;
			podcast.removeDialog(3);
		}
	}
	
	final Podcast7208 podcast;
}
