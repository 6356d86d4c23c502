package com.mivorio.dev31753.app106535;

/**
 * Fills the track info fields from the fetched metadata and opens dialog 2; null metadata leaves
 * artist, album and genre empty.
 */
final class AssetInfoCallback implements MetadataCallback {
	private final Podcast7210 podcast;
	private final AudioItem item;

	AssetInfoCallback(Podcast7210 podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}

	@Override
	public void onMetadata(Metadata metadata) {
		// Dialog 3 is removed before dialog 2 is shown with the new fields.
		podcast.removeDialog(3);
		Podcast7210.resetTrackInfoDialog(podcast);
		podcast.trackTitle = item.getTitle();
		if (metadata != null) {
			podcast.trackArtist = metadata.getArtist();
			podcast.trackAlbum = metadata.getAlbum();
			podcast.trackGenre = metadata.getGenre();
		} else {
			podcast.trackArtist = "";
			podcast.trackAlbum = "";
			podcast.trackGenre = "";
		}

		podcast.streamDetails = "";
		podcast.trackDescription = item.getDescription();
		Podcast7210.updateTrackInfoView(podcast);
		podcast.trackInfoShowing = true;
		Podcast7210.clearTrackInfo(podcast);
		podcast.showDialog(2);
		Analytics.trackAction("Podcast", "Show Track Info", "MediaMetadata");
	}
}
