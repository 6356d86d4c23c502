/*
 * Any click on the attached view pauses the episode's playback; the clicked view is ignored.
 */
package com.mivorio.dev31753.app106535;

import android.view.View;

final class EpisodeControlClickListener implements View.OnClickListener {
	final Podcast7209_Episode episode;
	
	EpisodeControlClickListener(Podcast7209_Episode podcast7209_episode) {
		episode = podcast7209_episode;
	}
	
	@Override
	public void onClick(View v) {
		episode.pausePlayback();
	}
}
