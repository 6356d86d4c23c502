/*
 * Receives track metadata for one item, closes dialog id 3, fills the track-info fields, clears
 * the pending track and task, and opens dialog id 2.
 */
package com.mivorio.dev31753.app106535;

final class PodcastMetadataCallback implements MetadataCallback {
	final Podcast7209 podcast;
	final AudioItem item;
	
	PodcastMetadataCallback(Podcast7209 podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}
	
	@Override
	public void onMetadataLoaded(TrackMetadata metadata) {
		podcast.removeDialog(3);
		podcast.pendingTrack = null;
		podcast.trackInfoTitle = item.getTitle();
		// With no metadata, artist, album and year are blank rather than left from an earlier
		// track.
		if (metadata != null) {
			podcast.trackInfoArtist = metadata.getArtist();
			podcast.trackInfoAlbum = metadata.getAlbum();
			podcast.trackInfoYear = metadata.getYear();
		} else {
			podcast.trackInfoArtist = "";
			podcast.trackInfoAlbum = "";
			podcast.trackInfoYear = "";
		}
		podcast.trackInfoShoutcast = "";
		podcast.trackInfoDescription = item.getDescription();
		podcast.showingTrackInfo = true;
		podcast.trackInfoTask = null;
		podcast.showDialog(2);
		Analytics.trackEvent("Podcast", "Show Track Info",
				"MediaMetadata");
	}
}
