/*
 * Pause button handler that calls episode.pausePlayback() on each click; the byte constructor
 * argument is ignored.
 */
package com.mivorio.dev31753.app106535;

import android.view.View;

final class PauseClickListener2 implements View.OnClickListener {
	private PauseClickListener2 (Podcast7208_Episode e) {
		episode = e;
	}
	
	PauseClickListener2 (Podcast7208_Episode e, byte b) {
		this(e);
	}

	@Override
	public void onClick(View v) {
		episode.pausePlayback();
	}
	
	final Podcast7208_Episode episode;
}
