package com.mivorio.dev31753.app106535;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when the dialog is cancelled instead of confirmed.
 */
final class ResetFlagOnCancelListener implements DialogInterface.OnCancelListener {
	ResetFlagOnCancelListener (Podcast7208 p) {
		podcast = p;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		podcast.showingTrackInfo = false;
	}
	
	final Podcast7208 podcast;
}
