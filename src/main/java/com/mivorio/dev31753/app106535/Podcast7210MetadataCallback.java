/*
 * Handles stream metadata for one item: closes dialog id 3, builds the title and a multi-line
 * server status text from the metadata, fills the other track-info fields from the item, and opens
 * dialog id 2.
 */
package com.mivorio.dev31753.app106535;

final class Podcast7210MetadataCallback implements ExtendedMetadataCallback {
	final Podcast7210 podcast;
	final AudioItem item;
	
	Podcast7210MetadataCallback(Podcast7210 podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}
	
	@Override
	public void onMetadataReceived(StreamMetadata info) {
		podcast.removeDialog(3);
		podcast.trackInfoItem = null;
		// Null metadata, or the shared empty instance compared by identity, gives the item title
		// alone and an empty status text.
		if (info == null || info == StreamMetadata.empty()) {
			podcast.trackInfoTitle = item.getTitle();
			podcast.trackInfoShoutcast = "";
		} else {
			String nl = System.getProperty("line.separator");	// $NON-NLS-1$
			// A song title is added after a blank line, e.g. "Show", separator, separator, "Song".
			if (info.getSongTitle().length() > 0) {
				podcast.trackInfoTitle = item.getTitle() + nl + nl + info.getSongTitle();
			} else {
				podcast.trackInfoTitle = item.getTitle();
			}
			StringBuilder shoutcast = new StringBuilder();
			String status;
			// An online status of 0 counts as offline; any other value as online.
			if (info.getOnlineStatus() == 0) {
				status = podcast.getString(R.string.metadata_status_offline);
			} else {
				status = podcast.getString(R.string.metadata_status_online);
			}
			shoutcast.append(status).append(nl);
			// Lines are joined with the platform line separator; the last line, bitrate, has no
			// trailing separator.
			shoutcast.append(podcast.getString(R.string.metadata_current_listeners, info.getCurrentListeners(), info.getUniqueListeners())).append(nl);
			shoutcast.append(podcast.getString(R.string.metadata_peak_listeners, info.getPeakListeners())).append(nl);
			shoutcast.append(podcast.getString(R.string.metadata_max_listeners, info.getMaxListeners())).append(nl);
			shoutcast.append(podcast.getString(R.string.metadata_bitrate, info.getBitrate()));
			podcast.trackInfoShoutcast = shoutcast.toString();
		}
		// Artist, album and year are always blank for this kind of metadata.
		podcast.trackInfoArtist = "";
		podcast.trackInfoAlbum = "";
		podcast.trackInfoYear = "";
		podcast.trackInfoDescription = item.getDescription();
		podcast.showingTrackInfo = true;
		// Clearing the task reference marks that no info fetch is pending.
		podcast.trackInfoTask = null;
		podcast.showDialog(2);
		Analytics.trackEvent("Podcast", "Show Track Info",
				"7.html"); //$NON-NLS-1$
	}
}
