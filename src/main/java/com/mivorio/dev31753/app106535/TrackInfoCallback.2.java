package com.mivorio.dev31753.app106535;

/**
 * Fills the info fields from loaded metadata for one item and shows dialog 2.
 */
final class TrackInfoCallback implements MetadataCallback {
	TrackInfoCallback (Podcast7208 p, AudioItem i) {
		podcast = p;
		item = i;
	}

	@Override
	public void onMetadataLoaded(TrackMetadata result) {
		podcast.removeDialog(3);
		podcast.showModalDialog();
		podcast.infoTitle = item.getTitle();
		// A null result blanks artist, album and year, so values from a previously shown item
		// never carry over.
		if (result != null) {
			podcast.infoArtist = result.getArtist();
			podcast.infoAlbum = result.getAlbum();
			podcast.infoYear = result.getYear();
		} else {
			podcast.infoArtist = "";
			podcast.infoAlbum = "";
			podcast.infoYear = "";
		}
		podcast.infoStatus = "";
		podcast.infoDescription = item.getDescription();
		podcast.updateInfoDialogText();
		podcast.infoDialogShown = true;
		podcast.removeProgressDialog();
		podcast.showDialog(2);
		Analytics.trackDetailEvent("Podcast", "Show Track Info", "MediaMetadata");
	}
	
	final Podcast7208 podcast;
	final AudioItem item;
}
