/*
 * Fallback track info: closes dialog id 3, clears the pending track and task, and shows dialog id
 * 2 with only the item's title and description.
 */
package com.mivorio.dev31753.app106535;

final class PodcastTrackInfoTask implements Runnable {
	final Podcast7209 podcast;
	final AudioItem item;
	
	PodcastTrackInfoTask(Podcast7209 podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}
	
	@Override
	public void run() {
		podcast.removeDialog(3);
		podcast.pendingTrack = null;
		podcast.trackInfoTask = null;
		
		podcast.trackInfoTitle = item.getTitle();
		podcast.trackInfoArtist = "";
		podcast.trackInfoAlbum = "";
		podcast.trackInfoYear = "";
		podcast.trackInfoShoutcast = "";
		podcast.trackInfoDescription = item.getDescription();
		
		podcast.showingTrackInfo = true;
		podcast.showDialog(2);
		// Logged under a label separate from the metadata path, so fallback views can be told
		// apart.
		Analytics.trackEvent("Podcast", "Show Track Info",
				"Error (AssetFileDescriptor)");
	}
}
