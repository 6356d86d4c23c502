package com.mivorio.dev31753.app106535;

import android.content.DialogInterface;

/**
 * Cancelling interrupts the pending trackInfoTask. With no task, cancelling does nothing further.
 */
final class ProgressCancelListener implements DialogInterface.OnCancelListener {

	ProgressCancelListener (Podcast7208 p) {
		podcast = p;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		if (podcast.trackInfoTask != null) {
			podcast.trackInfoTask.cancel(true);
			podcast.removeProgressDialog();
			podcast.showModalDialog();
			podcast.removeDialog(3);
		}
	}
	
	final Podcast7208 podcast;
}
