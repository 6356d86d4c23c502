/*
 * A click starts the episode's playback in its current playMode through the static play helper,
 * then records a Play analytics event.
 */
package com.mivorio.dev31753.app106535;

import android.view.View;

final class EpisodePlayClickListener implements View.OnClickListener {
	final Podcast7209_Episode episode;
	
	EpisodePlayClickListener(Podcast7209_Episode podcast7209_episode) {
		episode = podcast7209_episode;
	}
	
	@Override
	public void onClick(View v) {
		Podcast7209_Episode.play(episode, episode.playMode);
		Analytics.trackEvent("Podcast Episode", "Play", "Podcast7209");
	}
}
