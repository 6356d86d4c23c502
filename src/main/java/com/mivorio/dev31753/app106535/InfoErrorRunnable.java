package com.mivorio.dev31753.app106535;

/**
 * Error path of the track info lookup. It shows only the item's title and description and blanks
 * every other field left from an earlier item.
 */
final class InfoErrorRunnable implements Runnable {
	InfoErrorRunnable (Podcast7208 p, AudioItem i) {
		podcast = p;
		item = i;
	}
	
	@Override
	public void run() {
		podcast.removeDialog(3);
		podcast.showModalDialog();
		podcast.removeProgressDialog();
		podcast.infoTitle = item.getTitle();
		podcast.infoArtist = "";
		podcast.infoAlbum = "";
		podcast.infoYear = "";
		podcast.infoStatus = "";
		podcast.infoDescription = item.getDescription();
		podcast.updateInfoDialogText();
		podcast.infoDialogShown = true;
		podcast.showDialog(2);
		Analytics.trackDetailEvent("Podcast", "Show Track Info", "Error (AssetFileDescriptor)");
	}
	
	final Podcast7208 podcast;
	final AudioItem item;
}
