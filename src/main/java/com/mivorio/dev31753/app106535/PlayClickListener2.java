package com.mivorio.dev31753.app106535;

import android.view.View;

/**
 * Play button handler that plays episode.playMode and logs the event. The byte constructor
 * argument is ignored.
 */
final class PlayClickListener2 implements View.OnClickListener {
	private PlayClickListener2 (Podcast7208_Episode e) {
		episode = e;
	}
	
	PlayClickListener2 (Podcast7208_Episode e, byte b) {
		this(e);
	}

	@Override
	public void onClick(View v) {
		episode.startPlayback(episode.playMode);
		Analytics.trackEvent("Podcast Episode", "Play", "Podcast7208");
	}
	
	final Podcast7208_Episode episode;
}
