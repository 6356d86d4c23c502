/*
 * Fallback used when track info can't be read. It closes dialog 3 and drops the task and pending
 * item. It fills the title and description from the AudioItem alone, clears the other fields, sets
 * showingTrackInfo, opens dialog 2 and logs the error.
 */
package com.mivorio.dev31753.app106535;

final class TrackInfoErrorRunnable implements Runnable {
	TrackInfoErrorRunnable (Podcast7208 p, AudioItem i) {
		podcast = p;
		item = i;
	}
	
	@Override
	public void run() {
		podcast.removeDialog(3);
		podcast.trackInfoTask = null;
		podcast.pendingTrackInfoItem = null;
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
	
	final Podcast7208 podcast;
	final AudioItem item;
}
