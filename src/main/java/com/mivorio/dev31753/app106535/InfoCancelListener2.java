/*
 * Clears the track info flag when the info dialog is cancelled, the same way InfoOkListener does
 * for its button.
 */
package com.mivorio.dev31753.app106535;

import android.content.DialogInterface;

final class InfoCancelListener2 implements DialogInterface.OnCancelListener {
	final Podcast7210 podcast;

	InfoCancelListener2(Podcast7210 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void onCancel(DialogInterface arg0) {
		podcast.showingTrackInfo = false;
	}
}
