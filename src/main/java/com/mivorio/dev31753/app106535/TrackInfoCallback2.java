/*
 * Builds the Podcast7211 track info dialog from stream metadata. When a song title is present, it
 * is added to the item title after a blank line, and a details block lists online status,
 * listeners, peak, maximum and bitrate. Null or empty metadata leaves only the item title and
 * empty details.
 */
package com.mivorio.dev31753.app106535;

final class TrackInfoCallback2 implements ExtendedMetadataCallback {
	final Podcast7211 podcast;
	final AudioItem item;

	TrackInfoCallback2(Podcast7211 podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}

	@Override
	public void onMetadataReceived(StreamMetadata streamInfo) {
		podcast.removeDialog(3);
		podcast.trackInfoTask = null;

		// The comparison is by reference, so only the instance returned by StreamMetadata.empty()
		// counts as empty here.
		if ((streamInfo == null) || (streamInfo == StreamMetadata.empty())) {
			podcast.trackInfoTitle = item
					.getTitle();
			podcast.trackInfoShoutcast = "";
		} else {
			String lineSeparator = System.getProperty("line.separator");
			// For example, an item title T and a song S give T, two line separators, and then S.
			if (streamInfo.getSongTitle().length() > 0) {
				podcast.trackInfoTitle = new StringBuilder()
						.append(item.getTitle())
						.append(lineSeparator)
						.append(lineSeparator)
						.append(streamInfo.getSongTitle())
						.toString();
			} else {
				podcast.trackInfoTitle = item
						.getTitle();
			}
			// Any nonzero online status selects the online string.
			String connectionStatus = streamInfo.getOnlineStatus() != 0 ? podcast
					.getString(R.string.metadata_status_online)
					: podcast
							.getString(R.string.metadata_status_offline);

			StringBuilder detailsBuilder = new StringBuilder();
			// The current listeners line puts two numbers, current and then unique, into one
			// resource string.
			detailsBuilder
					.append(connectionStatus)
					.append(lineSeparator)
					.append(podcast.getString(
							R.string.metadata_current_listeners, new Object[] {
									Integer.valueOf(streamInfo.getCurrentListeners()),
									Integer.valueOf(streamInfo
											.getUniqueListeners()) }))
					.append(lineSeparator)
					.append(podcast.getString(
							R.string.metadata_peak_listeners,
							Integer.valueOf(streamInfo.getPeakListeners())))
					.append(lineSeparator)
					.append(podcast.getString(
							R.string.metadata_max_listeners,
							Integer.valueOf(streamInfo.getMaxListeners())))
					.append(lineSeparator)
					.append(podcast.getString(
							R.string.metadata_bitrate,
							Integer.valueOf(streamInfo.getBitrate())));

			podcast.trackInfoShoutcast = detailsBuilder
					.toString();
		}

		// Artist, album and year are always empty for stream info.
		podcast.trackInfoArtist = "";
		podcast.trackInfoAlbum = "";
		podcast.trackInfoYear = "";
		podcast.trackInfoDescription = item.getDescription();
		podcast.showingTrackInfo = true;
		podcast.trackInfoItem = null;
		podcast.showDialog(2);
		Analytics.trackEvent("Podcast", "Show Track Info",
				"7.html");
	}
}
