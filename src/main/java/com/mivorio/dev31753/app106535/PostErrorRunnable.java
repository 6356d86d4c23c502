package com.mivorio.dev31753.app106535;

/**
 * Opens the track info dialog with only the title and description after the metadata read fails;
 * every other field is emptied.
 */
final class PostErrorRunnable implements Runnable {
	private final Podcast7210 podcast;
	private final AudioItem item;

	PostErrorRunnable(Podcast7210 podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}

	@Override
	public final void run() {
		podcast.removeDialog(3);
		Podcast7210.resetTrackInfoDialog(podcast);
		Podcast7210.clearTrackInfo(podcast);
		podcast.trackTitle = item.getTitle();
		podcast.trackArtist = "";
		podcast.trackAlbum = "";
		podcast.trackGenre = "";
		podcast.streamDetails = "";
		podcast.trackDescription = item.getDescription();
		Podcast7210.updateTrackInfoView(podcast);
		podcast.trackInfoShowing = true;
		podcast.showDialog(2);
		Analytics.trackAction("Podcast", "Show Track Info", "Error (AssetFileDescriptor)");
	}
}
