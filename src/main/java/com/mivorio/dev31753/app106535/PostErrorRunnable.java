/*
 * When metadata could not be read, closes dialog 3, clears the pending task and item, and opens
 * the info dialog 2 with only the item's title and description; the analytics label marks this
 * error path.
 */
package com.mivorio.dev31753.app106535;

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
		podcast.trackInfoTask = null;
		podcast.trackInfoItem = null;
		podcast.trackInfoTitle = item.getTitle();
		podcast.trackInfoArtist = "";
		podcast.trackInfoAlbum = "";
		podcast.trackInfoYear = "";
		podcast.trackInfoShoutcast = "";
		podcast.trackInfoDescription = item.getDescription();
		podcast.showingTrackInfo = true;
		podcast.showDialog(2);
		Analytics.trackEvent("Podcast", "Show Track Info", "Error (AssetFileDescriptor)");
	}
}
