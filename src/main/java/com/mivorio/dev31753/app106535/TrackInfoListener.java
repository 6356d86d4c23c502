/*
 * Fills the screen's track-info fields from a metadata lookup's result and the item, clears the
 * stored task and pending item, then swaps dialog 3 for dialog 2 and logs an analytics event.
 */
package com.mivorio.dev31753.app106535;

final class TrackInfoListener implements MetadataCallback {
	TrackInfoListener (Podcast7208 p, AudioItem i) {
		podcast = p;
		item = i;
	}

	@Override
	public void onMetadataLoaded(TrackMetadata result) {
		podcast.removeDialog(3);
		podcast.trackInfoTask = null;
		podcast.trackInfoTitle = item.getTitle();
		// A null result gives empty artist, album and year strings, not nulls.
		if (result != null) {
			podcast.trackInfoArtist = result.getArtist();
			podcast.trackInfoAlbum = result.getAlbum();
			podcast.trackInfoYear = result.getYear();
		} else {
			podcast.trackInfoArtist = "";
			podcast.trackInfoAlbum = "";
			podcast.trackInfoYear = "";
		}
		podcast.trackInfoShoutcast = "";
		podcast.trackInfoDescription = item.getDescription();
		podcast.showingTrackInfo = true;
		podcast.pendingTrackInfoItem = null;
		podcast.showDialog(2);
		Analytics.trackEvent("Podcast", "Show Track Info", "MediaMetadata");
	}
	
	final Podcast7208 podcast;
	final AudioItem item;
}
