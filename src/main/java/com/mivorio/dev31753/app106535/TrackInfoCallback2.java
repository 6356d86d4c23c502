package com.mivorio.dev31753.app106535;

/**
 * Builds the track info dialog from stream info: the title plus the song title, and a details
 * block with status, listener counts and bitrate.
 */
final class TrackInfoCallback2 implements StreamInfoCallback2 {
	final Podcast7211 podcast;
	final AudioItem item;

	TrackInfoCallback2(Podcast7211 podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}

	@Override
	public void onStreamInfo(StreamInfo streamInfo) {
		podcast.removeDialog(3);
		Podcast7211.resetTrackInfoDialog(podcast);

		// A null or empty result keeps only the item title and leaves the details empty.
		if ((streamInfo == null) || (streamInfo == StreamInfo.empty())) {
			podcast.trackTitle = item
					.getTitle();
			podcast.streamDetails = "";
		} else {
			String lineSeparator = System.getProperty("line.separator");
			// The song title follows a blank line, for example "Item" + sep + sep + "Song", using
			// the platform line separator.
			if (streamInfo.getSongTitle().length() > 0) {
				podcast.trackTitle = new StringBuilder()
						.append(item.getTitle())
						.append(lineSeparator)
						.append(lineSeparator)
						.append(streamInfo.getSongTitle())
						.toString();
			} else {
				podcast.trackTitle = item
						.getTitle();
			}
			// Any nonzero status counts as online.
			String connectionStatus = streamInfo.getStatus() != 0 ? podcast
					.getString(R.string.metadata_status_online)
					: podcast
							.getString(R.string.metadata_status_offline);

			StringBuilder detailsBuilder = new StringBuilder();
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

			podcast.streamDetails = detailsBuilder
					.toString();
		}

		// Artist, album and genre are always empty for stream info.
		podcast.trackArtist = "";
		podcast.trackAlbum = "";
		podcast.trackGenre = "";
		podcast.trackDescription = item.getDescription();
		Podcast7211.updateTrackInfoView(podcast);
		podcast.trackInfoShowing = true;
		Podcast7211.clearTrackInfo(podcast);
		podcast.showDialog(2);
		Analytics.trackAction("Podcast", "Show Track Info",
				"7.html");
	}
}
