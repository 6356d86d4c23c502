/*
 * Clears the track info flag when the info dialog's button is clicked, whatever the button index.
 */
package com.mivorio.dev31753.app106535;

import android.content.DialogInterface;

final class InfoOkListener implements DialogInterface.OnClickListener {
	final Podcast7210 podcast;

	InfoOkListener(Podcast7210 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void onClick(DialogInterface arg0, int arg1) {
		podcast.showingTrackInfo = false;
	}
}
