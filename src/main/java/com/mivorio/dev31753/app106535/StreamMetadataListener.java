/*
 * Receives stream metadata for one item on Podcast7209. It closes dialog 3 and clears
 * pendingTrack, then builds the title and status text into the track info fields. It opens dialog
 * 2 and logs the event.
 */
package com.mivorio.dev31753.app106535;

final class StreamMetadataListener implements ExtendedMetadataCallback {
	StreamMetadataListener (Podcast7209 p, AudioItem i) {
		podcast = p;
		item = i;
	}
	
	@Override
	public void onMetadataReceived(StreamMetadata result) {
		podcast.removeDialog(3);
		podcast.pendingTrack = null;
		// A null or StreamMetadata.empty() result means no stream info, so only the title shows and
		// the status is blank.
		if (result != null && result != StreamMetadata.empty()) {
			String newline = System.getProperty("line.separator");
			// A song title is added two lines below the item title; for example, "Show" and "Song"
			// give "Show", a blank line, then "Song".
			if (result.getSongTitle().length() > 0) {
			    podcast.trackInfoTitle = item.getTitle() + newline + newline + result.getSongTitle();
			} else {
				podcast.trackInfoTitle = item.getTitle();
			}
			String online = "";
			// Any non-zero status counts as online.
			if (result.getOnlineStatus() != 0) {
				online = podcast.getString(R.string.metadata_status_online);
			} else {
				online = podcast.getString(R.string.metadata_status_offline);
			}
			String currListeners = podcast.getString(R.string.metadata_current_listeners,
					new Object[] {result.getCurrentListeners(), result.getUniqueListeners()});
			String peakListeners = podcast.getString(R.string.metadata_peak_listeners, result.getPeakListeners());
			String maxListeners = podcast.getString(R.string.metadata_max_listeners, result.getMaxListeners());
			String bitrate = podcast.getString(R.string.metadata_bitrate, result.getBitrate());
			// Five lines: online state, current and unique listeners, peak, maximum and bitrate.
			String status = online + newline + currListeners + newline + peakListeners +
					newline + maxListeners + newline + bitrate;
			podcast.trackInfoShoutcast = status;
		} else {
			podcast.trackInfoTitle = item.getTitle();
			podcast.trackInfoShoutcast = "";
		}
		// Artist, album and year are blank in both branches.
		podcast.trackInfoArtist = "";
		podcast.trackInfoAlbum = "";
		podcast.trackInfoYear = "";
		podcast.trackInfoDescription = item.getDescription();
		podcast.showingTrackInfo = true;
		// The task is cleared before dialog 2 opens.
		podcast.trackInfoTask = null;
		podcast.showDialog(2);
		Analytics.trackEvent("Podcast", "Show Track Info", "7.html");
	}
	
	final Podcast7209 podcast;
	final AudioItem item;
}
