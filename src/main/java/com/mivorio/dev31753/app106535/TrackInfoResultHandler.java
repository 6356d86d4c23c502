/*
 * Runs when a tag lookup finishes. It closes dialog 3 and drops the screen's task and pending
 * item, copies artist, album and year (blank for null metadata), and clears the stream text. It
 * then sets the showing flag and opens dialog 2.
 */
package com.mivorio.dev31753.app106535;

/** Fills the track info dialog from the tags of a file; the title is the playlist item's. */
final class TrackInfoResultHandler implements MetadataCallback {
	final Podcast7211 podcast;
	final AudioItem item;

	TrackInfoResultHandler(Podcast7211 podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}

	@Override
	public void onMetadataLoaded(TrackMetadata metadata) {
		podcast.removeDialog(3);
		podcast.trackInfoTask = null;
		podcast.trackInfoTitle = item.getTitle();
		// TrackMetadata.empty() is not null, so its null fields are stored as null rather than
		// blank.
		podcast.trackInfoArtist = (metadata != null) ? metadata.getArtist() : "";
		podcast.trackInfoAlbum = (metadata != null) ? metadata.getAlbum() : "";
		podcast.trackInfoYear = (metadata != null) ? metadata.getYear() : "";
		podcast.trackInfoShoutcast = "";
		podcast.trackInfoDescription = item.getDescription();
		podcast.showingTrackInfo = true;
		podcast.trackInfoItem = null;
		podcast.showDialog(2);
		Analytics.trackEvent("Podcast", "Show Track Info", "MediaMetadata");
	}
}
