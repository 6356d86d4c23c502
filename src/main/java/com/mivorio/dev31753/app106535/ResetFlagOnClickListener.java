package com.mivorio.dev31753.app106535;

import android.content.DialogInterface;

/**
 * Any button clears showingTrackInfo, because which is ignored.
 */
final class ResetFlagOnClickListener implements DialogInterface.OnClickListener {
	ResetFlagOnClickListener (Podcast7208 p) {
		podcast = p;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		podcast.showingTrackInfo = false;
	}
	
	final Podcast7208 podcast;
}
