/*
 * Turns the result of a metadata fetch for one audio item into track info state on the shared
 * Podcast7210 activity, closing dialog 3 first and opening dialog 2 only after every field is set.
 */
package com.mivorio.dev31753.app106535;

/**
 * Fills the track info fields from the fetched metadata and opens dialog 2; null metadata leaves
 * artist, album and year empty.
 */
final class AssetInfoCallback implements MetadataCallback {
	private final Podcast7210 podcast;
	private final AudioItem item;

	AssetInfoCallback(Podcast7210 podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}

	@Override
	public void onMetadataLoaded(TrackMetadata metadata) {
		podcast.removeDialog(3);
		podcast.trackInfoTitle = item.getTitle();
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
		// Clearing the task and item marks the fetch as finished, and the dialog's OK and cancel
		// listeners later reset showingTrackInfo.
		podcast.trackInfoTask = null;
		podcast.trackInfoItem = null;
		podcast.showDialog(2);
		Analytics.trackEvent("Podcast", "Show Track Info", "MediaMetadata");
	}
}
